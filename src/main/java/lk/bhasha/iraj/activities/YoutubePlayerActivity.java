/*
 * Plays one YouTube video full screen, optionally after a native ad shown over it first. onCreate
 * reads a link or a bare id from the intent, fills the ad view, then initialises the player;
 * onNewIntent repeats the extras and playback steps. When an ad is shown, the video is only cued,
 * and a delayed handler starts it once the player reports it loaded. closeAd hides the ad wrapper
 * when playback begins. Back shows the app's shared interstitial if one is loaded, and
 * finishActivity reopens MainActivity when a screen launched from a push message was the task
 * root.
 */
package lk.bhasha.iraj.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.views.ButtonPlus;
import lk.bhasha.sdk.views.TextViewPlus;

public class YoutubePlayerActivity extends YouTubeBaseActivity {

    private String videoLink, videoId;
    /**
     * Defaults to true and only a "show_native_ad" extra changes it. When false, playVideo loads
     * instead of cues the video and skips the delayed start.
     */
    private boolean showNativeAd = true;
    /**
     * Delay in milliseconds before the first attempt to start a cued video; it is set to 0 when no
     * ad is shown and to 500 for each retry.
     */
    private int timeout = 8000;
    /**
     * Assigned only by a fresh, non-restored player initialisation and cleared in onDestroy; the
     * delayed start and the ad's video-end callback both check it for null.
     */
    private YouTubePlayer player;
    /**
     * True when a "pushMsg" launch found this activity at the root of its task; finishActivity
     * then starts MainActivity before finishing.
     */
    private boolean isRoot;
    private LinearLayout layoutNativeAd;
    /**
     * Holds the last orientation reported to onConfigurationChanged and selects which system UI
     * flags are applied.
     */
    private boolean isPortraitMode = true;
    private YouTubePlayerView youTubePlayerView;
    NativeAd nativeAd;
    /**
     * Set by the player's onLoaded callback. It is read by the delayed start in playVideo and by
     * onVideoStarted, which clears it after closing the ad.
     */
    private boolean isVideoLoaded;

    // Advance Native Ad variables
    private NativeContentAdView adView;
    private RelativeLayout progressLayout;

    private TextView progressText;

