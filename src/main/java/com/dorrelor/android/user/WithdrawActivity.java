/*
 * Shows the user's gold balance and the server's gold-per-yuan rate, lets them pick one of four
 * preset cash amounts, and sends a withdrawal once the balance covers it and an account is set.
 * getInfo loads the profit data into the static profitBean and calls initView, which wires the
 * preset buttons and the confirm flow that ends in withdraw. getWithdrawUsers separately loads
 * recent withdrawals and site totals into withdrawList and sum, which feed a rotating ticker and
 * the share card. showShareView builds a popup with a QR code and share targets, either after a
 * successful withdrawal or from the top share icon.
 */
package com.dorrelor.android.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseApplication;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ProfitInfoBean;
import com.dorrelor.android.request.bean.WithdrawRecordBean;
import com.dorrelor.android.request.bean.WithdrawRecordSum;
import com.dorrelor.android.request.bean.WithdrawSumResponse;
import com.dorrelor.android.views.CommonPopupWindow;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Every server callback is moved to the main thread by observeOn, and the rest runs in lifecycle
 * or click callbacks, so the fields below are all touched from the main thread.
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the last loaded profit data outlives this screen and is shared by every instance;
     * initView runs only after it is assigned from a successful response.
     */
    private static ProfitInfoBean profitBean;
    private TextView money_tv_right;
    private TextView duihuan1;
    private TextView duihuan2;
    private TextView notice_label;
    private View tixianView;
    private View shareView;
    private TextView total_user_tv;
    private ImageView shareIv;
    private TextView totalMoneyTv;
    private TextView totalEx;
    private int withdrawAmount;


    /**
     * Site-wide totals from getWithdrawUsers; until that request succeeds it stays null, and the
     * share card keeps the layout's own text for its three counters.
     */
    WithdrawRecordSum sum;
    List<WithdrawRecordBean> withdrawList;
    private CommonPopupWindow popupWindow;
    /**
     * Set when the latest withdrawal's position ends in 8 and cleared only by a successful share,
     * so until then every share card, including one opened from the top share icon, uses the lucky
     * QR link and badge.
     */
    private boolean lucky = false;

    /**
     * NEW_TASK lets callers start this screen from a context that is not an Activity, such as the
     * application context.
     */
    public static void open(Context context) {
        Intent itent = new Intent(context, WithdrawActivity.class);
        itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw);
        shareIv = findViewById(R.id.share_withdraw_iv2);
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a generic share card with amount 0 and no record, so no lucky check runs
                // from this path.
                showShareView(0, null);
            }
        });
        notice_label = findViewById(R.id.notice_label);
        money_tv_right = findViewById(R.id.money_tv_right);
        totalMoneyTv = findViewById(R.id.total_money_tv);
        totalEx = findViewById(R.id.total_ex_tv);
        total_user_tv = findViewById(R.id.total_user_tv);
        // Both requests run at once and may answer in either order; the confirm button needs
        // getInfo's data, while the ticker and share totals need getWithdrawUsers' data.
        getInfo();
        getWithdrawUsers();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance each time the screen returns, for example after BankAccountActivity
        // closes; on first launch this runs right after onCreate, so getInfo is sent twice.
        getInfo();
    }

    @Override
    protected void onDestroy() {
        if (withdrawUsersRequest != null) {
            withdrawUsersRequest.dispose();
        }
        // Passing null removes every pending ticker Runnable, which would otherwise keep reposting
        // itself and touching views of a destroyed screen.
        tickerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // The list that starts the ticker, dropped with the screen so that a late answer starts none
    private Disposable withdrawUsersRequest;

    private void getWithdrawUsers() {
        RequestFactory.getInstance().api()
                .getWithdrawUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WithdrawSumResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel the request before it answers.
                        withdrawUsersRequest = d;
                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawSumResponse> value) {
                        // On a failed response the server's message is shown and nothing is
                        // rendered; the progress dialog is closed only in onError or onComplete.
                        if (!value.isSuccess()) {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (value.getData() != null) {
                            withdrawList = value.getData().getList();
                            sum = value.getData().getData();
                            // With an empty or null list renderWithdrawInfo returns at once, so no
                            // ticker chain starts.
                            renderWithdrawInfo();
                            if (sum != null) {
                                totalEx.setText("" + sum.getExchangeCount());
                                total_user_tv.setText("" + sum.getProfitUserCount());
                                totalMoneyTv.setText("" + sum.getExchangeTotalMoney());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This request opens no dialog of its own; on either outcome it closes any
                        // one still showing, such as getInfo's.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Index of the next record to show; it is not reset when a new list arrives but wraps to 0
     * once it reaches the list size, so a list of 3 cycles 0, 1, 2, 0.
     */
    int withdrawIndex = 0;
    /**
     * Created during construction on the main thread, so it posts to the main looper and the
     * ticker can update TextViews directly.
     */
    private final Handler tickerHandler = new Handler();

    /**
     * Shows one withdrawal record, then posts itself again 2 seconds later, so the ticker cycles
     * through the list until the screen is destroyed. It is started once per successful
     * getWithdrawUsers response.
     */
    private void renderWithdrawInfo() {
        if (withdrawList == null || withdrawList.size() == 0) return;
        if (withdrawIndex >= withdrawList.size()) {
            withdrawIndex = 0;
        }
        WithdrawRecordBean bean = withdrawList.get(withdrawIndex);

        // The left label shows gold spent at a fixed 1000 gold per yuan, e.g. amount 50 gives
        // 50000; the casts truncate, so 12.5 shows 12500 here and 12 on the right label.
        notice_label.setText(bean.getName() + "  使用" + (int) (bean.getAmount() * 1000));
        money_tv_right.setText("兑换了" + (int) bean.getAmount() + "元");
        withdrawIndex++;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                renderWithdrawInfo();
            }
        };
        tickerHandler.postDelayed(r, 2000);
    }


    private void getInfo() {
        // Each call opens its own progress dialog, which onError or onComplete closes.
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api()
                .getProfitInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ProfitInfoBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ProfitInfoBean> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Replaces the shared static data, then initView rewrites the texts;
                        // setOnClickListener replaces earlier handlers, so repeated loads do not
                        // stack listeners.
                        profitBean = value.getData();
                        initView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }


    /**
     * Reads gold and the exchange rate straight from profitBean, so it must run only after that is
     * set; the rate is shown split across two views as the exchange value followed by "=1元".
     */
    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textView10)).setText("" + profitBean.getExchange());
        ((TextView) findViewById(R.id.textView14)).setText("=1元");
        ((TextView) findViewById(R.id.banlance_tv)).setText("当前：" + profitBean.getGold());
        // All four presets go to this activity's onClick, which picks the amount and opens the
        // confirm panel held in tixianView.
        findViewById(R.id.tixian_layout1).setOnClickListener(this);
        findViewById(R.id.tixian_layout2).setOnClickListener(this);
        findViewById(R.id.tixian_layout3).setOnClickListener(this);
        findViewById(R.id.tixian_layout4).setOnClickListener(this);
        tixianView = findViewById(R.id.show_layout);
        duihuan1 = findViewById(R.id.duihuan1_tv);
        duihuan2 = findViewById(R.id.duihuan2_tv);

        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tixianView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.view6_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tixianView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gold must cover the chosen amount at the server's rate. For example, with
                // exchange = 1000 and withdrawAmount = 50, at least 50000 gold is needed. If no
                // preset has been tapped, withdrawAmount is 0, so any balance passes.
                if (profitBean.getGold() < withdrawAmount * profitBean.getExchange()) {
                    AlertDialog dialog = new AlertDialog.Builder(WithdrawActivity.this).setTitle("提示")
                            .setMessage("抱歉,您的金币不足")
                            .setNegativeButton("确定", null).create();

                    dialog.show();
                } else {
                    // With enough gold and an account on file, the user confirms in a dialog
                    // before withdraw is sent; without an account they are sent to set one up, and
                    // onResume reloads the data when they come back.
                    if (profitBean.hasAccount()) {
                        AlertDialog dialog = new AlertDialog.Builder(WithdrawActivity.this).setTitle("提示")
                                .setMessage("确定将您的金币兑换？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        withdraw();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create();
                        dialog.show();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), "请先设置提现账号", Toast.LENGTH_SHORT).show();
                        BankAccountActivity.open(WithdrawActivity.this);
                    }

                }
            }
        });
    }


    private void withdraw() {
        // profitBean can still be null if no getInfo call has succeeded; the request is not sent
        // in that case.
        if (profitBean == null) {
            Toast.makeText(BaseApplication.getContext(), "兑换失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgressDialog("正在兑换提现...");
        RequestFactory.getInstance().api()
                .requestWithdraw(withdrawAmount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<WithdrawRecordSum>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<WithdrawRecordSum> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(BaseApplication.getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Toast.makeText(BaseApplication.getContext(), "申请兑换成功!", Toast.LENGTH_SHORT).show();
                            // The amount is positive here, so showShareView also calls getInfo to
                            // reload the balance, and the returned record's position drives the
                            // lucky check.
                            showShareView(withdrawAmount, value.getData());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The label texts are fixed at 1000 gold per yuan, while the gold check in initView multiplies
     * by profitBean.getExchange() instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tixian_layout1:
                duihuan1.setText("使用50000");
                duihuan2.setText("¥50");
                // withdrawAmount holds the chosen yuan amount. It is both what requestWithdraw
                // sends and what the gold check multiplies by the exchange rate.
                withdrawAmount = 50;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout2:
                duihuan1.setText("使用300000");
                duihuan2.setText("¥300");
                withdrawAmount = 300;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout3:
                duihuan1.setText("使用500000");
                duihuan2.setText("¥500");
                withdrawAmount = 500;
                tixianView.setVisibility(View.VISIBLE);
                break;
            case R.id.tixian_layout4:
                duihuan1.setText("使用1000000");
                duihuan2.setText("¥1000");
                withdrawAmount = 1000;
                tixianView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * money is the withdrawn yuan, or 0 from the top share icon; luckyMan is the new withdrawal
     * record, or null.
     */
    private void showShareView(int money, WithdrawRecordSum luckyMan) {
        final View popupView = View.inflate(this, R.layout.qrcode_share_withdraw, null);
        if (tixianView != null) tixianView.setVisibility(View.GONE);
        // A positive amount means a withdrawal just went through, so the balance is reloaded.
        if (money > 0) {
            getInfo();
        }

        // A new popup is built on each call and stored in the field, so the share listener's
        // dismiss acts on the most recent one.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        TextView name_tv = popupView.findViewById(R.id.name_tv);
        name_tv.setText("@" + Config._userInfo.getName());
        TextView money_tv = popupView.findViewById(R.id.money_tv);
        money_tv.setText("¥" + money);
        TextView desc_tv = popupView.findViewById(R.id.desc_tv);
        final View share_v_1 = popupView.findViewById(R.id.share_v_1);
        final View share_v_2 = popupView.findViewById(R.id.share_v_2);
        // With no amount the card switches to a generic text, blanks the "¥0" amount and shows the
        // second share panel from the start.
        if (money == 0) {
            desc_tv.setText("在透点新闻中成功兑换了现金");
            money_tv.setText("");
            share_v_1.setVisibility(View.GONE);
            share_v_2.setVisibility(View.VISIBLE);
        }
        shareView = popupView.findViewById(R.id.share_items);
        TextView tv_total = popupView.findViewById(R.id.tv_total);
        TextView tv_withdraw = popupView.findViewById(R.id.tv_withdraw);
        TextView tv_people = popupView.findViewById(R.id.tv_people);
        TextView position_tv = popupView.findViewById(R.id.position_tv);
        if (sum != null) {
            tv_total.setText("" + sum.getExchangeCount());
            tv_people.setText(sum.getProfitUserCount() + "");
            tv_withdraw.setText(sum.getExchangeTotalMoney() + "");
        }
        if (luckyMan != null) {
            position_tv.setText("第" + luckyMan.getPosition() + "次");
            // Checks the decimal digits as text: positions 8, 18 or 108 set lucky, while 80 or 9
            // do not; nothing here sets it back to false.
            if (("" + luckyMan.getPosition()).endsWith("8")) lucky = true;
        }

        String code = Config._userInfo.getPromo_code();
        String codeUrl = getCodeUrl(code);
        // The lucky URL replaces the plain one, so the QR code differs for lucky users; both are
        // built from the user's promo code.
        if (lucky) {
            codeUrl = getLuckyCodeUrl(code);
        }
        // Encodes a 200-pixel QR bitmap synchronously on the main thread; Glide then places it in
        // the image view.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(codeUrl, 200);
        ImageView iv = popupView.findViewById(R.id.qrcode_iv);
        Glide.with(BaseApplication.getContext()).load(bitmap).into(iv);
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The top bar only supplies the window to attach to; Gravity.CENTER with zero offsets
        // centers the popup on screen.
        popupWindow.showAtLocation((View) findViewById(R.id.top_bar), Gravity.CENTER, 0, 0);

        TextView share_tv_3 = popupView.findViewById(R.id.share_tv_3);
        share_tv_3.setText("提现次数逢8结尾的幸运用户分享\n再得额外金币奖励，另有更多彩蛋等着你！");
        ImageView imageView_LC = popupView.findViewById(R.id.imageView_LC);
        if (lucky) imageView_LC.setVisibility(View.VISIBLE);

        final View content_l = popupView.findViewById(R.id.llll);
        popupView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfo();
                // The panel swap and popupWindow.update() both happen before sharePic receives
                // content_l, the card layout.
                content_l.destroyDrawingCache();
                content_l.buildDrawingCache();
                content_l.destroyDrawingCache();
                share_v_1.setVisibility(View.GONE);
                share_v_2.setVisibility(View.VISIBLE);
                popupWindow.update();
                // Calling onResume directly runs its getInfo, so together with the getInfo above
                // this handler sends two balance reloads.
                onResume();
                sharePic(SHARE_MEDIA.WEIXIN_CIRCLE, content_l, umShareListener);
            }
        });

        popupView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInfo();
                share_v_1.setVisibility(View.GONE);
                share_v_2.setVisibility(View.VISIBLE);
                content_l.destroyDrawingCache();
                content_l.buildDrawingCache();
                content_l.destroyDrawingCache();
                popupWindow.update();
                onResume();
                sharePic(SHARE_MEDIA.WEIXIN, content_l, umShareListener);
            }
        });

        popupView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_v_1.setVisibility(View.GONE);
                share_v_2.setVisibility(View.VISIBLE);
                content_l.destroyDrawingCache();
                content_l.buildDrawingCache();
                content_l.destroyDrawingCache();
                // This local content_l finds the same llll view as the captured one and shadows it
                // for the sharePic call.
                View content_l = popupView.findViewById(R.id.llll);
                sharePic(SHARE_MEDIA.QQ, content_l, umShareListener);
            }
        });

        popupView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_v_1.setVisibility(View.GONE);
                share_v_2.setVisibility(View.VISIBLE);
                View content_l = popupView.findViewById(R.id.llll);
                sharePic(SHARE_MEDIA.SINA, content_l, umShareListener);
            }
        });
        popupView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_v_1.setVisibility(View.GONE);
                share_v_2.setVisibility(View.VISIBLE);
                View content_l = popupView.findViewById(R.id.llll);
                // Builds the view's drawing cache and hands that bitmap to savePicToAlbum; this
                // target does not go through umShareListener, so the popup stays open afterwards.
                content_l.buildDrawingCache();
                savePicToAlbum(content_l.getDrawingCache());
            }
        });
    }

    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            // Closes the current popup after a successful share and clears lucky, so the next card
            // uses the plain QR link.
            popupWindow.dismiss();
            if (lucky) {
                lucky = false;
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", String.valueOf(throwable.getMessage()));
            // String.valueOf turns a null message into the text "null" for the log call; the popup
            // is closed on failure too.
            popupWindow.dismiss();
        }

        // Cancelling a share does nothing, so the popup stays open and another target can be
        // picked.
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

}
