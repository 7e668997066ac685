/*
 * Serves two row types to the queue list and feeds its pinned header. A position is a header when
 * mListSectionPos contains it; getView inflates the matching layout, and both types show
 * PatientName. When set as the list's scroll listener, it asks the list to reconfigure the header
 * for the first visible row. The list then calls back into getPinnedHeaderState and
 * configurePinnedHeader.
 */
package com.velvavik.dmt.ui.Listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.velvavik.dmt.DMT_QueueActivity;
import com.velvavik.dmt.R;
import com.velvavik.dmt.common.CommonFont;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the queue list. The positions in mListSectionPos are letter headers and the rest are
 * patients; both show PatientName. As the list scrolls it tells the list which header to pin.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements IPinnedHeader,
		AbsListView.OnScrollListener, Filterable {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	Context mContext;
	LayoutInflater mLayoutInflater;
	ArrayList<HashMap<String, String>> mListItems;
	ArrayList<Integer> mListSectionPos;
	Filter mFilter;

	public PinnedHeaderAdapter(Context context,
			ArrayList<HashMap<String, String>> listItems,
			ArrayList<Integer> listSectionPos) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// contains is a linear search over the section positions, and it runs for every row.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated and styled; recycled views arrive already matching the view
		// type, because getViewTypeCount reports two types.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					getItemViewType(position) == TYPE_SECTION ? R.layout.list_section_row_view
							: R.layout.list_row_view, parent, false);
			CommonFont.setfont(mContext, convertView);
		}
		((TextView) convertView.findViewById(R.id.row_title)).setText(mListItems
				.get(position).get("PatientName"));
		return convertView;
	}

	/**
	 * Gone for an empty list; pushed up when the next row starts another section.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0)
			return PINNED_HEADER_GONE;
		// When the next row is a header, the current header is about to leave, so the list may
		// shift it up.
		if (mListSectionPos.contains(position + 1))
			return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Shows the letter of the section that holds position.
	 */
	@Override
	public void configurePinnedHeader(View v, int position) {
		int section = 0;
		// Keeps the last header position at or before position; with sections 0, 4 and 9 and
		// position 6, it picks 4. This relies on the positions being ascending, and when none is
		// at or before position it falls back to row 0.
		for (int pos : mListSectionPos) {
			if (pos <= position)
				section = pos;
		}
		((TextView) v.findViewById(R.id.row_title)).setText(mListItems.get(
				section).get("PatientName"));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView has a header to move; other lists are ignored.
		if (view instanceof PinnedHeaderListView)
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null)
			mFilter = ((DMT_QueueActivity) mContext).new ListFilter();
		return mFilter;
	}
}
