package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Small working replacement of SmartRefreshLayout's (1.0.x) refresh listener. */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshlayout);
}
