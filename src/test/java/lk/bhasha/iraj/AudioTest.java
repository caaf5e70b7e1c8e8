/*
 * Drives the audio tab of the main screen and the single-track player screen against the
 * replacement server's three-track seed. It checks playback, the row highlight, the seek bar and
 * what is saved between launches. Each test resets the device through Host.boot and builds an
 * activity. It then uses startAndPlay to wait until the tab's bound service reports status 2 with
 * the wanted title shown, because binding, fetching and preparing all finish later on the main
 * looper. The helpers read views by id, and rowColour and the highlight checks need the row to be
 * laid out first.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import lk.bhasha.iraj.activities.AudioPlayerActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.fragments.AudioFeedFragment;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.utils.AppHandler;
import lk.bhasha.iraj.utils.MediaPlayerService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * ARGB value compared with a row's ColorDrawable to tell which row is highlighted; any other
     * colour counts as not highlighted.
     */
    private static final int SELECTED = 0xFFFFE0B2;

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * Finds the audio page among the support fragments. After the pager builds the page again,
     * this returns whichever instance the manager now lists. A missing page fails the test with an
     * AssertionError.
     */
    private static AudioFeedFragment audioTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioFeedFragment) {
                return (AudioFeedFragment) fragment;
            }
        }
        throw new AssertionError("no audio tab");
    }

    /**
     * Waits for three things together: the service is bound (it is null until the connection
     * arrives), its status is 2, which these tests read as playing (a pause gives 1), and the
     * player bar shows the title. The service is read again after the wait, because it may have
     * been null at the call.
     */
    private static MediaPlayerService startAndPlay(MainActivity activity, String title) {
        AudioFeedFragment tab = audioTab(activity);
        Host.idleUntil(title + " playing", () -> tab.getMediaPlayerService() != null
                && tab.getMediaPlayerService().getAudioStatus() == 2 && title.equals(shownTitle(activity)));
        return tab.getMediaPlayerService();
    }

    private static String shownTitle(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_audio_title_component_media_player)).getText().toString();
    }

    /**
     * Throws a NullPointerException if the row at position is not laid out, and a
     * ClassCastException if its background is not a plain colour.
     */
    private static int rowColour(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_fragment_audio_feed);
        View inner = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inner_layout_component_audio_feed);
        return ((ColorDrawable) inner.getBackground()).getColor();
    }

    @Test
    public void listsTheTracksAndPlaysTheFirstSinceNothingPlayedYet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startAndPlay(activity, "Mal Pipila");
        RecyclerView list = activity.findViewById(R.id.recycler_view_fragment_audio_feed);
        assertEquals(3, list.getAdapter().getItemCount());
        // The highlight is set after playback starts, so it is waited for rather than read at
        // once.
        Host.idleUntil("the highlight", () -> rowColour(activity, 0) == SELECTED);
        assertEquals("Iraj", ((TextView) activity.findViewById(R.id.tv_artist_component_media_player)).getText().toString());
        // The list the tab fetched can be read back from its cache file and holds the same three
        // entries.
        assertEquals("the fetched list is cached", 3, ((List<?>) AppHandler.readFromFile(activity, "audio_feed")).size());
    }

    @Test
    public void tappedRowPlaysAndTakesTheHighlight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startAndPlay(activity, "Mal Pipila");
        RecyclerView list = activity.findViewById(R.id.recycler_view_fragment_audio_feed);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_parent_component_audio_feed).performClick();

        MediaPlayerService service = startAndPlay(activity, "Hitha Hadana");
        // The tapped row's index becomes the service's current one. It is also kept in the "iraj"
        // preferences under "index", which a later launch reads to choose its first track.
        assertEquals(2, service.getCurrentAudioIndex());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_artist_component_media_player).getVisibility());
        Host.idleUntil("the highlight to move", () -> rowColour(activity, 2) == SELECTED && rowColour(activity, 0) != SELECTED);
        assertEquals(2, activity.getSharedPreferences("iraj", Context.MODE_PRIVATE).getInt("index", -1));
    }

    @Test
    public void playPauseNextAndPreviousWrapAround() {
        // Saved before the activity is built, so the launch starts on index 2 instead of the first
        // track.
        activityWithSavedIndex(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaPlayerService service = startAndPlay(activity, "Hitha Hadana");

        activity.findViewById(R.id.iv_play_component_media_player).performClick();
        assertEquals(1, service.getAudioStatus());
        assertFalse(service.getMediaPlayer().isPlaying());
        activity.findViewById(R.id.iv_play_component_media_player).performClick();
        assertEquals(2, service.getAudioStatus());

        // With three tracks, next from index 2 wraps to 0 and previous from 0 wraps back to 2. The
        // second previous then steps normally from 2 to 1.
        activity.findViewById(R.id.iv_next_component_media_player).performClick();
        startAndPlay(activity, "Mal Pipila");
        activity.findViewById(R.id.iv_previous_component_media_player).performClick();
        startAndPlay(activity, "Hitha Hadana");
        activity.findViewById(R.id.iv_previous_component_media_player).performClick();
        assertEquals(1, startAndPlay(activity, "Sihinayak").getCurrentAudioIndex());
    }

    @Test
    public void seekBarFollowsPlaybackAndADragSeeks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaPlayerService service = startAndPlay(activity, "Mal Pipila");
        SeekBar seekBar = activity.findViewById(R.id.progress_bar_component_media_player);
        // After 18.5 s of looper time the bar reads 10. Host.boot gives every source 180 s, and 18
        // s of 180 s is 10 percent, so the bar runs from 0 to 100 over the track.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(18_500));
        assertEquals("18 s of 180 s", 10, seekBar.getProgress());

        // A drag is simulated by calling the listener directly with fromUser true. 50 percent of
        // 180 000 ms is 90 000 ms, and idling lets the seek take effect before the position is
        // read.
        audioTab(activity).onProgressChanged(seekBar, 50, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(90_000, service.getMediaPlayer().getCurrentPosition());
    }

    @Test
    public void playerButtonsOnAPageMadeAgainWaitForItsService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startAndPlay(activity, "Mal Pipila");
        ViewPager pager = activity.findViewById(R.id.viewpager_activity_main);
        // Moving two pages away and back makes the pager build the audio page again, with a fresh
        // service connection.
        pager.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        pager.setCurrentItem(2, false);
        // the new page shows the saved list; its service connection is still on its way
        for (int button : new int[]{R.id.iv_play_component_media_player, R.id.iv_next_component_media_player, R.id.iv_previous_component_media_player}) {
            activity.findViewById(button).performClick();
            assertEquals("Please try again.", ShadowToast.getTextOfLatestToast());
        }
        // Once the new page's connection arrives, playback resumes on the first track.
        startAndPlay(activity, "Mal Pipila");
    }

    /**
     * commit, unlike apply, writes synchronously, so the value is in place when the next activity
     * reads it.
     */
    private static void activityWithSavedIndex(int index) {
        RuntimeEnvironment.getApplication().getSharedPreferences("iraj", Context.MODE_PRIVATE).edit().putInt("index", index).commit();
    }

    @Test
    public void playerScreenPlaysTheTrackItIsGiven() {
        // The track is built from JSON with Gson and passed whole under the "audio_feed" extra.
        AudioFeed feed = new Gson().fromJson("{\"title\":\"Sihinayak\",\"artist\":\"Iraj ft. Lahiru\",\"link\":\"https://server.example/audio/sihinayak.mp3\"}", AudioFeed.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("audio_feed", feed);
        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        assertEquals("Sihinayak", ((TextView) activity.findViewById(R.id.tv_audio_title_activity_audio_player)).getText().toString());
        TextView end = activity.findViewById(R.id.tv_end_time_activity_audio_player);
        // The end time appears only once the player has the length. Host.boot's 180 000 ms shows
        // as 03:00.
        Host.idleUntil("the track's length", () -> "03:00".equals(end.getText().toString()));
        assertEquals(View.VISIBLE, end.getVisibility());

        // Only created, with no extra: the screen finishes itself when it has no track to play.
        AudioPlayerActivity empty = Robolectric.buildActivity(AudioPlayerActivity.class).create().get();
        assertTrue(empty.isFinishing());
    }
}
