/*
 * Lists weibo4j User objects, each in a row showing the screen name, avatar, verified badge and
 * the text of the user's status. getView reuses a recycled row when one is given, taking its
 * WeiboCustomerHolder from the view tag. Otherwise it inflates a new row and caches its views the
 * same way.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;

import java.util.List;

import weibo4j.model.User;

public class WeiboCustomerAdapter extends BaseAdapter implements ListAdapter {
	private LayoutInflater mInflater;
	List<User> users;
	private static String ids[] = null;

	public WeiboCustomerAdapter(Context context, List<User> users) {
		this.users = users;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users == null ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the user id as a long, so "7" gives 7. An empty list returns 0.
		return users.size() == 0 ? 0 : Long
				.valueOf(users.get(position).getId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final User data = users.get(position);
		WeiboCustomerHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.weibo_customer_gz, null);
			holder = new WeiboCustomerHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.weibo_customer_gz_name);
			holder.img_head = (WebImageView) convertView
					.findViewById(R.id.weibo_customer_gz_img_head);
			holder.img_v = (ImageView) convertView
					.findViewById(R.id.weibo_customer_gz_v);
			holder.content = (TextView) convertView
					.findViewById(R.id.weibo_customer_gz_content);
			holder.gzButton = (Button) convertView
					.findViewById(R.id.weibo_customer_gz_button);
			convertView.setTag(holder);
		} else {
			holder = (WeiboCustomerHolder) convertView.getTag();
		}
		// For a null entry, only the name (set to empty) and the button are updated.
		holder.name.setText(data == null ? "" : data.getScreenName());
		if (data != null) {
			holder.img_head
					.setImageUrl(data.getProfileImageURL().toString());
			holder.img_head.loadImage();
			// Unverified users get INVISIBLE, so the badge keeps its space in the row.
			if (data.isVerified())
				holder.img_v.setVisibility(View.VISIBLE);
			else
				holder.img_v.setVisibility(View.INVISIBLE);
			holder.content.setText(data.getStatus() == null ? "" : data.getStatus()
					.getText());

			// The gzButton is hidden in both branches, so no row ever shows it.
			holder.gzButton.setVisibility(View.GONE);
		} else {

			holder.gzButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class WeiboCustomerHolder {
		TextView name;
		WebImageView img_head;
		ImageView img_v;
		TextView content;
		Button gzButton;
	}
}
