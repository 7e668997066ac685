/*
 * Draws one letter per section, evenly spaced, and turns a vertical touch position into a section.
 * Each letter is the PatientName of the header row at the list position stored in mListSections.
 * setData must run before any drawing or touching, since it supplies the lists, the list to report
 * to and the paint. filterListItem reports only when the section changes. mCurrentSectionPosition
 * is reset on lift, so the first touch of the next press always reports.
 */
package com.velvavik.dmt.ui.Listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvavik.dmt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The section letters drawn down the right of the list. The list lays it out and hands it the
 * touches; the letter under the finger is passed to the list's filterList.
 */
public class IndexBarView extends View {

	ArrayList<HashMap<String, String>> mListItems;
	ArrayList<Integer> mListSections;
	IIndexBarFilter mIndexBarFilter;
	Paint mIndexPaint;
	float mIndexbarMargin;
	boolean mIsIndexing = false;
	/**
	 * -1 means no section has been reported during the current press.
	 */
	int mCurrentSectionPosition = -1;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(PinnedHeaderListView listView,
			ArrayList<HashMap<String, String>> listItems,
			ArrayList<Integer> listSectionPos) {
		mListItems = listItems;
		mListSections = listSectionPos;
		mIndexBarFilter = listView;
		mIndexbarMargin = getResources().getDimension(R.dimen.index_bar_view_margin);
		mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mIndexPaint.setColor(Color.DKGRAY);
		mIndexPaint.setTextSize(getResources().getDimension(R.dimen.index_bar_view_text_size));
	}

	private float sectionHeight() {
		// Takes the height less the top and bottom margins and splits it evenly; for example, 500
		// px with a margin of 10 and 4 sections gives 120 each. Callers check that the list is
		// non-empty first.
		return (getMeasuredHeight() - 2 * mIndexbarMargin) / mListSections.size();
	}

	private String letter(int section) {
		return mListItems.get(mListSections.get(section)).get("PatientName");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mListSections == null || mListSections.isEmpty())
			return;
		float sectionHeight = sectionHeight();
		// Places the baseline half a text size below each slot's centre; for example, a slot of
		// 120 and text of 24 give 72.
		float paddingTop = (sectionHeight + mIndexPaint.getTextSize()) / 2;
		for (int i = 0; i < mListSections.size(); i++) {
			String letter = letter(i);
			// Centres the letter horizontally using its measured width.
			float x = (getMeasuredWidth() - mIndexPaint.measureText(letter)) / 2;
			canvas.drawText(letter, x, mIndexbarMargin + sectionHeight * i + paddingTop, mIndexPaint);
		}
	}

	/**
	 * Takes touches in the list's coordinates: a press on the bar starts indexing, which follows
	 * the finger until it lifts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListSections == null || mListSections.isEmpty() || !contains(ev.getX(), ev.getY()))
				return false;
			mIsIndexing = true;
			filterListItem(ev.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves outside the bar's vertical span are ignored but do not end indexing.
			if (mIsIndexing && ev.getY() >= getTop() && ev.getY() <= getBottom())
				filterListItem(ev.getY());
			return mIsIndexing;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasIndexing = mIsIndexing;
			mIsIndexing = false;
			mCurrentSectionPosition = -1;
			return wasIndexing;
		}
		return false;
	}

	/** Whether the list's point x, y falls on the bar. */
	boolean contains(float x, float y) {
		return x >= getLeft() && y >= getTop() && y <= getBottom();
	}

	private void filterListItem(float y) {
		// y is in the list's coordinates, so the bar's top and its margin are subtracted first;
		// for example, y 300, top 10, margin 10 and a slot of 120 give section 2.
		int section = (int) ((y - getTop() - mIndexbarMargin) / sectionHeight());
		// Clamped so that touches in the margins map to the first or last section.
		section = Math.max(0, Math.min(section, mListSections.size() - 1));
		if (section != mCurrentSectionPosition) {
			mCurrentSectionPosition = section;
			mIndexBarFilter.filterList(y, mListSections.get(section), letter(section));
		}
	}
}
