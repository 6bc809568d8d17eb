package com.dorrelor.android.utils;

import android.content.res.Resources;

public class DPIUtil {
    /**
     * dp to px on the screen's density
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
