/*
 * Supplies the main tab pages for a ViewPager. It extends FragmentStatePagerAdapter, so off-screen
 * fragments can be destroyed and their state saved. The type picks the set of pages, and the
 * constructor's count decides how many positions are requested.
 */
package lk.bhasha.iraj.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import lk.bhasha.iraj.fragments.AudioFeedFragment;
import lk.bhasha.iraj.fragments.DownloadsFragment;
import lk.bhasha.iraj.fragments.NewsFeedFragment;
import lk.bhasha.iraj.fragments.SocialPageBaseFragment;
import lk.bhasha.iraj.fragments.YoutubeFeedFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * With type 1 and a count of 5, positions 0 to 4 are created, and position 4 is the social
     * base page.
     */
    private int pageCount;
    private int type;

    public ViewPagerAdapter(FragmentManager fm, int pageCount, int type) {
        super(fm);
        this.pageCount = pageCount;
        this.type = type;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only delegates to the superclass.
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only type 1 is handled; any other type yields null.
        switch (type){
            // main tab type
            case 1:
                // Positions 0 to 3 map to the news, video, audio and downloads pages. Every other
                // position, for example 4, gets the social pages base fragment.
                switch (position){
                    case 0:
                        fragment = NewsFeedFragment.getInstance();
                        break;
                    case 1:
                        fragment = YoutubeFeedFragment.getInstance();
                        break;
                    case 2:
                        fragment = AudioFeedFragment.getInstance();
                        break;
                    case 3:
                        fragment = DownloadsFragment.getInstance();
                        break;
                    default:
                        fragment = SocialPageBaseFragment.getInstance();
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
