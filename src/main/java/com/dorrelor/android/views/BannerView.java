/*
 * Wraps a ViewPager filling the frame and advances it with a runnable that reposts itself on the
 * view's queue. setViewList puts in an adapter over the caller's list, startLoop records whether
 * looping is wanted and reschedules, attaching to a window starts the recorded loop again and
 * detaching stops the posts.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A paging banner: shows the given views in a pager and, while looping, moves on to the next
 * page every few seconds, from the last back to the first.
 */
public class BannerView extends FrameLayout {
    private static final int LOOP_DELAY = 3000;
    private final ViewPager pager;
    /**
     * Kept across detaches so onAttachedToWindow can restart the loop.
     */
    private boolean looping;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With no adapter or fewer than two pages nothing moves, but the runnable keeps
            // reposting; with 3 pages the index goes 0, 1, 2, 0.
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            postDelayed(this, LOOP_DELAY);
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewList(final List<View> views) {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each list view is added to the container as it is, so a view listed twice would
                // be added twice.
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void startLoop(boolean start) {
        looping = start;
        // Clearing first leaves at most one post pending, so repeated startLoop(true) calls don't
        // speed the loop up.
        removeCallbacks(next);
        if (start) postDelayed(next, LOOP_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop(looping);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(next);
    }
}
