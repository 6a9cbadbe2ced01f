/*
 * Full-screen viewer that loads the picture at the intent extra "url" into a WebImageView and
 * closes on the back button.
 */
package com.calravel.vguo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;

/**
 * Shows the picture at the extra url.
 */
public class ImageViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);

		WebImageView image = (WebImageView) findViewById(R.id.viewer_webimg);
		// The address must be set before loadImage is called, because loadImage fetches whatever
		// address is set at that moment.
		image.setImageUrl(getIntent().getStringExtra("url"));
		image.loadImage();
		Button back = (Button) findViewById(R.id.viewer_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
