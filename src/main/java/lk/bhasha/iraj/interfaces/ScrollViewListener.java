package lk.bhasha.iraj.interfaces;

import lk.bhasha.iraj.views.ScrollViewExt;

/**
 * To listen on ScrollView change events.
 *
 */
public interface ScrollViewListener {
    /**
     * x and y are the new scroll offsets; oldx and oldy are the previous ones.
     */
    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);
}
