package com.velvavik.dmt.common;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Set over a link's text so that the link is drawn without an underline.
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
