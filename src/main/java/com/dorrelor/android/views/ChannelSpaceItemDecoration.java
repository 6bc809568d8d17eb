package com.dorrelor.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space in px before every item of a horizontal list.
 */
public class ChannelSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ChannelSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
    }
}
