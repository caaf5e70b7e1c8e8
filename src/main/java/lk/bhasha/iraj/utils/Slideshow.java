/*
 * Runs a ViewPager as a slideshow that advances by itself. setAdapter wraps the caller's
 * SlideShowAdapter in an inner PagerAdapter whose page count is the size of the given list, then
 * createSlideShow starts the show. If the list is non-empty, it swaps the pager's private scroller
 * for one with a fixed animation length and starts a repeating Handler timer that calls next. The
 * animation time must be set before setAdapter; changeRate is read again on every tick. stop
 * removes the timer's pending callbacks.
 */
package lk.bhasha.iraj.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.List;

public class Slideshow {
    private ViewPager pager;
    /**
     * Delay in milliseconds between advances. Each tick reposts with the current value, so a later
     * change applies from the next tick.
     */
    private int changeRate=3000;
    /**
     * Scroll animation length in milliseconds, captured when setAdapter builds the
     * FixedSpeedScroller.
     */
    private int changeAnimationTime=2000;
    private BaseSlideShowAdapter slideShowAdapter;
    /**
     * Created on the first non-empty list only; the null check keeps repeated setAdapter calls to
     * a single timer.
     */
    private Handler postHandler;
    /**
     * Shared with BaseSlideShowAdapter, whose getCount returns its size.
     */
    private List<?> objects;

    public Slideshow(ViewPager pager) {
        this.pager = pager;
    }

    public void setChangeRate(int changeRate) {
        this.changeRate = changeRate;
    }

    public void setChangeAnimationTime(int changeAnimationTime) {
        this.changeAnimationTime = changeAnimationTime;
    }

    public void setAdapter(SlideShowAdapter adapter, List<?> objects){
        this.objects = objects;
        slideShowAdapter = new BaseSlideShowAdapter(adapter);
        pager.setAdapter(slideShowAdapter);
        createSlideShow(objects);
    }

    private void createSlideShow(List<?> objects) {
        Log.d(Slideshow.class.getSimpleName(), "created slide show");
        this.objects = objects;
        // An empty list hides the pager and starts no timer.
        if (objects.size() == 0) {
            pager.setVisibility(View.GONE);
        } else {
            try {
                Field mScroller;
                // If the private field cannot be found or set, the exception is printed and the
                // pager keeps its default scroll speed.
                mScroller = ViewPager.class.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(),changeAnimationTime);
                mScroller.set(pager, scroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
            pager.setCurrentItem(0);
            if (postHandler == null) {
                postHandler = new Handler();
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        next();
                        // The runnable reposts itself, so advancing repeats until stop removes it.
                        postHandler.postDelayed(this, changeRate);
                    }
                }, changeRate);

            }
        }
    }
    /**
     * Stops the timer, for a screen that is going away.
     */
    public void stop() {
        if (postHandler != null) {
            postHandler.removeCallbacksAndMessages(null);
        }
    }

    private void next() {
        if (slideShowAdapter != null) {
            int current = pager.getCurrentItem();
            // Wraps around: with 3 pages, index 2 goes back to 0; otherwise it moves to current +
            // 1.
            if (current == slideShowAdapter.getCount() - 1) {
                pager.setCurrentItem(0, true);
            } else {
                pager.setCurrentItem(current + 1 , true);
            }
        }
    }

    private class BaseSlideShowAdapter extends PagerAdapter {
        private SlideShowAdapter adapter;

        BaseSlideShowAdapter(SlideShowAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The returned group is both the added page and its key, which isViewFromObject
            // matches by identity.
            ViewGroup group = adapter.initItems(collection,position);
            collection.addView(group);
            return group;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }
        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Every position gets the same title.
            return adapter.getTitle();
        }
    }

    public interface SlideShowAdapter {
        ViewGroup initItems(ViewGroup collection, int position);

        String getTitle();
    }

    /*
    custom scroller class to adjust scrolling speed
    */
    private class FixedSpeedScroller extends Scroller {
        private int mDuration=changeAnimationTime;
        /**
         * The field initializer is overwritten by the duration argument here.
         */
        FixedSpeedScroller(Context context, int duration) {
            super(context);
            mDuration=duration;
        }

        /**
         * ViewPager's requested duration is discarded, so every page change animates for mDuration
         * milliseconds.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override

        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }


}
