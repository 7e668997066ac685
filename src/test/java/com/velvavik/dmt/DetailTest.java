/*
 * Drives the detail screen against ServiceStub for each result kind. open logs in, starts
 * DMT_DetailActivity with the kind as TO and a record id, waits for the table to fill, and maps
 * each cell's label to its value view. The tests check the rows and fields shown, the tick icons,
 * the links that open the web viewer, the signature screen and the fax screen. They also check
 * which request tokens reach the server.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.velvavik.dmt.common.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {

	private DMT_DetailActivity detail;

	private TableLayout table() {
		return (TableLayout) detail.findViewById(R.id.detailTable);
	}

	/** Each cell's label with the view that shows its value (the label itself for links). */
	private Map<String, TextView> open(String to, String id) {
		loggedIn();
		detail = start(DMT_DetailActivity.class, to, "id", id);
		waitFor(() -> table().getChildCount() > 0);
		Map<String, TextView> cells = new LinkedHashMap<String, TextView>();
		for (int r = 0; r < table().getChildCount(); r++) {
			View row = table().getChildAt(r);
			// Each row holds two label/value cells.
			int[][] ids = { { R.id.headtxt1, R.id.valuetxt1 }, { R.id.headtxt2, R.id.valuetxt2 } };
			for (int[] cell : ids) {
				TextView head = (TextView) row.findViewById(cell[0]);
				TextView value = (TextView) row.findViewById(cell[1]);
				// A link cell has a Spanned label and no separate value, so the label itself is
				// stored; when a label repeats, only the last cell is kept.
				cells.put(head.getText().toString(), head.getText() instanceof Spanned ? head : value);
			}
		}
		return cells;
	}

	private static int icon(TextView cell) {
		// The icon is the left compound drawable, and the shadow reports the resource it was
		// created from.
		Drawable d = cell.getCompoundDrawables()[0];
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void everyScreenShowsItsRecord() {
		// Parallel arrays indexed by TO 0 to 6: the record id, the expected first name and the row
		// count.
		String[] ids = { "1001", "1011", "2001", "3001", "1021", "2011", "3011" };
		String[] names = { "Thomas", "Mark", "Kate", "Rosa", "Luis", "Laura", "Sean" };
		int[] rows = { 6, 5, 5, 5, 4, 5, 5 };
		for (int to = 0; to < 7; to++) {
			Map<String, TextView> cells = open(String.valueOf(to), ids[to]);
			assertEquals(rows[to], table().getChildCount());
			assertEquals(names[to], cells.get("First Name").getText().toString());
			// Only TO 1 shows a Preliminary Report cell.
			assertEquals(to == 1, cells.containsKey("Preliminary Report"));
		}
	}

	@Test
	public void queueScreenShowsPendingTicksAndLinks() {
		Map<String, TextView> cells = open("0", "1001");
		assertEquals("Print AOB/Upload Oximeter", text(detail, R.id.tv_header));
		assertEquals("03/14/1952", cells.get("DOB").getText().toString());
		assertEquals("Pending", cells.get("Patient Status").getText().toString());
		assertEquals("Dr. Maria Alvarez", cells.get("Physician Name").getText().toString());
		// Here AOB shows wrong and RX shows check; record 1002 below has them the other way round
		// and no Upload link.
		assertEquals(R.drawable.wrong, icon(cells.get("AOB")));
		assertEquals(R.drawable.check, icon(cells.get("RX")));
		assertTrue(cells.containsKey("e-Sign AOB"));
		assertTrue(cells.containsKey("Upload"));

		tap(cells.get("AOB"));
		ExternalWebActivity web = next(detail, ExternalWebActivity.class);
		assertEquals("AOB", text(web, R.id.tv_header));
		WebView view = (WebView) web.findViewById(R.id.fullscreen_content);
		// The whole report address, its own query included, is percent-encoded inside the viewer's
		// url parameter.
		String url = "https://docs.google.com/gview?embedded=true&url="
				+ "https%3A%2F%2Freports.dmt.example%2Faob%2F1001.pdf%3Fcopy%3Dpatient%26lang%3Den";
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		View progress = web.findViewById(R.id.loadprogress);
		// Calling the client's callbacks by hand shows that the progress view follows page start
		// and finish.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertEquals(View.GONE, progress.getVisibility());

		cells = open("0", "1002");
		assertEquals(R.drawable.check, icon(cells.get("AOB")));
		assertEquals(R.drawable.wrong, icon(cells.get("RX")));
		assertFalse(cells.containsKey("Upload"));
	}

	private static void stroke(View area, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state.
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void sign(View area) {
		// A press, one move and a lift are enough to leave the path non-empty.
		stroke(area, MotionEvent.ACTION_DOWN, 10, 10);
		stroke(area, MotionEvent.ACTION_MOVE, 60, 40);
		stroke(area, MotionEvent.ACTION_UP, 90, 20);
	}

	@Test
	public void aobSignedOnTheLinkComesBackAsStatusAndTicksTheAob() {
		tap(open("0", "1001").get("e-Sign AOB"));
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		DMT_Digital_SignatureActivity sign = Robolectric.buildActivity(
				DMT_Digital_SignatureActivity.class, request).setup().get();
		assertEquals("e-Sign AOB", text(sign, R.id.tv_header));
		assertEquals("Thomas Baker", text(sign, R.id.pat_name));
		View area = ((ViewGroup) sign.findViewById(R.id.linearLayout)).getChildAt(0);

		// Saving with nothing drawn only shows a toast.
		click(sign, R.id.menuSave);
		assertEquals("Please sign before saving", ShadowToast.getTextOfLatestToast());
		sign(area);
		// Clearing makes the view empty again, so the second save also only toasts and no
		// signature request reaches the server.
		click(sign, R.id.menuClear);
		click(sign, R.id.menuSave);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(server.tokens.contains("SAVEAOBSIGNATURE"));

		sign(area);
		// The Caregiver option is checked before saving, so its label is sent as SignedBy and
		// appears in the returned status.
		click(sign, R.id.radioCaregiver);
		click(sign, R.id.menuSave);
		// The screen finishes only after the reply's Message has been set as the result.
		waitFor(sign::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
		// The result is fed back to the detail screen by hand, and the detail screen toasts the
		// status.
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		assertEquals("AOB signed by Caregiver", ShadowToast.getTextOfLatestToast());
		// Reopening the record shows AOB ticked, so the server kept the signature.
		assertEquals(R.drawable.check, icon(open("0", "1001").get("AOB")));
	}

	@Test
	public void resultScreenOpensItsReportAndFaxes() {
		Map<String, TextView> cells = open("5", "2013");
		assertEquals("Pending", cells.get("Interpret Date").getText().toString());
		assertEquals("0", cells.get("AHI").getText().toString());

		tap(cells.get("Report"));
		// The report and fax screens open only after a background step finishes, hence the waits.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		ExternalWebActivity web = next(detail, ExternalWebActivity.class);
		assertEquals("https://docs.google.com/gview?embedded=true&url="
				+ "https%3A%2F%2Freports.dmt.example%2FHST%2F2026%2F2013%2FHST_Report_2013.pdf",
				shadowOf((WebView) web.findViewById(R.id.fullscreen_content)).getLastLoadedUrl());

		tap(cells.get("FAX"));
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		DMT_FAXActivity fax = next(detail, DMT_FAXActivity.class);
		// The fax screen gets TO 1 even though the detail screen was opened with 5.
		assertEquals("1", fax.getIntent().getStringExtra(AppConstants.TO));
		assertEquals("Pending", text(fax, R.id.fax_status_edit));
		assertEquals("0", text(fax, R.id.fax_attempt_edit));

		// The second-number field is empty, so sendbtn only sets an error and sends nothing.
		click(fax, R.id.sendbtn);
		assertEquals(fax.getString(R.string.sec_fax_err),
				((EditText) fax.findViewById(R.id.fax_second_edit)).getError().toString());
		assertFalse(server.tokens.contains("SENDFAX"));

		// Resend uses the record's fax number, and each send raises Attempts by one in the reply.
		click(fax, R.id.resendbtn);
		waitFor(() -> text(fax, R.id.fax_attempt_edit).equals("1"));
		assertEquals("Queued to 555-0190", text(fax, R.id.fax_status_edit));
		assertEquals("Fax queued to 555-0190, attempt 1", ShadowToast.getTextOfLatestToast());

		((EditText) fax.findViewById(R.id.fax_second_edit)).setText("555-0111");
		// The typed number is sent instead and shows up in the new status.
		click(fax, R.id.sendbtn);
		waitFor(() -> text(fax, R.id.fax_attempt_edit).equals("2"));
		assertEquals("Queued to 555-0111", text(fax, R.id.fax_status_edit));
	}
}
