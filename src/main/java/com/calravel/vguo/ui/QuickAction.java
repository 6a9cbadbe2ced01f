/*
 * Holds one popup entry; the drawable is loaded from resources when the action is made, and the
 * title is kept as given.
 */
package com.calravel.vguo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionWidget: a picture and a title.
 */
public class QuickAction {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public QuickAction(Context ctx, int drawableId, CharSequence title) {
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = title;
	}
}
