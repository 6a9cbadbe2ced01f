/*
 * Builds a detail list with one status at position 0 followed by its comments, all inflated from
 * the shared status row template. The status arrives either as a Content model or as a weibo4j
 * Status. In the Status case, bindView first copies the needed fields into a new Content, so one
 * code path fills the header row. Comment rows show only the user, text, avatar, badge and time.
 * getView inflates a fresh row and a new WeiboHolder on every call instead of reusing convertView,
 * so settings made for the header row never reach a comment row.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.R;
import com.calravel.vguo.activity.ImageViewerActivity;
import com.calravel.vguo.activity.SelfInfoActivity;
import com.calravel.vguo.app.SimpleWeiboManager;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.util.StringUtil;
import com.calravel.vguo.xml.model.Content;

import java.util.List;

import weibo4j.model.Comment;
import weibo4j.model.Status;

public class WeiboAndCommentsAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private final String TAG = WeiboAndCommentsAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	/**
	 * When status is set, bindView builds the header from it and ignores content.
	 */
	private Status status;
	private Content content;
	private List<Comment> comments;
	public static final int layoutId = R.layout.wb_item_template;

	/**
	 * Each constructor sets only one of content and status.
	 */
	public WeiboAndCommentsAdapter(Context context, Content content,
			List<Comment> comments) {
		this.content = content;
		this.comments = comments;
		mInflater = LayoutInflater.from(context);
	}

	public WeiboAndCommentsAdapter(Context context, Status status,
			List<Comment> comments) {
		this.status = status;
		this.comments = comments;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list without notifying observers. Call notifyDataSetChanged afterwards so getCount
	 * and the rows are recomputed.
	 */
	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// With neither status nor content there are no rows. Otherwise there is one header row
		// plus one row per comment: 3 comments give 4 rows, and a null list gives only the header.
		return (status == null && content == null) ? 0
				: (comments == null ? 1 : (comments.size() + 1));
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items, and getItemId simply echoes the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(layoutId, null);
		WeiboHolder holder = new WeiboHolder();
		bindView(position, convertView, holder);
		return convertView;
	}

	/**
	 * Position 0 binds the status header. Any other position binds comments.get(position - 1), so
	 * position must stay below getCount.
	 */
	private void bindView(int position, View view, WeiboHolder holder) {
		if (position == 0) {
			Content item = content;
			if( status != null ){
				// Copies only what the header needs from the Status. The repost becomes a nested
				// Content holding its text, user name and three picture URLs. Fields not copied,
				// such as id and the counts, keep whatever a new Content starts with.
				item = new Content();
				item.user_name = status.getUser().getName();
				item.text = status.getText();
				item.user_avatar = status.getUser().getProfileImageURL().toString();
				item.source = status.getSource().getName();
				item.verified = status.getUser().isVerified();
				item.bmiddle_pic = status.getBmiddlePic();
				item.original_pic = status.getOriginalPic();
				item.thumbnail_pic = status.getThumbnailPic();
				item.createdAt = status.getCreatedAt();
				if( status.getRetweetedStatus() != null ){
					item.retweeted_status = new Content();
					item.retweeted_status.text=status.getRetweetedStatus().getText();
					item.retweeted_status.user_name=status.getRetweetedStatus().getUser().getName();
					item.retweeted_status.bmiddle_pic=status.getRetweetedStatus().getBmiddlePic();
					item.retweeted_status.original_pic=status.getRetweetedStatus().getOriginalPic();
					item.retweeted_status.thumbnail_pic=status.getRetweetedStatus().getThumbnailPic();
				}
			}
			
			// Only the header row gets the bottom-line background and the visible triangle.
			// Comment rows leave both as the layout defines them.
			LinearLayout nameLayout = (LinearLayout) view
					.findViewById(R.id.wb_item_template_name_llayout);
			nameLayout.setBackgroundDrawable(view.getResources().getDrawable(
					R.drawable.list_bottom_line));
			ImageView trangleImg = (ImageView) view
					.findViewById(R.id.wb_item_template_trangle);
			trangleImg.setVisibility(View.VISIBLE);
			holder.txt_wb_item_uname = (TextView) view
					.findViewById(R.id.txt_wb_item_uname);
			holder.txt_wb_item_content = (TextView) view
					.findViewById(R.id.txt_wb_item_content);
			holder.txt_wb_item_from = (TextView) view
					.findViewById(R.id.txt_wb_item_from);
			holder.txt_wb_item_uname.setText(item.user_name);
			SimpleWeiboManager.display(holder.txt_wb_item_content, item.text,
					true);
			holder.txt_wb_item_content.setAutoLinkMask(Linkify.ALL);
			holder.img_wb_item_head = (WebImageView) view
					.findViewById(R.id.img_wb_item_head);
			holder.img_wb_item_V = (ImageView) view
					.findViewById(R.id.img_wb_item_V);
			holder.img_wb_item_content_pic = (WebImageView) view
					.findViewById(R.id.img_wb_item_content_pic);
			holder.lyt_wb_item_sublayout = (LinearLayout) view
					.findViewById(R.id.lyt_wb_item_sublayout);
			holder.txt_wb_item_subcontent = (TextView) view
					.findViewById(R.id.txt_wb_item_subcontent);
			holder.img_wb_item_content_subpic = (WebImageView) view
					.findViewById(R.id.img_wb_item_content_subpic);
			holder.txt_wb_item_time = (TextView) view
					.findViewById(R.id.txt_wb_item_time);
			holder.txt_wb_item_redirect = (TextView) view
					.findViewById(R.id.txt_wb_item_redirect);
			holder.txt_wb_item_comment = (TextView) view
					.findViewById(R.id.txt_wb_item_comment);

			holder.txt_wb_item_uname.getPaint().setFakeBoldText(true);

			// An empty avatar URL sets the nobody drawable as the background instead of loading an
			// image.
			if (item.user_avatar.length() > 0) {
				holder.img_wb_item_head.setImageUrl(item.user_avatar);
				holder.img_wb_item_head.loadImage();
			} else {
				holder.img_wb_item_head.setBackgroundResource(R.drawable.nobody);
			}
			holder.txt_wb_item_from.setText("来自:" + Html.fromHtml(item.source));
			holder.txt_wb_item_from.setVisibility(View.GONE);
			if (item.verified) {
				holder.img_wb_item_V.setVisibility(View.VISIBLE);
			} else {
				holder.img_wb_item_V.setVisibility(View.GONE);
			}

			// 设置图片
			if (!StringUtil.isEmpty(item.bmiddle_pic)) {
				holder.img_wb_item_content_pic.setVisibility(View.VISIBLE);
				holder.img_wb_item_content_pic
						.setImageUrl(item.bmiddle_pic);
				holder.img_wb_item_content_pic.loadImage();
				final String pic_url = item.original_pic;
				final String pic_url_bmiddle = item.bmiddle_pic;
				holder.img_wb_item_content_pic.setClickable(true);
				holder.img_wb_item_content_pic
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String url = pic_url;
								// Opens the viewer with the original picture, but falls back to
								// the medium one when the original URL is null or 10 characters or
								// fewer. A 40-character original URL is used as is.
								if (url == null || url.length() <= 10) {
									url = pic_url_bmiddle;
								}
								Intent intent = new Intent(v.getContext(),
										ImageViewerActivity.class);
								intent.putExtra("url", url);
								v.getContext().startActivity(intent);
							}
						});

			} else {
				holder.img_wb_item_content_pic.setVisibility(View.GONE);
			}
			// 设置转发
			if ((item.retweeted_status != null)
							&& (item.retweeted_status.text.length() > 0 || !StringUtil
									.isEmpty(item.retweeted_status.bmiddle_pic))) {
				// Shown only when a repost exists and has text or a medium picture. The text reads
				// @name:text, and links in it are made clickable. Its picture opens the viewer
				// with the same original-then-medium fallback as the main picture.
				holder.lyt_wb_item_sublayout.setVisibility(View.VISIBLE);
				SimpleWeiboManager
						.display(
								holder.txt_wb_item_subcontent,
								("@" + item.retweeted_status.user_name + ":" + item.retweeted_status.text),
								true);
				holder.txt_wb_item_subcontent.setAutoLinkMask(Linkify.ALL);

				if (!StringUtil.isEmpty( item.retweeted_status.bmiddle_pic ) ) {
					holder.img_wb_item_content_subpic
							.setVisibility(View.VISIBLE);
					holder.img_wb_item_content_subpic
							.setImageUrl(item.retweeted_status.bmiddle_pic);
					holder.img_wb_item_content_subpic.loadImage();

					final String pic_url = item.retweeted_status.original_pic;
					final String pic_url_bmiddle = item.retweeted_status.bmiddle_pic;
					holder.img_wb_item_content_subpic.setClickable(true);
					holder.img_wb_item_content_subpic
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String url = pic_url;
									if (url == null
											|| url.length() <= 10) {
										url = pic_url_bmiddle;
									}
									Intent intent = new Intent(v
											.getContext(),
											ImageViewerActivity.class);
									intent.putExtra("url", url);
									v.getContext().startActivity(intent);
								}
							});
				} else {
					holder.img_wb_item_content_subpic
							.setVisibility(View.GONE);
				}

			} else {
				holder.lyt_wb_item_sublayout.setVisibility(View.GONE);
			}
			// 设置微博时间
			holder.txt_wb_item_time.setText(DateUtil
					.getDateTime(item.createdAt));
			// 设置转发数目
			holder.txt_wb_item_redirect
					.setText("转发[" + item.repostsCount + "]");
			// The counts are filled in but set to INVISIBLE, which keeps their space in the
			// layout, unlike GONE.
			holder.txt_wb_item_redirect.setVisibility(View.INVISIBLE);
			// 设置评论数目
			holder.txt_wb_item_comment.setText("评论[" + item.commentsCount
					+ "]");
			holder.txt_wb_item_comment.setVisibility(View.INVISIBLE);
			// 微博更详细信息
			if (item.id != null || (status != null && status.getId() != null)) {
				// Uses the Content id when present and falls back to the status id. With neither,
				// the avatar and name area get no click listener.
				final String weiboID = item.id == null ? status.getId(): item.id;
				holder.img_wb_item_head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								SelfInfoActivity.class);
						intent.putExtra("weiboId", weiboID);
						v.getContext().startActivity(intent);
					}
				});
				// The whole name area, not just the avatar, opens SelfInfoActivity for the status.
				nameLayout.setClickable(true);
				nameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								SelfInfoActivity.class);
						intent.putExtra("weiboId", weiboID);
						v.getContext().startActivity(intent);
					}
				});
			}
		} else {
			// Shifted by one because position 0 is the header. For example, position 2 shows
			// comments.get(1).
			Comment comment = comments.get(position - 1);
			holder.txt_wb_item_uname = (TextView) view
					.findViewById(R.id.txt_wb_item_uname);
			holder.txt_wb_item_content = (TextView) view
					.findViewById(R.id.txt_wb_item_content);
			holder.txt_wb_item_from = (TextView) view
					.findViewById(R.id.txt_wb_item_from);
			holder.txt_wb_item_uname.setText(comment.getUser().getName());
			SimpleWeiboManager.display(holder.txt_wb_item_content,
					comment.getText(), true);
			holder.img_wb_item_head = (WebImageView) view
					.findViewById(R.id.img_wb_item_head);
			holder.img_wb_item_V = (ImageView) view
					.findViewById(R.id.img_wb_item_V);
			holder.img_wb_item_content_pic = (WebImageView) view
					.findViewById(R.id.img_wb_item_content_pic);
			// Comment rows never show pictures, so both image views are hidden. The repost block
			// and counts keep the defaults of the freshly inflated layout.
			holder.img_wb_item_content_pic.setVisibility(View.GONE);
			holder.lyt_wb_item_sublayout = (LinearLayout) view
					.findViewById(R.id.lyt_wb_item_sublayout);
			holder.txt_wb_item_subcontent = (TextView) view
					.findViewById(R.id.txt_wb_item_subcontent);
			holder.img_wb_item_content_subpic = (WebImageView) view
					.findViewById(R.id.img_wb_item_content_subpic);
			holder.img_wb_item_content_subpic.setVisibility(View.GONE);
			holder.txt_wb_item_time = (TextView) view
					.findViewById(R.id.txt_wb_item_time);
			holder.img_wb_item_head.setImageUrl(comment.getUser()
					.getProfileImageURL().toString());
			holder.img_wb_item_head.loadImage();
			holder.txt_wb_item_uname.getPaint().setFakeBoldText(true);
			holder.txt_wb_item_from.setText("来自:"
					+ Html.fromHtml(comment.getSource()));
			holder.txt_wb_item_from.setVisibility(View.GONE);
			if (comment.getUser().isVerified())
				holder.img_wb_item_V.setVisibility(View.VISIBLE);
			else
				holder.img_wb_item_V.setVisibility(View.GONE);
			holder.txt_wb_item_time.setText(DateUtil.getDateTime(comment
					.getCreatedAt()));
			// A comment's avatar opens SelfInfoActivity by user name with type 2 rather than by
			// status id, and only when the name is non-null.
			if (comment.getUser().getName() != null) {
				final String weiboName = comment.getUser().getName();
				holder.img_wb_item_head
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(),
										SelfInfoActivity.class);
								intent.putExtra("name", weiboName);
								intent.putExtra("type", 2);
								v.getContext().startActivity(intent);
							}
						});
			}
		}
		// Both branches have already looked up the content and repost text views, so these calls
		// find non-null fields. LinkMovementMethod lets taps on links in the text be handled.
		holder.txt_wb_item_content.setMovementMethod(LinkMovementMethod
				.getInstance());
		holder.txt_wb_item_subcontent.setMovementMethod(LinkMovementMethod
				.getInstance());

	}

	/**
	 * Here it is only a per-call bag of views and is never stored as a tag.
	 */
	private static class WeiboHolder {
		TextView txt_wb_item_uname; // 用户名
		TextView txt_wb_item_content; // 信息
		TextView txt_wb_item_from; // 来自
		WebImageView img_wb_item_head; // 用户头像
		ImageView img_wb_item_V; // 用户是否加V
		WebImageView img_wb_item_content_pic; // 微博内容图片
		LinearLayout lyt_wb_item_sublayout; // 转发layout
		TextView txt_wb_item_subcontent; // 转发内容
		WebImageView img_wb_item_content_subpic; // 转发图片
		TextView txt_wb_item_time; // 时间
		TextView txt_wb_item_redirect; // 转发
		TextView txt_wb_item_comment; // 评论
	}

}
