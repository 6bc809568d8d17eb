/*
 * Loads an image from a url or a file into an ImageView through Glide, each call building fresh
 * options with the given placeholder; the load follows the given context's lifecycle.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Image loading through Glide. A placeholder of 0 means none.
 */
public class GlideUtil {

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder)).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, File file, int placeholder) {
        Glide.with(context).load(file).apply(new RequestOptions().placeholder(placeholder)).into(imageView);
    }

    public static void loadCrossfadeImage(Context context, ImageView imageView, String url, int placeholder) {
        // The crossfade blends the placeholder or old image into the new one instead of swapping
        // it at once.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder))
                .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholder) {
        // circleCropTransform creates the options and the placeholder is added to that same
        // object, so both apply.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder)).into(imageView);
    }
}
