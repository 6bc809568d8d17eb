/*
 * Lets the user view and edit the payout account (type "alipay" or "weixin", account and real
 * name) that withdrawals go to. The screen switches between a read-only show layout and an
 * editable setting layout. getInfo fetches the saved record, and updateInfo stores it in infoBean
 * and picks the layout. saveInfo posts the form together with the bound phone, the session token
 * and an SMS code, then copies the accepted values back into infoBean. sendSmsCode requests that
 * code and starts a 60-second countdown that blocks repeat sends. Every network reply is observed
 * on the main thread, so the callbacks update views directly.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.BankinfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class BankAccountActivity extends BaseActivity {

    /**
     * Starts this screen with a plain explicit intent that carries no extras, so all data comes
     * from getInfo.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, BankAccountActivity.class));
    }

    /**
     * settingLayout and showLayout are alternatives: showSettingLayout and showShowLayout each
     * make one visible and hide the other.
     */
    private View settingLayout, showLayout, alipayLayout, wxpayLayout;
    private ImageView aliSelectIv, wxSelectIv;
    /**
     * Last payout record from the server. It is null until a fetch returns data, and while it is
     * null saving is refused and sending a code does nothing.
     */
    private BankinfoBean infoBean;
    private EditText accountEt, nameEt, smsCodeEt;
    /**
     * Pending payout type, either "alipay" or "weixin". It is set by the two option rows or taken
     * from infoBean when the form opens, and it is sent as the type field on save.
     */
    private String type = "alipay";
    /**
     * False while the resend countdown runs. sendSmsCode returns at once until the timer sets it
     * back to true.
     */
    private boolean canSendSms = true;
    private TextView getsmsTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankinfo);
        initView();
        getInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so opening the screen issues the fetch twice.
        // Later calls refresh the record whenever the user comes back to this screen.
        getInfo();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settingLayout = findViewById(R.id.setting_layout);
        showLayout = findViewById(R.id.show_layout);
        // Refills the form from the saved record, so anything typed there earlier is replaced.
        showLayout.findViewById(R.id.change_account_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingLayout();
            }
        });
        accountEt = (EditText) findViewById(R.id.account_et);
        nameEt = (EditText) findViewById(R.id.name_et);
        smsCodeEt = (EditText) findViewById(R.id.smscode_et);
        aliSelectIv = (ImageView) findViewById(R.id.ali_select_iv);
        wxSelectIv = (ImageView) findViewById(R.id.wx_select_iv);
        alipayLayout = findViewById(R.id.alipay_layout);
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes the pending choice, the icons and the labels. Nothing is saved
                // until a save button is pressed.
                type = "alipay";
                aliSelectIv.setImageResource(R.drawable.icon_select_on);
                wxSelectIv.setImageResource(R.drawable.icon_select_off);
                ((TextView) findViewById(R.id.account_title_tv)).setText("支付宝账号");
                ((TextView) findViewById(R.id.name_title_tv)).setText("支付宝姓名");
            }
        });
        wxpayLayout = findViewById(R.id.wxpay_layout);
        wxpayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "weixin";
                aliSelectIv.setImageResource(R.drawable.icon_select_off);
                wxSelectIv.setImageResource(R.drawable.icon_select_on);
                ((TextView) findViewById(R.id.account_title_tv)).setText("微信账号");
                ((TextView) findViewById(R.id.name_title_tv)).setText("微信姓名");
            }
        });
        // Both save buttons share one listener. The top one is visible only while the form is
        // shown.
        findViewById(R.id.save_tv).setOnClickListener(saveClickListener);
        findViewById(R.id.top_save_tv).setOnClickListener(saveClickListener);
        getsmsTv = (TextView) findViewById(R.id.get_smscode_tv);
        getsmsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }

    /**
     * Seconds left in the resend countdown. It is reset to 60 at each start and again when it runs
     * out.
     */
    private int timerCount = 60;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs it, here the main
     * thread, so the posted ticks can update views.
     */
    private final Handler handler = new Handler();

    // Counts down once per second and re-enables sending when it reaches zero
    private void startTimer() {
        canSendSms = false;
        // The label starts at 60 and the first tick, one second later, shows 59. The tick that
        // brings the count to 0, about 60 seconds in, restores the label and re-enables sending
        // instead of rescheduling.
        timerCount = 60;
        getsmsTv.setText("重发(60秒)");
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    timerCount--;
                    if (timerCount <= 0) {
                        canSendSms = true;
                        timerCount = 60;
                        getsmsTv.setText("获取验证码");
                    } else {
                        getsmsTv.setText("重发(" + timerCount + "秒)");
                        // Reposts this same runnable, so each countdown runs a single chain of
                        // ticks.
                        handler.postDelayed(this, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // the countdown stops with the screen
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendSmsCode() {
        // A tap during the countdown is ignored. With no record loaded, nothing happens either,
        // not even a toast.
        if (!canSendSms) return;
        if (infoBean != null) {
            final String phone = infoBean.getPhone();
            if (phone != null && !phone.equalsIgnoreCase("")) {
                // The logged-in user's token signs this request
                final String access_token = Config._userToken;
                // The countdown starts before the request is sent, so even a failed send blocks
                // another attempt for the full 60 seconds.
                startTimer();
                RequestFactory.getInstance().api()
                        .sendSmsCode(phone, access_token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseResponse value) {
                                // A refusal shows the server's message, and the countdown keeps
                                // running.
                                if (!value.isSuccess()) {
                                    Toast.makeText(BankAccountActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(BankAccountActivity.this,
                                        "发送成功，请您在手机" + infoBean.getDisplay_phone() + "查收验证码",
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                hideProgressDialog();
                                Toast.makeText(BankAccountActivity.this,
                                        "发送失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {
                                hideProgressDialog();
                            }
                        });
            } else {
                showToast("您需要先绑定手机号，才能提现");
            }
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveInfo();
        }
    };

    /**
     * A reply without data keeps the previous record but opens the form. A record with an empty
     * account also opens the form, and any other record opens the read-only view. Example: on a
     * first visit with no account saved, the form appears with empty fields.
     */
    private void updateInfo(BankinfoBean bean) {
        if (bean != null) {
            infoBean = bean;
        }
        if (bean == null || TextUtils.isEmpty(bean.getAccount())) {
            showSettingLayout();
        } else {
            showShowLayout();
        }
    }

    private void showSettingLayout() {
        String account = "", name = "";
        if (infoBean != null) {
            account = infoBean.getAccount();
            name = infoBean.getName();
            // An empty saved type keeps the current selection, which starts as "alipay".
            if (!TextUtils.isEmpty(infoBean.getType())) {
                type = infoBean.getType();
            }
        }
        accountEt.setText(account);
        nameEt.setText(name);
        // Any type other than "weixin" marks the first option, so the two icons always show
        // opposite states.
        aliSelectIv.setImageResource(type.equals("weixin") ? R.drawable.icon_select_off : R.drawable.icon_select_on);
        wxSelectIv.setImageResource(type.equals("weixin") ? R.drawable.icon_select_on : R.drawable.icon_select_off);
        showLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.top_save_tv).setVisibility(View.VISIBLE);
    }

    /**
     * Expects infoBean to be set. updateInfo calls it only for a record with a non-empty account,
     * and saveInfo only after its null guard.
     */
    private void showShowLayout() {
        ((TextView) showLayout.findViewById(R.id.bank_account_tv)).setText(infoBean.getAccount());
        ((TextView) showLayout.findViewById(R.id.bank_name_tv)).setText(infoBean.getName());
        ((ImageView) showLayout.findViewById(R.id.show_type_iv)).setImageResource("weixin".equals(infoBean.getType()) ? R.drawable.icon_weixin : R.drawable.icon_alipay_square);
        showLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        findViewById(R.id.top_save_tv).setVisibility(View.GONE);
        // Closes the keyboard that may still be open from editing the form.
        hideKeyboard(nameEt);
    }

    private void getInfo() {
        showProgressDialog("正在获取信息...");
        RequestFactory.getInstance()
                .api()
                .getBankInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<BankinfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<BankinfoBean> value) {
                        // A refusal only shows the message, leaving the current layout and
                        // infoBean unchanged.
                        if (!value.isSuccess()) {
                            Toast.makeText(BankAccountActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        updateInfo(value.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(BankAccountActivity.this, "您的账号出现异常，请重试或联系客服人员", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private void saveInfo() {
        // The record supplies the bound phone number, so nothing can be saved before a fetch has
        // succeeded.
        if (infoBean == null) {
            Toast.makeText(this, "请重新登录示例应用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The account is checked first, then the name, and the first empty field stops the save
        // with a toast. The SMS code field is sent as typed.
        String account = accountEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, "请输入完整账号", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameEt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog("正在保存设置...");
        // Declared final so the success callback can copy the values the server accepted from this
        // same map into infoBean.
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("account", accountEt.getText().toString());
        params.put("name", nameEt.getText().toString());
        // The phone comes from the fetched record, not from the form.
        params.put("phone", infoBean.getPhone());
        params.put("access_token", Config._userToken);
        params.put("code", smsCodeEt.getText().toString());
        RequestFactory.getInstance()
                .api()
                .setBankInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(BankAccountActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(BankAccountActivity.this, "新的设置已成功生效", Toast.LENGTH_SHORT).show();
                        // Updating the local record lets the read-only view show the new values
                        // without another fetch.
                        infoBean.setAccount(params.get("account"));
                        infoBean.setName(params.get("name"));
                        infoBean.setType(params.get("type"));
                        showShowLayout();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(BankAccountActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
