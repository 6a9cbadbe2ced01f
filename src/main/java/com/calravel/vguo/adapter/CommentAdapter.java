/*
 * Binds one row per comment from a list kept by reference. Each row shows the commenter's avatar
 * and name, the comment text with emoticons, its time, and the commented post below it. Rows are
 * recycled: a new row is inflated only when convertView is null, and its child views are cached in
 * a CommentHolder kept as the row's tag.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;
import com.calravel.vguo.app.SimpleWeiboManager;
import com.calravel.vguo.util.DateUtil;

import java.util.List;

import weibo4j.model.Comment;
import weibo4j.model.Status;

/**
 * 评论列表（我发出的评论、收到的评论）。每行显示评论和被评论的微博；
 * getItem返回被评论的微博，点击和长按菜单都作用于这条微博。
 */
public class CommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Comment> comments;

	public CommentAdapter(Context context, List<Comment> comments) {
		this.comments = comments;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position).getStatus();
	}

	@Override
	public long getItemId(int position) {
		// Row ids are comment ids, so two comments on the same post still get distinct ids.
		return comments.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comments, null);
			holder = new CommentHolder();
			holder.img_wb_item_head = (WebImageView) convertView
					.findViewById(R.id.img_wb_item_head);
			holder.txt_wb_item_uname = (TextView) convertView
					.findViewById(R.id.txt_wb_item_uname);
			holder.txt_wb_item_time = (TextView) convertView
					.findViewById(R.id.txt_wb_item_time);
			holder.txt_wb_item_content = (TextView) convertView
					.findViewById(R.id.txt_wb_item_content);
			holder.txt_wb_item_subcontent = (TextView) convertView
					.findViewById(R.id.txt_wb_item_subcontent);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.txt_wb_item_uname.getPaint().setFakeBoldText(true);
		holder.txt_wb_item_uname.setText(comment.getUser() == null ? ""
				: comment.getUser().getName());
		if (comment.getUser() != null) {
			// The avatar is loaded only when the comment has a user.
			holder.img_wb_item_head.setImageUrl(comment.getUser()
					.getProfileImageURL().toString());
			holder.img_wb_item_head.loadImage();
		}
		// Emoticon codes are drawn as pictures, and no links are made, as in every list row.
		SimpleWeiboManager.display(holder.txt_wb_item_content, comment.getText());
		holder.txt_wb_item_time.setText(comment.getCreatedAt() == null ? ""
				: DateUtil.getDateTime(comment.getCreatedAt()));
		Status status = comment.getStatus();
		// When the commented post is gone or has no author, a fixed note is shown instead.
		if (status == null || status.getUser() == null) {
			holder.txt_wb_item_subcontent.setText("原微博已删除");
		} else {
			// The post is shown as "评论 @author:text", with its emoticons drawn too.
			SimpleWeiboManager.display(holder.txt_wb_item_subcontent, "评论 @"
					+ status.getUser().getName() + ":" + status.getText());
		}
		return convertView;
	}

	/**
	 * Holds the child views, found once per inflated row and kept in the row's tag, so rebinding a
	 * recycled row skips findViewById.
	 */
	private static class CommentHolder {
		WebImageView img_wb_item_head;
		TextView txt_wb_item_uname;
		TextView txt_wb_item_time;
		TextView txt_wb_item_content;
		TextView txt_wb_item_subcontent;
	}
}
