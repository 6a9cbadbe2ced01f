/*
 * Feeds a list of news tiles for one channel by packing the channel's columns into rows. A column
 * of shape 0 fills a row by itself, and other columns pair up two to a row. getCount and getIndex
 * share that packing rule, so a row number maps back to the first column of its row, and
 * getItemViewType and getView pick the one-tile or two-tile layout from that column's shape. A
 * tile shows either a loaded picture or, when the column has no picture, a coloured text block.
 * Tapping a tile opens NewsListActivity with the column id and title, the channel's position in
 * Cache.channels, and that channel's cached columns. Row views are recycled through per-type view
 * holders, so a bind sets visibility, text and click listeners again rather than keeping the
 * recycled state.
 */
package com.calravel.vguo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.activity.A1Activity;
import com.calravel.vguo.activity.NewsListActivity;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;

public class NewsAdapter extends BaseAdapter {

	private static final String TAG = NewsAdapter.class
			.getSimpleName();
	private Channel channel;
	private Activity context;
	private LayoutInflater mInflater;
	private int mLayout;
	/**
	 * Backgrounds for tiles without a picture: indexes 0 to 5 are drawn at random, and index 6
	 * (white) is used only when the column's color is "0", with black text on it.
	 */
	private int[] colors = { R.color.ms_blue, R.color.ms_green,
			R.color.ms_purple, R.color.ms_red, R.color.ms_green1,
			R.color.ms_red1, android.R.color.white };
	final int VIEW_TYPE_COUNT = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * Index of this channel in Cache.channels, found once in the constructor; it is sent as the
	 * "position" extra and picks the cached columns passed on a tap.
	 */
	private int channelPosition;

