/*
 * Puts a TouchInterceptor holding four drag_list_item rows into a bare Activity and records each
 * DropListener call in drops as "from->to". The test drags twice from row 0's centre to row 2's
 * centre. It expects a drop only for the drag that starts on the row's drag_list_item_image, and
 * none for the drag that starts at x 10.
 */
package com.calravel.vguo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The channel-order list: a row dragged by its grip is dropped where the finger lifts. */
@RunWith(RobolectricTestRunner.class)
public class TouchInterceptorTest {
    private TouchInterceptor list;
    /**
     * JUnit builds a new instance for each test method, so drops starts empty in every test.
     */
    private final List<String> drops = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        list = new TouchInterceptor(host);
        list.setAdapter(new ArrayAdapter<String>(host, R.layout.drag_list_item, R.id.drag_list_item_text,
                new String[] {"A", "B", "C", "D"}));
        list.setDropListener(new TouchInterceptor.DropListener() {
            public void drop(int from, int to) {
                drops.add(from + "->" + to);
            }
        });
        host.setContentView(list);
        shadowMainLooper().idle();
        // At least four children means all four rows are laid out, so the rows read below by
        // getChildAt exist.
        assertTrue(list.getChildCount() >= 4);
    }

    /**
     * The middle of a row in the list's own coordinates, since a child's top and bottom are
     * relative to the list. For example, a row spanning 48 to 96 gives 72.
     */
    private float centerY(int row) {
        View v = list.getChildAt(row);
        return (v.getTop() + v.getBottom()) / 2f;
    }

    @Test
    public void dragByTheGripDropsTheRowWhereTheFingerLifts() {
        View grip = list.getChildAt(0).findViewById(R.id.drag_list_item_image);
        // grip.getLeft() is relative to the grip's parent inside the row, but the value is used as
        // an x in the list. That holds only while the row and that parent both start at the list's
        // left edge.
        float gripX = grip.getLeft() + grip.getWidth() / 2f;

        AppDriver.drag(list, gripX, centerY(0), centerY(2));
        // The toString of a one-element list, so this also proves exactly one drop happened, from
        // row 0 to row 2.
        assertEquals("[0->2]", drops.toString());

        drops.clear();
        // The same vertical drag starting at x 10, which the test takes to lie outside the grip.
        AppDriver.drag(list, 10, centerY(0), centerY(2));
        assertEquals("a drag outside the grip moves no row", "[]", drops.toString());
    }
}
