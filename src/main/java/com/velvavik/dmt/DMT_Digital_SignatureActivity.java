/*
 * Captures a finger-drawn signature and posts it to the service. onCreate reads the header text,
 * the patient name and the study id from the intent. It then adds a Signature view to the layout
 * and wires Clear and Save. save renders the view to a PNG, Base64-encodes it, sends it with the
 * checked radio button's text as SignedBy, and runs a BackgroundTask. The reply arrives in
 * onTaskCompleted, which hands the reply's Message back as the result and closes the screen. save
 * checks the Signature view's empty flag first, so nothing is sent until a stroke has been drawn.
 */
package com.velvavik.dmt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AOB signature. The patient, a caregiver or another person signs with a finger; Save sends the
 * signature as a Base64 PNG for the study (the URL extra) and returns the reply's Message as the
 * "status" extra.
 */
public class DMT_Digital_SignatureActivity extends ParentActivity implements
		OnTaskCompleted {
	Context context = this;
	String StudyID;
	Signature mSignature;
	RadioGroup options_radio;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmt__digital__signature);
		CommonFont.setfont(context, findViewById(R.id.container));

		((TextView) findViewById(R.id.tv_header)).setText(getIntent().getStringExtra(
				AppConstants.TO));
		((TextView) findViewById(R.id.pat_name)).setText(getIntent().getStringExtra(
				AppConstants.FIRST_NAME) + " " + getIntent().getStringExtra(AppConstants.LAST_NAME));
		// The URL extra carries the value that is later sent as StudyID.
		StudyID = getIntent().getStringExtra(AppConstants.URL);
		options_radio = (RadioGroup) findViewById(R.id.options_radio);

		// Added with MATCH_PARENT in both directions so it fills the drawing area; getBitmap later
		// uses this laid-out size.
		mSignature = new Signature(context);
		((ViewGroup) findViewById(R.id.linearLayout)).addView(mSignature,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		findViewById(R.id.menuClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSignature.clear();
			}
		});
		findViewById(R.id.menuSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Empty means no MOVE or UP has been drawn since creation or the last clear, so no request
		// is made.
		if (mSignature.isEmpty()) {
			ApiCalls.setToast(context, "Please sign before saving");
			return;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		mSignature.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
		// The visible label of the checked option is what gets sent, so changing a label's text
		// changes the stored SignedBy value.
		String signedBy = ((RadioButton) findViewById(options_radio
				.getCheckedRadioButtonId())).getText().toString();

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject_request = new JSONObject();
		try {
			jsonObject.put("StudyID", StudyID);
			jsonObject.put("SignedBy", signedBy);
			// NO_WRAP keeps the Base64 text on one line, with no newlines inside the JSON string.
			jsonObject.put("Signature", Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
			jsonObject.put("Token", "SAVEAOBSIGNATURE");
			// The fields are nested under Obj, and the outer object is the whole request body.
			jsonObject_request.put("Obj", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BackgroundTask bg = new BackgroundTask(context, "Sign");
		// The first argument is passed as ""; the reply comes back through onTaskCompleted.
		bg.execute("", jsonObject_request.toString());
	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		try {
			Intent data = new Intent();
			// A reply without Message throws here; the exception is only logged, and the screen
			// stays open with no result set.
			data.putExtra("status", new JSONObject(values).getString("Message"));
			setResult(RESULT_OK, data);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The area signed on: it draws the finger's strokes.
	 */
	static class Signature extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * True until a MOVE or UP adds a line; clear sets it back to true.
		 */
		private boolean empty = true;

		Signature(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			// The white background is also painted by draw, so the exported bitmap has black
			// strokes on white.
			setBackgroundColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each press starts a new subpath, so separate strokes are not joined to each
				// other.
				path.moveTo(event.getX(), event.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Historical points are the samples batched into this event since the last one;
				// adding them before the current point keeps fast strokes smooth.
				for (int i = 0; i < event.getHistorySize(); i++)
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				path.lineTo(event.getX(), event.getY());
				empty = false;
				invalidate();
				return true;
			}
			return false;
		}

		void clear() {
			path.reset();
			empty = true;
			invalidate();
		}

		boolean isEmpty() {
			return empty;
		}

		Bitmap getBitmap() {
			// Uses the view's current size, so the view must be laid out with a nonzero width and
			// height, which createBitmap requires.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
