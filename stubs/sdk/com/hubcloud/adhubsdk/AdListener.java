package com.hubcloud.adhubsdk;

/** Plain stand-in for the AdHub ad SDK's banner listener. */
public interface AdListener {

    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdClosed();

    void onAdOpened();

    void onAdClicked();
}
