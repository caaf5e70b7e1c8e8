/*
 * Shows one audio item passed in the launching intent and drives its playback through a bound
 * MediaPlayerService. onStart binds the service. When the connection arrives, the activity
 * registers itself as the service's communicator and asks it to play the item. onStop stops the
 * timer and unbinds. The service reports back through communicator with message codes, which
 * switch the play icon, start or stop a 100 ms timer that copies position and duration into the
 * seek bar and time labels, or reset views for a new status, while play taps and seek bar drags go
 * straight to the service and its MediaPlayer.
 */
package lk.bhasha.iraj.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import de.hdodenhof.circleimageview.CircleImageView;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.interfaces.IServiceCommunicator;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.MediaPlayerService;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.TextViewPlus;

public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener,
        IServiceCommunicator, SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so one handler serves every instance; the timer runnable is posted to it and removed
     * from it.
     */
    private static Handler mHandler = new Handler();
    private AudioFeed audioFeed;
    private ImageView ivAudioCover;
    private TextViewPlus tvSongTitle;
    private TextViewPlus tvArtist;
    private TextViewPlus tvStartTime;
    private TextViewPlus tvEndTime;
    private CircleImageView ivPlay;
    private SeekBar seekBar;
    /**
     * Null until onServiceConnected; onClick, onProgressChanged and onStopTrackingTouch all return
     * early while it is null.
     */
    private MediaPlayerService mediaPlayerService;
    /**
     * Set when the connection arrives and cleared on disconnect; onStop unbinds only while it is
     * true.
     */
    private boolean mBound = false;
    private SettRenderingEngine sett;
    /**
     * True once updateSeekBar has started the timer, so stopUpdatingSeekBar removes callbacks only
     * when a run was started.
     */
    private boolean isSeekBarUpdating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_player);
        initializeViews();
        // Created after the views exist and before setDataToViews, which hands it to
        // AppHandler.getHtmlStyledText for the title and artist.
        this.sett = new SettRenderingEngine(this);

        // Without the extra the activity finishes, but execution goes on: audioFeed stays null, so
        // setDataToViews fills nothing and calls finish again.
        if (getIntent().hasExtra("audio_feed")) {
            audioFeed = (AudioFeed) getIntent().getSerializableExtra("audio_feed");
        } else {
            finish();
        }
        setDataToViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        Intent serviceIntent = new Intent(this, MediaPlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; playback is requested only in
        // mConnection.onServiceConnected, not here.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The timer is stopped before unbinding, so no queued tick runs against the service while
        // the screen is hidden.
        stopUpdatingSeekBar();
        if (mBound) {
            unbindService(mConnection);
        }
    }

    /**
     * initialize views
     */
    private void initializeViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_activity_audio_player);
        setSupportActionBar(toolbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height so it sits below the status bar; the
        // cast requires the toolbar's parent to be a RelativeLayout.
        params.setMargins(0, AppHandler.getStatusBarHeight(this), 0, 0);
        toolbar.requestLayout();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // An empty title keeps the action bar from showing the activity label next to the up
            // arrow.
            getSupportActionBar().setTitle("");
        }

        ivAudioCover = (ImageView) findViewById(R.id.iv_audio_cover_activity_audio_player);
        // Called right after the cover view is found, since it rewrites that view's layout params.
        setAlbumCoverImageSize();
        tvSongTitle = (TextViewPlus) findViewById(R.id.tv_audio_title_activity_audio_player);
        tvArtist = (TextViewPlus) findViewById(R.id.tv_artist_activity_audio_player);
        tvStartTime = (TextViewPlus) findViewById(R.id.tv_start_time_activity_audio_player);
        tvEndTime = (TextViewPlus) findViewById(R.id.tv_end_time_activity_audio_player);
        ivPlay = (CircleImageView) findViewById(R.id.iv_play_pause_icon_activity_audio_player);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_activity_audio_player);

        ivPlay.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * set album cover image width and height
     */
    private void setAlbumCoverImageSize() {
        Point point = AppHandler.getDisplayMetricsInPointObject(this);
        // The cover is a square half the display width: on a display 1080 px wide it becomes 540
        // by 540.
        ivAudioCover.getLayoutParams().height = point.x / 2;
        ivAudioCover.getLayoutParams().width = point.x / 2;
        ivAudioCover.requestLayout();
    }

    /**
     * set data received from intent to views
     */
    private void setDataToViews() {
        if (audioFeed != null) {
            tvSongTitle.setText(AppHandler.getHtmlStyledText(sett, audioFeed.getTitle()));
            // With no artist the label becomes INVISIBLE rather than GONE, so it still takes its
            // space in the layout.
            if (audioFeed.getArtist() != null) {
                tvArtist.setText(AppHandler.getHtmlStyledText(sett, audioFeed.getArtist()));
            } else {
                tvArtist.setVisibility(View.INVISIBLE);
            }
        } else {
            finish();
        }
    }

    /**
     * Update timer on seekbar
     */
    private void updateSeekBar() {
        // The flag is set before the first post so stopUpdatingSeekBar knows there is a run to
        // remove; the first tick comes 100 ms later.
        isSeekBarUpdating = true;
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Periodically updates the seek bar and the time labels
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // The service must be bound here: the timer is started only from communicator, which
            // the service calls after setServiceCommunicator, or from onStopTrackingTouch after
            // its null check.
            MediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            // AppHandler.getProgressPercentage maps position against duration onto the seek bar's
            // range, which updateUIComponents sets to 100 on loading and stop.
            int progress = AppHandler.getProgressPercentage(currentDuration, totalDuration);
            seekBar.setProgress(progress);
            // Both times are cast to int before formatting, and getPlayerTime reads them as
            // milliseconds.
            tvStartTime.setText(getPlayerTime((int) currentDuration));
            tvEndTime.setText(getPlayerTime((int) totalDuration));

            // Reposts itself, so updates keep coming every 100 ms until stopUpdatingSeekBar or
            // onStopTrackingTouch removes it.
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every finish gets the back animation, including those from onCreate, setDataToViews and
        // the up arrow.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_pause_icon_activity_audio_player:
                // The icon is set before the toggle. Statuses 1 and 3 show pause, 2 shows play,
                // and any other value leaves the icon as it is. Nothing plays before the service
                // has come.
                if (mediaPlayerService == null) {
                    break;
                }
                if (mediaPlayerService.getAudioStatus() == MediaPlayerService.STATUS_PAUSED) {
                    ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.pause));
                } else if (mediaPlayerService.getAudioStatus() == MediaPlayerService.STATUS_PLAYING) {
                    ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.play));
                } else if (mediaPlayerService.getAudioStatus() == MediaPlayerService.STATUS_STOPPED) {
                    ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.pause));
                }
                // Called for every status, including values that left the icon unchanged.
                mediaPlayerService.playAudioStream();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in initializeViews; it closes the screen
        // through the overridden finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags seek. The timer's own setProgress calls arrive with fromUser false, so they
        // never seek, and nor does a drag before the service has come.
        if (fromUser && mediaPlayerService != null) {
            MediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();
            int totalDuration = mediaPlayer.getDuration();
            // AppHandler.progressToTimer turns the thumb's progress back into a position within
            // totalDuration, which seekTo takes in milliseconds.
            int currentPosition = AppHandler.progressToTimer(progress, totalDuration);
            mediaPlayerService.getMediaPlayer().seekTo(currentPosition);
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayerService == null) {
            return;
        }
        // The timer is removed first so a pending tick cannot pull the thumb back to the old
        // position during the seek.
        mHandler.removeCallbacks(mUpdateTimeTask);
        MediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = AppHandler.progressToTimer(seekBar.getProgress(), totalDuration);

        mediaPlayer.seekTo(currentPosition);
        // Restarts the timer and sets isSeekBarUpdating, even if the timer was not running before
        // the drag.
        updateSeekBar();
    }

    @Override
    public void communicator(Bundle bundle) {
        // Codes from the service: 500 shows the play icon, 501 reveals the time labels and starts
        // the timer, 502 hands the bundle's audio_status to updateUIComponents, and 503 stops the
        // timer; any other code is ignored.
        switch (bundle.getInt("message")) {
            case 500:
                ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.play));
                break;
            case 501:
                tvEndTime.setVisibility(View.VISIBLE);
                tvStartTime.setVisibility(View.VISIBLE);
                updateSeekBar();
                break;
            case 502:
                int audioStatus = bundle.getInt("audio_status");
                updateUIComponents(audioStatus);
                break;
            case 503:
                stopUpdatingSeekBar();
                break;
        }
    }

    /**
     * convert milli seconds to minutes and seconds
     **/
    private String getPlayerTime(int milliseconds) {
        // Integer division drops the remainder: 125999 ms gives 125 s, which is 2 minutes and 5
        // seconds, shown as 02:05.
        long totalSecs = milliseconds / 1000;
        long minutes = totalSecs / 60;
        long seconds = totalSecs % 60;
        String minutesString = "";
        // Minutes are padded to two digits but not capped, so 100 minutes shows as 100:00.
        if (minutes == 0) {
            minutesString = "00";
        } else if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        String secondsString = "";
        // Seconds come from % 60, so they stay within 0 to 59 and always end up two digits.
        if (seconds == 0) {
            secondsString = "00";
        } else if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        return minutesString + ":" + secondsString;
    }

    /**
     * One connection object is passed to both bindService in onStart and unbindService in onStop,
     * as the unbind must name the same connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.MediaPlayerServiceBinder binder
                    = (MediaPlayerService.MediaPlayerServiceBinder) service;
            mediaPlayerService = binder.getService();
            // The activity registers as receiver before playback is requested, so status messages
            // caused by that request reach the views.
            mediaPlayerService.setServiceCommunicator(AudioPlayerActivity.this);
            mBound = true;
            // Runs on each connection, so a rebind after onStop and onStart asks the service again
            // with the same item.
            mediaPlayerService.playSelectedAudioFromList(audioFeed);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    /**
     * Stop updating seek bar of the player screen
     */
    private void stopUpdatingSeekBar() {
        // Without the flag check a second call would be harmless but the flag would be out of
        // step; with it, the flag mirrors whether a run was started.
        if (isSeekBarUpdating) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            isSeekBarUpdating = false;
        }
    }

    /**
     * update UI components depending upon the player status
     *
     * @param audioStatus {status of audio player}
     */
    private void updateUIComponents(int audioStatus) {
        switch (audioStatus) {
            case MediaPlayerService.STATUS_LOADING:
                // Loading and stopped both reset progress to 0 and the range to 100, the range the
                // timer's progress is set against.
                seekBar.setProgress(0);
                seekBar.setMax(100);
                ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.pause));
                break;
            case MediaPlayerService.STATUS_PAUSED:
                ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.play));
                break;
            case MediaPlayerService.STATUS_PLAYING:
                ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.pause));
                break;
            case MediaPlayerService.STATUS_STOPPED:
                seekBar.setProgress(0);
                seekBar.setMax(100);
                ivPlay.setImageDrawable(AppHandler.getDrawable(this, R.drawable.play));
                // Only the start label is reset, to a string resource; the end label keeps the
                // last duration shown.
                tvStartTime.setText(getString(R.string.audio_start_time));
                break;
        }
    }
}
