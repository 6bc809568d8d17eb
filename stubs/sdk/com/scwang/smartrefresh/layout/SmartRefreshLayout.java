package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Small working replacement of SmartRefreshLayout (1.0.x): a FrameLayout around one content view.
 * autoRefresh, or a pull down past 60dp while the content is at its top, calls onRefresh;
 * autoLoadmore, or a pull up past 60dp while the content is at its end, calls onLoadmore. The
 * listeners run on the main looper, as after the library's animation. It keeps the refreshing,
 * loading and no-more-data states that the code sets; no header or footer is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableLoadmoreWhenContentNotFull;
    private boolean refreshing;
    private boolean loading;
    private boolean loadmoreFinished;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    /**
     * The attributes reach only FrameLayout; the library's own XML settings, such as
     * srlEnableRefresh, are not read, so the defaults above hold until a setter runs.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        enableLoadmoreWhenContentNotFull = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /**
     * The flag clears at once here, while the real library closes its header with an animation.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        loading = false;
        loadmoreFinished = true;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        loadmoreFinished = false;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        if (refreshing || loading || !enableRefresh) {
            return false;
        }
        refreshing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshListener != null) {
                    refreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        }, delayed);
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (refreshing || loading || !enableLoadmore || loadmoreFinished) {
            return false;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadmoreListener != null) {
                    loadmoreListener.onLoadmore(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    @Override
    public boolean isLoadmoreFinished() {
        return loadmoreFinished;
    }

    /**
     * Unlike the library, which takes the drag and moves the content, every event still goes on to
     * the child, and only the distance from down to up is judged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            float dy = e.getY() - downY;
            View content = getChildAt(0);
            boolean atTop = !content.canScrollVertically(-1);
            boolean atEnd = !content.canScrollVertically(1);
            if (dy > DensityUtil.dp2px(60) && atTop) {
                autoRefresh();
            } else if (dy < -DensityUtil.dp2px(60) && atEnd && (!atTop || enableLoadmoreWhenContentNotFull)) {
                autoLoadmore();
            }
        }
        return super.dispatchTouchEvent(e);
    }
}
