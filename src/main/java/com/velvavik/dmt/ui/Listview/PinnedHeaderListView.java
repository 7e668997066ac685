/*
 * Extends ListView with three views that are not its children: a pinned section header, an index
 * bar and a letter preview. It measures, lays out and draws them itself on top of the rows.
 * Touches on the bar go to the IndexBarView in the list's own coordinates. The adapter must
 * implement IPinnedHeader, because configureHeaderView asks it for the header's state and text.
 * The index bar calls back through filterList to scroll to a section, while onTouchEvent toggles
 * the preview's visibility.
 */
package com.velvavik.dmt.ui.Listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvavik.dmt.R;

/**
 * A ListView that keeps the current section's header pinned at its top, draws an index bar down
 * its right side and, while the bar is pressed, a preview of the chosen letter.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

	IPinnedHeader mAdapter;
	View mHeaderView, mPreviewTextView;
	IndexBarView mIndexBarView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw.
	 */
	boolean mHeaderVisible;
	boolean mIndexBarVisibility = true;
	/**
	 * True only while the bar is being pressed or dragged.
	 */
	boolean mPreviewVisibility = false;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View headerView) {
		mHeaderView = headerView;
		if (mHeaderView != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast fails for an adapter that does not implement IPinnedHeader, so only such
		// adapters can be set.
		mAdapter = (IPinnedHeader) adapter;
	}

	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewTextView) {
		mPreviewTextView = previewTextView;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean isVisible) {
		mIndexBarVisibility = isVisible;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null)
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		if (mIndexBarView != null) {
			// The bar gets an exact width from resources and a height equal to the list's height
			// less one margin at the top and one at the bottom, never below zero.
			int margin = getResources().getDimensionPixelSize(R.dimen.index_bar_view_margin);
			mIndexBarView.measure(MeasureSpec.makeMeasureSpec(getResources()
					.getDimensionPixelSize(R.dimen.index_bar_view_width), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - 2 * margin),
							MeasureSpec.EXACTLY));
		}
		if (mPreviewTextView != null)
			measureChild(mPreviewTextView, widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(),
					mHeaderView.getMeasuredHeight());
			// Re-applied after each layout, since the rows may have moved.
			configureHeaderView(getFirstVisiblePosition());
		}
		if (mIndexBarView != null) {
			int margin = getResources().getDimensionPixelSize(R.dimen.index_bar_view_margin);
			int right = getMeasuredWidth() - margin;
			// The right edge sits one margin in from the list's right and the top one margin down,
			// so IndexBarView's getTop equals the margin.
			mIndexBarView.layout(right - mIndexBarView.getMeasuredWidth(), margin, right,
					margin + mIndexBarView.getMeasuredHeight());
		}
		if (mPreviewTextView != null) {
			// Centres the preview in the list.
			int left = (getMeasuredWidth() - mPreviewTextView.getMeasuredWidth()) / 2;
			int top = (getMeasuredHeight() - mPreviewTextView.getMeasuredHeight()) / 2;
			mPreviewTextView.layout(left, top, left + mPreviewTextView.getMeasuredWidth(),
					top + mPreviewTextView.getMeasuredHeight());
		}
	}

	/**
	 * Shows the header of the section that holds position, pushed up by the next section's
	 * header as that one reaches the top.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null)
			return;
		int state = mAdapter.getPinnedHeaderState(position);
		mHeaderVisible = state != IPinnedHeader.PINNED_HEADER_GONE;
		if (!mHeaderVisible)
			return;
		View firstView = getChildAt(0);
		int headerHeight = mHeaderView.getMeasuredHeight();
		int y = 0;
		// The header is pushed up only when the first row ends above the header's bottom; for
		// example, a header 40 tall and a first-row bottom of 25 give y of -15, so the header
		// slides up by 15.
		if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && firstView != null
				&& firstView.getBottom() < headerHeight)
			y = firstView.getBottom() - headerHeight;
		mAdapter.configurePinnedHeader(mHeaderView, position);
		// Lays out again only when the offset has changed, which skips the call on scrolls that
		// leave the header where it is.
		if (mHeaderView.getTop() != y)
			mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), headerHeight + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header, bar and preview sit on top, in that order.
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible)
			drawChild(canvas, mHeaderView, getDrawingTime());
		if (mIndexBarView != null && mIndexBarVisibility)
			drawChild(canvas, mIndexBarView, getDrawingTime());
		if (mPreviewTextView != null && mPreviewVisibility)
			drawChild(canvas, mPreviewTextView, getDrawingTime());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims any gesture that starts on the bar so the ListView does not scroll with it.
		if (mIndexBarView != null && mIndexBarVisibility && mIndexBarView.contains(ev.getX(), ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIndexBarView != null && mIndexBarVisibility && mIndexBarView.onTouchEvent(ev)) {
			int action = ev.getAction();
			// The bar also returns true on UP or CANCEL of a press it owned, so this branch hides
			// the preview when the finger lifts.
			mPreviewVisibility = action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE;
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Jumps to the section at list position idx and shows its letter in the preview.
	 */
	@Override
	public void filterList(float y, int idx, String selected) {
		if (mPreviewTextView instanceof TextView)
			((TextView) mPreviewTextView).setText(selected);
		// idx is a list position, so the section's header row becomes the first visible row.
		setSelection(idx);
	}
}
