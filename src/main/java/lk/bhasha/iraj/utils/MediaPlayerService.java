package lk.bhasha.iraj.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;

import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.interfaces.IServiceCommunicator;
import lk.bhasha.iraj.models.AudioFeed;

/**
 * Plays the Application's audio list by index, or a single AudioFeed, and tells its client what
 * happens through Bundles with a "message" code: 500 cannot play, 501 playing (start the seek
 * bar), 502 status ("audio_status"; with status 0 also "audio_feed", "index" and "prev_index"),
 * 503 stop the seek bar, 504 status and feed for a client that binds later, 505 "index" and
 * "prev_index" to repaint rows. Statuses: 0 loading, 1 paused, 2 playing, 3 stopped.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_STOPPED = 3;

    private final IBinder binder = new MediaPlayerServiceBinder();
    private MediaPlayer mediaPlayer;
    private IServiceCommunicator serviceCommunicator;
    private int audioStatus = STATUS_STOPPED;
    private int currentAudioIndex;
    private int previousAudioIndex;
    private AudioFeed currentFeed;
    /**
     * False while a single AudioFeed from outside the list plays.
     */
    private boolean playingFromList;
    private boolean audioPlayedAfterLaunch;

    public class MediaPlayerServiceBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        currentAudioIndex = getSharedPreferences("iraj", Context.MODE_PRIVATE).getInt("index", 0);
        previousAudioIndex = currentAudioIndex;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    public void setServiceCommunicator(IServiceCommunicator serviceCommunicator) {
        this.serviceCommunicator = serviceCommunicator;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getAudioStatus() {
        return audioStatus;
    }

    public int getCurrentAudioIndex() {
        return currentAudioIndex;
    }

    public boolean isAudioPlayedAfterLaunch() {
        return audioPlayedAfterLaunch;
    }

    public boolean isAllowNotifyAdapter() {
        return playingFromList;
    }

    /**
     * Plays the track at index in the Application's list, and remembers the index.
     */
    public void playSelectedAudioFromList(int index) {
        ArrayList<AudioFeed> feeds = ((Application) getApplication()).getAudioFeeds();
        if (feeds == null || index < 0 || index >= feeds.size()) {
            sendMessage(500);
            return;
        }
        previousAudioIndex = currentAudioIndex;
        currentAudioIndex = index;
        playingFromList = true;
        getSharedPreferences("iraj", Context.MODE_PRIVATE).edit().putInt("index", index).apply();
        prepare(feeds.get(index));
    }

    /**
     * Plays one track that need not be in the list.
     */
    public void playSelectedAudioFromList(AudioFeed feed) {
        playingFromList = false;
        prepare(feed);
    }

    /**
     * Pauses while playing, resumes while paused, and plays the track again once it stopped.
     */
    public void playAudioStream() {
        if (audioStatus == STATUS_PLAYING) {
            mediaPlayer.pause();
            setStatus(STATUS_PAUSED);
            sendMessage(503);
        } else if (audioStatus == STATUS_PAUSED) {
            startPlaying();
        } else if (audioStatus == STATUS_STOPPED) {
            if (playingFromList || currentFeed == null) {
                playSelectedAudioFromList(currentAudioIndex);
            } else {
                playSelectedAudioFromList(currentFeed);
            }
        }
    }

    public void playNextAudio() {
        int size = ((Application) getApplication()).getAudioFeeds().size();
        playSelectedAudioFromList((currentAudioIndex + 1) % size);
    }

    public void playPreviousAudio() {
        int size = ((Application) getApplication()).getAudioFeeds().size();
        playSelectedAudioFromList((currentAudioIndex - 1 + size) % size);
    }

    /**
     * Tells a client that binds after a track was chosen what is playing (504); false when
     * nothing was chosen since launch.
     */
    public boolean updateStatusOnClientUi() {
        if (currentFeed == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("message", 504);
        bundle.putInt("audio_status", audioStatus);
        bundle.putSerializable("audio_feed", currentFeed);
        send(bundle);
        return true;
    }

    /**
     * Asks the client to repaint the rows of the current and the previous track (505).
     */
    public void notifyAudioFeedAdapter() {
        Bundle bundle = new Bundle();
        bundle.putInt("message", 505);
        bundle.putInt("index", currentAudioIndex);
        bundle.putInt("prev_index", previousAudioIndex);
        send(bundle);
    }

    private void prepare(AudioFeed feed) {
        currentFeed = feed;
        sendMessage(503);
        audioStatus = STATUS_LOADING;
        Bundle bundle = new Bundle();
        bundle.putInt("message", 502);
        bundle.putInt("audio_status", STATUS_LOADING);
        bundle.putSerializable("audio_feed", feed);
        bundle.putInt("index", currentAudioIndex);
        bundle.putInt("prev_index", previousAudioIndex);
        send(bundle);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(feed.getLink());
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void startPlaying() {
        mediaPlayer.start();
        audioPlayedAfterLaunch = true;
        setStatus(STATUS_PLAYING);
        sendMessage(501);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setStatus(STATUS_STOPPED);
        sendMessage(503);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setStatus(STATUS_STOPPED);
        sendMessage(503);
        sendMessage(500);
        return true;
    }

    private void setStatus(int status) {
        audioStatus = status;
        Bundle bundle = new Bundle();
        bundle.putInt("message", 502);
        bundle.putInt("audio_status", status);
        send(bundle);
    }

    private void sendMessage(int message) {
        Bundle bundle = new Bundle();
        bundle.putInt("message", message);
        send(bundle);
    }

    private void send(Bundle bundle) {
        if (serviceCommunicator != null) {
            serviceCommunicator.communicator(bundle);
        }
    }
}
