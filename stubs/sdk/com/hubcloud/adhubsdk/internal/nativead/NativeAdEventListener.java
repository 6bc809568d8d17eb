package com.hubcloud.adhubsdk.internal.nativead;

/** Plain stand-in for the AdHub ad SDK's native ad event listener. */
public interface NativeAdEventListener {

    void onAdWasClicked();

    void onAdWillLeaveApplication();
}
