/*
 * Stores and reads small pieces of app state in Android SharedPreferences, with each group in its
 * own private preference file. A general "dw" file and any caller-named file hold string maps; a
 * login_user file holds the signed-in user; separate files hold notification, hot-notification and
 * channel values. Every writer opens its file, fills one Editor and calls commit(), which writes
 * synchronously before returning. Readers supply defaults for absent keys, and the key constants
 * are shared by each setter and its matching getter, so the two must stay in step.
 */
package com.calravel.vguo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calravel.vguo.bean.UserInfo;

import java.util.Map;

public class SharedPreferencesHelper {

    /**
     * Preference file holding the user fields written by saveLoginUser and read back by
     * getLoginUser.
     */
    private static final String LOGIN_USER = "login_user";

    // 保存键值对到SharedPreferences中
    public static boolean setMap(Activity activity,
                                 Map<String, String> map) {
        // Writes to the fixed file "dw", which getValue(Activity, String) reads; the overloads
        // taking fileName use the named file instead.
        SharedPreferences sp = activity.getSharedPreferences("dw",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : map.keySet()) {
            editor.putString(key, map.get(key));
        }
        // commit() blocks until the write finishes; its boolean result is not passed on, so this
        // method returns true whatever happens.
        editor.commit();
        return true;
    }

    public static String getValue(Activity activity, String key) {
        SharedPreferences sp = activity.getSharedPreferences("dw",
                Context.MODE_PRIVATE);
        // Returns null when the key has never been stored.
        return sp.getString(key, null);
    }

    // 获得另一个应用程序的SharedPreferences的值
    public static String getValueFromOtherApp(Activity activity, String key, String packageName,
                                              String fileName) throws PackageManager.NameNotFoundException {
        // Throws PackageManager.NameNotFoundException when no package of that name is installed;
        // the value is read from fileName in that package's context.
        Context context = activity.createPackageContext(packageName,
                Context.CONTEXT_IGNORE_SECURITY);
        SharedPreferences sp = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    public static void saveLoginUser(Context context, UserInfo data) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_USER,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // These key names must match the ones getLoginUser reads.
        editor.putString("userId", data.getUserId());
        editor.putString("userName", data.getUserName());
        editor.putString("token", data.getToken());
        editor.putString("tokenSecret", data.getTokenSecret());
        editor.putLong("expiresTime", data.getExpiresTime());
        editor.commit();
    }

