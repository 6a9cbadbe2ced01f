/*
 * Builds the settings screen from an XML preference resource, logs each change of the notification
 * preference, and lets the user empty the image loader's default cache after confirming in a
 * dialog. Both listeners are wired up in onCreate, and the click listener reuses the single
 * builder kept in a field.
 */
package com.calravel.vguo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.github.droidfu.imageloader.ImageLoader;
import com.calravel.vguo.R;

public class SettingMainActivity extends PreferenceActivity {

    SharedPreferences sp;

    /**
     * One builder serves every click; each click sets the title, message, icon and buttons again
     * before show creates a new dialog from it.
     */
    AlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addPreferencesFromResource(R.xml.preserence_setting);

        dialogBuilder = new AlertDialog.Builder(this);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener()
        {

            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

                if (key.equals("SETTING_NOTIFICATION"))
                {
                    // Reads false when the key is absent.
                    boolean notification =sp.getBoolean(key, false);
                    if(notification){
                        Log.d("TAG", "SETTING_NOTIFICATION: true!");
                    }else{
                        Log.d("TAG", "SETTING_NOTIFICATION: false!");
                    }
                }
            }
        });

        // The preference XML must define this key; otherwise findPreference returns null and the
        // next line throws.
        Preference pre = findPreference("clearImageCache");
        pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {

                dialogBuilder.setTitle("警告").setMessage("是否清空所有缓存在手机里的图片？");
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ImageLoader.clearDefaultCache();
                        Log.d("TAG", "SETTING:clear Image cache!!");
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses the dialog without touching the cache.
                        dialog.cancel();
                    }
                }).show();

                // Returning false leaves the click unconsumed, so the preference's default
                // handling still runs.
                return false;
            }
        });
    }

}
