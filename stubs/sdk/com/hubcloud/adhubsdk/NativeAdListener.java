package com.hubcloud.adhubsdk;

/** Plain stand-in for the AdHub ad SDK's native ad listener. */
public interface NativeAdListener {

    void onAdFailed(int errorCode);

    void onAdLoaded(NativeAdResponse response);
}
