/*
 * Gives a Gallery an endless strip of images cycling through two parallel rows of resource ids,
 * row 0 for unselected items and row 1 for the selected one. getCount reports Integer.MAX_VALUE
 * and getView wraps each position modulo row 0's length; setSelectedPos redraws only when the
 * position changes.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calravel.vguo.R;
import com.calravel.vguo.util.Log;

public class ChannelAdapter extends BaseAdapter {
	private Context mContext;
	int mGalleryItemBackground;
	private int mSelectedPos;
	Integer[][] mImageIds;
	
	private static final String TAG = ChannelAdapter.class.getSimpleName();

	public ChannelAdapter(Context c,Integer[][] mImageIds) {
		mContext = c;
		this.mImageIds = mImageIds;
		// The TypedArray is recycled once the background resource id is read, with 0 if the theme
		// doesn't set it.
		TypedArray a = mContext.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		a.recycle();
	}


	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPos(int pos) {
		if (pos != mSelectedPos) {
			mSelectedPos = pos;
			Log.i(TAG, "setSelectedPos()'s notifyDataSetChanged==============="+ Thread.currentThread().getId());
			notifyDataSetChanged();
		}
	}

	public int getSelectedPos() {
		return mSelectedPos;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built each call; convertView is not reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(mImageIds[0][position % mImageIds[0].length]);
		// give it some layout params
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		//选中项使用第二组图片
		if ((position % mImageIds[0].length) == (mSelectedPos	% mImageIds[0].length)) {
			imageView.setImageResource(mImageIds[1][position % mImageIds[0].length]);
		} else {
			imageView.setImageResource(mImageIds[0][position % mImageIds[0].length]);
		}

		return imageView;
	}
}
