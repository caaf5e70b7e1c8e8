/*
 * Stand-in for the YouTube Android Player API (see YouTubeBaseActivity): a view whose player takes
 * cue, load and play, reports them to the app's listeners, and shows the video id and its state
 * in place of the video. An empty id is not playable.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer, YouTubePlayer.Provider {
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinHeight((int) (200 * getResources().getDisplayMetrics().density));
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        // Reports success at once and ignores the key, unlike the library, which connects to the
        // YouTube service asynchronously and can fail.
        listener.onInitializationSuccess(this, this, false);
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    /**
     * Fullscreen flags and the player style are ignored here.
     */
    @Override
    public void addFullscreenControlFlag(int flag) {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    @Override
    public void cueVideo(String id) {
        videoId = id;
        if (id == null || id.isEmpty()) {
            setText("not playable");
            stateListener.onError(ErrorReason.NOT_PLAYABLE);
            return;
        }
        setText("cued: " + id);
        stateListener.onLoading();
        stateListener.onLoaded(id);
    }

    @Override
    public void loadVideo(String id) {
        cueVideo(id);
        if (id != null && !id.isEmpty()) {
            play();
        }
    }

    @Override
    public void play() {
        setText("playing: " + videoId);
        stateListener.onVideoStarted();
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }
}
