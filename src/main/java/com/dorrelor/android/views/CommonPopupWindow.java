/*
 * Builds a PopupWindow from the Builder's fields and dims the hosting activity's window while it
 * shows: each show override sets the window alpha to the chosen level after showing, and dismiss
 * sets it back to 1.0. With a context that is not an Activity, no dimming happens.
 */
package com.dorrelor.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made through its Builder. While it shows, the screen behind is dimmed to the
 * background level; an outside-touchable popup also takes focus, so a touch outside or back
 * closes it.
 */
public class CommonPopupWindow extends PopupWindow {
    private final Context context;
    private final float level;

    private CommonPopupWindow(Builder b) {
        super(b.view, b.width, b.height);
        context = b.context;
        level = b.level;
        // A transparent drawable gives the popup a background without showing one; on older
        // platform versions outside touches only close a popup that has a background.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(b.outsideTouchable);
        // Focus follows the same flag, so a popup built without setOutsideTouchable neither takes
        // focus nor closes on an outside touch.
        setFocusable(b.outsideTouchable);
        // An animation style of 0 keeps the platform default.
        if (b.animationStyle != 0) setAnimationStyle(b.animationStyle);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(level);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        setWindowAlpha(level);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Full opacity comes back on every dismiss, whatever level was set.
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        if (!(context instanceof Activity)) return;
        Window window = ((Activity) context).getWindow();
        // The attributes are changed and set back on the window, which applies the new alpha.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width;
        private int height;
        private int animationStyle;
        /**
         * 1.0 by default, so a popup without setBackGroundLevel leaves the screen undimmed.
         */
        private float level = 1.0f;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        // Alpha of the screen behind while the popup shows, 1.0 for none
        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CommonPopupWindow create() {
            return new CommonPopupWindow(this);
        }
    }
}
