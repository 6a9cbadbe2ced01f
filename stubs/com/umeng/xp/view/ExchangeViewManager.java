/*
 * Stand-in for the Umeng app-recommendation view (com.umeng.xp.view.ExchangeViewManager), an
 * outside ad service that is not rebuilt: the entry shows its icon, and opening it only tells the
 * user that there are no recommended apps.
 */
package com.umeng.xp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.xp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private final Context context;

	/**
	 * The service argument is not kept here. In the Umeng SDK, the manager loads its
	 * recommendations through that data service.
	 */
	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	/** Opens the recommendations at once (entry is null) or when entry is clicked. */
	public void addView(int type, View entry) {
		if (entry == null) {
			showNone();
			return;
		}
		entry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNone();
			}
		});
	}

	public void addView(int type, View entry, Drawable icon) {
		if (entry instanceof ImageView && icon != null) {
			((ImageView) entry).setImageDrawable(icon);
		}
		addView(type, entry);
	}

	private void showNone() {
		Toast.makeText(context, "暂无推荐应用", Toast.LENGTH_SHORT).show();
	}
}
