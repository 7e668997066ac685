/*
 * Shows a menu screen of up to four tiles. The integer parsed from the TO extra picks one column
 * from a set of parallel arrays. For each tile, that column supplies the label resource name,
 * icon, target activity and string handed to ApiCalls.doIntent. TO must parse to 0, 1 or 2. A
 * missing or non-numeric value makes Integer.parseInt throw NumberFormatException, and any other
 * number overflows the arrays.
 */
package com.velvavik.dmt.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvavik.dmt.BaseActivity;
import com.velvavik.dmt.DMT_QueueActivity;
import com.velvavik.dmt.R;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;

public class DMT_HomeLayerStack extends BaseActivity {
	
	RelativeLayout layout1,layout2,layout3,layout4;
	TextView text1,text2,text3;
	ImageView image1,image2,image3;
	int to;
	Context context=this;
	/**
	 * These hold resource names, not text. ApiCalls.getresIDStr turns each name into the int that
	 * is then passed to getString.
	 */
	String[] headingstr={"tv_heading","tv_queue","tv_result"},
			firststr={"tv_queue","tv_print_oxi_upload","tv_oxi_res"},
			secondstr={"tv_result","tv_pend_idtf_verfy","tv_hst_res"},
			thirdstr={"tv_dashboard","tv_hst_que","tv_re_res"};
	int[] firstimgarr={R.drawable.queueicon,R.drawable.printicon,R.drawable.oximetryicon},
			secondimgarr={R.drawable.resulticon,R.drawable.pendingicon,R.drawable.shtresicon},
			thirdimgarr={R.drawable.dashboardicon,R.drawable.hstqicon,R.drawable.reresuicon};
	/**
	 * At index 0, the first two tiles reopen this activity with pass strings "1" and "2".
	 */
	Class[] firstclassarr={DMT_HomeLayerStack.class,DMT_QueueActivity.class,DMT_QueueActivity.class},
			secondclassarr={DMT_HomeLayerStack.class,DMT_QueueActivity.class,DMT_QueueActivity.class},
			thirdclassarr={DMT_DashBoardActivity.class,DMT_QueueActivity.class,DMT_QueueActivity.class};
	/**
	 * Across indexes 1 and 2, DMT_QueueActivity receives "0" to "2" and "4" to "6". The fourth
	 * tile supplies "3", so each queue target gets a distinct string.
	 */
	String[] firstpassstr={"1","0","4"},
			secondpassstr={"2","1","5"},
			thirdpassstr={AppConstants.Dashboard,"2","6"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmt_layer_stack);
		set();
		layout1=(RelativeLayout)findViewById(R.id.ll_tv_queue);
		layout2=(RelativeLayout)findViewById(R.id.ll_tv_result);
		layout3=(RelativeLayout)findViewById(R.id.ll_tv_dashboard);
		layout4=(RelativeLayout)findViewById(R.id.ll_tv_re_queue);
		text1=(TextView)findViewById(R.id.quality);
		text2=(TextView)findViewById(R.id.quality2);
		text3=(TextView)findViewById(R.id.quality_dash);
		image1=(ImageView)findViewById(R.id.iv_queue);
		image2=(ImageView)findViewById(R.id.iv_result);
		image3=(ImageView)findViewById(R.id.iv_dash);
		CommonFont.setfont(context, findViewById(R.id.container));
		// The parsed index must be ready before any array lookup below.
		to=Integer.parseInt(getIntent().getStringExtra(AppConstants.TO));
		
		// The fourth tile is shown only at index 1. Its listener is still set at every index, but
		// a GONE view receives no clicks.
		if(to==1)
			layout4.setVisibility(View.VISIBLE);
		else
			layout4.setVisibility(View.GONE);
		TextView headerText = (TextView) findViewById(R.id.tv_header);
		headerText.setText(getResources().getString(ApiCalls.getresIDStr(context, headingstr[to])));
		text1.setText(getResources().getString(ApiCalls.getresIDStr(context, firststr[to])));
		text2.setText(getResources().getString(ApiCalls.getresIDStr(context, secondstr[to])));
		text3.setText(getResources().getString(ApiCalls.getresIDStr(context, thirdstr[to])));
		image1.setImageResource(firstimgarr[to]);
		image2.setImageResource(secondimgarr[to]);
		image3.setImageResource(thirdimgarr[to]);

		// Each listener reads the field to at click time, using the same index as the labels.
		layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiCalls.doIntent(context, firstclassarr[to],firstpassstr[to],false);
			}
		});
		layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiCalls.doIntent(context, secondclassarr[to],secondpassstr[to],false);
			}
		});
		layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiCalls.doIntent(context, thirdclassarr[to],thirdpassstr[to],false);
			}
		});
		layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tile always passes "3", whatever the value of to.
				ApiCalls.doIntent(context, DMT_QueueActivity.class,"3",false);
			}
		});
	}
}
