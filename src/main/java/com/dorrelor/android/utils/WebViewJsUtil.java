/*
 * Bridges page JavaScript to the app: openPic starts the image viewer with the tapped image URL
 * and a JSON list of images, openUrl opens a link in the app web view, and getJcUserPhone gives
 * the page the logged-in user's phone number.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.task.ImageViewActivity;

public class WebViewJsUtil {
    private Context context;

    public WebViewJsUtil(Context c){
        context=c;
    }
    @JavascriptInterface
    public void openPic(String url,String imageJson){
        Intent intent=new Intent(context, ImageViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("images",imageJson);
        // FLAG_ACTIVITY_NEW_TASK is needed when the stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void openUrl(String url){
        NormalWebViewActivity.open(context,url);
    }

    @JavascriptInterface
    public String getJcUserPhone(){
        if (Config._userInfo!=null) {
            // Returns "" when no user is logged in or the phone is null, so the page never
            // receives null.
            return Config._userInfo.getPhone()==null?"":Config._userInfo.getPhone();
        }
        return "";
    }

}
