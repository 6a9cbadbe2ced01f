/*
 * Application subclass that sets up process-wide state at startup and exposes it through static
 * fields and a singleton. onCreate installs the crash handler, records the network state, starts
 * MainService with a package-restricted intent, then queues a login task for the first stored
 * user. Screen size is read lazily into static fields on the first getScreenWidth call. Contexts
 * are registered under string keys in a weakly referenced map, so other code can look up a live
 * context without keeping it from being collected.
 */
package com.calravel.vguo;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import com.github.droidfu.imageloader.ImageLoader;
import com.calravel.vguo.bean.Task;
import com.calravel.vguo.bean.UserInfo;
import com.calravel.vguo.db.UserInfoServices;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.CrashHandler;
import com.calravel.vguo.util.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局API类<br>
 * 
 * 
 */
public class App extends Application {

    private static App instance;
    
    //获取以下屏幕相关信息的值
    public static int SCREEN_WIDTH;
    
    public static int SCREEN_HEIGHT;
    
    public static int TEXTVIEW_NEWS_HEIGHT;
    
    public static int TEXTVIEW_NEWS_TITLE_HEIGHT;
    
    /**
     * 获取机器屏幕宽度
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context){
    	// Zero means the values have not been read yet, so the window manager is queried only
    	// once. Width and height are filled together, so SCREEN_HEIGHT is valid only after this
    	// method has run.
    	if(SCREEN_WIDTH == 0){
    		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    		SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();
    		SCREEN_HEIGHT = wm.getDefaultDisplay().getHeight();
    		Log.i("App", "App:SCREEN_WIDTH="+SCREEN_WIDTH);
    	}
    	return SCREEN_WIDTH;
    }
    
    public static final String TAG = App.class.getSimpleName();

    private static final Object mSyncObject = new Object();

    public App() {
        instance = this;
    }

    public static App i() {
        // The lock guards only the null check and creation. Once the constructor has set the
        // field, it is returned without locking.
        synchronized (mSyncObject) {
            if (instance == null) {
                instance = new App();
            }
        }
        return instance;
    }
    
    // 提供4个接口方便统一调试代码，用boolean等号右边的true或false控制调试信息是否在发布时显示
    public static void DebugLogD(String TAG, String msg, boolean DEBUG) {
        
        // Nothing is logged when DEBUG is false, though the caller has already built the message
        // string.
        if (DEBUG) {
            com.calravel.vguo.util.Log.d(TAG, msg);
        }
    }
    
    public static void DebugLogV(String TAG, String msg, boolean DEBUG) {

        if (DEBUG) {
            com.calravel.vguo.util.Log.v(TAG, msg);
        }
    }
    
    public static void DebugLogE(String TAG, String msg, boolean DEBUG) {

        if (DEBUG) {
            com.calravel.vguo.util.Log.e(TAG, msg);
        }
    }
    
    public static void DebugLogI(String TAG, String msg, boolean DEBUG) {

        if (DEBUG) {
            com.calravel.vguo.util.Log.i(TAG, msg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The crash handler is installed before any other startup work.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Read once here; nothing in this class refreshes it later.
        mNetWorkState = NetworkUtil.getNetworkState(this);

        Intent i = new Intent("com.calravel.vguo.service.MainService");
        i.setPackage(getPackageName()); // explicit by package, as services must be since Android 5
        ComponentName name = startService(i);
        // startService returns null when no service matches the intent, so this case is only
        // logged.
        if (name == null) {
            com.calravel.vguo.util.Log.w(TAG, "MainService 启动失败");
        }
        // The return value is ignored, and startup continues whether or not a login task was
        // queued.
        loginWeibo(this);
    }
    
    /**
     * Uses the first stored user and queues a TASK_USER_LOGIN task with that user under "user" for
     * MainService. Returns true only when a task was queued.
     */
    private static boolean loginWeibo(Context context) {
    	UserInfoServices dao = new UserInfoServices(context);
    	UserInfo nowUser = null;
    	if(null != dao.findAllUsers()){
    		nowUser = dao.findAllUsers().get(0);
    	}
		boolean isLogin = false;
		if (nowUser != null){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("user", nowUser);
			Task task = new Task(MainService.TASK_USER_LOGIN, params);
			MainService.newTask(task);
			isLogin = true;
		}
		return isLogin;
	}


    @Override
    public void onLowMemory() {
        com.calravel.vguo.util.Log.i(TAG, "清除图片缓存......");
    	// Frees cached images first, then asks the runtime for a collection, which System.gc
    	// treats only as a hint.
    	ImageLoader.clearCache();
    	
        System.gc();
    }

    // 当前活动的Activity
    private HashMap<String, WeakReference<Context>> contextObjects = new HashMap<String, WeakReference<Context>>();


    /**
     * 获取当前运行的Activity的个数
     * 
     * @return
     */
    public int getActivityCount() {
        // Counts map entries, including those whose context was collected but not yet pruned by
        // getActiveContext, so it can exceed the number of live contexts.
        return contextObjects.size();
    }

    /**
     * 获取一个指定键的上下文，键可以为相应的意图类名
     * 
     * @param key
     * @return
     */
    public synchronized Context getActiveContext(String key) {
        WeakReference<Context> w = contextObjects.get(key);
        if (w == null) {
            return null;
        } else {
            Context ctx = w.get();
            if (ctx == null) {
                // A cleared reference is removed when it is looked up, so stale keys are pruned
                // lazily.
                contextObjects.remove(key);
                return null;
            } else {
                return ctx;
            }
        }

    }

    /**
     * 将一个上下文为指定键存放到活动上下文集合中
     * 
     * @param key
     * @param ctx
     */
    public synchronized void setActiveContext(String key, Context ctx) {
        // The WeakReference keeps the map from holding a finished context alive. A later put under
        // the same key replaces the earlier entry.
        WeakReference<Context> w = new WeakReference<Context>(ctx);
        contextObjects.put(key, w);
    }

    /**
     * 从活动上下文集合中移除指定键的上下文
     * 
     * @param key
     */
    public synchronized void resetActiveContext(String key) {
        contextObjects.remove(key);
    }

    /**
     * 网络状态
     */
    public static int mNetWorkState = 0;

    /**
     * One instance exists per App, and the getter hands out that same object, so a change made by
     * one caller is seen by all.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}



}
