package com.calravel.vguo.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类
	private static CrashHandler INSTANCE = null;// CrashHandler实例
	private Context mContext; // 程序的Context对象

	public CrashHandler() {

	}

	/** 
	 * 保证只有一个CrashHandler实例 
	 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null)
			INSTANCE = new CrashHandler();
		return INSTANCE;
	}

	/** 
	 * 初始化 
	 * @param ctx 
	 */
	public void init(Context ctx) {
		mContext = ctx;
		// The previous default handler is saved before this one replaces it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器 
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/** 
	 * 当UncaughtException发生时会转入该重写的方法来处理 
	 */

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		Log.v("CrashHandler", "全局异常");
		ex.printStackTrace();
		// init must run first so mContext is set. Each crash overwrites param.txt, because
		// MODE_PRIVATE truncates an existing file. The saved default handler then ends the
		// process, even when writing the log failed.
		try {
			WriteSettings(mContext, Log.getStackTraceString(ex), "param.txt");
		} finally {
			if (mDefaultHandler != null)
				mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public static void WriteSettings(Context context, String data, String fileName) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try {
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE); //openFileOutput是包类点点点　有一个读写模式，有一个名字
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
			Toast.makeText(context, "Settings saved", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "Settings not saved", Toast.LENGTH_SHORT).show();
		} finally {
			// Both streams are closed on every path; a failure while closing is only printed.
			try {
				if (osw != null)
					osw.close();
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
