/*
 * Binds a list of Content posts to rows built from wb_item_template: author, text, avatar,
 * verified badge, optional picture, an optional retweet block, time, and repost and comment
 * counts. Each getView inflates or reuses a row, looks up its child views into a fresh WeiboHolder
 * and fills them in bindView. Rows are grouped under two section labels: minSource and minComment
 * keep the lowest position drawn so far for top and non-top posts, and only a row at or below that
 * minimum shows the label. For posts of up to 160 characters, tapping the avatar, repost count or
 * comment count opens another activity carrying the post id.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.StringUtil;
import com.calravel.vguo.xml.model.Content;

import java.util.List;

/**
 * 微博列表Adapter
 */
public class NewsWeiboAdapter extends BaseAdapter implements ListAdapter {


	public final static int layoutId = R.layout.wb_item_template;

    private static final String TAG = NewsWeiboAdapter.class.getSimpleName();
	private LayoutInflater mInflater;
	private List<Content> status;
	/**
	 * Lowest position drawn so far among posts with is_top == 1; it starts at Integer.MAX_VALUE so
	 * the first such row drawn takes the label.
	 */
	private int minSource;
	/**
	 * Same as minSource, for posts whose is_top is not 1.
	 */
	private int minComment;

    private int selectedPosition = -1;// 选中的位置

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 按下时您需要调用这个方法，将选中的位置传进来
     *
     * @param pos
     */
    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }
	
	public NewsWeiboAdapter(Context c, List<Content> status) {
		this.status = status;
		mInflater = LayoutInflater.from(c);
		minSource = Integer.MAX_VALUE;
		minComment = Integer.MAX_VALUE;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.status == null ? 0 : this.status.size();
	}

	@Override
	public Object getItem(int position) {
		return this.status == null ? null : this.status.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Post ids must be numeric strings, since Long.parseLong throws NumberFormatException on
		// anything else; an empty list gives 0.
		return this.status.size() == 0 ? 0 : Long.parseLong(this.status.get(position).id);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return createViewFromResource(position, view);
	}

	private View createViewFromResource(int position, View convertView) {
		View view;
		if (convertView == null) {
			// Inflating with a null root means the template's root layout params are not tied to a
			// parent.
			view = mInflater.inflate(layoutId, null);
		} else {
			view = convertView;
		}
		// A new holder on every call, not kept in the view's tag, so each bind repeats all the
		// findViewById lookups.
		final WeiboHolder holder = new WeiboHolder();
        holder.weiboLayout = (LinearLayout) view.findViewById(R.id.weiboLayout);
		holder.txt_wb_item_uname = (TextView) view
				.findViewById(R.id.txt_wb_item_uname);
		holder.txt_wb_item_content = (TextView) view
				.findViewById(R.id.txt_wb_item_content);
		holder.txt_wb_item_from = (TextView) view
				.findViewById(R.id.txt_wb_item_from);
		bindView(position, view, holder);
		return view;
	}

	private void bindView(int position, View view, WeiboHolder holder) {
		Content weiboItem = this.status.get(position);
		holder.txt_wb_item_uname.setText(weiboItem.user_name);
        SimpleWeiboManager.display(holder.txt_wb_item_content, weiboItem.text);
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
		holder.item_sep = (TextView) view
				.findViewById(R.id.item_sep);
		

		// Fake bold draws the name bold without needing a bold typeface.
		holder.txt_wb_item_uname.getPaint().setFakeBoldText(true);

		// user_avatar must not be null; an empty value shows the nobody drawable as the
		// background, with no picture left in front from a recycled row.
		if (weiboItem.user_avatar.length() > 0) {
//				显示的正常的方式是直接setImageUrl，再loadImage	
			holder.img_wb_item_head.setImageUrl(weiboItem.user_avatar);
			holder.img_wb_item_head.loadImage();
		} else {
			holder.img_wb_item_head
					.setBackgroundResource(R.drawable.nobody);
			holder.img_wb_item_head.imageView.setImageDrawable(null);
		}
		// Example: posts 0–1 top, 2–9 not. Drawing row 0 sets minSource to 0 and shows 时事起源; row 1
		// hides the label; row 2 sets minComment to 2 and shows 时事评论; row 3 hides it. The minimums
		// only fall, so scrolling back shows the labels again on rows 0 and 2.
		if (weiboItem.is_top == 1) {
            if(position <= minSource) {
                minSource = position;
                holder.item_sep.setText("时事起源");
                holder.item_sep.setVisibility(View.VISIBLE);
            }
            else {
                holder.item_sep.setVisibility(View.GONE);
            }
		} else {
            if(position <= minComment) {
                minComment = position;
                holder.item_sep.setText("时事评论");
                holder.item_sep.setVisibility(View.VISIBLE);
            }
            else {
                holder.item_sep.setVisibility(View.GONE);
            }
			
			// Non-top posts hide the retweet block here; the retweet check below sets it again for
			// every post.
			holder.lyt_wb_item_sublayout.setVisibility(View.GONE);
		}
        Log.i(TAG, minSource + "|" + minComment);
		holder.txt_wb_item_from.setText("来自:"
				+ Html.fromHtml(weiboItem.source));
		// INVISIBLE, so the source line keeps its space in the row.
		holder.txt_wb_item_from.setVisibility(View.INVISIBLE); // 暂不显示
		if (weiboItem.verified == true) {
			holder.img_wb_item_V.setVisibility(View.VISIBLE);
		} else {
			holder.img_wb_item_V.setVisibility(View.GONE);
		}
		// Each image branch sets visibility both ways, since a recycled row may still show the
		// previous post's picture.
		if (!StringUtil.isEmpty(weiboItem.bmiddle_pic)) {
			holder.img_wb_item_content_pic.setVisibility(View.VISIBLE);
			holder.img_wb_item_content_pic.setImageUrl(weiboItem.bmiddle_pic);
			holder.img_wb_item_content_pic.loadImage();
		} else {
			holder.img_wb_item_content_pic.setVisibility(View.GONE);
		}

		// The retweet block needs both a retweeted_status and re_hide == 0, plus non-empty text or
		// picture. Its text must not be null; bmiddle_pic may be.
		if (null != weiboItem.retweeted_status
				&& weiboItem.re_hide == 0) {
			if (weiboItem.retweeted_status.text.length() > 0
					|| !StringUtil.isEmpty(weiboItem.retweeted_status.bmiddle_pic)) {
				holder.lyt_wb_item_sublayout.setVisibility(View.VISIBLE);
                SimpleWeiboManager.display(holder.txt_wb_item_subcontent,
                                            "@"
                                            + weiboItem.retweeted_status
                                                    .user_name
                                            + ":"
                                            + weiboItem.retweeted_status
                                                    .text);
				// The retweet picture is shown only when its bmiddle_pic is non-empty, so a
				// text-only retweet hides it.
				if (!StringUtil.isEmpty(weiboItem
						.retweeted_status.bmiddle_pic)) {
					holder.img_wb_item_content_subpic
							.setVisibility(View.VISIBLE);
					holder.img_wb_item_content_subpic
							.setImageUrl(weiboItem.retweeted_status
                                    .bmiddle_pic);
					holder.img_wb_item_content_subpic
							.loadImage();
				} else {
					holder.img_wb_item_content_subpic
							.setVisibility(View.GONE);
				}
			} else {
				holder.lyt_wb_item_sublayout.setVisibility(View.GONE);
			}
		} else {
			holder.lyt_wb_item_sublayout.setVisibility(View.GONE);
		}
		holder.txt_wb_item_time.setText(DateUtil.getDateTime(weiboItem.createdAt));
		// 转发回复
		holder.txt_wb_item_redirect.setText("转发["
				+ weiboItem.repostsCount
				+ "]");
		holder.txt_wb_item_redirect.setVisibility(View.VISIBLE);
		holder.txt_wb_item_comment.setText("评论["
				+ weiboItem.commentsCount
				+ "]");
		holder.txt_wb_item_comment.setVisibility(View.VISIBLE);

		// click handlers only for texts up to 160 characters; a recycled row drops those of the
		// item it showed before
		holder.img_wb_item_head.setOnClickListener(null);
		holder.txt_wb_item_redirect.setOnClickListener(null);
		holder.txt_wb_item_comment.setOnClickListener(null);
		if(weiboItem.text.length() > 160) return;
		// Captured as a final local so each listener keeps this row's id; the new listeners
		// replace those cleared above.
		final String weiboID = weiboItem.id;
		holder.img_wb_item_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
        		// Opens SelfInfoActivity with the post id under the weiboId extra.
        		Intent intent = new Intent(v.getContext(), SelfInfoActivity.class);
        		intent.putExtra("weiboId", weiboID);
        		v.getContext().startActivity(intent);
			}
			
		});
		holder.txt_wb_item_redirect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
			    Intent intent = new Intent(v.getContext(), NewCommentActivity.class);//评论Activity  
			    intent.putExtra("weiboId", weiboID);
			    // zhuanfa true marks a repost; the comment count opens the same activity with
			    // false.
			    intent.putExtra("zhuanfa", true);
			    v.getContext().startActivity(intent);
            }
        });
		holder.txt_wb_item_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(v.getContext(), NewCommentActivity.class);//评论Activity  
			    intent.putExtra("weiboId", weiboID);
			    intent.putExtra("zhuanfa", false);
			    v.getContext().startActivity(intent);
			}
		});
		
	}

	/**
	 * Child views of one row, filled in createViewFromResource and bindView.
	 */
	private static class WeiboHolder {
	    LinearLayout weiboLayout;
		WebImageView img_wb_item_head;
		TextView txt_wb_item_uname;
		TextView txt_wb_item_content;
		ImageView img_wb_item_V;
		WebImageView img_wb_item_content_pic;
		LinearLayout lyt_wb_item_sublayout;
		TextView txt_wb_item_subcontent;
		WebImageView img_wb_item_content_subpic;
		TextView txt_wb_item_time;
		TextView txt_wb_item_redirect;
		TextView txt_wb_item_comment;
		TextView txt_wb_item_from;
        TextView item_sep;
	}
}
