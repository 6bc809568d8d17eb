/*
 * Feeds every touch to a GestureDetector in dispatchTouchEvent so an edge fling can finish the
 * activity, and passes each of the six lifecycle steps to the optional callbacks after the
 * framework's own handling. The detector exists only from onCreate on, and callbacks set after
 * onCreate miss onActivityCreated.
 */
package com.dorrelor.android.views.slide;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the app's activities: a swipe to the right that starts at the left edge closes the
 * screen, unless setSlideable(false). Lifecycle callbacks handed in through ActivityInterface
 * hear this activity's lifecycle.
 */
public class SlideBackActivity extends AppCompatActivity implements ActivityInterface {
    private boolean slideable = true;
    private GestureDetector slideDetector;
    private Application.ActivityLifecycleCallbacks callbacks;

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public void setActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edge is 30 dp in px, e.g. 90 px at density 3.0.
        final float edge = 30 * getResources().getDisplayMetrics().density;
        slideDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings starting within the edge strip count; a fling from mid screen goes
                // on as normal.
                if (e1 == null || e1.getX() > edge) return false;
                float dx = e2.getX() - e1.getX();
                // At density 3.0 the fling must go over 270 px right and more than twice as far
                // across as up or down: 300 across and 100 down passes, 300 across and 160 down
                // fails.
                if (dx > 3 * edge && dx > 2 * Math.abs(e2.getY() - e1.getY())) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        if (callbacks != null) callbacks.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A taken fling ends dispatch here, so the views under the finger never get that up event.
        if (slideable && slideDetector != null && slideDetector.onTouchEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (callbacks != null) callbacks.onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (callbacks != null) callbacks.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callbacks != null) callbacks.onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callbacks != null) callbacks.onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callbacks != null) callbacks.onActivityDestroyed(this);
    }
}
