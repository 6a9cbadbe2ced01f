/*
 * Shows a portrait, title-less screen whose WebImageView loads one fixed remote image.
 */
package com.calravel.vguo.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;

public class TempActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.temp);
		
		WebImageView wiv = (WebImageView) findViewById(R.id.imgTemp);
		wiv.setImageUrl("http://203.0.113.10/1-120P60915092Uabc.jpg");
		// The URL must be set first; loadImage then starts fetching it into the view.
		wiv.loadImage();
	
	}
}
