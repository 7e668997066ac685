/*
 * Lets an adapter report one of three header states for each position and configure the header
 * view for that position.
 */
package com.velvavik.dmt.ui.Listview;

import android.view.View;

public interface IPinnedHeader
{
	final int PINNED_HEADER_GONE = 0;
	final int PINNED_HEADER_VISIBLE = 1;
	final int PINNED_HEADER_PUSHED_UP = 2;
	public int getPinnedHeaderState(int position);
	void configurePinnedHeader(View v, int position);
}
