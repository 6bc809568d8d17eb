package com.mcxtzhang.captchalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Small working replacement of the SwipeCaptcha widget: an ImageView that places a square gap at a
 * random x over its image, keeps the slide position that the code sets, and on matchCaptcha tells
 * the callback whether that position lies within 3dp of the gap.
 */
public class SwipeCaptchaView extends ImageView {

    public interface OnCaptchaMatchCallback {

        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int captchaSize;
    private final int matchDeviation;
    private int captchaX;
    private int captchaY;
    private int swipeValue;
    private OnCaptchaMatchCallback callback;

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        captchaSize = (int) (40 * density);
        matchDeviation = (int) (3 * density);
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        createCaptcha();
    }

    /** Places a new gap, at least one piece's width from the start, and puts the piece back at 0. */
    public void createCaptcha() {
        captchaX = captchaSize + random.nextInt(Math.max(1, getWidth() - 2 * captchaSize));
        captchaY = random.nextInt(Math.max(1, getHeight() - captchaSize));
        swipeValue = 0;
        invalidate();
    }

    public int getMaxSwipeValue() {
        return Math.max(0, getWidth() - captchaSize);
    }

    public void setCurrentSwipeValue(int value) {
        swipeValue = value;
        invalidate();
    }

    public void matchCaptcha() {
        if (Math.abs(swipeValue - captchaX) < matchDeviation) {
            callback.matchSuccess(this);
        } else {
            callback.matchFailed(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(captchaX, captchaY, captchaX + captchaSize, captchaY + captchaSize, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        canvas.drawRect(swipeValue, captchaY, swipeValue + captchaSize, captchaY + captchaSize, paint);
    }
}
