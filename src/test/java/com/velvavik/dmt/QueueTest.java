/*
 * Checks the queue list for each of the seven kinds, numbered 0 to 6 by the TO extra. For each
 * kind it checks the heading, the letter headers with patients sorted beneath them, and that
 * tapping the first patient opens the detail with the right TO and id. Other cases cover the
 * search box, which filters the list and hides the index bar, and the about dialog and a touch on
 * the index bar. open logs in, starts the screen and waits until the list is loaded and shown.
 * rows reads back the PatientName of each adapter item.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.ui.Listview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class QueueTest extends AppTest {

	private DMT_QueueActivity queue;

	private PinnedHeaderListView list() {
		return (PinnedHeaderListView) queue.findViewById(R.id.list_view);
	}

	private DMT_QueueActivity open(String to) {
		loggedIn();
		queue = start(DMT_QueueActivity.class, to);
		waitFor(() -> list().getAdapter() != null && list().getVisibility() == View.VISIBLE);
		return queue;
	}

	/** The rows shown, headers included. */
	@SuppressWarnings("unchecked")
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((HashMap<String, String>) adapter.getItem(i)).get("PatientName"));
		return rows;
	}

	private boolean indexBarVisible() {
		return ReflectionHelpers.getField(list(), "mIndexBarVisibility");
	}

	@Test
	public void everyKindListsItsPatientsSortedUnderLetterHeadersAndATapOpensTheDetail() {
		String[] headings = { "Print AOB/Upload Oximeter", "Pending IDTF Verification", "HST Queue",
				"R&E Queue", "Oximetry Results", "HST Results", "R&E Results" };
		// Patient counts and the first patient's id for each kind, indexed by TO.
		int[] patients = { 5, 3, 3, 3, 4, 4, 4 };
		String[] firstIds = { "1003", "1012", "2001", "3001", "1021", "2011", "3011" };
		for (int to = 0; to < 7; to++) {
			open(String.valueOf(to));
			assertEquals(headings[to], text(queue, R.id.tv_header));
			List<String> rows = rows();
			String previous = "", letter = "";
			int count = 0;
			for (String row : rows) {
				// One-letter rows are headers and must rise strictly. Every patient must begin
				// with the current header letter and come after the previous patient, ignoring
				// case, so duplicates also fail.
				if (row.length() == 1) {
					assertTrue(rows.toString(), row.compareTo(letter) > 0);
					letter = row;
				} else {
					assertEquals(rows.toString(), letter, row.substring(0, 1).toUpperCase(Locale.US));
					assertTrue(rows.toString(), row.compareToIgnoreCase(previous) > 0);
					previous = row;
					count++;
				}
			}
			assertEquals(patients[to], count);

			// Position 0 is the first letter header, so position 1 is the first patient.
			list().performItemClick(null, 1, 1);
			Intent i = shadowOf(queue).getNextStartedActivity();
			assertEquals(DMT_DetailActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(String.valueOf(to), i.getStringExtra(AppConstants.TO));
			assertEquals(firstIds[to], i.getStringExtra("id"));
		}
		// List toString joins rows with commas, so "Adams, Ruth" is one row. Lowercase "de la
		// Cruz, Ana" sits under D and comes before "Dunn, Carol" because the order ignores case.
		assertEquals("[A, Adams, Ruth, B, Baker, Thomas, Baxter, Leon, D, de la Cruz, Ana, Dunn, Carol]",
				rowsOf("0").toString());
	}

	private List<String> rowsOf(String to) {
		open(to);
		return rows();
	}

	@Test
	public void searchNarrowsTheListHidesTheIndexBarAndClearingRestoresIt() {
		List<String> all = rowsOf("0");
		EditText search = (EditText) queue.findViewById(R.id.search_view);

		search.setText("BA");
		// "BA" matches Baker and Baxter, plus their B header, for a count of 3.
		waitFor(() -> list().getAdapter().getCount() == 3);
		assertEquals("[B, Baker, Thomas, Baxter, Leon]", rows().toString());
		assertFalse(indexBarVisible());

		search.setText("nobody");
		// With no match, the list is hidden and the empty view shown instead.
		waitFor(() -> queue.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list().getVisibility());

		search.setText("");
		waitFor(() -> list().getVisibility() == View.VISIBLE);
		// Clearing the search brings back the full list and the index bar.
		assertEquals(all, rows());
		assertTrue(indexBarVisible());
	}

	@Test
	@Config(qualifiers = "w320dp-h300dp")
	public void aboutExplainsTheQueueAndTheIndexBarJumpsToALetter() {
		open("0");
		click(queue, R.id.aboutViewButton);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Print AOB/Upload Oximeter", shadowOf(about).getTitle().toString());
		assertEquals(queue.getString(R.string.print_oxi_upload), shadowOf(about).getMessage().toString());

		View bar = ReflectionHelpers.getField(list(), "mIndexBarView");
		TextView preview = ReflectionHelpers.getField(list(), "mPreviewTextView");
		// The touch lands at the centre of the index bar; with headers A, B and D, that is B.
		float x = bar.getLeft() + bar.getWidth() / 2f, y = bar.getTop() + bar.getHeight() * 0.5f;
		long now = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("B", preview.getText().toString());
		assertTrue((Boolean) ReflectionHelpers.getField(list(), "mPreviewVisibility"));
		// Lifting hides the preview and scrolls to B's header at position 2, after A and Adams.
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertFalse((Boolean) ReflectionHelpers.getField(list(), "mPreviewVisibility"));
		waitFor(() -> list().getFirstVisiblePosition() > 0);
		assertEquals(2, list().getFirstVisiblePosition());
	}
}
