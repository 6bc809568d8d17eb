package com.hubcloud.adhubsdk.internal.nativead;

import android.view.View;

import com.hubcloud.adhubsdk.NativeAdResponse;

/** Plain stand-in for the AdHub ad SDK's click tracking: with no ad network there is nothing to track. */
public class NativeAdUtil {

    public static void registerTracking(NativeAdResponse response, View view, NativeAdEventListener listener) {
    }
}
