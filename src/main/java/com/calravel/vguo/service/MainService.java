/*
 * A single worker thread per service instance takes tasks from a static queue in arrival order and
 * runs each one as a Weibo API call. Each result, or null after any exception, is posted to the
 * main looper. There, refreshScreen finds the screen registered in App and calls its public
 * refresh(Object...) by reflection. stopService and onDestroy clear the run flag and wake the
 * worker so it exits.
 */
package com.calravel.vguo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.calravel.vguo.App;
import com.calravel.vguo.activity.NewCommentActivity;
import com.calravel.vguo.activity.WriteWeiboActivity;
import com.calravel.vguo.bean.Task;
import com.calravel.vguo.bean.UserInfo;
import com.calravel.vguo.util.Log;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

import weibo4j.Comments;
import weibo4j.Timeline;
import weibo4j.Users;

/**
 * 后台服务：工作线程依次执行任务队列中的微博任务，结果在主线程交给等待的界面的refresh(Object...)。
 * 任务可以在服务创建前加入队列，服务创建后由工作线程执行。
 */
public class MainService extends Service implements Runnable {
	/**
	 * TAG also names the worker thread.
	 */
	private static final String TAG = MainService.class.getSimpleName();

	/** 用保存的用户恢复登录，参数 user：UserInfo */
	public static final int TASK_USER_LOGIN = 1;
	/** 评论，参数 weiboId、content */
	public static final int TASK_NEW_COMMENT = 14;
	/** 转发，参数 weiboId、content */
	public static final int TASK_REPOST = 16;
	/** 发表新微博，参数 content */
	public static final int TASK_NEW_WEIBO = 17;

	/** 当前登录的用户 */
	public static UserInfo nowUser;

	/**
	 * The queue is shared by callers of newTask and by the worker. Every access is synchronized on
	 * the list itself, which also serves as the wait/notify monitor.
	 */
	private static final LinkedList<Task> tasks = new LinkedList<Task>();
	/**
	 * The live service, kept so the static stopService can reach its worker. onDestroy clears it
	 * only if it still points to this instance.
	 */
	private static MainService instance;

	/**
	 * This flag is volatile because it is written on the main thread and read by the worker
	 * outside the lock in the outer loop.
	 */
	private volatile boolean isRun;
	private Handler handler;

	public static void newTask(Task task) {
		synchronized (tasks) {
			tasks.add(task);
			// notifyAll wakes a worker blocked in wait. A task added while no service runs simply
			// waits in the queue.
			tasks.notifyAll();
		}
	}

	/**
	 * 停止工作线程和服务
	 */
	public static void stopService(Context context) {
		MainService service = instance;
		if (service != null) {
			service.stopWorker();
		}
		// The worker is stopped before the service, so no queued task starts after this call. A
		// task already running still completes and posts its result.
		context.stopService(new Intent(context, MainService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The handler is bound to the main looper, so results reach the screens on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		isRun = true;
		// onCreate runs once per instance, so each instance starts exactly one worker.
		new Thread(this, TAG).start();
	}

	@Override
	public void onDestroy() {
		stopWorker();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void stopWorker() {
		isRun = false;
		synchronized (tasks) {
			tasks.notifyAll();
		}
	}

	@Override
	public void run() {
		while (isRun) {
			Task task;
			synchronized (tasks) {
				// Waiting in a loop guards against spurious wakeups and re-checks isRun after
				// stopWorker's notify.
				while (isRun && tasks.isEmpty()) {
					try {
						tasks.wait();
					} catch (InterruptedException e) {
						// An interrupt ends the worker, leaving any queued tasks in place.
						return;
					}
				}
				if (!isRun) {
					return;
				}
				// The task is removed under the lock but run outside it, so newTask never waits
				// behind a network call.
				task = tasks.removeFirst();
			}
			doTask(task);
		}
	}

	private void doTask(final Task task) {
		Object result = null;
		// Every task reads both keys. An absent key gives null, which the login task never uses.
		String content = (String) task.getTaskParams().get("content");
		String weiboId = (String) task.getTaskParams().get("weiboId");
		try {
			switch (task.getTaskID()) {
			case TASK_USER_LOGIN:
				UserInfo user = (UserInfo) task.getTaskParams().get("user");
				Weibo.getInstance().setAccessToken(new AccessToken(user.getToken(),
						user.getTokenSecret(), user.getExpiresTime(), user.getUserId()));
				// When the restored session is not valid, the token is cleared again and the
				// result stays null.
				if (Weibo.getInstance().isSessionValid()) {
					result = new Users().showUserById(user.getUserId());
					// nowUser is set on the worker thread, and only after the profile has loaded.
					nowUser = user;
				} else {
					Weibo.getInstance().setAccessToken(null);
				}
				break;
			case TASK_NEW_COMMENT:
				result = new Comments().createComment(content, weiboId);
				break;
			case TASK_REPOST:
				result = new Timeline().repost(weiboId, content);
				break;
			case TASK_NEW_WEIBO:
				result = new Timeline().updateStatus(content);
				break;
			default:
				Log.w(TAG, "unknown task " + task.getTaskID());
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "task " + task.getTaskID() + " failed: " + e.getMessage());
			// A failed call is reported the same way as an empty result: the screen receives null.
			result = null;
		}
		final Object taskResult = result;
		// The result is posted even when it is null, so a waiting screen hears back for both
		// success and failure.
		handler.post(new Runnable() {
			public void run() {
				refreshScreen(task.getTaskID(), taskResult);
			}
		});
	}

	/**
	 * 把结果交给注册在App中的等待界面：refresh(任务类型, 结果)，失败时结果为null
	 */
	private static void refreshScreen(int taskId, Object result) {
		String key;
		// Only comment, repost and new-post results have a screen. Login and unknown ids end here
		// without any callback.
		switch (taskId) {
		case TASK_NEW_COMMENT:
		case TASK_REPOST:
			key = NewCommentActivity.class.getCanonicalName();
			break;
		case TASK_NEW_WEIBO:
			key = WriteWeiboActivity.class.getCanonicalName();
			break;
		default:
			return;
		}
		// When no screen is registered under the key, the result is dropped.
		Context ctx = App.i().getActiveContext(key);
		if (ctx == null) {
			return;
		}
		Method refresh;
		try {
			// getMethod finds only public methods, and reflection sees the varargs
			// refresh(Object...) as taking a single Object[].
			refresh = ctx.getClass().getMethod("refresh", Object[].class);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, key + " has no refresh(Object...)");
			return;
		}
		try {
			// The outer array is invoke's argument list, and the inner one is the single Object[]
			// parameter. The screen therefore gets param[0] = taskId and param[1] = result.
			refresh.invoke(ctx, new Object[] { new Object[] { taskId, result } });
		} catch (InvocationTargetException e) {
			// An exception thrown inside refresh is rethrown unchecked on the main thread.
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
