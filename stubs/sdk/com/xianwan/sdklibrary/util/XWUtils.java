package com.xianwan.sdklibrary.util;

import android.content.Context;

/**
 * Plain stand-in for the Xianwan game-ad wall. The wall can't be had here: init keeps what it is
 * given and jumpToAd opens nothing.
 */
public class XWUtils {

    private static XWUtils instance;

    private String appId;
    private String appSecret;
    private String uid;

    public static XWUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XWUtils();
        }
        return instance;
    }

    public void init(String appId, String appSecret, String uid) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.uid = uid;
    }

    public void jumpToAd() {
    }
}
