package com.dorrelor.android.request.bean;

/**
 * The latest app version: its code and the url of its APK.
 */
public class UpdateBean extends BaseBean {
    private int versionCode;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
