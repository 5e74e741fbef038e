package com.onevcat.uniwebview;

import android.app.Activity;

/**
 * Stand-in for the web-view plug-in's activity, which the game ships; CustomDeepLinkActivity
 * forwards to it. It shows nothing.
 */
public class AndroidPlugin extends Activity {
}
