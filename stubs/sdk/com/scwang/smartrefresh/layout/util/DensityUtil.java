package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/** Small working replacement of SmartRefreshLayout's density helper. */
public class DensityUtil {

    /** dp to px with the display's density. */
    public static int dp2px(float dp) {
        return (int) (0.5f + dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
