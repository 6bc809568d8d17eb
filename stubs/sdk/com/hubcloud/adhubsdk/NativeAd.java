package com.hubcloud.adhubsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Plain stand-in for the AdHub ad SDK's native ad loader. There is no ad network here: every load
 * answers "no ad" through the listener on the main thread.
 */
public class NativeAd {

    private NativeAdListener listener;

    public NativeAd(Context context, String adUnitId, int count, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(3); // 3: no fill
            }
        });
    }

    public void nativeRender(View adView) {
    }
}
