package lk.bhasha.iraj.fragments;

import android.support.v4.app.Fragment;

/**
 * The main pager's social page. It is never shown in place: selecting it opens
 * SocialPageActivity.
 */
public class SocialPageBaseFragment extends Fragment {

    public static SocialPageBaseFragment getInstance() {
        return new SocialPageBaseFragment();
    }
}
