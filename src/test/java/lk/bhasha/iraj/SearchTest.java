/*
 * Robolectric tests of the search screen. Each test seeds the Application's video and audio lists
 * from JSON with Gson, starts SearchActivity, and drives its AutoCompleteTextView through the
 * adapter's filter. suggest() runs the filter and turns the adapter's items into "video"- or
 * "audio"-prefixed titles, so expectations can be compared as plain lists. check() toggles the
 * audio and video check boxes that decide which kinds are suggested. pick() taps a drop-down row,
 * after which the results RecyclerView and its row clicks are checked. openSearch must run before
 * any other helper, because it sets the controller, search and box fields they all read.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import lk.bhasha.iraj.activities.AudioPlayerActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.SearchActivity;
import lk.bhasha.iraj.activities.YoutubePlayerActivity;
import lk.bhasha.iraj.configs.Application;
import lk.bhasha.iraj.fragments.SearchFragment;
import lk.bhasha.iraj.models.AudioFeed;
import lk.bhasha.iraj.models.SongFeed;
import lk.bhasha.iraj.models.YoutubeFeed;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Two of the three videos contain "mal" and one of them equals a track title, so a "mal"
     * search exercises both the equal-title and containing-title cases; the first link is the
     * value the player test expects to receive back.
     */
    private static final String VIDEOS = "[{\"title\":\"Mal Pipila\",\"artist\":\"Iraj\",\"link\":\"https://youtu.be/aBcD123xYz0\"},"
            + "{\"title\":\"Mal Pipila (Live)\",\"artist\":\"\",\"link\":\"https://youtu.be/Live456QwEr\"},"
            + "{\"title\":\"Sihinayak\",\"artist\":\"\",\"link\":\"https://youtu.be/Sih789TyUi0\"}]";
    /**
     * The first track has the same title as the first video, and both tracks contain the letter
     * "a", which the check-box test relies on.
     */
    private static final String TRACKS = "[{\"title\":\"Mal Pipila\",\"artist\":\"Iraj\",\"link\":\"https://server.example/a/1.mp3\"},"
            + "{\"title\":\"Hitha Hadana\",\"artist\":\"\",\"link\":\"https://server.example/a/2.mp3\"}]";

    /**
     * Set by openSearch and read by every later helper, so calling suggest, check, pick or results
     * first fails on null.
     */
    private ActivityController<SearchActivity> controller;
    private SearchActivity search;
    private AutoCompleteTextView box;

    @Before
    public void setUp() {
        Host.boot();
    }

    /**
     * Opens search as the app does once it has loaded these lists.
     */
    private void openSearch(String videos, String tracks) {
        // Both lists are stored before the activity is built, so the screen exists only after its
        // data is in place. The anonymous TypeToken subclass keeps the ArrayList element type, so
        // Gson builds YoutubeFeed and AudioFeed objects rather than generic maps.
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.setYoutubeFeeds(new Gson().fromJson(videos, new TypeToken<ArrayList<YoutubeFeed>>() {
        }.getType()));
        app.setAudioFeeds(new Gson().fromJson(tracks, new TypeToken<ArrayList<AudioFeed>>() {
        }.getType()));
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        search = controller.get();
        box = search.findViewById(R.id.autoCompleteTextView_component_search_field);
        box.requestFocus();
        // Robolectric's activity reports focus only as told
        shadowOf(search).setCurrentFocus(box);
    }

    /**
     * itemId names a row container, and the CheckBox is found inside it, because each row reuses
     * the same check box id; the next suggest() call is expected to see the new state.
     */
    private void check(int itemId, boolean checked) {
        ((CheckBox) search.findViewById(itemId).findViewById(R.id.check_box_component_search_item)).setChecked(checked);
    }

    /**
     * Android's Filter works off the calling thread and publishes its results later, so the count
     * is read only after waiting.
     */
    private ArrayList<String> suggest(String text) {
        ListAdapter adapter = box.getAdapter();
        ((android.widget.Filterable) adapter).getFilter().filter(text);
        // getCount() >= 0 is true whenever getCount returns at all, so the condition is false only
        // while the adapter throws NullPointerException; the wait ends as soon as a count can be
        // read, even if that count is zero.
        Host.idleUntil("suggestions for " + text, () -> {
            try {
                return adapter.getCount() >= 0;
            } catch (NullPointerException notYet) {
                return false;
            }
        });
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to SongFeed, and the prefix comes from its runtime type;
            // for example, the track "Hitha Hadana" becomes "audio Hitha Hadana".
            SongFeed feed = (SongFeed) adapter.getItem(i);
            titles.add((feed instanceof YoutubeFeed ? "video " : "audio ") + feed.getTitle());
        }
        return titles;
    }

    private RecyclerView results() {
        return search.findViewById(R.id.recycler_view_fragment_search);
    }

    @Test
    public void menuSearchOpensSearch() {
        // The menu click only records the intent; getNextStartedActivity takes it back, and the
        // search screen itself is never created here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a paging host may mark its page visible before the page's view is made
        new SearchFragment().setUserVisibleHint(true);
    }

    @Test
    public void suggestionsFollowTheCheckBoxesAndTheOverlapRule() {
        openSearch(VIDEOS, TRACKS);
        // With both boxes checked, "mal" is expected to give only the track, not the two matching
        // videos; once audio is unchecked, both videos appear in feed order.
        assertEquals("a title that holds an earlier one is left out; an equal one takes its place",
                java.util.Arrays.asList("audio Mal Pipila"), suggest("mal"));
        check(R.id.audio_item_fragment_search, false);
        assertEquals(java.util.Arrays.asList("video Mal Pipila", "video Mal Pipila (Live)"), suggest("mal"));
        check(R.id.audio_item_fragment_search, true);
        check(R.id.video_item_fragment_search, false);
        assertEquals(java.util.Arrays.asList("audio Mal Pipila", "audio Hitha Hadana"), suggest("a"));
        check(R.id.audio_item_fragment_search, false);
        // With both kinds unchecked, the adapter is expected to hold no items, so the result is an
        // empty list rather than null.
        assertEquals(new ArrayList<String>(), suggest("a"));
    }

    @Test
    public void atMostSixSuggestions() {
        // The loop builds a JSON array of eight tracks, "Song 1" to "Song 8", with no artist. The
        // comma goes only before entries after the first, which keeps the JSON valid.
        StringBuilder tracks = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            tracks.append(i > 1 ? "," : "").append("{\"title\":\"Song ").append(i).append("\",\"link\":\"x\"}");
        }
        openSearch("[]", tracks.append("]").toString());
        // All eight titles contain "song", yet six are expected. The video list is empty, so
        // unchecking videos must leave the count at six as well.
        assertEquals(6, suggest("song").size());
        check(R.id.video_item_fragment_search, false);
        assertEquals(6, suggest("song").size());
    }

    /**
     * Shows the suggestions' drop-down as a phone does and taps one of its rows.
     */
    private void pick(int position) {
        // The window is given focus before showDropDown, and the main looper is idled so the
        // popup's ListView has laid out its rows. mPopup is read by reflection from
        // AutoCompleteTextView's private field, so this helper depends on that framework field
        // name.
        controller.windowFocusChanged(true);
        box.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView shown = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
        // The tap goes to the row's text view rather than through the list's item click, so it
        // uses whatever click handling that view carries; the second idle runs the work the tap
        // posts.
        shown.getChildAt(position).findViewById(R.id.tv_item_component_auto_complete_item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedSuggestionListsResultsThatOpenTheirPlayers() {
        openSearch(VIDEOS, TRACKS);
        // suggest("mal") leaves only the track in the drop-down (see the test above), so position
        // 0 is that entry and the box takes its title.
        suggest("mal");
        pick(0);
        assertEquals("Mal Pipila", box.getText().toString());
        RecyclerView results = results();
        // The three rows are expected to be the two "Mal Pipila" videos followed by the matching
        // track. Rows are bound only after layout, hence the wait for a holder at position 2.
        assertEquals(3, results.getAdapter().getItemCount());
        Host.idleUntil("result rows", () -> results.findViewHolderForAdapterPosition(2) != null);

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so the later call for row 2 sees
        // only the audio launch. Videos pass their raw link as "video_link"; tracks pass the whole
        // AudioFeed as a Serializable "audio_feed".
        Intent video = shadowOf(search).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://youtu.be/aBcD123xYz0", video.getStringExtra("video_link"));

        results.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent audio = shadowOf(search).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("Mal Pipila", ((AudioFeed) audio.getSerializableExtra("audio_feed")).getTitle());

        // The clear icon is expected to empty both the text box and the results list.
        search.findViewById(R.id.iv_clear_icon_component_search_field).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
