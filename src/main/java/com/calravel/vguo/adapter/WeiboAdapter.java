/*
 * Binds a list of weibo4j Status objects to rows of the shared status row template for a ListView.
 * getView hands off to createViewFromResource. That method inflates a row only when no recycled
 * view is passed in, and caches the row's child views in a WeiboHolder stored as the view tag. It
 * then rebinds every field of that holder from the status at the given position. Because rows are
 * recycled, each visibility, image and listener is set on every bind, so nothing from an earlier
 * status stays on screen. Taps on the avatar, repost label and comment label start other
 * activities, passing the status id as the weiboId extra.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;
import com.calravel.vguo.activity.NewCommentActivity;
import com.calravel.vguo.activity.SelfInfoActivity;
import com.calravel.vguo.app.SimpleWeiboManager;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.util.StringUtil;

import java.util.List;

import weibo4j.model.Status;

public class WeiboAdapter extends BaseAdapter implements ListAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference. A null list gives an empty adapter in getCount and getItem
	 * rather than an error.
	 */
	private List<Status> status;
	public static final int layoutId = R.layout.wb_item_template;
	public static int STATUS_TYPE = 0;
	public static int FAVORITES_TYPE = 1;
	public WeiboAdapter(Context context, List<Status> status) {
		this.status = status;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return status == null ? 0 : status.size();
	}

	@Override
	public Object getItem(int position) {
		return status == null ? null : status.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the status id string as a long, so an id "42" gives row id 42. An empty list
		// returns 0 without reading position.
		return status.size() == 0 ? 0
				: Long.valueOf(status.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView);
	}

	/**
	 * Position must be inside the list, because status.get runs before anything else. A new row
	 * has its child views looked up once and cached with setTag. A recycled row takes them back
	 * from getTag, so the tag must be a WeiboHolder.
	 */
	private View createViewFromResource(int position, View convertView) {
		Status weibo = status.get(position);
		WeiboHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(WeiboAdapter.layoutId, null);
			holder = new WeiboHolder();
			holder.txt_wb_item_uname = (TextView) convertView
					.findViewById(R.id.txt_wb_item_uname);
			holder.txt_wb_item_content = (TextView) convertView
					.findViewById(R.id.txt_wb_item_content);
			holder.txt_wb_item_from = (TextView) convertView
					.findViewById(R.id.txt_wb_item_from);
			holder.img_wb_item_head = (WebImageView) convertView
					.findViewById(R.id.img_wb_item_head);
			holder.img_wb_item_V = (ImageView) convertView
					.findViewById(R.id.img_wb_item_V);
			holder.img_wb_item_content_pic = (WebImageView) convertView
					.findViewById(R.id.img_wb_item_content_pic);
			holder.lyt_wb_item_sublayout = (LinearLayout) convertView
					.findViewById(R.id.lyt_wb_item_sublayout);
			holder.txt_wb_item_subcontent = (TextView) convertView
					.findViewById(R.id.txt_wb_item_subcontent);
			holder.img_wb_item_content_subpic = (WebImageView) convertView
					.findViewById(R.id.img_wb_item_content_subpic);
			holder.txt_wb_item_time = (TextView) convertView
					.findViewById(R.id.txt_wb_item_time);
			holder.txt_wb_item_redirect = (TextView) convertView
					.findViewById(R.id.txt_wb_item_redirect);
			holder.txt_wb_item_comment = (TextView) convertView
					.findViewById(R.id.txt_wb_item_comment);
			convertView.setTag(holder);
		} else {
			holder = (WeiboHolder) convertView.getTag();
		}

		holder.txt_wb_item_uname.getPaint().setFakeBoldText(true);
		holder.txt_wb_item_uname.setText(weibo.getUser() == null ? ""
				: weibo.getUser().getName());
		SimpleWeiboManager.display(holder.txt_wb_item_content, weibo.getText());
		// If the status has no user, the row shows no avatar and no badge.
		if (weibo.getUser() != null) {
			holder.img_wb_item_head.setImageUrl(weibo.getUser()
					.getProfileImageURL().toString());
			holder.img_wb_item_head.loadImage();
			if (weibo.getUser().isVerified())
				holder.img_wb_item_V.setVisibility(View.VISIBLE);
			else
				holder.img_wb_item_V.setVisibility(View.GONE);
		} else {
			// Clears any avatar a recycled row still holds from an earlier status, and hides the
			// badge for the same reason.
			holder.img_wb_item_head.imageView.setImageDrawable(null);
			holder.img_wb_item_V.setVisibility(View.GONE);
		}
		// Captured on each bind. All three listeners below are replaced every time, so a tap
		// carries the id of the status now shown, not the one the row was first built for.
		final String weiboID = weibo.getId();
		holder.img_wb_item_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						SelfInfoActivity.class);
				intent.putExtra("weiboId", weiboID);
				v.getContext().startActivity(intent);
			}
		});
		// The repost and comment labels both open NewCommentActivity with the same id. Only the
		// zhuanfa extra tells them apart: true here, false for the comment label.
		holder.txt_wb_item_redirect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						NewCommentActivity.class);
				intent.putExtra("weiboId", weiboID);
				intent.putExtra("zhuanfa", true);
				v.getContext().startActivity(intent);
			}
		});
		holder.txt_wb_item_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						NewCommentActivity.class);
				intent.putExtra("weiboId", weiboID);
				intent.putExtra("zhuanfa", false);
				v.getContext().startActivity(intent);
			}
		});
		// With no source the text is empty. Otherwise the prefix plus the source name is parsed as
		// HTML. The label is then set to GONE, so it holds text but takes no space.
		holder.txt_wb_item_from.setText(Html
				.fromHtml(weibo
						.getSource() == null ? "" : ("来自:" + weibo
						.getSource().getName())));
		holder.txt_wb_item_from.setVisibility(View.GONE);
		// 设置图片
		if (!StringUtil.isEmpty(weibo.getBmiddlePic())) {
			// The medium picture is shown and loaded only when its URL is non-empty. Otherwise it
			// is hidden, so a recycled row shows no old picture.
			holder.img_wb_item_content_pic.setVisibility(View.VISIBLE);
			holder.img_wb_item_content_pic.setImageUrl(weibo.getBmiddlePic());
			holder.img_wb_item_content_pic.loadImage();
		} else {
			holder.img_wb_item_content_pic.setVisibility(View.GONE);
		}
		// 设置转发
		if (weibo.getRetweetedStatus() != null) {
			// The repost block reads @name:text, with an empty name if the reposted status has no
			// user. For example, user N with text T gives "@N:T". Its picture follows the same
			// rule as the main one.
			holder.lyt_wb_item_sublayout.setVisibility(View.VISIBLE);
			SimpleWeiboManager.display(
					holder.txt_wb_item_subcontent,
					"@"
							+ (weibo.getRetweetedStatus().getUser() == null ? "" : weibo
									.getRetweetedStatus().getUser().getName())
							+ ":" + weibo.getRetweetedStatus().getText());

			if (!StringUtil.isEmpty(weibo.getRetweetedStatus()
					.getBmiddlePic())) {
				holder.img_wb_item_content_subpic
						.setVisibility(View.VISIBLE);
				holder.img_wb_item_content_subpic.setImageUrl(weibo
						.getRetweetedStatus().getBmiddlePic());
				holder.img_wb_item_content_subpic
						.loadImage();
			} else {
				holder.img_wb_item_content_subpic.setVisibility(View.GONE);
			}
		} else {
			holder.lyt_wb_item_sublayout.setVisibility(View.GONE);
		}
		// 设置微博时间
		if (weibo.getCreatedAt() != null) {
			// A missing creation date blanks the time, so a recycled row does not keep an earlier
			// one.
			holder.txt_wb_item_time.setText(DateUtil.getDateTime(weibo
					.getCreatedAt()));
		} else {
			holder.txt_wb_item_time.setText("");
		}
		// 设置转发数目
		holder.txt_wb_item_redirect.setText("转发["
				+ weibo.getRepostsCount() + "]");
		// 设置评论数目
		holder.txt_wb_item_comment.setText("评论["
				+ weibo.getCommentsCount() + "]");

		return convertView;
	}

	private static class WeiboHolder {
		TextView txt_wb_item_uname;
		TextView txt_wb_item_content;
		TextView txt_wb_item_from;
		WebImageView img_wb_item_head;
		ImageView img_wb_item_V;
		WebImageView img_wb_item_content_pic;
		LinearLayout lyt_wb_item_sublayout;
		TextView txt_wb_item_subcontent;
		WebImageView img_wb_item_content_subpic;
		TextView txt_wb_item_time;
		TextView txt_wb_item_redirect;
		TextView txt_wb_item_comment;
	}

	/**
	 * BaseAdapter hands the observer to a DataSetObservable, which throws IllegalArgumentException
	 * for null. This override ignores a null observer and removes any other one normally.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
