/*
 * Shows a swipe-captcha puzzle for LoginActivity: the SeekBar moves the puzzle piece, and
 * releasing the bar checks whether it matches. Every exit sets the "login_code_valid_result"
 * extra, "1" on a match and "0" from the back button or system back, with
 * LoginActivity.LOGIN_CODE_REQUEST_CODE as the result code; LoginActivity sends the SMS code on
 * "1" and closes on "0".
 */
package com.dorrelor.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.mcxtzhang.captchalib.SwipeCaptchaView;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;

public class LoginCodeActivity extends BaseActivity{

    SwipeCaptchaView mSwipeCaptchaView;
    SeekBar mSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        mSwipeCaptchaView = (SwipeCaptchaView) findViewById(R.id.swipeCaptchaView);
        mSeekBar = (SeekBar) findViewById(R.id.dragBar);

        mSwipeCaptchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
            @Override
            public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                Intent data = new Intent();
                data.putExtra("login_code_valid_result", "1");
                setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);
                // Disabling the bar stops further drags while the activity finishes.
                mSeekBar.setEnabled(false);
                finish();
            }

            @Override
            public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                // A failed match creates a new puzzle and moves the bar back to 0, so the user
                // starts again from the left.
                mSwipeCaptchaView.createCaptcha();
                mSeekBar.setProgress(0);
            }
        });

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("login_code_valid_result", "0");
                setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);
                finish();
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSwipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is taken from the captcha view when each drag starts, so the bar's
                // progress maps one-to-one onto swipe values.
                mSeekBar.setMax(mSwipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSwipeCaptchaView.matchCaptcha();
            }
        });

        mSwipeCaptchaView.setImageResource(R.drawable.login_code_pic);
    }


    /**
     * System back reports "0" just like the on-screen back button, which also closes
     * LoginActivity.
     */
    @Override
    public void onBackPressed() {

        Intent data = new Intent();
        data.putExtra("login_code_valid_result", "0");
        setResult(LoginActivity.LOGIN_CODE_REQUEST_CODE, data);

        super.onBackPressed();
    }
}
