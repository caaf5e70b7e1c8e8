package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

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
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, tabs.getSelectedTabPosition());
    }
}
