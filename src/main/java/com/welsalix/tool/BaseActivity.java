package com.welsalix.tool;

import android.app.Activity;

/**
 * Base of the tool's screens. BolrendWebView draws its own navigation bar, so its manifest entry
 * takes a theme without an action bar.
 */
public class BaseActivity extends Activity {
}
