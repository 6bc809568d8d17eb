/*
 * Runs the app's sign-in screen through three panels in one layout: a WeChat panel, an SMS-code
 * login panel and a phone-binding panel, with exactly one panel visible at a time. WeChat sign-in
 * fetches the user's profile through UMShareAPI, stores it in wxinfoMap and posts it with wxLogin;
 * if the returned user has no phone, the binding panel opens so wxReg can attach one. The SMS path
 * first opens LoginCodeActivity for a swipe captcha, and sendSmsCode runs only after it reports
 * success; a shared 60-second countdown then locks both "get code" buttons. Each successful login
 * or bind response ends in doLoginSuccess, which saves the user and, once a phone is present,
 * closes the screen and opens the home "mine" page with the newUser flag.
 */
package com.dorrelor.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Set as this screen's result code when it closes after a login or through the skip button.
     */
    public static final int LOGIN_REQUEST_CODE = 101;
    /**
     * Request code for LoginCodeActivity; that activity also returns this value as its result
     * code, but onActivityResult matches only the request code.
     */
    public static final int LOGIN_CODE_REQUEST_CODE = 9001;

    private View loginBtn;
    private View wxloginBtn;
    private EditText phoneEt;
    private EditText codeEt;
    private TextView getsmsTv;
    private View wxLoginLayout;
    private View regLayout;
    private View codeLoginLayout;

    private UMShareAPI umShareAPI;

    private boolean showPass = false;

    public static void openForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), LoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without waiting for a result; the "bind_phone" extra of 1 makes onCreate open the
     * binding panel at once.
     */
    public static void openForBindPhone(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("bind_phone", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        wxLoginLayout = findViewById(R.id.wxlogin_layout);
        codeLoginLayout = findViewById(R.id.codelogin_layout);
        regLayout = findViewById(R.id.bind_phone_layout);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        codeEt = (EditText) findViewById(R.id.smscode_et);
        loginBtn = findViewById(R.id.login_tv);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByCode();
            }
        });
        // The back button sets no result, unlike the skip button, but still opens the home "mine"
        // page with the current newUser flag.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
                HomeActivity.openMine(LoginActivity.this.getApplicationContext(), newUser);
            }
        });

        umShareAPI = UMShareAPI.get(this);
        wxloginBtn = findViewById(R.id.weixin_login_iv);
        wxloginBtn.setOnClickListener(wxloginClickLienter);
        findViewById(R.id.wxlogin_tv).setOnClickListener(wxloginClickLienter);
        getsmsTv = (TextView) findViewById(R.id.get_smscode_tv);
        getsmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the captcha screen; after the captcha has passed once in
                // this activity, later taps send the SMS straight away.
                if (!codeValidSuccess) {
                     Intent intent = new Intent(getApplicationContext(), LoginCodeActivity.class);
                     startActivityForResult(intent, LOGIN_CODE_REQUEST_CODE);
                }  else {
                    sendSmsCode(phoneEt);
                }
            }
        });

        findViewById(R.id.alipay_login_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginActivity.this, "支付宝登录即将开通，敬请期待", Toast.LENGTH_SHORT).show();
            }
        });

        // Binding-panel views; their fields are declared further down, next to wxReg.
        regPhoneEt = (EditText) findViewById(R.id.reg_phone_et);
        regCodeEt = (EditText) findViewById(R.id.reg_smscode_et);
        regPromoCodeEt = (EditText) findViewById(R.id.reg_promo_code_et);
        regCodeView = (TextView) findViewById(R.id.reg_get_smscode_tv);
        regCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(regPhoneEt);
            }
        });
        regBtn = findViewById(R.id.reg_tv);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxReg();
            }
        });

        // The skip button reports LOGIN_REQUEST_CODE even though no login took place.
        findViewById(R.id.jump_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(LOGIN_REQUEST_CODE);
                finish();
                HomeActivity.openMine(LoginActivity.this.getApplicationContext(), newUser);
            }
        });

        findViewById(R.id.use_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCodeLoginLayout();
            }
        });

        // getIntExtra falls back to 0, so only the value 1 set by openForBindPhone opens the
        // binding panel here.
        if (getIntent() != null && getIntent().getIntExtra("bind_phone", 0) == 1) {
            showRegLayout();
            showToast("请绑定您的手机号");
        }
    }

    private void login() {

    }

    /**
     * The user is saved even without a phone; in that case the screen stays open, because wxLogin
     * has already switched to the binding panel so a phone can be attached.
     */
    private void doLoginSuccess(UserBean userBean) {
        Config.saveLocalUserInfo(this, userBean);
        if (!userBean.noPhone()) {
            setResult(LOGIN_REQUEST_CODE);
            finish();
            HomeActivity.openMine(getApplicationContext(), newUser);
        }
    }

    private EditText regPhoneEt;
    private EditText regCodeEt;
    private EditText regPromoCodeEt;
    private TextView regCodeView;
    private View regBtn;

    /**
     * Checks the phone number and code from the binding panel, then posts phone, code and promo
     * code; the promo code is sent even when it is an empty string. The phone number is also sent
     * as access_token.
     */
    private void wxReg() {

        String phone = regPhoneEt.getText().toString();
        String code = regCodeEt.getText().toString();
        String promoCode = regPromoCodeEt.getText().toString();

        // String.matches must match the whole input, so this accepts exactly 11 digits:
        // "13800138000" passes, while a 10-digit number or one containing spaces fails.
        if (!phone.matches("\\d{11}$")){
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        String access_token = phone;
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("access_token", access_token);
        params.put("code", code);
        params.put("promo_code", promoCode);

        // The dialog closes in onError or onComplete; a response with isSuccess false still
        // completes, so the dialog closes in that case too.
        showProgressDialog("正在绑定...");
        RequestFactory.getInstance().api().wxReg(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UserBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<UserBean> value) {
                if (!value.isSuccess()) {
                    Toast.makeText(LoginActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                } else {
                    doLoginSuccess(value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Once true, this flag stays true: the login handlers update it only while it is false, so a
     * later response cannot reset it before it is passed to HomeActivity.openMine.
     */
    private boolean newUser = false;

    /**
     * Builds the WeChat login request from wxinfoMap, which the WeChat callback fills only when
     * the map contains "unionid"; each optional profile field is added only if its key is present.
     */
    private void wxLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("unionid", wxinfoMap.get("unionid"));
        if (wxinfoMap.containsKey("profile_image_url")) {
            params.put("avatar", wxinfoMap.get("profile_image_url"));
        }

        if (wxinfoMap.containsKey("screen_name")) {
            params.put("name", wxinfoMap.get("screen_name"));
        }

        if (wxinfoMap.containsKey("city")) {
            // Location is "province city" when both keys exist, for example "Guangdong" and
            // "Shenzhen" give "Guangdong Shenzhen"; with only the city key, the city is used
            // alone, and a province without a city is dropped.
            String location = wxinfoMap.get("city");
            if (wxinfoMap.containsKey("province")) {
                location = wxinfoMap.get("province") + " " + location;
            }
            params.put("location", location);
        }

        if (wxinfoMap.containsKey("gender")) {
            String genderStr = wxinfoMap.get("gender");
            // Gender is mapped to a numeric string: "男" becomes "1", "女" becomes "2", and any
            // other value becomes "0".
            if (genderStr.equals("男")) {
                genderStr = "1";
            } else if (genderStr.equals("女")) {
                genderStr = "2";
            } else {
                genderStr = "0";
            }
            params.put("gender", genderStr);
        }
        showProgressDialog("正在登录...");
        RequestFactory.getInstance().api().wxLogin(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UserBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<UserBean> value) {
                if (!value.isSuccess()) {
                    Toast.makeText(LoginActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                } else {
                    // A user with no phone gets a prompt and the binding panel; doLoginSuccess
                    // still runs, saves the user and leaves the screen open.
                    if (!newUser) {
                        newUser = value.getData().isNewRegUser();
                    }
                    if (value.getData().noPhone()) {
                        Toast.makeText(LoginActivity.this, "首次登录，请您绑定手机号获取高额奖励", Toast.LENGTH_SHORT).show();
                        showRegLayout();
                    } else {
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    }
                    doLoginSuccess(value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Seconds left in the resend countdown; canSendSms stays false while it runs. The handler runs
     * its callbacks on the thread that creates the activity, so the label updates happen there.
     */
    private int timerCount = 60;
    private boolean canSendSms = true;
    private final Handler handler = new Handler();

    /**
     * Locks SMS sending and starts a countdown shared by both "get code" buttons. The runnable
     * posts itself again every 1000 ms: starting from 60, the first tick shows 59, and the
     * sixtieth tick brings the count to 0, which restores the labels and sets canSendSms back to
     * true after about 60 seconds.
     */
    private void startTimer() {
        canSendSms = false;
        timerCount = 60;
        getsmsTv.setText("重发(60秒)");
        regCodeView.setText("重发(60秒)");
        final int interval = 1000;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    timerCount--;
                    if (timerCount <= 0){
                        canSendSms = true;
                        timerCount = 60;
                        getsmsTv.setText("获取验证码");
                        regCodeView.setText("获取验证码");
                    } else {
                        getsmsTv.setText("重发(" + timerCount + "秒)");
                        regCodeView.setText("重发(" + timerCount + "秒)");
                        handler.postDelayed(this, interval);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, interval);
    }

    @Override
    protected void onDestroy() {
        // the countdown stops with the screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Takes the field to read from, so the login panel and the binding panel share one sender.
     * When canSendSms is false the call does nothing. The timer starts before the request, so a
     * failed send still locks the buttons for the full countdown.
     */
    private void sendSmsCode(EditText phoneEt) {
        if (canSendSms) {
            String phone = phoneEt.getText().toString();
            if (!phone.matches("\\d{11}$")){
                Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                return;
            }
            String access_token = phone;
            startTimer();
            RequestFactory.getInstance().api().sendSmsCode(phone, access_token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse value) {
                    if (!value.isSuccess()) {
                        Toast.makeText(LoginActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "发送成功，请您在手机查收验证码", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(LoginActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Uses the same checks as wxReg: exactly 11 digits and a non-empty code. The phone number is
     * sent both as the phone and as access_token.
     */
    private void loginByCode() {
        String phone = phoneEt.getText().toString();
        String code = codeEt.getText().toString();
        if (!phone.matches("\\d{11}$")){
            Toast.makeText(LoginActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = phone;
        showProgressDialog("正在登录...");
        RequestFactory.getInstance().api().loginByCode(phone, access_token, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<UserBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<UserBean> value) {
                if (!value.isSuccess()) {
                    Toast.makeText(LoginActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                } else {
                    // The server's new-user flag is recorded before doLoginSuccess, because
                    // doLoginSuccess passes newUser on to HomeActivity.openMine.
                    if (!newUser) {
                        newUser = value.getData().isNewRegUser();
                    }
                    doLoginSuccess(value.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Set once the captcha passes and never cleared in this class, so the captcha is shown at most
     * once per instance of this screen.
     */
    private boolean codeValidSuccess = false;

    /**
     * Handles only the captcha result and ignores resultCode. Missing extras, a missing value or
     * "0" closes this login screen; any other value marks the captcha as passed and sends a code
     * to the number in the login panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_CODE_REQUEST_CODE) {
            if ((data != null
                    && data.getExtras() != null)) {
                String code_valid_result = data.getExtras().getString("login_code_valid_result");
                if (code_valid_result == null || code_valid_result.equals("0")) {
                    finish();
                } else {
                    codeValidSuccess = true;
                    sendSmsCode(phoneEt);
                }
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared by the WeChat icon and the WeChat text. If WeChat is not installed, a toast is shown
     * and no request is made. Otherwise the profile is fetched, a result without "unionid" counts
     * as a failure, and a cancel does nothing.
     */
    private View.OnClickListener wxloginClickLienter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!umShareAPI.isInstall(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                Toast.makeText(LoginActivity.this, "您还没有安装微信，暂时无法登录", Toast.LENGTH_LONG).show();
            } else {
                umShareAPI.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        if (map == null || !map.containsKey("unionid")) {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                        } else {
                            wxinfoMap = map;
                            wxLogin();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        Toast.makeText(LoginActivity.this, "登录失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
            }
        }
    };
    /**
     * Profile map from the last successful WeChat authorization; wxLogin reads from it.
     */
    private Map<String, String> wxinfoMap;

    private void showWxLoginLayout() {
        wxLoginLayout.setVisibility(View.VISIBLE);
        regLayout.setVisibility(View.GONE);
        codeLoginLayout.setVisibility(View.GONE);
    }

    /**
     * Each show method makes one panel visible and hides the other two; the code and binding
     * panels also slide in from the bottom.
     */
    private void showCodeLoginLayout() {
        wxLoginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.GONE);
        codeLoginLayout.setVisibility(View.VISIBLE);
        codeLoginLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
    }

    private void showRegLayout() {
        wxLoginLayout.setVisibility(View.GONE);
        regLayout.setVisibility(View.VISIBLE);
        codeLoginLayout.setVisibility(View.GONE);
        regLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
    }
}
