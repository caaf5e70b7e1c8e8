/*
 * Checks the screens reached from the main screen: a download page, the social pages and the about
 * page. Each launch is followed through the next started intent, and the target activity is built
 * from that intent.
 */
package lk.bhasha.iraj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import lk.bhasha.iraj.activities.AboutUsActivity;
import lk.bhasha.iraj.activities.DownloadActivity;
import lk.bhasha.iraj.activities.MainActivity;
import lk.bhasha.iraj.activities.SocialPageActivity;
import lk.bhasha.iraj.adapters.SocialPageAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void telcoButtonOpensItsDownloadPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This button on the download page starts DownloadActivity, which loads the address it was
        // given into its web view.
        main.findViewById(R.id.hutch_view_fragment_download).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());

        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        WebView page = download.findViewById(R.id.web_view);
        assertEquals("http://mobispot.lk/viewevent_wallpaper.php?eventid=1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void socialTabOpensTheSocialPagesAndComesBackToAudio() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.viewpager_activity_main);
        // Choosing the last page starts the social screen instead of showing a page.
        pager.setCurrentItem(4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SocialPageActivity.class.getName(), intent.getComponent().getClassName());

        SocialPageActivity social = Robolectric.buildActivity(SocialPageActivity.class, intent).setup().get();
        ViewPager pages = social.findViewById(R.id.viewpager_activity_social_page);
        assertEquals(3, pages.getAdapter().getCount());
        // Each page fragment's root view is its WebView, and the first page loads the first social
        // address.
        WebView first = (WebView) ((SocialPageAdapter) pages.getAdapter()).getFragment(0).getView();
        assertEquals("https://m.facebook.com/iraj", shadowOf(first).getLastLoadedUrl());

        // Returning to the main screen after the social screen puts the pager back on index 2, the
        // audio page.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void menuOpensAboutUs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_item_about_us);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Built without extras, only to check that it sets up without throwing.
        Robolectric.buildActivity(AboutUsActivity.class).setup();
    }
}
