/*
 * Shows the details of one record picked from one of seven dashboard lists. The intent extra TO
 * gives an index into parallel arrays that hold the heading, request token, id key and field list.
 * onCreate sends a request through BackgroundTask tagged "Detail", and onTaskCompleted builds a
 * two-column table from each record in the reply's objAPI array. The link helpers attach clickable
 * spans that open web pages, the signature screen or certification upload, or start further
 * BackgroundTasks whose replies come back to onTaskCompleted flagged "FAX<n>" or "Report". The
 * shared fields detailResponse and FAX_ID carry the detail reply and the tapped record's id into
 * the fax screen.
 */
package com.velvavik.dmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.NoUnderlineSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_DetailActivity extends BaseActivity implements
		OnTaskCompleted {
	/**
	 * The activity itself, used as the Context for inflating rows, starting activities and
	 * creating tasks.
	 */
	Context context = this;
	TableLayout detailTable;
	/**
	 * List index parsed from the TO extra; with the shown arrays only 0 to 6 are valid, and any
	 * other value throws at headingarr[to] in onCreate.
	 */
	int to;
	/**
	 * Screen titles; entry n belongs to list index n, as in every parallel array below.
	 */
	String[] headingarr = { "Print AOB/Upload Oximeter",
			"Pending IDTF Verification", "HST Queue", "R&E Queue",
			"Oximetry Results", "HST Results", "R&E Results" };
	/**
	 * Request token per index; indexes 0, 1 and 4 share a token, as do 2 and 5, and 3 and 6.
	 */
	String tokenarr[] = { "GETPARTICULARPENDINGOXIMETERDATA",
			"GETPARTICULARPENDINGOXIMETERDATA", "GETPARTICULARHSTQUEUE",
			"GETPARTICULARREQUEUE", "GETPARTICULARPENDINGOXIMETERDATA",
			"GETPARTICULARHSTQUEUE", "GETPARTICULARREQUEUE" };
	/**
	 * Resource names that aboutView resolves to the help text for each list.
	 */
	String strarr[] = { "print_oxi_upload", "pend_idtf_verfy", "hst_que",
			"re_que", "oxi_res", "hst_res", "re_res" };
	/**
	 * JSON key under which the record id extra is sent in the detail request.
	 */
	String idarr[] = { "StudyID", "StudyID", "ScheduleHstID", "ScheduleUserId",
			"StudyID", "ScheduleHstID", "ScheduleUserId" };
	/**
	 * Field list for index 0; each name is both the JSON key read from the reply and, through
	 * getStr, the row label, and fields are laid out two per row in this order.
	 */
	String print_oxi_uploadarr[] = { "FirstName", "LastName", "DOB",
			"DeviceType", "TestingCondition", "ScheduleDate", "PatientStatus",
			"AOB", "PhysicianName" };
	String pend_idtf_verfyarr[] = { "FirstName", "LastName", "CompanyName",
			"CompanyFax", "CompanyPhone", "AOB", "PatientStatus" };
	String hst_quearr[] = { "FirstName", "LastName", "PrimaryInsuranceType",
			"ReferalRecived", "ShippedDate", "ReturnDate", "StudyDate",
			"InterpretDate", "Status" };
	String re_quearr[] = { "FirstName", "LastName", "ScheduleDate",
			"PatientStatus", "SpO2_Low", "OxygenSpO2_Low", "Qualified",
			"DateEntered", "CompanyName" };

	String oxi_resarr[] = { "FirstName", "LastName", "PhysicianName",
			"TestDate", "QualifyStatus", "SummaryReportLink", "FullReportLink" };

	String hst_resarr[] = { "FirstName", "LastName", "PrimaryInsuranceType",
			"ReferalRecived", "ShippedDate", "ReturnDate", "InterpretDate",
			"AHI", "Report" };

	String re_resarr[] = { "FirstName", "LastName", "ScheduleDate", "SpO2_Low",
			"OxygenSpO2_Low", "Qualified", "SummaryReportLink",
			"FullReportLink", "EncounterReportLink" };

	/**
	 * Key read for the record id behind the FAX link; only entries 4 to 6 are read, because only
	 * those indexes build that link.
	 */
	String faxidarr[] = { "", "", "", "", "StudyID", "ScheduleHSTID"

	, "UserId" };
	/**
	 * Empty until onCreate picks a field list; with an empty list the loop in onTaskCompleted adds
	 * no field rows.
	 */
	String headvaluearr[] = {};
	
	/**
	 * Request code matched in onActivityResult when the signature screen returns.
	 */
	public static final int SIGNATURE_ACTIVITY = 1;

	/**
	 * detailResponse holds the last detail reply and FAX_ID the id of the record whose FAX link
	 * was tapped; both are forwarded when a fax reply arrives.
	 */
	String detailResponse = "", FAX_ID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmt__detail);
		set();
		findViewById(R.id.aboutViewButton).setVisibility(View.VISIBLE);
		CommonFont.setfont(context, findViewById(R.id.container));

		// getStringExtra gives null when the extra is missing, and parseInt then throws
		// NumberFormatException.
		to = Integer.parseInt(getIntent().getStringExtra(AppConstants.TO));
		String id = getIntent().getStringExtra("id");

		String heading = headingarr[to];
		TextView headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(heading);

		detailTable = (TableLayout) findViewById(R.id.detailTable);
		BackgroundTask bg = new BackgroundTask(context, "Detail");
		// The request is built by string concatenation with single quotes; for to=2 and id "17" it
		// reads {'Obj':{'ScheduleHstID':'17','Token':'GETPARTICULARHSTQUEUE'}}.
		bg.execute(new String[] {
				"",
				"{'Obj':{'" + idarr[to] + "':'" + id + "','Token':'"
						+ tokenarr[to] + "'}}" });
		// onCreate picks the field list just after starting the request; the table loop reads
		// headvaluearr once the reply arrives.
		if (to == 0) {
			headvaluearr = print_oxi_uploadarr;
		} else if (to == 1) {
			headvaluearr = pend_idtf_verfyarr;
		} else if (to == 2) {
			headvaluearr = hst_quearr;
		} else if (to == 3) {
			headvaluearr = re_quearr;
		} else if (to == 4) {
			headvaluearr = oxi_resarr;
		} else if (to == 5) {
			headvaluearr = hst_resarr;
		} else if (to == 6) {
			headvaluearr = re_resarr;
		}

	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		Log.e("values", values);
		// The flag suffix is the value faxLink received, to minus 4, so "FAX0" to "FAX2"; the fax
		// reply, the tapped record's id and the saved detail reply go to the fax screen together.
		if (flag.startsWith("FAX")) {
			String s = flag.replace("FAX", "");
			Intent i = new Intent(context, DMT_FAXActivity.class);
			i.putExtra(AppConstants.TO, s);
			i.putExtra(AppConstants.RESP, values);
			i.putExtra(AppConstants.FAX_ID, FAX_ID);
			i.putExtra(AppConstants.DETAILRESP, detailResponse);
			context.startActivity(i);
		}else if (flag.equalsIgnoreCase("Report")) {	
			try{
				JSONObject jsobj = new JSONObject(values);
				JSONObject objAPI = jsobj.getJSONObject("objAPI");				
				String DownloadLink = objAPI.getString("DownloadLink");
				Intent i = new Intent(context, ExternalWebActivity.class);
				i.putExtra(AppConstants.TO, flag);
				i.putExtra(AppConstants.URL, DownloadLink);
				context.startActivity(i);
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Every other flag, including "Detail", is treated as a detail reply; it is saved
			// before parsing, so a later fax forwards it even if building the table fails.
			try {
				detailResponse = values;
				JSONObject jsobj = new JSONObject(values);
				// Here objAPI is an array, and each element produces its own block of rows, one
				// record after another.
				JSONArray objAPIjsarr = jsobj.getJSONArray("objAPI");

				for (int i = 0; i < objAPIjsarr.length(); i++) {

					JSONObject APIobjobj = objAPIjsarr.getJSONObject(i);

					// Only even p does work; each row shows field p on the left and p+1 on the
					// right. For a nine-field list rows come from p=0,2,4,6,8, and the last row
					// has only a left pair.
					for (int p = 0; p < headvaluearr.length; p++) {
						if (p % 2 == 0) {
							LayoutInflater inflater = (LayoutInflater) context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(
									R.layout.include_tablerow, null);

							TextView head1 = (TextView) view
									.findViewById(R.id.headtxt1);
							TextView value1 = (TextView) view
									.findViewById(R.id.valuetxt1);
							TextView head2 = (TextView) view
									.findViewById(R.id.headtxt2);
							TextView value2 = (TextView) view
									.findViewById(R.id.valuetxt2);
							head1.setText(getStr(headvaluearr[p]));

							// "Report" has no value key of its own; getString throws JSONException
							// on a missing key, which would end the whole table in the catch
							// below.
							if (!headvaluearr[p].equalsIgnoreCase("Report")) {
								value1.setText(APIobjobj
										.getString(headvaluearr[p]));
							}
							// The checks below run in order and later ones overwrite earlier
							// setText calls, so a field matching several of them shows the last
							// result.
							if (headvaluearr[p].contains("DOB")) {
								value1.setText(ApiCalls
										.checkPendingStr(APIobjobj
												.getString(headvaluearr[p])));
							}
							if (headvaluearr[p].contains("Date")) {
								value1.setText(ApiCalls.checkPendingStr(APIobjobj
										.getString(headvaluearr[p])));
							}
							// A JSON null reads back from getString as the text "null", which is
							// shown as "Pending".
							if (headvaluearr[p].equals("PatientStatus")) {
								if (APIobjobj.getString(headvaluearr[p])
										.equals("null")) {
									value1.setText("Pending");
								}
							}
							if (headvaluearr[p].equals("Qualified")) {
								value1.setText(ApiCalls.checkPendingStr(APIobjobj
										.getString(headvaluearr[p])));

							}

							// Any value other than the text "false" shows the check icon. For
							// index 0 the text becomes an " AOB" link, its leading space setting
							// it apart from the icon.
							if (headvaluearr[p].equals("AOB")) {
								if (APIobjobj.getString(headvaluearr[p]).equals(
										"false")) {
									value1.setText("");
									value1.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.wrong, 0, 0, 0);
								} else {
									value1.setText("");
									value1.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.check, 0, 0, 0);
								}
								if (to == 0) {
									SpannableString ss = new SpannableString(
											" " + headvaluearr[p]);
									setLink(context, ss, "AOB",
											APIobjobj.getString("AOBLink"),
											value1);
								} else {
									value1.setText("");
								}
							}

							// Link fields turn the label cell into the link and blank the value;
							// "SummaryReportLink" becomes the label "Summary Report", which opens
							// the stored address.
							if (headvaluearr[p].contains("Link")) {
								SpannableString ss = new SpannableString(
										getStr(headvaluearr[p]));
								setLink(context, ss,
										getStr(headvaluearr[p]),
										APIobjobj.getString(headvaluearr[p]),
										head1);
								
								value1.setText("");
							}
							// The label cell becomes a link whose tap posts an HSTRESULTSDOWNLOAD
							// request; its reply returns here flagged "Report".
							if (headvaluearr[p].equalsIgnoreCase("Report")) {
								value1.setText("");	
								SpannableString ss = new SpannableString(
										headvaluearr[p]);
								// DocumentPath and DocumentName pass through JSONObject.quote, so a
								// backslash or quote in them cannot break the hand-built request.
								downloadLink(
										context,
										ss,
										"{'Obj':{'StudyID':'"+APIobjobj.getString("ScheduleHSTID")+"','DocumentPath':"+JSONObject.quote(APIobjobj.getString("DocumentPath"))+
										",'DocumentName':"+JSONObject.quote(APIobjobj.getString("DocumentName"))+",'Token':'HSTRESULTSDOWNLOAD'}}",
										head1);
							}

							// The right cell repeats the left cell's value rules and adds two:
							// ReferalRecived goes through checkPendingStr, and a null AHI shows
							// "0".
							if (p + 1 < headvaluearr.length) {
								head2.setText(getStr(headvaluearr[p + 1]));
								value2.setText(APIobjobj
										.getString(headvaluearr[p + 1]));
								if (headvaluearr[p + 1]
										.equalsIgnoreCase("ReferalRecived")) {
									value2.setText(ApiCalls.checkPendingStr(APIobjobj
											.getString(headvaluearr[p + 1])));
								}
								if (headvaluearr[p + 1].contains("DOB")) {
									value2.setText(ApiCalls.checkPendingStr(APIobjobj
											.getString(headvaluearr[p + 1])));
								}
								if (headvaluearr[p + 1].contains("Date")) {
									value2.setText(ApiCalls.checkPendingStr(APIobjobj
											.getString(headvaluearr[p + 1])));
								}
								if (headvaluearr[p + 1].equals("PatientStatus")) {
									if (APIobjobj.getString(
											headvaluearr[p + 1]).equals("null")) {
										value2.setText("Pending");
									}
								}
								// A null AHI is shown as 0 rather than the text "null".
								if (headvaluearr[p + 1].equals("AHI")) {
									if (APIobjobj.getString(headvaluearr[p + 1])
											.equals("null")) {
										value2.setText("0");
									}
								}
								if (headvaluearr[p + 1].contains("Qualified")) {
									value2.setText(ApiCalls.checkPendingStr(APIobjobj
											.getString(headvaluearr[p + 1])));
								}

								if (headvaluearr[p + 1].equals("AOB")) {
									if (APIobjobj
											.getString(headvaluearr[p + 1])
											.equals("false")) {
										value2.setText("");
										value2.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.wrong, 0, 0, 0);
									} else {
										value2.setText("");
										value2.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.check, 0, 0, 0);
									}
									if (to == 0) {
										SpannableString ss = new SpannableString(
												" " + headvaluearr[p + 1]);
										setLink(context, ss, "AOB",
												APIobjobj.getString("AOBLink"),
												value2);
									} else {
										value2.setText("");
									}
								}

								if (headvaluearr[p + 1].contains("Link")) {

									SpannableString ss = new SpannableString(
											getStr(headvaluearr[p + 1]));
									setLink(context, ss,

									getStr(headvaluearr[p + 1]),
											APIobjobj.getString(headvaluearr[p + 1]),

											head2);
									value2.setText("");
								}

							} else {
								// Reached only when a list has an odd length, for its last row's
								// free right cell. Lists 2 and 3 have nine fields but no branch,
								// so that cell stays empty.
								if (to == 0 || to == 1) {
									if (p == headvaluearr.length - 1) {
										head2.setText("RX");
										if (APIobjobj.getString("Script")
												.equals("false")) {
											value2.setText("");
											value2.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.wrong, 0, 0, 0);
										} else {
											value2.setText("");
											value2.setCompoundDrawablesWithIntrinsicBounds(
													R.drawable.check, 0, 0, 0);
										}
									}
								} else if (to == 4 || to == 5 || to == 6) {

									// The link keeps its record's id, read under the key
									// faxidarr[to]; a tap makes it FAX_ID.
									head2.setTag(APIobjobj.getString(faxidarr[to]));
									value2.setText("");
									SpannableString ss = new SpannableString(
											"FAX");
									// The suffix is to minus 4, so for to=5 the tap starts a task
									// flagged "FAX1".
									faxLink(
											context,
											ss,
											String.valueOf(to - 4),
											"{'Obj':{'Studyid':'"
													+ APIobjobj
															.getString(faxidarr[to])
													+ "','FaxNumber':'"
													+ APIobjobj
															.getString("Fax")
													+ "','Token':'GETFAXSTATUS'}}",
											head2);

								}
							}

							// Each two-field row is added as soon as it is filled, so rows follow
							// the field list order.
							detailTable.addView(view);

						}
					}
					// Index 0 gets an extra row with an e-Sign AOB link; the Upload link appears
					// only when isBluetoothDevice parses above 0, and a non-numeric value throws
					// into the outer catch.
					if (to == 0) {
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(
								R.layout.include_tablerow, null);
						TextView head1 = (TextView) view
								.findViewById(R.id.headtxt1);
						TextView value1 = (TextView) view
								.findViewById(R.id.valuetxt1);
						value1.setText("");

						SpannableString ss = new SpannableString("e-Sign AOB");
						signLink(context, ss, "e-Sign AOB",
								APIobjobj.getString("StudyID"), head1,
								APIobjobj.getString("FirstName"),
								APIobjobj.getString("LastName"));

						if (Integer.parseInt(APIobjobj
								.getString("isBluetoothDevice")) > 0) {
							TextView head2 = (TextView) view
									.findViewById(R.id.headtxt2);
							TextView value2 = (TextView) view
									.findViewById(R.id.valuetxt2);
							value2.setText("");
							SpannableString ss2 = new SpannableString("Upload");
							uploadLink(context, ss2, "DME/HME Certification",
									APIobjobj.getString("StudyID"),
									APIobjobj.getString("DeviceType"), head2);
						}

						detailTable.addView(view);

					}

					// Index 1 gets an extra row linking to the record's preliminary report
					// address.
					if (to == 1) {
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater.inflate(
								R.layout.include_tablerow, null);
						TextView head1 = (TextView) view
								.findViewById(R.id.headtxt1);
						TextView value1 = (TextView) view
								.findViewById(R.id.valuetxt1);
						value1.setText("");

						SpannableString ss = new SpannableString(
								"Preliminary Report");
						setLink(
								context,

								ss,

								"Preliminary Report",
								APIobjobj.getString("PreliminaryReport"),
								head1);

						detailTable.addView(view);

					}

					// The font is applied again after each record so the rows just added get it
					// too.
					CommonFont.setfont(context, detailTable);
				}
			} catch (JSONException e) {
				// Any failure stops the table partway; rows already added stay on screen.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Makes the whole text a blue, bold, non-underlined link. A tap opens the signature screen for
	 * a result, so its answer comes back to onActivityResult under SIGNATURE_ACTIVITY; urlstr
	 * receives the record's StudyID here.
	 */
	public void signLink(final Context context, SpannableString ss,
			final String tostr, final String urlstr, final TextView txt, final String firstname, final String lastname) {
		int start = 0;

		int end = ss.length();
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				android.R.color.holo_blue_light)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color
														// to some RGB value
		ss.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {

			@Override
			public void onClick(View textView) {
				Intent i = new Intent(context,
						DMT_Digital_SignatureActivity.class);
				i.putExtra(AppConstants.TO, tostr);
				i.putExtra(AppConstants.URL, urlstr);
				i.putExtra(AppConstants.FIRST_NAME, firstname);
				i.putExtra(AppConstants.LAST_NAME, lastname);
				startActivityForResult(i, SIGNATURE_ACTIVITY);
			}

		};

		NoUnderlineSpan noUnderline1 = new NoUnderlineSpan();
		ss.setSpan(clickableSpan1, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(noUnderline1, start, end, 0);

		StyleSpan bss1 = new StyleSpan(Typeface.NORMAL); // Span with normal style
		// set style span
		ss.setSpan(bss1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		// Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Same span styling as signLink; a tap opens DME_CertificationActivity with the StudyID in the
	 * URL extra and the device type.
	 */
	public void uploadLink(Context context, SpannableString ss,
			final String tostr, final String urlstr, final String device, final TextView txt) {
		int start = 0;

		int end = ss.length();
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				android.R.color.holo_blue_light)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color
														// to some RGB value
		ss.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(context,
						DME_CertificationActivity.class);
				i.putExtra(AppConstants.TO, tostr);
				i.putExtra(AppConstants.URL, urlstr);
				i.putExtra(AppConstants.DEVICE, device);
				startActivity(i);
			}
		};

		NoUnderlineSpan noUnderline1 = new NoUnderlineSpan();
		ss.setSpan(clickableSpan1, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(noUnderline1, start, end, 0);

		StyleSpan bss1 = new StyleSpan(Typeface.NORMAL); // Span with normal style
		// set style span
		ss.setSpan(bss1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Same span styling; a tap opens ExternalWebActivity with tostr as TO and urlstr as the
	 * address.
	 */
	public void setLink(Context context, SpannableString ss,
			final String tostr, final String urlstr, TextView txt) {
		int start = 0;

		int end = ss.length();
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				android.R.color.holo_blue_light)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color
														// to some RGB value
		ss.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				Intent i = new Intent(context, ExternalWebActivity.class);
				i.putExtra(AppConstants.TO, tostr);
				i.putExtra(AppConstants.URL, urlstr);
				context.startActivity(i);
			}
		};

		NoUnderlineSpan noUnderline1 = new NoUnderlineSpan();
		ss.setSpan(clickableSpan1, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(noUnderline1, start, end, 0);

		StyleSpan bss1 = new StyleSpan(Typeface.NORMAL); // Span with normal style
		// set style span
		ss.setSpan(bss1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Same span styling; the request text is fixed when the link is made, so each FAX link posts
	 * its own record's GETFAXSTATUS request.
	 */
	public void faxLink(Context context, SpannableString ss, final String tostr,
			final String jsstr, TextView txt) {
		int start = 0;

		int end = ss.length();
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				android.R.color.holo_blue_light)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color
														// to some RGB value
		ss.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				// The id comes from the tag set on this row's label view before the link was
				// attached, so FAX_ID matches the tapped record even when several records are
				// shown.
				FAX_ID = (String) textView.getTag();
				BackgroundTask bg = new BackgroundTask(context, "FAX" + tostr);
				bg.execute(new String[] { "", jsstr });

			}
		};

		NoUnderlineSpan noUnderline1 = new NoUnderlineSpan();
		ss.setSpan(clickableSpan1, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(noUnderline1, start, end, 0);

		StyleSpan bss1 = new StyleSpan(Typeface.NORMAL); // Span with normal style
		// set style span
		ss.setSpan(bss1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Same span styling; a tap posts the fixed download request with flag "Report".
	 */
	public void downloadLink(Context context, SpannableString ss, final String jsstr, TextView txt) {
		int start = 0;

		int end = ss.length();
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				android.R.color.holo_blue_light)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color
														// to some RGB value
		ss.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		ClickableSpan clickableSpan1 = new ClickableSpan() {
			@Override
			public void onClick(View textView) {
				BackgroundTask bg = new BackgroundTask(context, "Report");
				bg.execute(new String[] { "", jsstr });

			}
		};

		NoUnderlineSpan noUnderline1 = new NoUnderlineSpan();
		ss.setSpan(clickableSpan1, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(noUnderline1, start, end, 0);

		StyleSpan bss1 = new StyleSpan(Typeface.NORMAL); // Span with normal style
		// set style span
		ss.setSpan(bss1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Turns a field name into a row label. Fixed names stay as they are, names with "Link" drop it
	 * and recurse, a few map to string resources, and the rest are split at capitals.
	 */
	private String getStr(String str) {
		String res = "";
		if (str.equals("DOB") || str.equals("AOB") || str.equals("AHI")) {
			res = str;
		} else if (str.contains("Link")) {
			res = getStr(str.replaceAll("Link", ""));
		} else if (str.contains("TestDate")) {
			res = getResources().getString(R.string.study_date);
		} else if (str.contains("ReferalRecived")) {
			res = getResources().getString(R.string.referral_recived);
		} else if (str.equals("SpO2_Low")) {
			res = getResources().getString(R.string.spo_low);
		} else if (str.equals("OxygenSpO2_Low")) {
			res = getResources().getString(R.string.spo_high);
		} else {

			// split camel case into words
			for (int i = 0; i < str.length(); i++) {
				// For "PhysicianName" the loop builds " Physician Name" and substring(1) drops the
				// leading space; every listed name starts with a capital, so the first character
				// read is always that space.
				Character ch = str.charAt(i);
				if (Character.isUpperCase(ch)) {
					res = res + " " + Character.toUpperCase(ch);
				} else {
					res = res + ch;
				}
			}
			res = res.substring(1);

		}
		return res;
	}

	/**
	 * Shows a dialog with the current list's heading and the help text from the string resource
	 * named in strarr[to].
	 */
	public void aboutView(View v) {
		ApiCalls.showAlertDialog(
				this,
				getResources().getString(ApiCalls.getresIDStr(context, strarr[to])),
				headingarr[to]);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the signature request is handled; a RESULT_OK answer with a non-empty "status"
	    // extra is shown as a short toast.
	    switch(requestCode) {
	    case SIGNATURE_ACTIVITY:
	        if (resultCode == Activity.RESULT_OK) {
	           Bundle bundle = data.getExtras();
	           String status  = bundle.getString("status"); 
	           if (status.length()>0){
	              Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
	           }   
	        }
	        break;
	    }
	}

}
