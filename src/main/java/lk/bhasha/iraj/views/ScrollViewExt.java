/*
 * After the normal scroll handling, onScrollChanged forwards each change to one optional listener
 * set by setScrollViewListener; with no listener the view acts as a plain ScrollView.
 */
package lk.bhasha.iraj.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import lk.bhasha.iraj.interfaces.ScrollViewListener;

/**
 * ScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // The listener gets this view with the new and old left and top offsets, so it can
            // compare them.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
