/*
 * A single callback that takes a vertical coordinate, an index and a selected string.
 */
package com.velvavik.dmt.ui.Listview;

public interface IIndexBarFilter
{
	public void filterList(float y, int idx,String selected);
}