	public NewsAdapter(Activity context, Channel channel) {
		this.context = context;
		this.channel = channel;
		// Linear search by id; if no channel matches, channelPosition keeps its default of 0.
		int position = 0;
		for (BaseChannel theChannel : Cache.channels) {
			if (theChannel.id == this.channel.id) {
				this.channelPosition = position;
				break;
			}
			position++;
		}
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Must stay in step with getViewTypeCount(): shape 0 gives TYPE_1 (0), any other shape gives
	 * TYPE_2 (1), both inside 0..VIEW_TYPE_COUNT-1 as the list requires.
	 */
	public int getItemViewType(int position) {
		int index = getIndex(position);
		// getIndex returns columns.size() when its walk passes every column before reaching
		// position, so the index is pulled back to the last column.
		if(index>=channel.columns.size()){
			index = channel.columns.size()-1;
		}
		BaseColumn baseColumn = channel.columns.get(index);
		return baseColumn.shape == 0 ? TYPE_1 : TYPE_2;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Replaces the columns the rows are built from; getCount and getIndex read them on their next
	 * call, while channelPosition is not recomputed here.
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int index = getIndex(position);
		if(index>=channel.columns.size()){
			index = channel.columns.size()-1;
		}
		final BaseColumn baseColumn1 = this.channel.columns.get(index);
		// getItemViewType repeats the same index lookup and clamp, so the type always matches the
		// column bound above.
		int type = getItemViewType(position);

		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		// A new row view is inflated for its type, and its child views are cached in a holder
		// stored as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = mInflater.inflate(R.layout.news_item_top, null);
				holder1 = new ViewHolder1();
				holder1.haveImg = convertView.findViewById(R.id.haveImg);
				holder1.noImg = convertView.findViewById(R.id.noImg);
				holder1.content1 = (TextView) convertView
						.findViewById(R.id.content1);
				holder1.contentNoImg = (TextView) convertView
						.findViewById(R.id.contentNoImg);
				holder1.contentWeibo1 = (TextView) convertView
						.findViewById(R.id.contentWeibo1);

				holder1.img1 = (WebImageView) convertView.findViewById(R.id.img1);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = mInflater.inflate(R.layout.news_item, null);
				holder2 = new ViewHolder2();
				holder2.haveImg1 = convertView.findViewById(R.id.haveImg1);
				holder2.noImg1 = convertView.findViewById(R.id.noImg1);
				holder2.haveImg2 = convertView.findViewById(R.id.haveImg2);
				holder2.noImg2 = convertView.findViewById(R.id.noImg2);

				holder2.img1 = (WebImageView) convertView.findViewById(R.id.img1);
				holder2.content1 = (TextView) convertView
						.findViewById(R.id.content1);
				holder2.contentWeibo1 = (TextView) convertView
						.findViewById(R.id.contentWeibo1);
				holder2.img2 = (WebImageView) convertView.findViewById(R.id.img2);
				holder2.content2 = (TextView) convertView
						.findViewById(R.id.content2);
				holder2.contentWeibo2 = (TextView) convertView
						.findViewById(R.id.contentWeibo2);
				// no img
				holder2.contentNoImg1 = (TextView) convertView
						.findViewById(R.id.contentNoImg1);
				holder2.contentNoImg2 = (TextView) convertView
						.findViewById(R.id.contentNoImg2);

				holder2.contentWeiboNoImg1 = (TextView) convertView
						.findViewById(R.id.contentWeiboNoImg1);
				holder2.contentWeiboNoImg2 = (TextView) convertView
						.findViewById(R.id.contentWeiboNoImg2);
				convertView.setTag(holder2);
				break;

			}
		} else {
			// The list hands back only views of the same view type, so the tag holds the holder
			// class that matches type.
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		// Full-width tile: without a known text-strip height, the height falls back to half the
		// screen width less 20, so a 720 px wide screen gives 340 px.
		if (type == TYPE_1) {
			int currentHeight = App.getScreenWidth(context) / 2 - 20;	//按照比例设置宽高
			RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.news_square_top_layout);

			// Otherwise the height follows the big-picture ratio, width × NEWS_BIG_HEIGHT /
			// NEWS_BIG_WIDTH, and the text-strip height is added under it; the multiplication
			// comes first so integer division does not cut the ratio to its whole part.
			if (App.TEXTVIEW_NEWS_HEIGHT != 0) {
				int width = App.getScreenWidth(context);
				currentHeight = (width * A1Activity.NEWS_BIG_HEIGHT) / A1Activity.NEWS_BIG_WIDTH;
				currentHeight = currentHeight + App.TEXTVIEW_NEWS_HEIGHT;
			}
			rl.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, currentHeight));
			// An empty pic string switches the tile to the coloured text block instead of the
			// image.
			if (baseColumn1.pic.length() > 0) {	//有图片的情况
				holder1.haveImg.setVisibility(View.VISIBLE);
				holder1.noImg.setVisibility(View.GONE);
				holder1.content1.setText(baseColumn1.name);
				holder1.contentWeibo1.setText(baseColumn1.lastContent);
				// The line under the picture is white, also on a row recycled from a white tile.
				holder1.contentWeibo1.setTextColor(context.getResources().getColor(R.color.ms_white));
				// FIT_XY stretches the picture to fill the tile, ignoring its aspect ratio.
				holder1.img1.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder1.img1.setImageUrl(baseColumn1.pic);
				holder1.img1.loadImage();
				
				// The listener is set on every bind so a recycled row opens the column it now
				// shows; baseColumn1 is final so the listener can capture it.
				holder1.img1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								NewsListActivity.class);
						intent.putExtra("id", baseColumn1.id);
						intent.putExtra("channelId", channel.id);
						intent.putExtra("title", baseColumn1.name);
						intent.putExtra("position", channelPosition);
						// Hands the next screen this channel's cached columns, looked up by
						// channelPosition.
						intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
						context.startActivity(intent);
						context.overridePendingTransition(
								R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});

			} else {	//没有图片的情况
				holder1.haveImg.setVisibility(View.GONE);
				holder1.noImg.setVisibility(View.VISIBLE);
				// Math.random() * 6 truncates to 0..5, so the random pick never reaches the white
				// entry; color "0" forces index 6. The pick is redrawn on each bind, so a row's
				// colour can change when it is shown again.
				int randomInt = (int) (Math.random() * 6);
				if (baseColumn1.color.equals("0")) {
					randomInt = 6;
				}
				holder1.noImg.setBackgroundResource(colors[randomInt]);
				holder1.contentNoImg.setText(baseColumn1.name);
				// The coloured block reuses contentWeibo1 from the picture layout, indented by
				// addBlankStr.
				holder1.contentWeibo1.setText(addBlankStr(baseColumn1.lastContent));
				// Black text is set only on the white background; the coloured ones get the white
				// text of the layout back, also on a row recycled from a white tile.
				if (randomInt == 6) {
					holder1.contentNoImg.setTextColor(context.getResources().getColor(R.color.ms_black));
					holder1.contentWeibo1.setTextColor(context.getResources().getColor(R.color.ms_black));
				} else {
					holder1.contentNoImg.setTextColor(context.getResources().getColor(R.color.ms_white));
					holder1.contentWeibo1.setTextColor(context.getResources().getColor(R.color.ms_white));
				}

				holder1.noImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								NewsListActivity.class);
						intent.putExtra("id", baseColumn1.id);
						intent.putExtra("title", baseColumn1.name);
						intent.putExtra("position", channelPosition);
						intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
			}
		} else {
			// Half-width tiles: the default height is half the screen less 26, so 720 px gives 334
			// px; with a text-strip height, the small-picture ratio is applied to half the screen
			// width instead.
			int currentHeight = App.getScreenWidth(context) / 2 - 26;	//按照比例设置宽高
			LinearLayout squareLayout = (LinearLayout) convertView
					.findViewById(R.id.news_square_layout);
			if (App.TEXTVIEW_NEWS_HEIGHT != 0) {
				int width = App.getScreenWidth(context) / 2;
				currentHeight = (width * A1Activity.NEWS_SMALL_HEIGHT) / A1Activity.NEWS_SMALL_WIDTH;
				currentHeight = currentHeight + App.TEXTVIEW_NEWS_HEIGHT;
			}

			squareLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, currentHeight));
			// The left tile shows the row's first column; the right tile, further down, shows the
			// next column if there is one.
			if (baseColumn1.pic.length() > 0) {//有图片的情况
				holder2.haveImg1.setVisibility(View.VISIBLE);
				holder2.noImg1.setVisibility(View.GONE);
				holder2.img1.setImageUrl(baseColumn1.pic);
				holder2.img1.loadImage();			
				holder2.content1.setText(baseColumn1.name);
				holder2.contentWeibo1.setText(baseColumn1.lastContent);

				holder2.img1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								NewsListActivity.class);
						intent.putExtra("id", baseColumn1.id);
						intent.putExtra("title", baseColumn1.name);
						intent.putExtra("position", channelPosition);
						intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});

			} else {//没有图片的情况
				holder2.haveImg1.setVisibility(View.GONE);
				holder2.noImg1.setVisibility(View.VISIBLE);
				int randomInt = (int) (Math.random() * 6);
				if (baseColumn1.color.equals("0")) {
					randomInt = 6;
				}
				holder2.noImg1.setBackgroundResource(colors[randomInt]);
				holder2.contentNoImg1.setText(baseColumn1.name);
				holder2.contentWeiboNoImg1
						.setText(addBlankStr(baseColumn1.lastContent));
				if (randomInt == 6) {
					holder2.contentNoImg1.setTextColor(context.getResources().getColor(R.color.ms_black));
					holder2.contentWeiboNoImg1.setTextColor(context.getResources().getColor(R.color.ms_black));
				} else {
					holder2.contentNoImg1.setTextColor(context.getResources().getColor(R.color.ms_white));
					holder2.contentWeiboNoImg1.setTextColor(context.getResources().getColor(R.color.ms_white));
				}

				holder2.noImg1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								NewsListActivity.class);
						intent.putExtra("id", baseColumn1.id);
						intent.putExtra("title", baseColumn1.name);
						intent.putExtra("position", channelPosition);
						intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
			}

			// A right tile exists only when index + 1 is still a column. With three half-width
			// columns, row 1 starts at index 2, and size - 1 = 2 is less than index + 1 = 3, so
			// the row falls to the empty branch.
			if (channel.columns.size() - 1 >= index + 1) {
				final BaseColumn baseColumn2 = channel.columns.get(index + 1);
				if (baseColumn2.pic.length() > 0) {	//有图片的情况

					holder2.haveImg2.setVisibility(View.VISIBLE);
					holder2.noImg2.setVisibility(View.GONE);

					holder2.img2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(),
									NewsListActivity.class);
							intent.putExtra("id", baseColumn2.id);
							intent.putExtra("title", baseColumn2.name);
							intent.putExtra("position", channelPosition);
							intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
							context.startActivity(intent);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					holder2.img2.setImageUrl(baseColumn2.pic);			
					holder2.img2.loadImage();
					holder2.content2.setText(baseColumn2.name);
					holder2.contentWeibo2.setText(baseColumn2.lastContent);

				} else {	//没有图片的情况
					holder2.haveImg2.setVisibility(View.GONE);
					holder2.noImg2.setVisibility(View.VISIBLE);
					int randomInt = (int) (Math.random() * 6);
					if (baseColumn2.color.equals("0")) {
						randomInt = 6;
					}
					holder2.noImg2.setBackgroundResource(colors[randomInt]);
					holder2.contentNoImg2.setText(baseColumn2.name);
					holder2.contentWeiboNoImg2.setText(addBlankStr(baseColumn2.lastContent));
					if (randomInt == 6) {
						holder2.contentWeiboNoImg2
								.setTextColor(context.getResources().getColor(R.color.ms_black));
						holder2.contentNoImg2.setTextColor(context.getResources().getColor(R.color.ms_black));
					} else {
						holder2.contentWeiboNoImg2
								.setTextColor(context.getResources().getColor(R.color.ms_white));
						holder2.contentNoImg2.setTextColor(context.getResources().getColor(R.color.ms_white));
					}

					holder2.noImg2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(v.getContext(),
									NewsListActivity.class);
							intent.putExtra("id", baseColumn2.id);
							intent.putExtra("title", baseColumn2.name);
							intent.putExtra("position", channelPosition);
							intent.putExtra("cache", Cache.channesColumns.get(channelPosition));
							context.startActivity(intent);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			} else {
				// No column follows: the right tile stays empty, as in a new row.
				holder2.haveImg2.setVisibility(View.INVISIBLE);
				holder2.noImg2.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Counts rows: shape-0 columns weigh 1 and other columns 0.5, and the total is rounded half
	 * up, so a leftover half-width column still gets its own row. Shapes 0,1,1,1 give 1 + 1.5 =
	 * 2.5, rounded to 3; an empty channel gives 0 rows.
	 */
	public int getCount() {
		float count = 0;
		for (BaseColumn baseColumn : channel.columns) {
			if (baseColumn.shape == 0) {
				count++;
			} else {
				count += 0.5f;
			}
		}
		return Math.round(count);
	}

	/**
	 * No item object is exposed; getView builds rows straight from channel.columns.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * The row position doubles as the row id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps a row position to the index of the first column in that row by replaying getCount's
	 * packing. It walks the columns until position full rows have been counted, and a half-width
	 * column finishes a row only when it is the second of a pair. With shapes 0,1,1,1 and position
	 * 2, the walk counts column 0, pairs columns 1 and 2, and stops at index 3. It returns
	 * columns.size() if the columns run out first.
	 */
	private int getIndex(int position) {
		int shown = 0;
		float fraction = 0;
		int columnIndex = 0;
		for (BaseColumn baseColumn : channel.columns) {
			if (shown < position) {
				if (baseColumn.shape == 0) {
					shown++;
				} else {
					// 0.5 is exact in binary floating point, so two halves sum to exactly 1 and
					// the == test holds.
					fraction += 0.5;
					if (fraction == 1) {
						shown++;
						fraction = 0;
					}
				}
			} else {
				break;
			}
			columnIndex++;
		}
		return columnIndex;
	}

	/**
	 * Indents the text in tiles without a picture by four leading spaces.
	 */
	private static String  addBlankStr(String str)
	{
		return "    "+str;
	}
	/**
	 * Cached child views of the full-width row; the coloured block and the picture share
	 * contentWeibo1.
	 */
	private static class ViewHolder1 {
		View haveImg;
		View noImg;
		WebImageView img1;
		TextView content1;
		TextView contentNoImg;
		TextView contentWeibo1;
	}

	/**
	 * Cached child views of the two-tile row, one set per side; sides without a picture use their
	 * own contentNoImg and contentWeiboNoImg views.
	 */
	private static class ViewHolder2 {
		View haveImg1;
		View noImg1;
		View haveImg2;
		View noImg2;
		WebImageView img1;
		WebImageView img2;
		TextView content1;
		TextView contentWeibo1;

		TextView content2;
		TextView contentWeibo2;

		TextView contentNoImg1;
		TextView contentNoImg2;

		TextView contentWeiboNoImg1;
		TextView contentWeiboNoImg2;
	}

}
