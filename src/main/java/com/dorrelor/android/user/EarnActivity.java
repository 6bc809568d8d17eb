/*
 * Shows the user's earnings summary: the exchange rate, current gold, balance, total income and an
 * estimated money value of the gold. It also links to the withdraw record and earnings history
 * screens. The content stays hidden until getProfitInfo returns a successful reply, which is kept
 * in profitInfoBean and drawn by showContentView. The withdraw row only compares the balance with
 * the minimum and shows a notice when the balance is lower.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ProfitInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;

public class EarnActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, EarnActivity.class));
    }

    private View contentView;
    /**
     * Null until the first successful fetch. The withdraw row reads it when clicked.
     */
    private ProfitInfoBean profitInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);
        initView();
        getInfo();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.content_layout);
        // Hidden so no empty values appear before the data arrives. If the fetch fails, it stays
        // hidden.
        contentView.setVisibility(View.GONE);
        findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a balance of 5 with a minimum of 10 opens a notice naming 10. A balance
                // at or above the minimum triggers nothing here.
                if (profitInfoBean.getBanlance() < profitInfoBean.getWithdraw_min()) {
                    new AlertDialog.Builder(EarnActivity.this)
                            .setTitle("提示")
                            .setMessage("抱歉,您的余额还未达到最低提现金额" + profitInfoBean.getWithdraw_min() + "元")
                            .setNegativeButton("确定", null)
                            .create()
                            .show();
                }
            }
        });
        findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawRecordActivity.open(EarnActivity.this);
            }
        });
        findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EarnHistoryActivity.open(EarnActivity.this);
            }
        });
    }

    private void getInfo() {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance()
                .api()
                .getProfitInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ProfitInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ProfitInfoBean> value) {
                        // A refusal shows the server message and leaves the content hidden.
                        if (!value.isSuccess()) {
                            Toast.makeText(EarnActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        profitInfoBean = value.getData();
                        showContentView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure only closes the progress dialog, and no message is
                        // shown.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private void showContentView() {
        contentView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.exchange_tv)).setText("1:" + profitInfoBean.getExchange());
        ((TextView) findViewById(R.id.cur_gold_tv)).setText("" + profitInfoBean.getGold());
        ((TextView) findViewById(R.id.banlance_tv)).setText("¥" + profitInfoBean.getBanlance());
        ((TextView) findViewById(R.id.all_earn_tv)).setText("¥" + profitInfoBean.getIncome());
        // Estimated income from the user's current gold at the exchange rate
        float mayIncome = Float.valueOf(Config._userInfo.getProfile().getGold()) / profitInfoBean.getExchange();
        // The estimate uses the gold from the cached user profile in Config, while the
        // current-gold label uses profitInfoBean. Example: 1500 gold at a rate of 100 gives 15.0,
        // which this pattern formats as "15.00" with two fixed decimals.
        DecimalFormat df = new DecimalFormat("#.00");
        String incomeString = df.format(mayIncome);
        ((TextView) findViewById(R.id.may_earn_tv)).setText("¥" + incomeString);
    }
}
