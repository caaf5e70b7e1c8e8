/*
 * Checks that the main screen's tab bar and pager stay in step: the start page, the tab count, and
 * which icon and title go with the selected tab.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import lk.bhasha.iraj.activities.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void startsOnFiveTabsWithAudioSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout_activity_main);
        ViewPager pager = activity.findViewById(R.id.viewpager_activity_main);
        assertEquals(5, tabs.getTabCount());
        // The pager starts on index 2, the audio page, not on the first.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(R.drawable.audio_selected, iconOf(tabs, 2));
        assertEquals(R.drawable.video, iconOf(tabs, 1));

        // Selecting a tab moves the pager, moves the selected icon to that tab and sets the
        // toolbar title.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.video_selected, iconOf(tabs, 1));
        assertEquals(R.drawable.audio, iconOf(tabs, 2));
        assertEquals("Videos", ((TextView) activity.findViewById(R.id.toolbar_title_component_toolbar)).getText().toString());
    }

    /**
     * Drawables cannot be compared directly, so the resource id the shadow says the icon came from
     * stands for it.
     */
    private static int iconOf(TabLayout tabs, int position) {
        return shadowOf(tabs.getTabAt(position).getIcon()).getCreatedFromResId();
    }
}