    public static UserInfo getLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGIN_USER,
                Context.MODE_PRIVATE);
        String userId = sp.getString("userId", "");
        String userName = sp.getString("userName", "");
        String token = sp.getString("token", "");
        String tokenSecret = sp.getString("tokenSecret", "");
        Long expiresTime = sp.getLong("expiresTime", 0);
        // An empty or absent userId counts as no saved login, so callers get null rather than a
        // UserInfo with blank fields.
        if ("".equals(userId)) {
            return null;
        } else {
            // The third and sixth constructor arguments are the fixed values "sina" and "1"; they
            // are not read from storage.
            return new UserInfo(userId, userName, "sina", token, tokenSecret, "1",
                    expiresTime);
        }
    }

    /**
     * Each group lives in its own file and is read and written only through the key constants
     * below.
     */
    private static final String NOTIFICATION_DATA = "notify_data";
    private static final String HOT_NOTIFICATION_DATA = "hot_notify_data";
    private static final String CHANNEL_DATA = "channel_data";

    private static final String channel_id = "channel_id";

    private static final String key_notify_date = "key_notify_date";
    private static final String key_notify_islogin = "key_notify_islogin";
    private static final String key_notify_yc = "key_notify_yc";

    /**
     * 存储通知字段到SharePreference中
     *
     * @param context
     * @param date
     * @param isLogin
     * @param yctime
     */
    public static void setNotifyData(Context context, String date, String isLogin, String yctime) {
        SharedPreferences shared = context.getSharedPreferences(NOTIFICATION_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = shared.edit();
        // A null argument skips its key, so callers can update one field and keep the others as
        // stored.
        if (date != null)
            e.putString(key_notify_date, date);
        if (isLogin != null)
            e.putString(key_notify_islogin, isLogin);
        if (yctime != null)
            e.putString(key_notify_yc, yctime);
        e.commit();
    }

    /**
     * 从SharePreference中获取通知字段
     *
     * @param context
     * @return
     */
    public static String[] getNotifyData(Context context) {
        SharedPreferences shared = context.getSharedPreferences(NOTIFICATION_DATA, Context.MODE_PRIVATE);
        String[] str = null;
        if (shared != null) {
            str = new String[3];
            // The default date is now minus four days in milliseconds: 1000*60*60*24*4 =
            // 345,600,000, which fits in int before it is subtracted from the long time.
            long time = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 4;
            // The array order is date, login flag, yc value; a missing login flag or yc value
            // reads as "0".
            str[0] = shared.getString(key_notify_date, time + "");
            str[1] = shared.getString(key_notify_islogin, "0");
            str[2] = shared.getString(key_notify_yc, "0");
        }
        return str;
    }

    private static final String key_hot_notify_date = "key_hot_notify_date";
    private static final String key_hot_notify_id = "key_hot_notify_id";
    private static final String key_hot_notify_slip = "key_hot_notify_slip";

    /**
     * 存储热点通知字段到SharePreference中
     *
     * @param context
     * @param date
     * @param id
     * @param slip
     */
    public static void setHotNotifyData(Context context, String date, String id, String slip) {
        SharedPreferences shared = context.getSharedPreferences(HOT_NOTIFICATION_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = shared.edit();
        // As in setNotifyData, a null argument leaves its stored value untouched.
        if (date != null)
            e.putString(key_hot_notify_date, date);
        if (id != null)
            e.putString(key_hot_notify_id, id);
        if (slip != null)
            e.putString(key_hot_notify_slip, slip);
        e.commit();
    }

    /**
     * 从SharePreference中获取热点通知字段
     *
     * @param context
     * @return
     */
    public static String[] getHotNotifyData(Context context) {
        SharedPreferences shared = context.getSharedPreferences(HOT_NOTIFICATION_DATA, Context.MODE_PRIVATE);
        String[] str = null;
        if (shared != null) {
            str = new String[3];
            // Returns date, id and slip in that order, with fixed defaults when nothing was
            // stored.
            str[0] = shared.getString(key_hot_notify_date, "20121010");
            str[1] = shared.getString(key_hot_notify_id, "0");
            str[2] = shared.getString(key_hot_notify_slip, "3");
        }
        return str;
    }

    /**
     * 存储频道到SharePreference中
     *
     * @param context
     * @param id
     */
    public static void setChannelData(Context context, String id) {
        SharedPreferences shared = context.getSharedPreferences(CHANNEL_DATA, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = shared.edit();
        // A null id leaves the stored channel unchanged, though commit still runs.
        if (id != null)
            e.putString(channel_id, id);
        e.commit();
    }

    /**
     * 从SharePreference中获取频道
     *
     * @param context
     * @return
     */
    public static String getChannelData(Context context) {
        SharedPreferences shared = context.getSharedPreferences(CHANNEL_DATA, Context.MODE_PRIVATE);
        String str = null;
        if (shared != null) {
            // A missing channel reads as "0".
            str = shared.getString(channel_id, "0");
        }
        return str;
    }

    // 保存键值对到指定的SharedPreferences文件中
    public static boolean setMap(Activity activity, String fileName,
                                 Map<String, String> map) {
        // Same as setMap(Activity, Map) but writes to fileName, which getValue(Activity, String,
        // String) reads back.
        SharedPreferences sp = activity.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : map.keySet()) {
            editor.putString(key, map.get(key));
        }
        editor.commit();
        return true;
    }

    public static String getValue(Activity activity, String fileName, String key) {
        SharedPreferences sp = activity.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

}
