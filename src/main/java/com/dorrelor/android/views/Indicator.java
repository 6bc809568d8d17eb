package com.dorrelor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the selected page of a pager and follows its scrolling.
 */
public abstract class Indicator extends View {
    public Indicator(Context context) {
        super(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setCount(int count);

    public abstract void setSelection(int selection);

    // offset is the fraction of the way from page index to the next
    public abstract void update(float offset, int index);
}
