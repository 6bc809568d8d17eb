package com.hubcloud.adhubsdk;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the AdHub ad SDK's native ad response; no ad exists here, so nothing implements it. */
public interface NativeAdResponse {

    List<? extends View> getNativeInfoListView();

    ArrayList<String> getImageUrls();

    ArrayList<String> getTexts();
}
