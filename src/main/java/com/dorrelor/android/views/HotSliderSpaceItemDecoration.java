/*
 * Gives each item after the first a left offset of the given px, so gaps fall only between items.
 */
package com.dorrelor.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space in px between the items of a horizontal list.
 */
public class HotSliderSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public HotSliderSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION (-1, for a removed view) also gets none.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = space;
    }
}
