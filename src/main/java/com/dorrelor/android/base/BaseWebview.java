/*
 * Screens follow page loading through one listener here rather than setting their own clients.
 * initView must run before a page loads so the clients and the bridge are in place; the listener
 * can be set before or after, and events arriving while it is null are dropped.
 */
package com.dorrelor.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrelor.android.utils.WebViewJsUtil;

/**
 * The app's WebView: initView turns on JavaScript, registers the page bridge WebViewJsUtil as
 * "jczx" and reports page start, finish, title and window close to the listener.
 */
public class BaseWebview extends WebView {
    /**
     * Null until setListener; every forwarding callback checks it, and a later setListener
     * replaces it.
     */
    private BaseWebViewListener listener;

    public interface BaseWebViewListener {
        void onLoadStart();

        void onLoadFinished();

        void onReceivedTitle(String title);

        // The page closed its window
        void onDestroy();
    }

    public BaseWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BaseWebViewListener listener) {
        this.listener = listener;
    }

    public void initView() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new WebViewJsUtil(getContext()), "jczx");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each override calls super first so WebView's own handling still runs before the
                // listener is told.
                super.onPageStarted(view, url, favicon);
                if (listener != null) listener.onLoadStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onLoadFinished();
            }
        });
        // Titles and window closing come through the chrome client, page start and finish through
        // the view client.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) listener.onReceivedTitle(title);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                if (listener != null) listener.onDestroy();
            }
        });
    }
}
