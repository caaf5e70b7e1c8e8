/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): why a player could not
 * be initialised. The stand-in player always initialises, so there is no reason to give.
 */
package com.google.android.youtube.player;

/**
 * No constants here, unlike the library's enum of failure reasons.
 */
public enum YouTubeInitializationResult {
}
