/*
 * Shows the logged-in user's earnings screen: a summary of gold, balance and total income, plus a
 * paged income ranking list, with shortcuts to withdrawal, records, bank account and task pages
 * and a shareable QR-code poster. onCreate builds the views and starts both requests only when
 * Config._isLogin is set; otherwise it sends the user to LoginActivity. getInfo stores the
 * ProfitInfoBean in profitInfoBean, which the summary labels, the withdraw buttons and the share
 * poster all read. getList appends each server page to list, keeps the next offset, and drives the
 * adapter and the refresh layout's load-more state.
 */
package com.dorrelor.android.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.ProfitInfoBean;
import com.dorrelor.android.request.bean.WithdrawRecordBean;
import com.dorrelor.android.user.BankAccountActivity;
import com.dorrelor.android.user.EarnHistoryActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.WithdrawActivity;
import com.dorrelor.android.user.WithdrawRecordActivity;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.views.CommonPopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class EarnActivity extends BaseActivity {
    /**
     * Rows for the ranking list. Pages from getList are appended here in arrival order, and the
     * adapter reads it directly, so position i is rank i + 1.
     */
    private List<WithdrawRecordBean> list = new ArrayList<>();
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView top_label;
    private View bar_one;
    private View bar_two;

    /**
     * Set by the load-more listener and cleared in getList's success path, so that path can tell a
     * load-more page from the first load.
     */
    private boolean loadindgMore = false;
    /**
     * Null until getInfo gets a successful response. The withdraw buttons do nothing while it is
     * null, and showShareView reads getIncome from it.
     */
    private ProfitInfoBean profitInfoBean;
    /**
     * Holds the most recently built share popup; umShareListener dismisses whatever popup is
     * stored here when a share finishes or fails.
     */
    private CommonPopupWindow popupWindow;
    private ImageView shareIv;
    private View shareView;
    /**
     * Paging cursor sent to getIncomeSumList. It starts at "0" and is replaced by the server's
     * offset only when a page comes back non-empty.
     */
    private String offset = "0";
    private boolean refresh = false;
    /**
     * Adapter over list. The first three positions use their own top-rank layouts, and every later
     * row uses the plain income_user_item layout.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The null check means an absent list shows as an empty ranking, not a crash.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                if (i == 0) {
                    view = View.inflate(EarnActivity.this, R.layout.income_user_item_one, null);
                } else if (i == 1) {
                    view = View.inflate(EarnActivity.this, R.layout.income_user_item_two, null);
                } else if (i == 2) {
                    view = View.inflate(EarnActivity.this, R.layout.income_user_item_three, null);
                } else {
                    view = View.inflate(EarnActivity.this, R.layout.income_user_item, null);
                }
            }

            // Positions 0 to 2 always get a freshly inflated layout, even when a recycled view was
            // passed in, so a recycled plain row never shows up as a top-three row.
            if (i == 0) {
                view = View.inflate(EarnActivity.this, R.layout.income_user_item_one, null);
            } else if (i == 1) {
                view = View.inflate(EarnActivity.this, R.layout.income_user_item_two, null);
            } else if (i == 2) {
                view = View.inflate(EarnActivity.this, R.layout.income_user_item_three, null);
            }

            // For positions after the top three, a recycled view that has a top_tv child is
            // dropped and a plain row is inflated in its place.
            if (i > 2 && view != null && view.findViewById(R.id.top_tv) != null) {
                view = View.inflate(EarnActivity.this, R.layout.income_user_item, null);
            }

            WithdrawRecordBean recordBean = list.get(i);
            TextView user_name_tv = view.findViewById(R.id.user_name_tv);
            TextView amount_tv = view.findViewById(R.id.amount_tv);
            TextView order_tv = view.findViewById(R.id.order_tv);
            ImageView user_avarta = view.findViewById(R.id.user_avarta);

            // The raw amount is divided by 1000 before display; for example, an amount of 2500
            // shows as "¥2.5".
            amount_tv.setText("¥" + String.valueOf(recordBean.getAmount() / 1000f));
            user_name_tv.setText(recordBean.getName());
            GlideUtil.loadCircleImage(getContext(), user_avarta, recordBean.getAvatar(), R.drawable.default_avatar);

            // The expression is evaluated left to right, so it adds the numbers before turning
            // them into text; position 0 shows "1" and position 9 shows "10".
            order_tv.setText(i + 1 + "");
            return view;
        }

    };

    /**
     * Adding FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, EarnActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged in, the summary is requested again on every resume, so returning from
        // withdrawal or other pages refreshes the figures. On first launch, onCreate and onResume
        // each call getInfo, so two requests go out.
        if (!Config._isLogin) {
            Toast.makeText(getContext(), "请您登录后查看收益", Toast.LENGTH_SHORT).show();
        } else {
            // back from the login that onCreate opened: the views are built now
            if (listView == null) {
                initView();
                getList();
            }
            getInfo();
        }

    }

    private Context getContext() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A user who is logged out at creation is sent to login first, with request code 101;
        // initView and getList then run in onResume once the user is logged in.
        if (!Config._isLogin) {
            LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
        } else {
            initView();
            getInfo();
            getList();
        }

    }

    protected void initView() {
        setContentView(R.layout.activity_earn_new);
        // Every shortcut below first checks Config._isLogin and, when it is false, opens
        // LoginActivity with the same request code 101 before doing anything else.
        findViewById(R.id.withdraw_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    // Both withdraw entry points stay inert until getInfo has filled
                    // profitInfoBean, so a tap before the summary loads is ignored.
                    if (profitInfoBean != null) {
                        WithdrawActivity.open(getContext());
                    }
                }
            }
        });

        findViewById(R.id.withdraw_layout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    if (profitInfoBean != null) {
                        WithdrawActivity.open(getContext());
                    }
                }
            }
        });

        findViewById(R.id.withdraw_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    WithdrawRecordActivity.open(getContext());
                }
            }
        });

        findViewById(R.id.earn_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    EarnHistoryActivity.open(getContext());
                }
            }
        });

        findViewById(R.id.earn_setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    BankAccountActivity.open(getContext());
                }
            }
        });

        findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(EarnActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    //收益中心跳转
                    com.dorrelor.android.task.TaskCenterActivity.open(EarnActivity.this, false);
                    MobclickAgent.onEvent(EarnActivity.this.getContext(), "task_center_earn");
                }
            }
        });

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareIv = findViewById(R.id.share_income_iv);
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the withdraw entries, the poster waits for the summary it shows.
                if (profitInfoBean != null) {
                    showShareView();
                }
            }
        });
        refreshLayout = findViewById(R.id.refresh_layout);
        // Load-more stays enabled even when the list does not fill the screen, so a short first
        // page can still pull the next one.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);


        bar_one = findViewById(R.id.bar_one);
        bar_two = findViewById(R.id.bar_two);
        top_label = findViewById(R.id.top_label);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Load-more sets the flag before calling getList, so the response is handled as a
        // follow-on page and does not end the initial refresh.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadindgMore = true;
                getList();
            }
        });
        // A pull-down reloads the figures and the ranking from its first page; getList ends the
        // refresh on that page's answer.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                offset = "0";
                list.clear();
                listAdapter.notifyDataSetChanged();
                refreshlayout.resetNoMoreData();
                getInfo();
                getList();
            }
        });

    }

    private void withdraw() {
        if (profitInfoBean == null) {
            Toast.makeText(getContext(), "提现失败", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在申请提现...");
            float banlance = profitInfoBean.getBanlance();
            float can_withdraw = (int) (banlance / profitInfoBean.getWithdraw_min()) * profitInfoBean.getWithdraw_min();
            RequestFactory.getInstance().api()
                    .requestWithdraw(0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "申请提现成功!", Toast.LENGTH_SHORT).show();
                                WithdrawRecordActivity.open(getContext());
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the login screen opened with code 101 get no extra handling here; on
        // return, the refresh comes from onResume.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getInfo() {
        // The progress dialog is hidden in both onError and onComplete, so it closes whether the
        // request succeeds or fails. A response the server marks as failed only shows its rm
        // message and leaves profitInfoBean as it was.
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
                            Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            profitInfoBean = value.getData();
                            // showContentView runs only after profitInfoBean has been set from a
                            // successful response.
                            showContentView();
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

    private void showContentView() {
        // All label updates sit in one try block, so one exception skips every label after it. For
        // example, an exchange of 0 makes the float division Infinity, and building the BigDecimal
        // from it throws, leaving the later labels unchanged.
        try {
            // exchange is the number of gold per yuan in the approximate-cash labels: gold 12345
            // with exchange 10000 gives 1.2345, which HALF_UP at scale 2 shows as "≈1.23元".
            int exchange = profitInfoBean.getExchange();
            float banlance = profitInfoBean.getBanlance();
            ((TextView) findViewById(R.id.textView10)).setText("" + exchange);

            ((TextView) findViewById(R.id.cur_gold_tv)).setText("" + profitInfoBean.getGold());
            ((TextView) findViewById(R.id.banlance_tv)).setText("" + profitInfoBean.getGold());
            ((TextView) findViewById(R.id.all_earn_tv)).setText("¥" + profitInfoBean.getIncome());

            ((TextView) findViewById(R.id.jbanlance_tv)).setText("≈" + new BigDecimal((float) profitInfoBean.getGold() / exchange).setScale(2, RoundingMode.HALF_UP).toString() + "元");

            ((TextView) findViewById(R.id.may_earn_tv)).setText("" + (int) profitInfoBean.getYesterday());

            ((TextView) findViewById(R.id.banlance_tv3)).setText("我：" + profitInfoBean.getGold());
            ((TextView) findViewById(R.id.jbanlance_tv3)).setText("≈" + new BigDecimal((float) profitInfoBean.getGold() / exchange).setScale(2, RoundingMode.HALF_UP).toString() + "元");

            // A position of 0 shows the not-ranked label; any other value is shown as the user's
            // rank number.
            if (profitInfoBean.getPosition() == 0) {
                top_label.setText("收入排行（我: 未入榜）");

            } else {
                top_label.setText("收入排行（我: " + profitInfoBean.getPosition() + "名）");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call requests the page at the current offset. A successful, non-empty page is appended
     * to list and moves offset forward, and the adapter is notified even when the page is empty.
     */
    private void getList() {
        RequestFactory.getInstance().api()
                .getIncomeSumList(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<WithdrawRecordBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<WithdrawRecordBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(EarnActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // An empty or null page leaves offset and list untouched, so asking
                            // again would request the same offset.
                            List<WithdrawRecordBean> pageList = value.getData().getList();
                            if (pageList != null && pageList.size() > 0) {
                                list.addAll(pageList);
                                offset = value.getData().getOffset();
                                listView.setVisibility(View.VISIBLE);
                            }
                            listAdapter.notifyDataSetChanged();

                            // Only the first load ends the pull-to-refresh spinner; after a
                            // load-more, the flag is just reset for the next page.
                            if (!loadindgMore) {
                                //第一次加载数据
                                refreshLayout.finishRefresh();
                            } else {
                                loadindgMore = false;
                            }


                            // When the server reports no more pages, the layout is marked finished
                            // so load-more stops firing; otherwise load-more is re-enabled and its
                            // spinner stopped.
                            if (!value.getData().hasMore()) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                                refreshLayout.finishLoadmore();
                            }

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error both spinners are stopped, so the refresh layout does
                        // not stay stuck in a loading state. list and offset are left as they
                        // were.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Builds a new popup on every tap and replaces the popupWindow field. It needs
     * Config._userInfo for the promo code and name, and a loaded profitInfoBean for the income
     * text.
     */
    private void showShareView() {

        View popupView = View.inflate(this, R.layout.qrcode_share_jc, null);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();
        String code = Config._userInfo.getPromo_code();
        // The QR code is encoded synchronously on the calling thread as a 200-pixel bitmap of the
        // URL that getCodeUrl builds from the promo code, then handed to Glide to show in
        // qrcode_iv.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(getCodeUrl(code), 200);
        ImageView iv = popupView.findViewById(R.id.qrcode_iv);
        Glide.with(getContext()).load(bitmap).into(iv);
        TextView name_tv = popupView.findViewById(R.id.name_tv);
        name_tv.setText("@" + Config._userInfo.getName());

        TextView desc_tv = popupView.findViewById(R.id.desc_tv);

        desc_tv.setText("我在透点新闻中已累计收入" + profitInfoBean.getIncome() + "，四舍五入一个亿！");
        shareView = popupView.findViewById(R.id.share_items);
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The popup is shown centred on the window, using withdraw_layout only as the anchor view
        // it needs.
        popupWindow.showAtLocation((View) findViewById(R.id.withdraw_layout), Gravity.CENTER, 0, 0);
        // content_l is the part of the popup that every share and save action below passes on, so
        // the poster is rendered from its current contents.
        View content_l = popupView.findViewById(R.id.content_l);
        popupView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePic(SHARE_MEDIA.WEIXIN_CIRCLE, content_l, umShareListener);
            }
        });
        popupView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePic(SHARE_MEDIA.WEIXIN, content_l, umShareListener);
            }
        });
        popupView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePic(SHARE_MEDIA.QQ, content_l, umShareListener);
            }
        });

        popupView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePic(SHARE_MEDIA.SINA, content_l, umShareListener);
            }
        });
        popupView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawing cache is built just before it is read, so savePicToAlbum gets a
                // bitmap of content_l as it looks at that moment.
                content_l.buildDrawingCache();
                savePicToAlbum(content_l.getDrawingCache());
            }
        });
    }


    /**
     * UMShareListener
     * 接口回调说明
     * onStart 分享开始的回调
     *
     * @param share_media 平台名称
     */
    /**
     * onResult 分享成功的回调
     *
     * @param share_media 平台名称
     */
    /**
     * onError 分享失败的回调
     *
     * @param share_media 平台名称
     * @param throwable   错误原因
     */
    /**
     * onCancel 分享取消的回调
     *
     * @param share_media 平台名称
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A successful share records an event through EventUtil before telling the user and
            // closing the popup.
            EventUtil.rocordHanshuiEvent(getApplicationContext(),120, 0);
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            popupWindow.dismiss();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null error message into the text "null" before it is logged
            // under the "err" tag.
            Log.e("err", String.valueOf(t.getMessage()));
            popupWindow.dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

}
