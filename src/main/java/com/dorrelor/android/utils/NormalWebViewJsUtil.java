/*
 * Exposes shareGame to page JavaScript, which opens a game task through NormalWebViewActivity
 * using the id the page passes and the URL given at construction.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorrelor.android.activity.NormalWebViewActivity;

public class NormalWebViewJsUtil {
    private Context context;
    private String url;
    public NormalWebViewJsUtil(Context c,String u){
        context = c;
        url=u;
    }

    //分享
    @JavascriptInterface
    public void shareGame(String id) {
        Log.d("shareGame", "" + id);
        // The id must be decimal integer text; otherwise parseInt throws NumberFormatException.
        NormalWebViewActivity.openGameTask(context,Integer.parseInt(id),url);
    }
}
