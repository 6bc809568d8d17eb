package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/** Plain stand-in for the Umeng share SDK's image: it keeps what it is given. */
public class UMImage {

    private Object image;
    private String title;
    private String description;

    public UMImage(Context context, int resId) {
        image = resId;
    }

    public UMImage(Context context, String url) {
        image = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        image = bitmap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
