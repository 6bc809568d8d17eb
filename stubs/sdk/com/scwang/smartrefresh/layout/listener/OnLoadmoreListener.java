package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Small working replacement of SmartRefreshLayout's (1.0.x) load-more listener. */
public interface OnLoadmoreListener {

    void onLoadmore(RefreshLayout refreshlayout);
}
