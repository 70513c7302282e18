/*
 * A ListView meant to sit inside a ScrollView. It measures tall enough to show every row, so the
 * ScrollView does the scrolling. A view-tree scroll listener, added on attach and removed on
 * detach, watches whether the list's bottom edge is on screen and calls ILoadListener once each
 * time that edge comes into view. dispatchTouchEvent turns a downward drag over the list, made
 * while the ScrollView is at its top, into an IReflashListener call. isLoading stays set until
 * reflashComplete.
 */
package com.mivalio.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在ScrollView里的ListView：显示全部行，由外面的ScrollView滚动。
 * 外层滚到本列表底部时加载更多；外层在顶部时在列表上下拉则刷新。
 */
public class LoadListViewInScroll extends ListView implements ViewTreeObserver.OnScrollChangedListener {
	private IReflashListener iReflashListener;
	private ILoadListener iLoadListener;
	/**
	 * bottomShown keeps the last known visibility of the bottom edge, so a load fires on the
	 * change to visible rather than on every scroll while the edge stays visible.
	 */
	private boolean isLoading, bottomShown;
	private float startY;
	/**
	 * Reused for each visible-rect query, so nothing is allocated while scrolling.
	 */
	private final Rect rect = new Rect();

	public LoadListViewInScroll(Context context) {
		super(context);
	}

	public LoadListViewInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadListViewInScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets ListView measure every row. The shift keeps the size
		// within the 30 bits a measure spec holds below its two mode bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed before super, while this view is still attached to the tree it was added to.
		getViewTreeObserver().removeOnScrollChangedListener(this);
		super.onDetachedFromWindow();
	}

	/** 外层滚动时：本列表的底部刚露出来就加载更多 */
	@Override
	public void onScrollChanged() {
		// getLocalVisibleRect gives the on-screen part in the list's own coordinates, so a bottom
		// reaching getHeight means the last pixel row is visible. Example: with height 2000, a
		// visible rect of 0..1400 does not count, but 600..2000 does.
		boolean shown = getCount() > 0 && getLocalVisibleRect(rect) && rect.bottom >= getHeight();
		if (shown && !bottomShown && !isLoading && iLoadListener != null) {
			// Set before onLoad; only reflashComplete clears it.
			isLoading = true;
			iLoadListener.onLoad();
		}
		bottomShown = shown;
	}

	/**
	 * Walks up the parents to the nearest ScrollView and returns null when there is none. Every
	 * touch event calls it.
	 */
	private ScrollView getScrollParent() {
		ViewParent p = getParent();
		while (p != null && !(p instanceof ScrollView))
			p = p.getParent();
		return (ScrollView) p;
	}

	/** 外层在顶部时，在列表上往下拉超过一段距离后松手即刷新 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ScrollView sv = getScrollParent();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			// A down event while the ScrollView is at its top stops it from intercepting, so a
			// downward drag reaches the list.
			if (sv != null && sv.getScrollY() == 0)
				sv.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move above the down point hands the gesture back, so the ScrollView can scroll
			// normally.
			if (sv != null && ev.getY() < startY)
				sv.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_UP:
			// A refresh needs the ScrollView at its top and a drag of more than 100 px below the
			// down point. It neither checks nor sets isLoading.
			if (sv != null && sv.getScrollY() == 0 && ev.getY() - startY > 100
					&& iReflashListener != null)
				iReflashListener.onReflash();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 刷新/加载结束，允许再次加载更多 */
	public void reflashComplete() {
		isLoading = false;
	}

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
