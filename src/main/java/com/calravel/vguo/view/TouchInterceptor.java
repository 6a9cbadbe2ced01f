/*
 * A drag starts in onInterceptTouchEvent when a down lands on a data row's grip, and the row is
 * drawn into a bitmap. While that bitmap exists, onTouchEvent takes every event: it moves the
 * copy, scrolls near the edges, and on up finds the target row. dispatchDraw paints the copy over
 * the rows at the finger's y. Positions given to DropListener have the header count subtracted, so
 * they index the data without headers.
 */
package com.calravel.vguo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calravel.vguo.R;

/**
 * A ListView whose rows are dragged by their grip (the view R.id.drag_list_item_image of
 * R.layout.drag_list_item) to another place. A see-through copy of the row follows the finger;
 * on release DropListener.drop(from, to) gets the row's position and the position of the row it
 * was dropped on, and the listener reorders the data.
 */
public class TouchInterceptor extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	/** Position (in the list, with headers) of the row being dragged. */
	private int mDragPos = INVALID_POSITION;
	private int mDragY;
	/** Where in the dragged row the finger went down. */
	private int mDragPointOffset;

	public TouchInterceptor(Context context) {
		super(context);
		// The paint's alpha, set here and in the other constructor, is what makes the drawn copy
		// partly transparent.
		mDragPaint.setAlpha(0xB0);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(0xB0);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			// Headers and footers can't be dragged; off the rows pointToPosition gives
			// INVALID_POSITION (-1), which fails the first test.
			if (pos >= getHeaderViewsCount() && pos < getCount() - getFooterViewsCount()) {
				// Child indexes count from the first visible row, so the position is shifted by
				// it.
				View row = getChildAt(pos - getFirstVisiblePosition());
				if (row != null && onGrip(row, x)) {
					startDrag(row, pos, y);
					// Returning true takes the gesture from the children, so the rest of it
					// arrives in onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag running, the list handles the event as usual.
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE :
				mDragY = y;
				// Near the top or bottom edge the list scrolls, so rows out of sight can be reached.
				int edge = getHeight() / 6;
				// Example: a 600 px tall list has 100 px bands at top and bottom and scrolls 20 px
				// per move inside them; the step is at least 1 px for very short lists.
				int step = Math.max(1, getHeight() / 30);
				if (y < edge) {
					scrollListBy(-step);
				} else if (y > getHeight() - edge) {
					scrollListBy(step);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP :
				// Read before stopDrag, which resets mDragPos.
				int from = mDragPos;
				int to = positionAt(y);
				stopDrag();
				// A drop on the row's own place reports nothing.
				if (to != INVALID_POSITION && to != from) {
					mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
				}
				break;
			case MotionEvent.ACTION_CANCEL :
				stopDrag();
				break;
		}
		// Every event is consumed during a drag, so the list neither scrolls nor clicks underneath
		// it.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// The copy's top is drawn where the row's top would be if it had moved with the
			// finger.
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointOffset, mDragPaint);
		}
	}

	/** Whether x (in this list) falls on the row's grip. */
	private boolean onGrip(View row, int x) {
		View grip = row.findViewById(R.id.drag_list_item_image);
		if (grip == null || grip.getVisibility() != View.VISIBLE) {
			return false;
		}
		int left = row.getLeft();
		// Adds the left of the grip and each parent below the row to the row's own left, giving
		// the grip's x in list coordinates.
		for (View v = grip; v != row; v = (View) v.getParent()) {
			left += v.getLeft();
		}
		return x >= left && x < left + grip.getWidth();
	}

	private void startDrag(View row, int pos, int y) {
		// At least 1 px each way, because a bitmap can't be created with zero width or height.
		mDragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragPos = pos;
		mDragY = y;
		// Example: a finger at y 250 on a row whose top is 220 gives an offset of 30, so the copy
		// keeps the finger 30 px below its top.
		mDragPointOffset = y - row.getTop();
		invalidate();
	}

	private void stopDrag() {
		mDragBitmap = null;
		mDragPos = INVALID_POSITION;
		invalidate();
	}

	/** The data row (not a header or footer) at y; above or below the rows, the nearest one. */
	private int positionAt(int y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		// A list with no data rows gives no target.
		if (last < first) {
			return INVALID_POSITION;
		}
		// Below every child, the default is the last visible position.
		int pos = getLastVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				pos = getFirstVisiblePosition() + i;
				break;
			}
		}
		// Clamping maps a drop on a header to the first data row and a drop on a footer to the
		// last.
		return Math.max(first, Math.min(last, pos));
	}
}