    private ConstraintLayout layoutAdWrapper;
    /**
     * Created in setDataOnAdvanceNativeAd; on a message it reveals the skip link for a video ad or
     * closes an image ad.
     */
    private Handler onTimerFinished;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        // The fullscreen window flag hides the status bar for the whole activity; the navigation
        // bar is handled by the system UI flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDataFromExtras(getIntent());
        // Must precede the next two calls: setAdvanceNativeAdRequest adds to layoutNativeAd and
        // playVideo initialises youTubePlayerView, both looked up here.
        initializeViews();
        setAdvanceNativeAdRequest();
        playVideo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance, so the extras are read again and the player is
        // initialised again for the new video.
        getDataFromExtras(intent);
        playVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any other orientation value leaves the previous mode in place before the flags are
        // reapplied.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortraitMode = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortraitMode = true;
        }
        changeUiVisibilityFlags();
    }

    private void changeUiVisibilityFlags() {
        View decorView = getWindow().getDecorView();
        // Below Jelly Bean only the fullscreen flag is applied. From Jelly Bean on, portrait hides
        // the navigation bar, and landscape adds immersive sticky so the bars show only briefly
        // after a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isPortraitMode) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void initializeViews() {
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.player_view_activity_youtube_player);
        layoutNativeAd = (LinearLayout) findViewById(R.id.admob2_layout);
        layoutAdWrapper = (ConstraintLayout) findViewById(R.id.adwholewrapper);
    }

    private void getDataFromExtras(Intent intent) {
        // Each flag is read only when present, so a missing extra keeps the field's current value.
        if (intent.hasExtra("show_native_ad")) {
            showNativeAd = intent.getBooleanExtra("show_native_ad", true);
        }
        if (intent.hasExtra("pushMsg")) {
            if (intent.getBooleanExtra("pushMsg", true)) {
                // Taken when the intent arrives, since finishActivity needs to know later whether
                // this screen started the task.
                isRoot = isTaskRoot();
            }
        }
        // A link takes precedence over a bare id; with neither, a message is shown and the
        // activity finishes.
        if (intent.hasExtra("video_link")) {
            videoLink = intent.getStringExtra("video_link");
        } else if (intent.hasExtra("video_id")) {
            videoId = intent.getStringExtra("video_id");
        } else {
            AppHandler.showToast(this, getString(R.string.msg_video_can_not_play), Toast.LENGTH_LONG);
            finish();
        }
    }

    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {
            // Marks the cued video as ready for the delayed play in playVideo.
            isVideoLoaded = true;
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {
            // Only the first start after a load closes the ad here, and the flag is cleared so
            // later starts do not repeat it.
            if (isVideoLoaded){
                closeAd();
                isVideoLoaded=false;
            }
        }

        @Override
        public void onVideoEnded() {

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            // Every error ends the screen; the two reason groups differ only in the toast text.
            if (errorReason == YouTubePlayer.ErrorReason.NOT_PLAYABLE ||
                    errorReason == YouTubePlayer.ErrorReason.UNKNOWN) {
                AppHandler.showToast(YoutubePlayerActivity.this, "on error called 1", Toast.LENGTH_LONG);
            } else {
                AppHandler.showToast(YoutubePlayerActivity.this, "on error called 2", Toast.LENGTH_LONG);
            }
            finish();
        }
    };

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            // Playback that starts by any path, including the user's own tap on the cued player,
            // removes the ad overlay.
            closeAd();
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

        }
    };

    private void playVideo() {
        // Without an ad there is nothing to wait for: the video is loaded and plays by itself, and
        // the delayed start below is skipped.
        if (!showNativeAd) {
            timeout = 0;
        }

        youTubePlayerView.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
                // The first flag makes the player go fullscreen when turned to landscape; the
                // custom-layout flag leaves the fullscreen layout to this activity.
                youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    youTubePlayer.setPlaybackEventListener(playbackEventListener);
                }
                // b is true when the player was restored. Only a fresh player is kept in the field
                // and given system-UI control.
                if (!b) {
                    player = youTubePlayer;
                    player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
                }
                youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                // Both calls go through the field, which is set only for a fresh player. cueVideo
                // shows the video without playing, so the ad stays up until the delayed handler
                // calls play; loadVideo starts playback at once.
                if (showNativeAd) {
                    player.cueVideo(getYoutubeVideoId());
                } else {
                    player.loadVideo(getYoutubeVideoId());
                }

            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        });

        // Posted with an ad: after 8000 ms it plays if onLoaded has already fired; else it tries
        // again every 500 ms until then, while the screen is open.
        if (timeout > 0) {
            // new Handler() here is bound to the main looper, so player.play always runs on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVideoLoaded && player != null){
                        player.play();
                    }else if (!isFinishing()) {
                        timeout=500;
                        new Handler().postDelayed(this, timeout);
                    }

                }
            }, timeout);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the error and back paths, uses the custom back animations.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private String getYoutubeVideoId() {
        String id;
        // A non-empty link goes through the regex; otherwise the id extra is used as given and may
        // be null.
        if (videoLink != null && !videoLink.equals("")) {
            id = getYouTubeId(videoLink);
        } else {
            id = videoId;
        }
        return id;
    }

    private String getYouTubeId(String youTubeUrl) {
        String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youTubeUrl);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is held by the Application and shared, so its listener is replaced on
        // every back press.
        InterstitialAd interstitial = ((Application) getApplication()).getInterstitialVideoPlayer();
        setAdListenerToInterstitial(interstitial);
        if (interstitial.isLoaded()) {
            interstitial.show();
        } else {
            // With no interstitial ready, the screen is left straight away.
            finishActivity();
        }
    }

    private void loadMobileAd() {
        if (showNativeAd) {
            NativeExpressAdView mAdView = ((Application) getApplicationContext()).getAdViewVideoPlayer();
            if (mAdView != null) {
                // A view can have only one parent, so the shared ad view is detached from any
                // earlier layout before it is added here.
                if (mAdView.getParent() instanceof ViewManager) {
                    ((ViewManager) mAdView.getParent()).removeView(mAdView);
                }
                layoutNativeAd.addView(mAdView);
            }
        }
    }


    private void setAdvanceNativeAdRequest() {


        // The native ad is preloaded and held by the Application; when it is null the inflated
        // layout is kept but no ad data is bound.
        nativeAd =  ((Application) getApplicationContext()).getNativeAd();

        // The ad layout is inflated only once; later calls reuse the same view and only bind data
        // again.
        if (adView == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    layoutNativeAd.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null) {
                adView = (NativeContentAdView) inflater.inflate(R.layout.component_main_ad_layout, layoutNativeAd, false);
                progressLayout = adView.findViewById(R.id.progresswrap);
                progressText = (TextViewPlus) adView.findViewById(R.id.progressText);
                progressText.setText(new SettRenderingEngine(this).getSettString(getResources().getString(R.string.please_wait)));
                layoutNativeAd.addView(adView);
            }
        }
        if (adView != null) {

            // App-install ads supply their icon and call-to-action text. Any other non-null ad is
            // cast to a content ad and supplies its logo and advertiser name.
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                setDataOnAdvanceNativeAd(adView,
                        appInstallAd.getVideoController()
                        , appInstallAd.getHeadline()
                        , appInstallAd.getIcon() //logo
                        , appInstallAd.getBody() //sub
                        , appInstallAd.getImages().get(0) // mainImg
                        , appInstallAd.getCallToAction());
            } else if (nativeAd != null) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                setDataOnAdvanceNativeAd(adView
                        , contentAd.getVideoController()
                        , contentAd.getHeadline()
                        , contentAd.getLogo() //logo
                        , contentAd.getBody() //sub
                        , contentAd.getImages().get(0) //mainImg
                        , contentAd.getAdvertiser());
            }
        }
    }

    private void setDataOnAdvanceNativeAd(final NativeContentAdView adView,
                                          final VideoController vc,
                                          CharSequence heading,
                                          NativeAd.Image logo,
                                          CharSequence body,
                                          NativeAd.Image image,
                                          CharSequence advertiser) {

        TextViewPlus headlineView = adView.findViewById(R.id.tv_ad_title);
        headlineView.setText(heading);
        // Each set*View call registers a view with the ad SDK as the holder of that asset, so the
        // SDK can attribute clicks on it.
        adView.setHeadlineView(headlineView);

        ImageView mainImageView = adView.findViewById(R.id.img_ad);
        ImageView imgLogo = adView.findViewById(R.id.img_ad_logo);

        if (logo != null) {
            imgLogo.setImageDrawable(logo.getDrawable());
        }
        adView.setImageView(mainImageView);
        adView.setLogoView(imgLogo);

        MediaView mediaView = adView.findViewById(R.id.media_view_ad);
        adView.setMediaView(mediaView);
        adView.setNativeAd(nativeAd);

        TextViewPlus subView = adView.findViewById(R.id.tv_ad_body);
        subView.setText(body);
        adView.setBodyView(subView);

        final ButtonPlus btnAction = adView.findViewById(R.id.btn_ad_advertiser);
        btnAction.setVisibility(View.VISIBLE);

        adView.setCallToActionView(btnAction);


        final TextView txtSkipAd = (TextView) adView.findViewById(R.id.txt_skip_ad_advance_native_layout);
        // The skip link starts hidden; only the timer handler reveals it, and only for video ads.
        txtSkipAd.setVisibility(View.GONE);
        txtSkipAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        btnAction.setText(advertiser);

        // Video ads keep the media view and resume the YouTube player when the ad's video ends.
        // Image ads hide the media view and show the first image instead.
        if (vc.hasVideoContent()) {
            mainImageView.setVisibility(View.GONE);
            adView.setMediaView(mediaView);
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    if (player != null) {
                        player.play();
                    }
                    super.onVideoEnd();
                }
            });

        } else {
            mediaView.setVisibility(View.GONE);
            adView.setImageView(mainImageView);
            mainImageView.setImageDrawable(image.getDrawable());
        }


        // Runs on the main looper. Returning false lets the Handler's own handleMessage run as
        // well.
        onTimerFinished = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                if (vc.hasVideoContent()) {
                    txtSkipAd.setVisibility(View.VISIBLE);
                } else {
                    closeAd();
                }
                return false;
            }
        });

    }

    private void closeAd() {
        // Posted to the UI thread because callers include player listeners and handler callbacks;
        // it runs at once when already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutAdWrapper.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void finishActivity() {
        // Reopens MainActivity only when a push-message launch found this screen at the root of
        // its task.
        if (isRoot) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }

    private void setAdListenerToInterstitial(final InterstitialAd interstitial) {
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finishActivity();
                // Reloads the shared interstitial after it closes so another can be shown on a
                // later back press.
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Reapplies the same flags as changeUiVisibilityFlags on each focus gain, since the system
        // clears flags such as hidden navigation once the user interacts with the bars.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (isPortraitMode) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference means the pending delayed start and the ad's video-end callback
        // find null and skip calling play.
        player=null;
    }
}
