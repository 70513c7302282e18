/*
 * A drag picker that draws its entries at a fixed spacing around the view's centre. Size and alpha
 * shrink along a parabola as an entry moves away from the centre. The state is the selected index
 * plus mMoveLen, a drag offset that onTouchEvent keeps within half a spacing by moving the
 * selection whenever the drag passes half a row. onSizeChanged sets text sizes from the height,
 * onDraw lays out rows from those values, and a lift or cancel clears the offset and reports the
 * selected string to onSelectListener.
 */
package com.mivalio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：选中项居中显示较大，相邻项较小较淡；上下拖动选择，松手后对齐到最近一项并回调onSelect。
 */
public class PickerView extends View {
	/** 行距与小字号之比 */
	private static final float MARGIN_ALPHA = 2.8f;
	/**
	 * setData replaces this with its own copy, so later changes to the caller's list do not show.
	 */
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	/**
	 * These defaults apply until onSizeChanged replaces them with a quarter and an eighth of the
	 * height.
	 */
	private float mMaxTextSize = 80;
	private float mMinTextSize = 40;
	private float mMaxTextAlpha = 255;
	private float mMinTextAlpha = 120;
	/**
	 * onDraw sets the alpha for every row, so only the RGB part of this value shows.
	 */
	private int mColorText = 0x333333;
	private int mViewHeight, mViewWidth;
	private float mLastDownY;
	/** 拖动的距离 */
	private float mMoveLen = 0;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mColorText);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		mDataList = new ArrayList<String>(datas);
		// Starts at the middle entry: 5 entries select index 2, 4 entries select index 2, and an
		// empty list selects 0.
		mCurrentSelected = datas.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		// Out-of-range indexes are ignored, leaving the selection and offset as they were.
		if (selected < 0 || selected >= mDataList.size())
			return;
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewHeight = h;
		mViewWidth = w;
		// Example: height 400 gives sizes 100 and 50, and onDraw's spacing becomes 2.8 × 50 = 140.
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float spacing = MARGIN_ALPHA * mMinTextSize;
		for (int i = 0; i < mDataList.size(); i++) {
			// The distance of row i from the centre line; rows above the selection get negative
			// offsets.
			float offset = (i - mCurrentSelected) * spacing + mMoveLen;
			// Rows more than half the height plus one spacing away are skipped. With height 400
			// and spacing 140 that limit is 340.
			if (Math.abs(offset) > mViewHeight / 2f + spacing)
				continue;
			// The scale is 1 at the centre and falls to 0 at a quarter of the height. Example at
			// height 400: offset 50 gives 0.75, size 87.5 and alpha 221, while offset 100 or more
			// gives size 50 and alpha 120.
			float scale = parabola(mViewHeight / 4.0f, offset);
			mPaint.setTextSize((mMaxTextSize - mMinTextSize) * scale + mMinTextSize);
			mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
			FontMetricsInt fmi = mPaint.getFontMetricsInt();
			// Subtracting the midpoint of the font's top and bottom centres the glyphs on the row
			// line instead of resting them on it.
			float baseline = mViewHeight / 2f + offset - (fmi.bottom / 2f + fmi.top / 2f);
			canvas.drawText(mDataList.get(i), mViewWidth / 2f, baseline, mPaint);
		}
	}

	/** 抛物线：偏移为0时为1，偏移越大越小，最小为0 */
	private float parabola(float zero, float x) {
		// Example: zero 100 and x 50 give 1 − 0.25 = 0.75, while x 150 gives −1.25, which is
		// clamped to 0.
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data there is nothing to select, so the view does not claim the gesture.
		if (mDataList.isEmpty())
			return super.onTouchEvent(event);
		float spacing = MARGIN_ALPHA * mMinTextSize;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Adds only the change since the last event, so the offset follows the finger step by
			// step.
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Past half a spacing, the previous row becomes selected and one spacing is taken off.
			// Example with spacing 140: offset 80 selects the row above and leaves −60.
			while (mMoveLen > spacing / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= spacing;
			}
			while (mMoveLen < -spacing / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += spacing;
			}
			// At the first or last entry the loops stop, so the offset is held to plus or minus
			// half a spacing instead of running past the end.
			mMoveLen = Math.max(-spacing / 2, Math.min(spacing / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A lift snaps the selected row back to the centre; a cancel also reports, the same as
			// a lift.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null)
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
