/*
 * Exercises channel ordering from the home screen. openChannelOrder goes from the home menu to
 * settings and then to the channel order screen; leaveSettings closes settings and hands home a
 * result so that home comes back to the front. The fields tie those two helpers together, so a
 * test must call openChannelOrder before leaveSettings. Orders are compared as the text of the
 * home menu's channel names and of the order list's numbered rows. A drag is one touch from the
 * first row's grip to the third row's centre.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Channel order: drag a channel by its grip, save, and the home screen rebuilds in the new order. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Home screen started in setUp; every test reads its menu or lists.
     */
    private A1Activity home;
    /**
     * The request home made for settings, kept so that leaveSettings can answer it.
     */
    private ShadowActivity.IntentForResult settingsRequest;
    private PreferenceActivity settings;

    @Before
    public void setUp() {
        AppDriver.install();
        home = (A1Activity) AppDriver.follow(AppDriver.launch());
    }

    /** Home (launched from the start) -> menu "设置" -> "我的频道", with the help overlay tapped away. */
    private SettingActivity openChannelOrder() {
        shadowOf(home).clickMenuItem(R.id.setting);
        settingsRequest = shadowOf(home).getNextStartedActivityForResult();
        settings = (PreferenceActivity) AppDriver.start(settingsRequest.intent);
        AppDriver.clickPreference(settings, "channelSetting");
        SettingActivity order = (SettingActivity) AppDriver.follow(settings);
        order.findViewById(R.id.setting_help).performClick();
        return order;
    }

    /** Drags the first channel by its grip onto the third row. */
    private static void dragFirstToThird(SettingActivity order) {
        ListView list = (ListView) order.findViewById(R.id.drap_listview_TouchInterceptor);
        View grip = list.getChildAt(0).findViewById(R.id.drag_list_item_image);
        // x is the grip's horizontal centre, so the touch lands on the grip and not on the row
        // text.
        float x = grip.getLeft() + grip.getWidth() / 2f;
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        // Moves from the first row's centre to the third's: the dragged row ends at index 2 and
        // the next two rows each move up one, so the order 1 2 3 becomes 2 3 1.
        AppDriver.drag(list, x, (first.getTop() + first.getBottom()) / 2f, (third.getTop() + third.getBottom()) / 2f);
        AppDriver.settle();
    }

    private static List<String> rows(SettingActivity order) {
        ListView list = (ListView) order.findViewById(R.id.drap_listview_TouchInterceptor);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.drag_list_item_text)).getText().toString());
        }
        return names;
    }

    private List<String> homeMenu() {
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(R.id.channel_name_cn)).getText().toString());
        }
        return names;
    }

    private void leaveSettings() {
        settings.finish();
        // Home is handed a cancelled result, yet after a save the test still expects the new order
        // on return.
        shadowOf(home).receiveResult(settingsRequest.intent, Activity.RESULT_CANCELED, null);
        AppDriver.backTo(home);
    }

    @Test
    public void dragSaveAndHomeRebuildsInTheNewOrder() {
        assertEquals("[新闻, 经济, 娱乐, 体育, 科技, 电影]", homeMenu().toString());
        SettingActivity order = openChannelOrder();
        assertEquals("[1. 新闻, 2. 经济, 3. 娱乐, 4. 体育, 5. 科技, 6. 电影]", rows(order).toString());

        dragFirstToThird(order);
        assertEquals("[1. 经济, 2. 娱乐, 3. 新闻, 4. 体育, 5. 科技, 6. 电影]", rows(order).toString());
        order.findViewById(R.id.drap_listview_save).performClick();
        assertEquals("频道设置保存成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The confirmation is dismissed first, so the back tap reaches the order screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        order.findViewById(R.id.drag_listview_back).performClick();
        assertTrue(order.isFinishing());
        // the list, emptied by the save, is told at once: no stale row is left to drag while the
        // screen closes
        AppDriver.settle();
        assertEquals(0, ((ListView) order.findViewById(R.id.drap_listview_TouchInterceptor)).getChildCount());

        leaveSettings();
        assertEquals("[经济, 娱乐, 新闻, 体育, 科技, 电影]", homeMenu().toString());
    }

    /** The shown page's tile count and footer text. */
    private String shownNews() {
        PullToRefreshListView list = A1ActivityTest.shownList(home);
        // The footer is the last item of the full adapter, while the base adapter counts tiles
        // only; the result reads as the tile count, a space, then the footer text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return list.getBaseAdapter().getCount() + " "
                + ((TextView) footer.findViewById(R.id.more_receive)).getText();
    }

    @Test
    public void aMovedChannelOpensWithItsOwnDateWindow() {
        String fresh = shownNews(); // 新闻, first
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        // Before the reorder, the third menu entry; its footer is tapped below to load more.
        menu.getChildAt(2).performClick(); // 娱乐, and 3 more days of it
        AppDriver.settle();
        ListView list = A1ActivityTest.shownList(home);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        AppDriver.settle();

        SettingActivity order = openChannelOrder();
        dragFirstToThird(order);
        order.findViewById(R.id.drap_listview_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        order.findViewById(R.id.drag_listview_back).performClick();
        leaveSettings();
        // The same menu position now holds 新闻, which must show the tiles and footer recorded at
        // the start, not the longer window loaded for 娱乐 at this position.
        menu.getChildAt(2).performClick(); // 新闻, now third
        AppDriver.settle();
        assertEquals(fresh, shownNews());
    }

    @Test
    public void backAfterADragAsksToSave() {
        SettingActivity order = openChannelOrder();
        dragFirstToThird(order);

        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您已对频道顺序做了修改但未保存，是否保存您的设置后再返回？",
                shadowOf(ask).getMessage().toString());
        // The neutral button keeps the screen open with the unsaved order.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 取消: stays
        AppDriver.settle();
        assertFalse(order.isFinishing());

        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button leaves without saving.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 返回
        AppDriver.settle();
        assertTrue(order.isFinishing());

        leaveSettings();
        assertEquals("the drag was not saved", "[新闻, 经济, 娱乐, 体育, 科技, 电影]", homeMenu().toString());
    }
}
