/*
 * A ProgressDialog whose show and dismiss calls swallow exceptions, plus a helper that shows a
 * fixed loading message.
 */
package com.dorrelor.android.views;

import android.app.ProgressDialog;
import android.content.Context;

public class ZjProgressDialog extends ProgressDialog {
    public ZjProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public ZjProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
    }

    public void showMsg() {
        show("加载中...");
    }

    public void show(String msg) {
        try {
            // Any exception from setting the message or showing is dropped, so the caller gets no
            // sign of failure.
            setMessage(msg);
            this.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void hide() {
        try {
            // hide also dismisses the dialog, and failures are printed rather than thrown.
            super.hide();
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }
}
