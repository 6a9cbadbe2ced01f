/*
 * Lets the user reorder their channel columns by dragging and save the new order. init copies
 * Cache.channels into a working list that the drop listener reorders and MyAdapter displays.
 * Saving writes the channel ids to shared preferences and makes the working list the cached one.
 * Leaving by the back key or button goes through returnBack, which asks about unsaved moves. When
 * at least one save happened, closeView flags A1Activity and empties the cache. A help overlay is
 * shown until its first tap, which is remembered in preferences.
 */
package com.calravel.vguo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.view.TouchInterceptor;
import com.calravel.vguo.xml.model.BaseChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的频道设置页,设置分栏的顺序
 */
public class SettingActivity extends BaseActivity {
    TouchInterceptor listView;
    MyAdapter adapter;
    private List<BaseChannel> channels;
    /**
     * Set by each drop and cleared by each save; returnBack reads it to decide whether to ask
     * before leaving.
     */
    private boolean isChanged = false;
    private boolean isSaved = false;
    /**
     * Counts saves in this visit; closeView clears the cache and signals A1Activity only when it
     * is above zero.
     */
    private int saveCounts = 0;// 保存次数=0表示未保存设置
    private LayoutInflater mInflater;
    private ImageView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);
        mInflater = getLayoutInflater();
        makeHelp();
        init();
    }

    public void init() {

        // With no cached channels nothing is bound: the list gets no adapter and the back and save
        // buttons get no handlers, so only the hardware back key works, and it closes without
        // prompting because isChanged stays false.
        if (Cache.channels != null && Cache.channels.size() > 0) {
            channels = new ArrayList<BaseChannel>();
            // Each channel is copied field by field into a new list, so drags reorder only the
            // working list and leave Cache.channels in its old order until a save.
            for (BaseChannel channel : Cache.channels) {
                BaseChannel ch = new BaseChannel();
                ch.id = channel.id;
                ch.name = channel.name;
                ch.enname = channel.enname;
                channels.add(ch);
            }

            adapter = new MyAdapter(this);
            listView = (TouchInterceptor) findViewById(R.id.drap_listview_TouchInterceptor);
            listView.setAdapter(adapter);
            listView.setDropListener(mDropListener);

            Button back = (Button) findViewById(R.id.drag_listview_back);
            Button save = (Button) findViewById(R.id.drap_listview_save);

            back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    returnBack();
                }
            });

            save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    saveChannels();
                    showDialog("频道设置保存成功！");
                }
            });
        }
    }

    private void saveChannels() {
        saveCounts++;
        String channelID = "";
        for (BaseChannel channel : channels) {
            // Builds a pipe-terminated id string, e.g. ids 3, 1, 2 give "3|1|2|". split drops the
            // trailing empty piece, so the logged size is 3.
            channelID = channelID + channel.id + "|";
        }
        String[] arr = channelID.split("\\|");
        Log.d("channel", "channel:" + channelID + ",size=" + arr.length);
        SharedPreferencesHelper.setChannelData(SettingActivity.this, channelID);
        // From here the cache and the working list are the same object, so later drags reorder
        // Cache.channels directly.
        Cache.channels = channels;
        isSaved = true;
        isChanged = false;
    }

    /**
     * 提示信息
     * 
     * @param str
     */
    private void showDialog(String str) {

        new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage(str)
                .setPositiveButton("确定", null).show();
    }

    // 根据拖动后的排序，重新排序
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
        @Override
        public void drop(int from, int to) {
            isSaved = false;
            isChanged = true;
            // Moves the entry and shifts the rest, e.g. [A,B,C] with from 0 and to 2: removing A
            // gives [B,C], and inserting at 2 gives [B,C,A].
            BaseChannel item = channels.get(from);
            channels.remove(item);
            channels.add(to, item);
            // MyAdapter reads the channels list directly, so this refresh is what renumbers the
            // visible rows.
            adapter.notifyDataSetChanged();
        }
    };

    // 控制返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is taken over and consumed; every other key, and the back
        // key's up event, goes to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    returnBack();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);

    }

    private void returnBack() {
        if (isChanged) {
            AlertDialog.Builder ad = new AlertDialog.Builder(SettingActivity.this)
                    .setTitle("提示")
                    .setMessage("您已对频道顺序做了修改但未保存，是否保存您的设置后再返回？");
            // Three outcomes: save then close, stay on the screen, or close without saving. If an
            // earlier save happened, Cache.channels is the working list itself, so drops made
            // since then are already in it.
            ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    saveChannels();
                    closeView();
                }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    closeView();
                }
            }).show();

        } else
            closeView();
    }

    private void closeView() {
        finish();
        // After a save, Cache.channels is this screen's own list, so clearing it empties the list
        // shown here as well; finish() has already been requested, and the list is told so that
        // a layout pass while closing finds it in step.
        if (saveCounts > 0) {
            A1Activity.isSettingReturn = true;
            Cache.channels.clear();// 保存则覆盖以前的频道序列
            adapter.notifyDataSetChanged();
        }
    }

    private void makeHelp() {
        help = (ImageView) findViewById(R.id.setting_help);
        String isShowHelp = SharedPreferencesHelper.getValue(this,
                "isShowSettingHelp1");
        // A missing preference counts as "show"; only the stored string "false" hides the overlay
        // at start.
        if (isShowHelp != null) {
            if (isShowHelp.equals("false")) {
                help.setVisibility(View.GONE);
            }
        }
        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding it and storing "false" together keeps the overlay from coming back on
                // later visits.
                help.setVisibility(View.GONE);
                Map<String, String> map = new HashMap<String, String>();
                map.put("isShowSettingHelp1", "false");
                SharedPreferencesHelper.setMap(SettingActivity.this, map);
            }
        });
    }

    /**
     * Has no list of its own; every call reads the activity's channels field, which must be set
     * before the adapter is attached, as init does.
     */
    class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context mContext;

        public MyAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id follows the row slot, not the channel, after a
            // reorder.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Recycled rows are reused and only their text is rewritten.
            if (contentView == null) {
                contentView = mInflater.inflate(R.layout.drag_list_item, null);
            }
            TextView text = (TextView) contentView
                    .findViewById(R.id.drag_list_item_text);
            // Numbering is 1-based from the current order, e.g. position 0 with name "News" shows
            // "1. News".
            text.setText((position + 1) + ". "
                    + channels.get(position).name);
            return contentView;
        }
    }
}
