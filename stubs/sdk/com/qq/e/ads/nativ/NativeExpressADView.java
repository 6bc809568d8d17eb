package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

/**
 * Plain stand-in for the GDT ad SDK's express ad view. No ad is ever loaded here, so no such view
 * reaches the app; it only keeps what it is given.
 */
public class NativeExpressADView extends FrameLayout {

    private AdData boundData;
    private NativeExpressMediaListener mediaListener;

    public NativeExpressADView(Context context) {
        super(context);
    }

    public void render() {
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        mediaListener = listener;
    }
}
