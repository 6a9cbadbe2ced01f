/*
 * Sorts Content items so those with larger is_top values come first, logging both ids on each
 * comparison.
 */
package com.calravel.vguo.util;

import android.util.Log;

import com.calravel.vguo.xml.model.Content;

import java.util.Comparator;

public class TopNewsComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		Content c0 = (Content) o1;
		Content c1 = (Content) o2;
		Log.i("TopNewsComparator", c0.id + "|" + c1.id);
		// Comparing c1 to c0 reverses the order: is_top 1 against 0 gives -1, so the item with 1
		// sorts first.
		return Integer.valueOf(c1.is_top).compareTo(Integer.valueOf(c0.is_top));
	}

}
