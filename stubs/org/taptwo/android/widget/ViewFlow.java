/*
 * Stand-in for the ViewFlow widget of the android-viewflow library (org.taptwo.android.widget),
 * which is not on Maven Central. Only the members that this app's AsyncAdapter, NewsAsyncAdapter
 * and GalleryFlowIndicator use: an AdapterView that keeps its adapter and selected position.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Ignores position, unlike the library's ViewFlow, which scrolls to it; getSelectedView here
	 * always returns null.
	 */
	@Override
	public void setSelection(int position) {
	}
}
