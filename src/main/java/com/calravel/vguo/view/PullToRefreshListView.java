/*
 * Turns finger movement into a four-state machine that sets the header's top padding: at minus the
 * header's height the header is hidden, and at zero it shows whole. onTouchEvent records where a
 * pull starts, moves between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH as the finger moves, and
 * on release either enters REFRESHING and calls the listener or falls back to DONE. setState
 * updates the arrow, spinner and tip only on a real change. refresh() and onRefreshComplete()
 * drive the same states from code.
 */
package com.calravel.vguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calravel.vguo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose header (R.layout.listviewhead) follows a pull down from the top of the list.
 * Released once pulled past the header's height, it shows "refreshing" and calls
 * OnRefreshListener.onRefresh(); onRefreshComplete() hides the header again.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Told of every touch event the list gets. */
	public interface MyOnTouchEventListener {
		void onTouchEvent(MotionEvent event);
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True once a pull's start point is taken, which happens only while the first visible position
	 * is 0; cleared on up or cancel.
	 */
	private boolean isRecorded;
	/**
	 * The y of that start point, in the list's own coordinates.
	 */
	private int startY;

	private OnRefreshListener refreshListener;
	private MyOnTouchEventListener myOnTouchEventListener;
	private ListAdapter baseAdapter;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.listviewhead, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured without limits before it is added, so headContentHeight is known before the
		// first layout and the header can be hidden at once.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		// setState ignores a state equal to the current one, and state already starts as DONE;
		// setting -1 first forces the DONE branch to run and hide the header.
		state = -1;
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setMyOnTouchEventListener(MyOnTouchEventListener listener) {
		this.myOnTouchEventListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		baseAdapter = adapter;
		super.setAdapter(adapter);
	}

	/** The adapter given to setAdapter, not the wrapper that adds the header and footers. */
	public ListAdapter getBaseAdapter() {
		return baseAdapter;
	}

	/** Ends a refresh: the header hides and tells when the list was last updated. */
	public void onRefreshComplete() {
		// The time is formatted to the minute in the default time zone.
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		setState(DONE);
	}

	/**
	 * Refreshes as a released pull does, unless a refresh is already running. True while it runs
	 * (the listener may end it at once with onRefreshComplete()).
	 */
	public boolean refresh() {
		// With no listener nothing starts, so the result is false unless a refresh is already
		// running.
		if (state != REFRESHING && refreshListener != null) {
			setState(REFRESHING);
			refreshListener.onRefresh();
		}
		return state == REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (myOnTouchEventListener != null) {
			// The listener sees every event first, whether or not a pull uses it.
			myOnTouchEventListener.onTouchEvent(event);
		}
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				// A pull can only start from a touch while the top row is in view; otherwise the
				// start waits for a move made at the top.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE :
				// A pull may start once the list has been scrolled back to its top.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// Example: a header 90 px tall and a finger down at y 100. At y 340 the offset
					// is (340-100)/3 = 80, giving PULL_TO_REFRESH and padding 80-90 = -10, so 80
					// px of the header show. At y 400 the offset is 100, which reaches the height:
					// RELEASE_TO_REFRESH with padding +10.
					int offset = (y - startY) / RATIO;
					if (offset >= headContentHeight) {
						setState(RELEASE_TO_REFRESH);
					} else if (offset > 0) {
						setState(PULL_TO_REFRESH);
					} else {
						// A move back up to or above the start returns to DONE, whose branch in
						// setState restores the hidden padding.
						setState(DONE);
					}
					// In DONE the padding is left at minus the height, so scrolling the list up
					// never uncovers the header.
					if (state != DONE) {
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				// A cancel never refreshes; only a finger lifted past the threshold does.
				if (state == RELEASE_TO_REFRESH && refreshListener != null
						&& event.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					setState(DONE);
				}
				// The next pull needs a fresh start point.
				isRecorded = false;
				break;
		}
		// Every event still reaches ListView's own handling, so the list scrolls during a pull as
		// well.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		// Repeated moves within one state do not redo the views.
		if (newState == state) {
			return;
		}
		state = newState;
		switch (newState) {
			case DONE :
				// Hides the header by pulling it up by its full measured height.
				headView.setPadding(0, -headContentHeight, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(0);
				tipsTextView.setText("下拉刷新");
				break;
			case PULL_TO_REFRESH :
				progressBar.setVisibility(View.GONE);
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setRotation(0);
				tipsTextView.setText("下拉刷新");
				break;
			case RELEASE_TO_REFRESH :
				progressBar.setVisibility(View.GONE);
				arrowImageView.setVisibility(View.VISIBLE);
				// The arrow turns over to signal that letting go now will refresh.
				arrowImageView.setRotation(180);
				tipsTextView.setText("松开刷新");
				break;
			case REFRESHING :
				// Zero padding shows the whole header while the listener works.
				headView.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowImageView.setVisibility(View.GONE);
				tipsTextView.setText("正在刷新...");
				break;
		}
	}
}
