/*
 * Shows the user's promo code with two buttons that copy it to the clipboard, a help icon that
 * opens PromoRuleActivity, a numbered rules text built from Config._devoteConfBean, and five icons
 * that each pass one SHARE_MEDIA target to share. All of the wiring happens once in initView. The
 * screen only reads shared Config state and makes no requests of its own.
 */
package com.dorrelor.android.promotion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShoutuActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, ShoutuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoutu);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView codeView = (TextView) findViewById(R.id.code_tv);
        // When the user is not logged in, code_tv keeps its layout text, and the copy buttons copy
        // whatever text it shows.
        if (Config._isLogin) {
            codeView.setText(Config._userInfo.getPromo_code());
        }

        // Both copy buttons do the same thing. They read the label's text at click time, not the
        // code as it was at setup.
        findViewById(R.id.code_copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("我的推荐码", codeView.getText().toString());
                cm.setPrimaryClip(cd);
                showToast("您的推荐码已成功复制到剪贴板");
            }
        });

        findViewById(R.id.copy_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("我的推荐码", codeView.getText().toString());
                cm.setPrimaryClip(cd);
                showToast("您的推荐码已成功复制到剪贴板");
            }
        });

        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoRuleActivity.open(ShoutuActivity.this);
            }
        });

        // Shows the same figures as PromoRuleActivity, numbered here as items 4 and 5. Without the
        // config bean, rate_tv keeps its layout text.
        if (Config._devoteConfBean != null) {
            String text = "4.每当徒弟完成日常任务，获得超过"
                    + Config._devoteConfBean.getDevoteAmountLimit()
                    + "金币时，您还能得到TA的"
                    + Config._devoteConfBean.getTudiDevoteRate()
                    + "倍同等金币奖励。\n\n"
                    + "5.每当徒孙完成日常任务，获得超过"
                    + Config._devoteConfBean.getDevoteAmountLimit()
                    + "金币时，您还能得到TA的"
                    + Config._devoteConfBean.getTusunDevoteRate()
                    + "倍同等金币奖励。";
            TextView tv = (TextView) findViewById(R.id.rate_tv);
            tv.setText(text);
        }

        // The digit in each icon id maps in order to WEIXIN_CIRCLE, WEIXIN, QQ, SINA and GENERIC.
        findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.SINA);
            }
        });
        findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SHARE_MEDIA.GENERIC);
            }
        });
    }


}
