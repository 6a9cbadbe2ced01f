/*
 * Subclasses build the popup's content, and this base keeps the actions in add order, rebuilds the
 * content only when needed, and reports clicks. addQuickAction marks the list dirty, and show
 * rebuilds through populateQuickActions only then, so actions added after a show appear at the
 * next show. A subclass's click handling calls onQuickActionClicked with the position, which tells
 * the listener and then closes the popup.
 */
package com.calravel.vguo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup that offers a list of QuickActions next to the view it is shown for, and tells its
 * listener which one was chosen (by position in the order they were added), then closes.
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	private final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mOnQuickActionClickListener;
	/**
	 * Set when an action was added since the content was last built; show clears it after
	 * rebuilding.
	 */
	private boolean mIsDirty;

	public QuickActionWidget(Context context) {
		super(context);
		// Spans the full width and is only as tall as its content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A background lets a touch outside or the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void addQuickAction(QuickAction action) {
		// A null action is ignored, so it never takes a position.
		if (action != null) {
			mQuickActions.add(action);
			mIsDirty = true;
		}
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	/** Shows the actions next to anchor. */
	public void show(View anchor) {
		if (mIsDirty) {
			populateQuickActions(mQuickActions);
			mIsDirty = false;
		}
		showAsDropDown(anchor);
	}

	/** Builds the views of the actions inside the content view. */
	protected abstract void populateQuickActions(List<QuickAction> quickActions);

	protected void onQuickActionClicked(int position) {
		if (mOnQuickActionClickListener != null) {
			mOnQuickActionClickListener.onQuickActionClicked(this, position);
		}
		// The popup closes after every click, even when no listener is set.
		dismiss();
	}
}
