/*
 * Checks that the dashboard shows the counts and names from the dashboard reply, each in its own
 * field. The test logs in, opens the dashboard and waits until the pending oximetry button has
 * text, taken as the sign that the reply has been applied. It then compares every listed view
 * against its expected text.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;

import com.velvavik.dmt.activities.DMT_DashBoardActivity;
import com.velvavik.dmt.common.AppConstants;

import org.junit.Test;

public class DashboardTest extends AppTest {

	@Test
	public void replyFillsEveryCounterAsTheDataGivesIt() {
		loggedIn();
		DMT_DashBoardActivity dash = start(DMT_DashBoardActivity.class, AppConstants.Dashboard);
		waitFor(() -> text(dash, R.id.btn_pending_oximetry).length() > 0);
		assertEquals("Dashboard", text(dash, R.id.tv_header));
		// Each entry pairs a view id with the exact text that view should show.
		Object[][] expected = { { R.id.et_pending_value, "5" }, { R.id.et_idtf_verification_value, "3" },
				{ R.id.et_oximetry_studies_value, "4" }, { R.id.et_avg_time_value, "2.0 days" },
				{ R.id.et_david_brannon, "Dr. Maria Alvarez" }, { R.id.et_david_brannon_value, "10" },
				{ R.id.et_kate_tyler, "Dr. Kenji Watanabe" }, { R.id.et_kate_tyler_value, "7" },
				{ R.id.et_peter_macro, "Dr. Priya Natarajan" }, { R.id.et_peter_macro_value, "4" },
				{ R.id.et_ramohanrao, "Dr. Samuel Okafor" }, { R.id.et_ramohanrao_value, "3" },
				{ R.id.et_re_queue_value, "3" }, { R.id.et_re_results_value, "4" },
				{ R.id.et_re_qualified_value, "2" }, { R.id.et_re_non_qualified_value, "1" },
				{ R.id.et_re_border_qualified_value, "1" }, { R.id.et_re_cancel_value, "1" },
				{ R.id.et_medicare_g1_value, "1" }, { R.id.et_medicare_g_1_value, "1" },
				{ R.id.et__medicare_g2_value, "1" }, { R.id.et_non_qualifiers_value, "1" },
				{ R.id.et_hst_queue_value, "3" }, { R.id.et_hst_results1_value, "4" } };
		for (Object[] e : expected)
			assertEquals(e[1], text(dash, (Integer) e[0]));
	}
}
