/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: only the members
 * the app calls. The base activity of screens that hold a YouTubePlayerView.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here, unlike the library's class, which drives its players through the activity lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
