/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): the player the app
 * drives, with its listeners.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    /**
     * The library's enum has many more reasons; only these two are here.
     */
    enum ErrorReason {
        NOT_PLAYABLE, UNKNOWN
    }

    /**
     * The library also offers MINIMAL and CHROMELESS styles.
     */
    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void addFullscreenControlFlag(int flag);

    void setPlayerStyle(PlayerStyle style);

    /**
     * Loads the video without playing it.
     */
    void cueVideo(String videoId);

    /**
     * Loads the video and plays it.
     */
    void loadVideo(String videoId);

    void play();
}
