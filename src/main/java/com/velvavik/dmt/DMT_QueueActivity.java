/*
 * Shows one of seven patient queues or result lists, chosen by the integer passed in the
 * AppConstants.TO extra, which indexes four parallel arrays for the request token, header title,
 * help-text resource name and the id key of each row. onCreate builds a JSON request from session
 * details and runs BackgroundTask, and onTaskCompleted keeps the name and id of each returned row
 * in mItems and hands them to Populate. Populate sorts by name on a background thread, inserts a
 * one-letter section header row before each new first letter, records the header positions, then
 * installs a new PinnedHeaderAdapter. Typed search text goes to the adapter's filter, and tapping
 * a row opens DMT_DetailActivity with the same TO value and that row's id.
 */
package com.velvavik.dmt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.SessionManager;
import com.velvavik.dmt.ui.Listview.IndexBarView;
import com.velvavik.dmt.ui.Listview.PinnedHeaderAdapter;
import com.velvavik.dmt.ui.Listview.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_QueueActivity extends BaseActivity implements
		OnTaskCompleted {
	/**
	 * The activity itself, used wherever a Context is needed, including inside the anonymous
	 * listeners where this would refer to the listener.
	 */
	Context context = this;

	SessionManager session;
	/**
	 * Index from 0 to 6 read from the TO extra; it selects the entry in each of the four arrays
	 * below, so all four must keep the same length and order.
	 */
	int to;
	/**
	 * Entries 2 and 5 are the same token; the requests differ only by the Status field that
	 * onCreate adds for those two indexes.
	 */
	String[] tokenarr = { "GETPENDINGOXIMETERDATA",
			"GETPENDINGOXIMETERIDTF_VERIFICATION", "GETHSTQUEUE",
			"GETREQUEUE", "GETOXIMETRYRESULTS", "GETHSTQUEUE",
			"GETRERESULTS" };
	String[] headingarr = { "Print AOB/Upload Oximeter",
			"Pending IDTF Verification", "HST Queue", "R&E Queue",
			"Oximetry Results", "HST Results", "R&E Results" };
	String[] strarr = { "print_oxi_upload", "pend_idtf_verfy",
			"hst_que", "re_que", "oxi_res", "hst_res",
			"re_res" };
	/**
	 * Key under which each row keeps its id, both when reading the reply and when passing the id
	 * to the detail screen; it must match the reply field exactly, for example "studyid" for index
	 * 4.
	 */
	String[] idarr = { "StudyID", "StudyID", "ScheduleHSTID",
			"ScheduleUserId", "studyid", "ScheduleHSTID",
			"ScheduleUserId" };



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound first, since mListView and mSearchView are used by the later steps
		// and by onPostCreate.
		setupViews();
		session = new SessionManager(context);

		findViewById(R.id.aboutViewButton).setVisibility(View.VISIBLE);
		
		CommonFont.setfont(context, findViewById(R.id.container));
		
		// Created before the request starts so that onTaskCompleted can append to mItems.
		mItems = new ArrayList<HashMap<String, String>>();
		mListSectionPos = new ArrayList<Integer>();
		mListItems = new ArrayList<HashMap<String, String>>();
		
		String userid = session.getUserDetails().get("UserID");
		String businessid = session.getUserDetails().get("BusinessID");
		String managertype = session.getUserDetails().get("Managertype");
		String companyid = session.getUserDetails().get("CompanyID");

		// parseInt throws on a missing or non-numeric extra, and any value outside 0 to 6 fails on
		// the array lookups that follow.
		to = Integer.parseInt(getIntent().getStringExtra(AppConstants.TO));
		String token = tokenarr[to];
		String heading = headingarr[to];

		TextView headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(heading);

		// For index 2 this adds ",'Status':'NIL'", for index 5 ",'Status':'HST Completed'", and
		// otherwise nothing, so the closing braces follow the UserID value directly.
		String status = "";
		if (to == 2)
			status = ",'Status':'NIL'";
		else if (to == 5)
			status = ",'Status':'HST Completed'";

		BackgroundTask bg = new BackgroundTask(context);
		// The body uses single-quoted keys, while each value goes through JSONObject.quote so
		// quotes and backslashes in session values stay escaped. String.valueOf turns a missing
		// session value into the text "null" before it is quoted.
		bg.execute(
				"",
				"{'Obj':{'BusinessID':"
						+ JSONObject.quote(String.valueOf(businessid))
						+ ",'CompanyID':"
						+ JSONObject.quote(String.valueOf(companyid))
						+ ",'ManagerType':"
						+ JSONObject.quote(String.valueOf(managertype))
						+ ",'Token':" + JSONObject.quote(token)
						+ ",'UserID':"
						+ JSONObject.quote(String.valueOf(userid))
						+ status + "}}");

	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		try {

			JSONObject jsobj = new JSONObject(values);
			JSONObject objAPI = jsobj.getJSONObject("objAPI");
			JSONArray APIobjjsarr = objAPI.getJSONArray("APIobj");

			// Rows are appended, so anything already in mItems is kept.
			for (int i = 0; i < APIobjjsarr.length(); i++) {
				JSONObject APIobjobj = APIobjjsarr.getJSONObject(i);
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("PatientName", APIobjobj.getString("PatientName"));
				hm.put(idarr[to], APIobjobj.getString(idarr[to]));
				mItems.add(hm);
				
			}

			// Populate sorts the list it gets in place, so mItems is reordered by name after
			// this.
			new Populate().execute(mItems);

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 
	 * LISTVIEW WITH PINNED HEADER START
	 */

	PinnedHeaderListView mListView;
	EditText mSearchView;
	TextView mEmptyView;
	ProgressBar mLoadingView;
	PinnedHeaderAdapter mAdaptor;
	/**
	 * mItems holds the unfiltered rows from the reply, while mListItems is the displayed list with
	 * header rows mixed in, rebuilt by every Populate run.
	 */
	ArrayList<HashMap<String, String>> mItems,mListItems;
	/**
	 * Positions of the section header rows inside mListItems.
	 */
	ArrayList<Integer> mListSectionPos;

	

	private void setupViews() {
		setContentView(R.layout.activity_dmt__queue);
		set();
		mSearchView = (EditText) findViewById(R.id.search_view);
		mLoadingView = (ProgressBar) findViewById(R.id.loading_view);
		mListView = (PinnedHeaderListView) findViewById(R.id.list_view);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
	}

	

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		mSearchView.addTextChangedListener(filterTextWatcher);
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Runs after every Populate that produced rows, attaching a new adapter, pinned header, index
	 * bar and preview view built from the lists just rebuilt.
	 */
	private void setListAdaptor() {
		mAdaptor = new PinnedHeaderAdapter(this, mListItems, mListSectionPos);

		mListView.setAdapter(mAdaptor);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.list_section_row_view, mListView, false);
		
		mListView.setPinnedHeaderView(pinnedHeaderView);
		CommonFont.setfont(context, pinnedHeaderView);

		IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.list_index_bar_view, mListView, false);
		indexBarView.setData(mListView, mListItems, mListSectionPos);

		mListView.setIndexBarView(indexBarView);
		CommonFont.setfont(context, indexBarView);

		View previewTextView = inflater.inflate(R.layout.list_preview_view, mListView, false);

		mListView.setPreviewView(previewTextView);
		CommonFont.setfont(context, previewTextView);
		
		
		// The adapter also listens to scrolling, which keeps the pinned header in step with the
		// list.
		mListView.setOnScrollListener(mAdaptor);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Header rows are items too, and for those the id read below is the empty string
				// that Populate stores.
				HashMap<String, String> hmp1 = (HashMap<String, String>) mAdaptor
						.getItem(position);

				Intent i = new Intent(context, DMT_DetailActivity.class);
				// The TO value is forwarded unchanged, so the detail screen sees the same queue
				// index.
				i.putExtra(AppConstants.TO, getIntent()
						.getStringExtra(AppConstants.TO));
				
				i.putExtra("id", hmp1.get(idarr[to]));
				startActivity(i);

				Log.e("", hmp1.get("PatientName")+"--"+hmp1.get(idarr[to]));

			}
		});

	}
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		// Every edit starts a new filter pass; nothing happens until the first adapter exists.
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (mAdaptor != null && str != null) {
				mAdaptor.getFilter().filter(str);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * Keeps the rows of mItems whose PatientName contains the typed text, ignoring case in the
	 * default locale, and returns all of mItems for empty text. The result goes to a new Populate
	 * run, so section headers are rebuilt for just the matching rows.
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			String constraintStr = constraint.toString().toLowerCase(
					Locale.getDefault());
			
			FilterResults result = new FilterResults();

			if (constraint != null && constraint.toString().length() > 0) {
				
				ArrayList<HashMap<String, String>> filterItems = new ArrayList<HashMap<String, String>>();

				synchronized (this) {
					for (int i = 0, l = mItems.size(); i < l; i++) {
						HashMap<String, String> p = mItems.get(i);
						Log.e("", p.toString());
						// For example, typing "an" keeps both "Anna" and "Dylan", because the
						// match may fall anywhere in the name.
						if (p.get("PatientName").toLowerCase(Locale.getDefault())
								.contains(constraintStr))
							filterItems.add(p);

					}
					result.count = filterItems.size();
					result.values = filterItems;
				}
			} else {
				synchronized (this) {
					// This returns mItems itself, so the Populate run that follows sorts mItems in
					// place.
					result.count = mItems.size();
					result.values = mItems;
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			ArrayList<HashMap<String, String>> filtered = (ArrayList<HashMap<String, String>>) results.values;

			// The index bar is hidden while search text is present and shown again once the text
			// is cleared.
			setIndexBarViewVisibility(constraint.toString());

			new Populate().execute(filtered);
		}
	}

	private void setIndexBarViewVisibility(String constraintStr) {
		if (constraintStr != null && constraintStr.length() > 0) {
			mListView.setIndexBarVisibility(false);
		} else {
			mListView.setIndexBarVisibility(true);
		}
	}

	

	/**
	 * Does its work on a background thread and swaps the views on the UI thread. It writes the
	 * activity's mListItems and mListSectionPos fields, which setListAdaptor then reads.
	 */
	private class Populate extends AsyncTask<ArrayList<HashMap<String, String>>, Void, Void> {

		private void showLoading(View contentView, View loadingView,	View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView, View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView,	View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			// Hides both the list and the empty text while the list is rebuilt.
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(
				ArrayList<HashMap<String, String>>... params) {

			// Fresh lists, so the adapter on screen keeps its own until the new one replaces it.
			mListItems = new ArrayList<HashMap<String, String>>();
			mListSectionPos = new ArrayList<Integer>();

			ArrayList<HashMap<String, String>> items = params[0];

			// Rows are built only when mItems has entries; otherwise mListItems stays empty and
			// onPostExecute shows the empty text.
			if (mItems.size() > 0) {
				// compareToIgnoreCase groups "adam" and "Adam" together, and a null name throws
				// during the sort.
				Collections.sort(items, new MapComparator("PatientName"));

				String prev_section = "";
				String current_item, current_id, current_section;
				for (int i = 0, l = items.size(); i < l; i++) {
					HashMap<String, String> p = items.get(i);
					current_item = p.get("PatientName");
					current_id = p.get(idarr[to]);


					// The section is the first letter in upper case, and an empty name throws
					// here. For example, "Bill", "bob" and "Carl" give the rows B, Bill, bob, C,
					// Carl.
					current_section = current_item.substring(0, 1).toUpperCase(
							Locale.getDefault());

					if (!(prev_section.equals(current_section))) {
					    HashMap<String, String> hm1 = new HashMap<String, String>();
					    hm1.put("PatientName", current_section);
						hm1.put(idarr[to],"");
					    mListItems.add(hm1);

					    HashMap<String, String> hm2 = new HashMap<String, String>();
					    hm2.put("PatientName", current_item);
					    hm2.put(idarr[to], current_id);
					    mListItems.add(hm2);
						
						// Records where the header row was placed; in the example above the header
						// positions are 0 and 3.
						mListSectionPos.add(mListItems.indexOf(hm1));
						
						prev_section = current_section;
					} else {
						HashMap<String, String> hm1 = new HashMap<String, String>();
					    hm1.put("PatientName", current_item);
					    hm1.put(idarr[to], current_id);
						
						mListItems.add(hm1);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled run leaves the views showing the loading indicator.
			if (!isCancelled()) {
				// An empty result, including a search with no matches, shows the empty text
				// instead of the list.
				if (mListItems.size() <= 0) {
					showEmptyText(mListView, mLoadingView, mEmptyView);
				} else {
					setListAdaptor();
					showContent(mListView, mLoadingView, mEmptyView);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Orders maps by the string stored under key, ignoring case; a missing key or a null value
	 * throws NullPointerException.
	 */
	class MapComparator implements Comparator<Map<String, String>> {
		private final String key;

		public MapComparator(String key) {
			this.key = key;
		}

		public int compare(Map<String, String> first, Map<String, String> second) {
			// TODO: Null checking, both for maps and values
			String firstValue = first.get(key);
			String secondValue = second.get(key);

			return firstValue.compareToIgnoreCase(secondValue);
		}
	}
	
	public void aboutView(View v)
    {
    	// The help text is the string resource whose name is strarr[to], and the dialog title is
    	// the same heading used for the header.
    	ApiCalls.showAlertDialog(DMT_QueueActivity.this, 
    			getResources().getString(ApiCalls.getresIDStr(context,strarr[to])), headingarr[to]);
    }

}
