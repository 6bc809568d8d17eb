/*
 * Displays the reward rules and builds the rate_tv text from the shared Config._devoteConfBean.
 * The same amount limit appears in both sentences, followed by the tudi rate in the first sentence
 * and the tusun rate in the second.
 */
package com.dorrelor.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;

public class PromoRuleActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, PromoRuleActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_rule);
        initView();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a loaded config bean, rate_tv keeps the text from the layout.
        if (Config._devoteConfBean != null) {
            String text = "每当徒弟完成日常任务获得超过"
                    + Config._devoteConfBean.getDevoteAmountLimit()
                    + "金币时，师傅能得到徒弟的"
                    + Config._devoteConfBean.getTudiDevoteRate()
                    + "倍同等金币奖励。\n"
                    + "每当徒孙完成日常任务获得超过"
                    + Config._devoteConfBean.getDevoteAmountLimit()
                    + "金币时，师祖能得到徒孙的"
                    + Config._devoteConfBean.getTusunDevoteRate()
                    + "倍同等金币奖励。";
            TextView tv = (TextView) findViewById(R.id.rate_tv);
            tv.setText(text);
        }
    }
}
