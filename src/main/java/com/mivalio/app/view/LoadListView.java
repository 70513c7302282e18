/*
 * A ListView with a pull-down header that triggers a refresh and a footer shown while more rows
 * load. Touch events drive a small state machine (NONE, PULL, RELEASE, REFLASHING) through
 * onTouchEvent and onMove. reflashViewByState redraws the header for each state, and the header's
 * top padding, which starts at minus its measured height, decides how much of it shows. onScroll
 * records the visible range, and onScrollStateChanged uses it to ask ILoadListener for more rows
 * once scrolling stops at the end. Callers must call reflashComplete or loadComplete when their
 * work ends, else no further refresh or load can start.
 */
package com.mivalio.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivalio.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滑到底部加载更多的ListView。只有一个header（下拉刷新）和一个footer（加载中）。
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: NONE is hidden, PULL is dragged but below the threshold, RELEASE is past it
	 * so lifting refreshes, and REFLASHING waits for reflashComplete.
	 */
	private static final int NONE = 0, PULL = 1, RELEASE = 2, REFLASHING = 3;
	private View header, footer;
	/**
	 * Measured once in initView. The header is hidden by a top padding of minus this height.
	 */
	private int headerHeight;
	/**
	 * Copied from onScroll. lastVisibleItem is one past the last visible position, so it equals
	 * totalItemCount when the footer row is on screen.
	 */
	private int firstVisibleItem, lastVisibleItem, totalItemCount;
	/**
	 * True from a down event at the very top of the list until the gesture ends. onMove ignores
	 * moves while it is false.
	 */
	private boolean isRemark;
	/** 本次手势是下拉刷新：松手时不再触发加载更多 */
	private boolean pulled;
	/**
	 * The y of the down event that armed the pull, in view pixels.
	 */
	private int startY;
	private int state = NONE;
	/**
	 * isLoading blocks a second load until loadComplete. hideFooter, once setHideFooter sets it,
	 * blocks loads for good, since nothing here clears it.
	 */
	private boolean isLoading, hideFooter;
	private IReflashListener iReflashListener;
	private ILoadListener iLoadListener;

	public LoadListView(Context context) {
		super(context);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The header is measured before layout because headerHeight is needed at once to hide it
	 * behind a negative top padding. Header and footer are added as non-selectable rows, so both
	 * count in totalItemCount.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.header_layout, null);
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		topPadding(-headerHeight);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.footer_layout, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	/**
	 * Measures a view that has not been laid out. The width comes from its layout width, which
	 * defaults to MATCH_PARENT. The height is exact when the layout gives a positive height, else
	 * unconstrained, so the content decides what getMeasuredHeight reports.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
	}

	/**
	 * Only the top padding changes. Negative values push the header up out of view, zero shows it
	 * whole, and positive values add space above it while dragging.
	 */
	private void topPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
		header.invalidate();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Example: a header, 10 rows and a footer give totalItemCount 12. First position 5 with 7
		// visible also gives 12, so the end has been reached.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when all of these hold: scrolling has stopped with the last row
		// showing, no load is running, footers are allowed, the gesture was not a pull-down, and a
		// listener is set.
		if (scrollState == SCROLL_STATE_IDLE && totalItemCount == lastVisibleItem
				&& !isLoading && !hideFooter && !pulled && iLoadListener != null) {
			// Set before the callback so that a stop event during onLoad cannot start a second
			// load.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			iLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture clears the pull flag that the previous one set.
			pulled = false;
			// A pull may start only at the very top of the list: either position 0 is visible and
			// its top is not scrolled above the edge, or there are no children.
			if (firstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
				isRemark = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			onMove(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift in RELEASE refreshes. A cancel, or a lift before the threshold, snaps
			// the header back to hidden. REFLASHING is left alone, so the header stays until
			// reflashComplete.
			if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				state = REFLASHING;
				reflashViewByState();
				if (iReflashListener != null)
					iReflashListener.onReflash();
			} else if (state == PULL || state == RELEASE) {
				state = NONE;
				reflashViewByState();
			}
			isRemark = false;
			break;
		}
		// Calling super keeps normal list scrolling and clicks working alongside the pull.
		return super.onTouchEvent(ev);
	}

	private void onMove(MotionEvent ev) {
		if (!isRemark || state == REFLASHING) {
			return;
		}
		// space is the finger's distance below the down point. top is the padding that makes the
		// header follow the finger; it reaches 0 when space equals headerHeight.
		int space = (int) ev.getY() - startY;
		int top = space - headerHeight;
		switch (state) {
		case NONE:
			// Entering PULL does not move the header yet; the next move event sets its padding.
			if (space > 0) {
				state = PULL;
				pulled = true;
				reflashViewByState();
			}
			break;
		case PULL:
			topPadding(top);
			// Worked case: with headerHeight 100 px, RELEASE begins past 130 px. At space 150 the
			// padding is 50, leaving a 50 px gap above the header.
			if (space > headerHeight + 30) {
				state = RELEASE;
				reflashViewByState();
			} else if (space <= 0) {
				state = NONE;
				reflashViewByState();
			}
			break;
		case RELEASE:
			topPadding(top);
			if (space <= headerHeight + 30) {
				state = PULL;
				reflashViewByState();
			}
			break;
		}
	}

	/**
	 * The views are looked up on each call. Only NONE and REFLASHING set the padding, because in
	 * PULL and RELEASE onMove keeps it tied to the finger.
	 */
	private void reflashViewByState() {
		TextView tip = (TextView) header.findViewById(R.id.tip);
		ImageView arrow = (ImageView) header.findViewById(R.id.arrow);
		ProgressBar progress = (ProgressBar) header.findViewById(R.id.progress);
		switch (state) {
		case NONE:
			topPadding(-headerHeight);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh_pull_label);
			break;
		case PULL:
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(0);
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			// Turning the arrow half round signals that lifting now will refresh.
			arrow.setRotation(180);
			progress.setVisibility(View.GONE);
			tip.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFLASHING:
			topPadding(0);
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			tip.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	/** 刷新结束：header回到初始状态，并记下刷新时间 */
	public void reflashComplete() {
		state = NONE;
		// isRemark is cleared too, so a move before the next down event cannot restart a pull.
		isRemark = false;
		reflashViewByState();
		TextView lastupdatetime = (TextView) header.findViewById(R.id.lastupdate_time);
		lastupdatetime.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date()));
	}

	/** 加载更多结束 */
	public void loadComplete() {
		// Clearing the flag lets onScrollStateChanged start the next load.
		isLoading = false;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}

	/** 不再显示footer，也不再加载更多 */
	public void setHideFooter() {
		hideFooter = true;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}

	/**
	 * The two overloads differ only in listener type, so passing null needs a cast to choose one.
	 */
	public void setInterface(IReflashListener iReflashListener) {
		this.iReflashListener = iReflashListener;
	}

	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	public interface IReflashListener {
		void onReflash();
	}

	public interface ILoadListener {
		void onLoad();
	}
}
