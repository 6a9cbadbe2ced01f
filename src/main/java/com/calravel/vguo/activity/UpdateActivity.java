/*
 * Downloads the update on a background task and shows percent progress while it runs. The file
 * goes into the app's private files directory. On success, the file is made readable to all and
 * handed to the package installer through an ACTION_VIEW intent, and the screen closes. When the
 * download fails, a message is shown instead. When the back button cancels the task, nothing
 * further happens.
 */
package com.calravel.vguo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.util.common.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version named by the extras versionCode, versionName and download, showing
 * the progress, then hands the file to the package installer.
 */
public class UpdateActivity extends BaseActivity {

	private ProgressBar progressBar;
	private TextView message;
	private TextView percent;
	private DownloadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);

		progressBar = (ProgressBar) findViewById(R.id.pg_progress);
		message = (TextView) findViewById(R.id.msg_txt);
		percent = (TextView) findViewById(R.id.info_num);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling also interrupts the worker. The read loop checks isCancelled after
				// each buffer, and AsyncTask skips onPostExecute after a cancel, so neither the
				// failure message nor the installer appears.
				task.cancel(true);
				finish();
			}
		});

		String download = getIntent().getStringExtra("download");
		message.setText("正在下载新版本 " + getIntent().getStringExtra("versionName") + " ("
				+ getIntent().getStringExtra("versionCode") + ")");
		task = new DownloadTask();
		task.execute(download);
	}

	private class DownloadTask extends AsyncTask<String, Integer, File> {

		@Override
		protected File doInBackground(String... params) {
			try {
				// The file takes the last path segment of the address, for example "v2.apk"; an
				// address with no path segment falls back to "update.apk".
				String name = Uri.parse(params[0]).getLastPathSegment();
				File file = new File(getFilesDir(), name == null ? "update.apk" : name);
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				try {
					// Any status other than 200 returns null, which onPostExecute reports as a
					// failed download.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					// getContentLength returns -1 when the length is unknown. In that case no
					// progress is published, and the bar only jumps to 100 at the end.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[4096];
						int done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							if (isCancelled()) {
								return null;
							}
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// done is widened to long before multiplying so the product cannot
								// overflow int. Without it, 30,000,000 bytes times 100 would be
								// 3e9, past the int range. For example, 2,048,000 of 4,096,000
								// bytes gives 50.
								publishProgress((int) ((long) done * 100 / total));
							}
						}
					} finally {
						// Both streams are closed even when the loop returns early on cancel or
						// throws.
						out.close();
						in.close();
					}
				} finally {
					conn.disconnect();
				}
				// The installer runs as another user and must be able to read the file.
				file.setReadable(true, false);
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			percent.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				message.setText("下载失败");
				DialogUtils.longToast(UpdateActivity.this, "下载失败，请稍后重试");
				return;
			}
			progressBar.setProgress(100);
			percent.setText("100%");
			message.setText("下载完成");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}
}
