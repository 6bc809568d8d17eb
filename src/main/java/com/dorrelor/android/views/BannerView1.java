package com.dorrelor.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The paging banner as laid out in XML (the guide pages).
 */
public class BannerView1 extends BannerView {
    public BannerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
