/*
 * A full-width popup whose content is the create_qrcode_view layout, as tall as that content and
 * able to take input focus.
 */
package com.dorrelor.android.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorrelor.android.R;

/**
 * 对应视图控件实例化
 */
public class CreateQRCodePopupWindow extends PopupWindow {

    private View view;

    @SuppressLint("InflateParams")
    public CreateQRCodePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root params are not applied, so the width and height
        // set below decide the popup's size.
        view = inflater.inflate(R.layout.create_qrcode_view, null);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
    }
}
