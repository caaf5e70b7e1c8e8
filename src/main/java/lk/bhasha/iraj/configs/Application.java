package lk.bhasha.iraj.configs;

import android.graphics.Bitmap;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import lk.bhasha.iraj.R;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.models.NewsFeed;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.MediaPlayerService;
import lk.bhasha.sdk.AuthManager;

/**
 * Holds what the screens share: the loaded feeds, the image loader, the bound player service and
 * the preloaded ads.
 */
public class Application extends android.app.Application {
    private static final String AD_UNIT_BANNER_MAIN = "ca-app-pub-3940256099942544/2247696110";
    private static final String AD_UNIT_BANNER_VIDEO_PLAYER = "ca-app-pub-3940256099942544/2247696110";
    private static final String AD_UNIT_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String AD_UNIT_NATIVE = "ca-app-pub-3940256099942544/2247696110";

    private final AuthManager authManager = new AuthManager();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<NewsFeed> feeds;
    private ArrayList<YoutubeFeed> youtubeFeeds;
    private ArrayList<AudioFeed> audioFeeds;
    private MediaPlayerService mediaPlayerService;
    private NativeExpressAdView mAdViewMainActivity;
    private NativeExpressAdView mAdViewVideoPlayer;
    private InterstitialAd mInterstitialVideoPlayer;
    private NativeAd nativeAd;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.fallback_img)
                .showImageForEmptyUri(R.drawable.fallback_img)
                .showImageOnFail(R.drawable.fallback_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        preloadAds();
    }

    /**
     * Starts loading the banners, the interstitial and the native ad, so the screens find them
     * ready.
     */
    private void preloadAds() {
        mAdViewMainActivity = createBanner(AD_UNIT_BANNER_MAIN);
        mAdViewVideoPlayer = createBanner(AD_UNIT_BANNER_VIDEO_PLAYER);

        mInterstitialVideoPlayer = new InterstitialAd(this);
        mInterstitialVideoPlayer.setAdUnitId(AD_UNIT_INTERSTITIAL);
        mInterstitialVideoPlayer.loadAd(new AdRequest.Builder().build());

        new AdLoader.Builder(this, AD_UNIT_NATIVE)
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        nativeAd = contentAd;
                    }
                })
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        nativeAd = appInstallAd;
                    }
                })
                .withAdListener(new AdListener())
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private NativeExpressAdView createBanner(String adUnitId) {
        NativeExpressAdView adView = new NativeExpressAdView(this);
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public void setFeeds(ArrayList<NewsFeed> feeds) {
        this.feeds = feeds;
    }

    public ArrayList<YoutubeFeed> getYoutubeFeeds() {
        return youtubeFeeds;
    }

    public void setYoutubeFeeds(ArrayList<YoutubeFeed> youtubeFeeds) {
        this.youtubeFeeds = youtubeFeeds;
    }

    public ArrayList<AudioFeed> getAudioFeeds() {
        return audioFeeds;
    }

    public void setAudioFeeds(ArrayList<AudioFeed> audioFeeds) {
        this.audioFeeds = audioFeeds;
    }

    public void setMediaPlayerService(MediaPlayerService mediaPlayerService) {
        this.mediaPlayerService = mediaPlayerService;
    }

    public NativeExpressAdView getAdViewMainActivity() {
        return mAdViewMainActivity;
    }

    public NativeExpressAdView getAdViewVideoPlayer() {
        return mAdViewVideoPlayer;
    }

    public InterstitialAd getInterstitialVideoPlayer() {
        return mInterstitialVideoPlayer;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
