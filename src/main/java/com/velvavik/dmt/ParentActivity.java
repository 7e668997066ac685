package com.velvavik.dmt;

import android.app.Activity;

/**
 * Base of the app's screens. Each layout carries its own header, so the manifest's theme has no
 * action bar and nothing more is shared here.
 */
public class ParentActivity extends Activity {
}
