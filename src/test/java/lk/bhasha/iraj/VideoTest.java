/*
 * Robolectric tests of the video tab in MainActivity and of YoutubePlayerActivity. The tab's list
 * and slide pager are filled from the server's video feed, which these tests expect to hold three
 * entries. That feed is also kept in the Application and in the "youtube_feed" file through
 * AppHandler. The player tests build the activity from intent extras and read the player view as
 * text ("cued: id" or "playing: id") together with the visibility of the ad wrapper. They advance
 * the main looper eight seconds to move from cued to playing.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.YoutubePlayerActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.models.YoutubeFeed;
import lk.bhasha.iraj.utils.AppHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * Page 1 of the pager is the video tab. The wait ends only when the adapter holds exactly
     * three items and row 0 has a view holder, so this helper stalls for a feed of any other size.
     */
    private static RecyclerView openVideoTab(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewpager_activity_main)).setCurrentItem(1);
        RecyclerView list = activity.findViewById(R.id.recycler_view_fragment_youtube_feed);
        Host.idleUntil("the videos", () -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheVideosFromTheServerAndOpensThePlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = openVideoTab(activity);

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mal Pipila", ((TextView) row.findViewById(R.id.tv_title_component_youtube_feed)).getText().toString());
        ViewPager slides = activity.findViewById(R.id.view_pager_fragment_youtube_feed);
        assertEquals(3, slides.getAdapter().getCount());
        // A slide title joins the title and the artist with " - ".
        assertEquals("Mal Pipila - Iraj", ((TextView) slides.findViewById(R.id.tv_title_component_slide_show)).getText().toString());
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertEquals(3, app.getYoutubeFeeds().size());
        // The same three videos are expected both in the Application and in the cached file.
        assertEquals(3, ((List<YoutubeFeed>) AppHandler.readFromFile(app, "youtube_feed")).size());

        row.findViewById(R.id.layout_parent_component_youtube_feed).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player is given the full watch-page URL for the video id, not the short form.
        assertEquals("https://www.youtube.com/watch?v=aBcD123xYz0", intent.getStringExtra("video_link"));

        // Three seconds of looper time move the slideshow from item 0 to item 1. After pause, stop
        // and destroy, six more seconds leave it at 1, so the timer must stop with the activity.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("the slideshow advances", 1, slides.getCurrentItem());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("and stops with the screen", 1, slides.getCurrentItem());
    }

    @Test
    public void shorterServerListReplacesTheCachedSlides() {
        List<YoutubeFeed> cached = new Gson().fromJson("[{\"title\":\"A\"},{\"title\":\"B\"},{\"title\":\"C\"},{\"title\":\"D\"},{\"title\":\"E\"}]",
                new TypeToken<ArrayList<YoutubeFeed>>() {
                }.getType());
        // Five cached entries are written before the activity starts; the server's three must
        // replace them.
        AppHandler.writeOnFile(RuntimeEnvironment.getApplication(), "youtube_feed", cached);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openVideoTab(activity);
        ViewPager slides = activity.findViewById(R.id.view_pager_fragment_youtube_feed);
        assertEquals(3, slides.getAdapter().getCount());
        // ViewPager clamps a requested item to count - 1, so asking for 4 with three slides lands
        // on 2. A larger count from the old cache would have allowed 4.
        slides.setCurrentItem(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, slides.getCurrentItem());
    }

    @Test
    public void mainBannerSitsInTheAdLayoutAndHidesAtTheListsEnd() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner is expected as the first child of the ad layout, already there right after
        // setup.
        assertTrue(activity.getAdLayout().getChildAt(0) instanceof NativeExpressAdView);
        RecyclerView list = openVideoTab(activity);
        LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();

        list.scrollToPosition(0);
        // handleAdVisibility is called directly. At the top, all three rows may already fit on
        // screen, so the expected visibility is worked out from whether row 2 is visible.
        activity.handleAdVisibility(layoutManager);
        boolean lastRowShown = layoutManager.findLastVisibleItemPosition() == 2;
        assertEquals(lastRowShown ? View.GONE : View.VISIBLE, activity.getAdLayout().getVisibility());

        list.scrollToPosition(2);
        // Scrolling takes effect only after layout, hence the wait before the check that requires
        // GONE.
        Host.idleUntil("the last row", () -> layoutManager.findLastVisibleItemPosition() == 2);
        activity.handleAdVisibility(layoutManager);
        assertEquals(View.GONE, activity.getAdLayout().getVisibility());
    }

    private static YoutubePlayerActivity player(Intent extras) {
        // The given extras are copied onto an explicit intent for YoutubePlayerActivity, which is
        // set up before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class).putExtras(extras);
        return Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
    }

    private static String playerShows(YoutubePlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.player_view_activity_youtube_player)).getText().toString();
    }

    @Test
    public void playerCuesTheLinksVideoBehindTheAdThenPlaysIt() {
        YoutubePlayerActivity activity = player(new Intent().putExtra("video_link", "https://youtu.be/Live456QwEr"));
        // The id taken from the short link is cued at first while the ad wrapper is visible; after
        // eight seconds it plays and the wrapper is GONE.
        assertEquals("cued: Live456QwEr", playerShows(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adwholewrapper).getVisibility());
        assertTrue("the native-ad views are there, unfilled", activity.findViewById(R.id.tv_ad_title) != null);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("playing: Live456QwEr", playerShows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adwholewrapper).getVisibility());
    }

    @Test
    public void playerStillLoadingAfterEightSecondsPlaysOnceLoaded() {
        YoutubePlayerActivity activity = player(new Intent().putExtra("video_id", "Sih789TyUi0"));
        // the stand-in loads at once; here the video is still loading
        ReflectionHelpers.setField(activity, "isVideoLoaded", false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("cued: Sih789TyUi0", playerShows(activity));

        // The player view's private stateListener field is read by reflection so the test can fire
        // onLoaded itself; half a second later the video is expected to play and the ad wrapper to
        // be gone.
        YouTubePlayer.PlayerStateChangeListener player = ReflectionHelpers.getField(
                activity.findViewById(R.id.player_view_activity_youtube_player), "stateListener");
        player.onLoaded("Sih789TyUi0");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("playing: Sih789TyUi0", playerShows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adwholewrapper).getVisibility());
    }

    @Test
    public void playerWithoutTheAdLoadsAtOnce() {
        // With show_native_ad false, the video plays right after setup, with no cue phase and the
        // ad wrapper GONE.
        YoutubePlayerActivity activity = player(new Intent().putExtra("video_id", "Sih789TyUi0").putExtra("show_native_ad", false));
        assertEquals("playing: Sih789TyUi0", playerShows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adwholewrapper).getVisibility());
    }

    @Test
    public void playerWithNoVideoTellsAndFinishes() {
        // An intent with neither video_link nor video_id shows the toast and finishes the activity
        // during setup.
        YoutubePlayerActivity activity = player(new Intent());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("This video can not be played"));
    }

    @Test
    public void backWithoutALoadedInterstitialFinishesAndOpensMainFromAPush() {
        YoutubePlayerActivity plain = player(new Intent().putExtra("video_id", "aBcD123xYz0"));
        // Without a loaded interstitial, back just finishes, and getNextStartedActivity is null
        // because nothing was launched.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertEquals(null, shadowOf(plain).getNextStartedActivity());

        // With pushMsg true, back also launches MainActivity, since an activity opened from a push
        // may have nothing behind it to return to.
        YoutubePlayerActivity fromPush = player(new Intent().putExtra("video_id", "aBcD123xYz0").putExtra("pushMsg", true));
        fromPush.onBackPressed();
        assertTrue(fromPush.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
    }
}
