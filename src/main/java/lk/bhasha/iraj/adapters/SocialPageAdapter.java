/*
 * Supplies a fixed number of ViewPager pages. When type is 2 it builds a social pages fragment for
 * each position. It also remembers each instantiated fragment by position so that getFragment can
 * return the live one.
 */
package lk.bhasha.iraj.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import lk.bhasha.iraj.fragments.SocialPagesFragment;

public class SocialPageAdapter extends FragmentPagerAdapter {
    private int pageCount;
    private int type;
    /**
     * Filled in instantiateItem, not getItem, because FragmentPagerAdapter may reuse a fragment
     * already held by the FragmentManager without calling getItem.
     */
    private HashMap<Integer, Fragment> fragments;

    public SocialPageAdapter(FragmentManager fm, int pageCount, int type) {
        super(fm);
        this.pageCount = pageCount;
        this.type = type;
        fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only type 2 produces a fragment; any other type returns null.
        switch (type){
            // social pages tab type
            case 2:
                fragment = SocialPagesFragment.getInstance(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof Fragment) {
            fragments.put(position, (Fragment) fragment);
        }
        return fragment;
    }

    /**
     * Returns null for a position that has not been instantiated yet.
     */
    public Fragment getFragment(int key) {
        return fragments.get(key);
    }
}
