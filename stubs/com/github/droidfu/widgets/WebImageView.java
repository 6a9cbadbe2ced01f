/*
 * Stand-in for the droid-fu library's WebImageView (com.github.droidfu.widgets.WebImageView),
 * which is not on Maven Central. Written from this app's callers: a frame holding an ImageView
 * (public field imageView) that shows the picture at the URL given to setImageUrl once loadImage
 * has fetched it over HTTP through ImageLoader.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.droidfu.imageloader.ImageLoader;

public class WebImageView extends FrameLayout {
	public ImageView imageView;
	private String imageUrl;

	public WebImageView(Context context) {
		super(context);
		init(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Fetches the picture at the URL last set (cached ones show at once). */
	public void loadImage() {
		if (imageUrl == null || imageUrl.length() == 0) {
			return;
		}
		// No progress indicator appears while the picture is fetched here, unlike droid-fu's
		// WebImageView, which shows a spinner until the image arrives.
		imageView.setImageDrawable(null);
		ImageLoader.start(imageUrl, imageView);
	}
}
