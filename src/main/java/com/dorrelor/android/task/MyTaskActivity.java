/*
 * Shows the user's claimed tasks as a four-tab pager with one list page per tab, and lets them
 * open, delete, sort and promote each task. The pager pages are created once and reused, but only
 * the selected page holds the single shared list adapter; initPageView rebinds the refreshLayout
 * and listView fields to that page. getList fetches one page of tasks for curTab, offset and
 * sortType, and either replaces or appends to the shared list depending on loadindgMore. Tab
 * changes, sort choices, deletes and onResume all reset offset to "" before calling getList, so
 * they always reload from the first page. The promote popup checks the entered name and price,
 * asks the server to create a qrcode item, then copies its link or hands it to the share SDK.
 */
package com.dorrelor.android.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.QrcodeItemBean;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.views.CommonPopupWindow;
import com.dorrelor.android.views.TabView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen owns all state below. curTab, offset, sortType and loadindgMore together decide what
 * the next getList call asks for and how its response is merged.
 */
public class MyTaskActivity extends BaseActivity {



    /**
     * Starts the screen with no extras, so the first tab and an empty sort are always used on
     * entry.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MyTaskActivity.class);
        context.startActivity(intent);
    }

    private RefreshLayout refreshLayout;
    private ListView listView;
    private View showLayout;

    /**
     * Set only by the load-more listener. getList takes it for the request it sends and clears
     * it, so onNext appends that request's page instead of replacing the list, and a failed or
     * dropped load-more leaves it set for no later request.
     */
    private boolean loadindgMore = false;
    /**
     * Shared by listAdapter and the item click listener. It stays null until the first successful
     * response and is replaced by the server's list object on every non-load-more response.
     */
    private List<TaskBean> list;

    /**
     * The tab index, not the label, is sent to getMyList. The array length also fixes the page
     * count and the bounds used by cleanPageView.
     */
    private String[] tabNames = new String[]{"全部", "待上传", "待审核", "已结束"};

    private TabView tabView;

    private ViewPager viewPager;

    /**
     * Also read by the row binder: tab 0 shows the status line and tab 2 hides the delete
     * controls.
     */
    private int curTab = 0;

    /**
     * Paging cursor taken from the last response; "" asks for the first page.
     */
    private String offset = "";

    /**
     * One inflated page per tab, built once in initView and handed back by the pager adapter
     * rather than re-inflated.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        // Must run before getList, because the response callbacks call refreshLayout, which
        // initView sets through initPageView(0).
        initView();
        showProgressDialog("正在加载信息...");
        getList();
    }

    private void initView() {


        // Pages are inflated up front so index i of pageViews always matches tab i.
        for (int i = 0; i < tabNames.length; i++) {
            View pageView = View.inflate(this, R.layout.list_page, null);
            pageViews.add(pageView);
        }




        viewPager = findViewById(R.id.viewPager);
        // Binds the refresh layout and shared adapter to page 0 before the first request is sent
        // from onCreate.
        initPageView(0);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabView = findViewById(R.id.tab_layout);
        tabView.init(tabNames);
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                // Resetting offset and sortType makes the new tab start from its first page with
                // no sort applied.
                offset = "";
                curTab = index;
                sortType = "";
                // Clears the old tab's rows at once so they do not flash on the new page while the
                // request is pending.
                if (list != null) {
                    list.clear();
                    listAdapter.notifyDataSetChanged();
                }
                viewPager.setCurrentItem(index);
                // Only the selected page gets the shared adapter. Detaching it from both
                // neighbours keeps one adapter on one ListView; for tab 0, index -1 is skipped by
                // cleanPageView's bounds check.
                initPageView(index);
                cleanPageView(index - 1);
                cleanPageView(index + 1);
                showProgressDialog("正在加载...");
                getList();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swiping only moves the tab highlight here; the data reload and page rebinding
                // happen in the tab listener.
                tabView.setSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side attached, matching the two neighbours that the tab listener
        // detaches from the adapter.
        viewPager.setOffscreenPageLimit(1);

        findViewById(R.id.rgt_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortView();
            }
        });
    }

    /**
     * Out-of-range indexes such as -1 or tabNames.length are ignored, so callers can pass index ±
     * 1 without checking.
     */
    private void cleanPageView(int index) {
        if (index >= 0 && index < tabNames.length) {
            ListView lv = pageViews.get(index).findViewById(R.id.listview);
            lv.setAdapter(null);
        }
    }

    /**
     * Serves the prebuilt pageViews instead of creating views, so each page keeps its refresh
     * layout and listeners across pager scrolls.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageViews.get(position);
            // A View can have only one parent, so any earlier attachment to the container is
            // removed before adding it again.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view. The inflated page stays in pageViews for reuse.
            View view = pageViews.get(position);
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };


    /**
     * Overwrites the refreshLayout and listView fields, so every later callback, including ones
     * from requests started on another tab, acts on this page's widgets.
     */
    private void initPageView(int index) {
        //刷新控件
        refreshLayout = pageViews.get(index).findViewById(R.id.refresh_layout);
        // Pull-to-refresh and load-more start off; onNext turns load-more on only when the server
        // reports more data.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshlayout) {
                // The flag must be set before getList so onNext appends this page and does not
                // replace the list.
                loadindgMore = true;
                getList();
            }
        });
        listView = pageViews.get(index).findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View convertView, int i, long l) {
                // Relies on the position matching list, which is the same list the adapter counts.
                TaskBean tb = list.get(i);
                if (tb.isConfirmed()) {
                    TaskDetailMineActivity.open(MyTaskActivity.this, tb.getId(), false);
                } else {
                    // The 107 passed here and the 108 in the row's upload button are request codes
                    // for the opened screens.
                    RequestTaskActivity.openForResult(MyTaskActivity.this, tb.getId(), tb.getPrice(), 107, false);
                }
            }
        });
    }

    private void getList() {
        // Captures the tab at request time so a late response can be compared against the tab
        // shown now.
        int index = curTab;
        boolean more = loadindgMore;
        loadindgMore = false;
        RequestFactory.getInstance().api().getMyList(index, offset,sortType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> value) {
                        // Drops responses for a tab the user has left. For example, a request sent
                        // on tab 1 that returns after a switch to tab 3 has index 1 ≠ curTab 3 and
                        // is ignored.
                        if (index != curTab) return;//用户已经切了
                        if(!value.isSuccess()){
                            Toast.makeText(MyTaskActivity.this,value.getRm(),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A first-page or reload response replaces the list. A load-more response
                        // appends to it, but only if a list already exists.
                        if (!more) {
                            refreshLayout.finishRefresh();
                            list = value.getData().getList();
                        } else {
                            if (list != null) {
                                list.addAll(value.getData().getList());
                            }

                        }
                        // Load-more follows the server's hasMore on each response, so the last
                        // page disables it.
                        if (value.getData().hasMore()) {
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                        }
                        listAdapter.notifyDataSetChanged();

                        // Stored last, so the next load-more sends the cursor that follows the
                        // rows just shown.
                        offset = value.getData().getOffset();
                    }

                    // Both the error and completion paths hide the progress dialog and stop both
                    // spinners, whichever one was running.
                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();

                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();

                    }
                });
    }

    /**
     * The single adapter for whichever page is selected. Its count is 0 while list is null.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders; click handling reads list directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, visibility and listener below is set again on each
            // call to avoid keeping another task's state.
            if (convertView == null) {
                convertView = View.inflate(MyTaskActivity.this, R.layout.mytask_item, null);
            }
            final TaskBean tb = list.get(i);
            TextView failReasonTv = convertView.findViewById(R.id.fail_reason_tv);
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView statusTv = convertView.findViewById(R.id.status_tv);
            TextView priceTv = convertView.findViewById(R.id.price_tv);
            View gaojiIv = convertView.findViewById(R.id.gaoji_iv);
            final TextView upView = convertView.findViewById(R.id.up_textView);
            View delView = convertView.findViewById(R.id.view_del);
            ImageView delete_image_iv = convertView.findViewById(R.id.delete_image_iv);
            TextView createdOnTv = convertView.findViewById(R.id.create_date_tv2);
            createdOnTv.setText("认领时间: " + tb.getCreatedOn());
            nameTv.setText(tb.getTitle());
            priceTv.setText(tb.getPrice());
            dateTv.setText("截止时间: " + tb.getEnddate());
            // The status line is shown only on tab 0.
            statusTv.setVisibility(curTab == 0 ? View.VISIBLE : View.GONE);
            statusTv.setText("状态: " + tb.getStatus());
            gaojiIv.setVisibility(tb.isHighLevel() ? View.VISIBLE : View.GONE);
            convertView.setTag(tb);
            upView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TaskSubmitActivity.openForResult(MyTaskActivity.this, tb.getId(), 108, false);
                }
            });
            final View viewProm = convertView.findViewById(R.id.textView6);
            viewProm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQrcodeView(tb);
                }
            });
            // Three statuses have their own label; any other status gets the plain upload label
            // back, since a recycled row still holds its previous one.
            if (tb.getStatus().equalsIgnoreCase("待审核")) {
                upView.setText("修改核销");
            } else if (tb.getStatus().equalsIgnoreCase("已核销")) {
                upView.setText("查看核销");
            } else if (tb.getStatus().equalsIgnoreCase("未通过")) {
                upView.setText("修改核销");

            } else {
                upView.setText("上传核销");
            }
            // Unconfirmed tasks hide both the upload and promote buttons. Item clicks on them go
            // to RequestTaskActivity instead of the detail screen.
            if (tb.isConfirmed()) {
                upView.setVisibility(View.VISIBLE);
                viewProm.setVisibility(View.VISIBLE);
            } else {
                upView.setVisibility(View.GONE);
                viewProm.setVisibility(View.GONE);

            }
            // INVISIBLE rather than GONE keeps the row layout the same on tab 2 while hiding
            // delete.
            if (curTab == 2) {
                delete_image_iv.setVisibility(View.INVISIBLE);
                delView.setVisibility(View.INVISIBLE);
            } else {
                delete_image_iv.setVisibility(View.VISIBLE);
                delView.setVisibility(View.VISIBLE);
            }
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new AlertDialog.Builder(MyTaskActivity.this).setTitle("确认删除任务吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // After a successful delete, offset and sortType are reset and the
                            // first page is reloaded. A failure only shows the server message.
                            RequestFactory.getInstance().api().deleteTask(tb.getId()).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).
                                    subscribe(new Observer<BaseResponse>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(BaseResponse value) {
                                            if (value.isSuccess()) {
                                                offset = "";
                                                sortType = "";
                                                getList();
                                            } else {
                                                Toast.makeText(MyTaskActivity.this,value.getRm(),Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideProgressDialog();
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadmore();

                                        }

                                        @Override
                                        public void onComplete() {
                                            hideProgressDialog();
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadmore();

                                        }
                                    });

                        }
                    }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create();
                    dialog.show();

                }
            });

            // Passes the task type and this row's task_type_iv3 view to SetTaskType for each bind.
            new SetTaskType(tb.getTaskType(), (ImageView) convertView.findViewById(R.id.task_type_iv3)).invoke();
            return convertView;
        }
    };


    /**
     * Builds a bottom popup prefilled with the user's name and the task title, and wires the five
     * share icons to shareTask with different targets.
     */
    private void openQrcodeView(final TaskBean tb) {

        View popupView = View.inflate(this, R.layout.create_qrcode_view, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the window's current focus view at the bottom with no offset.
        popupWindow.showAtLocation(MyTaskActivity.this.getWindow().getCurrentFocus(), Gravity.BOTTOM, 0, 0);
        getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //设置名字

        TextView nameTv = popupView.findViewById(R.id.channel_name);
        nameTv.setText(Config._userInfo.getName());
        final TextView qrnameTv = (TextView) popupView.findViewById(R.id.qrname_et);
        qrnameTv.setText(tb.getTitle());
        final TextView priceTv = popupView.findViewById(R.id.qrprice_et);
        // The hint shows the same ceiling, tb.getTaskPrice(), that shareTask enforces.
        priceTv.setHint("请输入" + tb.getTaskPrice() + "元以内的价格");
        popupView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        popupView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.WEIXIN);
            }
        });
        popupView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.QQ);
            }
        });
        popupView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.SINA);
            }
        });
        popupView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.GENERIC);
            }
        });

    }

    /**
     * Checks run in order: non-empty name, non-empty price, price above 0, price not above the
     * task price. For a task price of 5, "0" and "6" are rejected and "3.5" passes and is sent to
     * createQrcode.
     */
    public void shareTask(TextView nameTv, final TextView qrpriceEt, final TaskBean tb, final SHARE_MEDIA media) {

        String qrName = nameTv.getText().toString();
        String qrPrice = qrpriceEt.getText().toString();
        if (TextUtils.isEmpty(qrName)) {
            showToast("请输入推广名称");
            return;
        }
        if (TextUtils.isEmpty(qrPrice)) {
            showToast("请输入价格");
            return;
        }
        // Text that is not a number, such as a lone ".", counts as 0 and is refused like it.
        float price = 0;
        try {
            price = Float.parseFloat(qrPrice);
        } catch (NumberFormatException e) {
        }
        if (price <= 0) {
            showToast("您输入的价格不正确");
            return;
        }

        if (price > tb.getTaskPrice()) {
            showToast("您输入的价格不能高于任务价格");
            return;
        }

        // The dialog is hidden by onError or onComplete, never by onNext.
        showProgressDialog("正在生成推广任务...");
        RequestFactory.getInstance().api().createQrcode(tb.getId(), qrName, qrPrice).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<QrcodeItemBean> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(MyTaskActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A null item only shows the toast here; share returns early on a null
                        // bean.
                        if (value.getData() == null) {
                            Toast.makeText(MyTaskActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        QrcodeItemBean itemBean = value.getData();
                        // The keyboard is closed before sharing, since the price field may still
                        // have focus.
                        hideKeyboard(qrpriceEt);
                        share(itemBean, media);

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(MyTaskActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Holds the most recently created qrcode item; share sets it before reading the link and
     * texts.
     */
    QrcodeItemBean itemBean = null;

    private void share(QrcodeItemBean bean, SHARE_MEDIA media) {
        if (bean == null) return;
        itemBean = bean;
        // The GENERIC target skips the share SDK. It copies the share link to the clipboard and
        // opens the qrcode list right away.
        if (media.equals(SHARE_MEDIA.GENERIC)) {//复制链接
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", itemBean.getShareLink());
            cm.setPrimaryClip(mClipData);
            Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
            QrcodeListActivity.open(getApplicationContext(), null, true);
            return;
        }

        // Other targets share the link as a web card, using the item's name as title, its
        // description, and a fixed drawable as the thumbnail.
        UMWeb web = new UMWeb(itemBean.getShareLink());
        web.setTitle(itemBean.getQrcodeName());//标题
        web.setDescription(itemBean.getShareDesc());//描述
        web.setThumb(new UMImage(this, R.drawable.share_logo));
        new ShareAction(this).withMedia(web)
                .setPlatform(media)
                .setCallback(umShareListener).share();
        return;
    }

    /**
     * Success, error and cancel all close this screen and open the qrcode list, so the user ends
     * in the same place whatever the share outcome.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyTaskActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MyTaskActivity.this, "分享失败,请稍后重试",Toast.LENGTH_SHORT).show();
            Log.e("err",String.valueOf(throwable.getMessage()));
            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            finish();
            QrcodeListActivity.open(getApplicationContext(), null, true);
        }
    };

    /**
     * 任务排序
     */
    private String sortType = "";

    /**
     * 任务排序弹窗（排序类型：0、1、2、3）
     */
    private void openSortView() {

        // Each of the four options sets sortType to "0" to "3", clears offset, dismisses the popup
        // and reloads the current tab from its first page. The popup drops down below the same
        // button that opens it.
        View popupView = View.inflate(this, R.layout.task_sort_item, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();

        popupWindow.showAsDropDown(findViewById(R.id.rgt_image_view));

        popupView.findViewById(R.id.sort_c1_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = "0";
                offset = "";
                popupWindow.dismiss();
                getList();
            }
        });
        popupView.findViewById(R.id.sort_c2_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = "1";
                offset = "";
                popupWindow.dismiss();
                getList();
            }
        });
        popupView.findViewById(R.id.sort_c3_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = "2";
                offset = "";
                popupWindow.dismiss();
                getList();
            }
        });
        popupView.findViewById(R.id.sort_c4_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortType = "3";
                offset = "";
                popupWindow.dismiss();
                getList();
            }
        });

    }

    /**
     * Only defers to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting offset makes every return to this screen, including from the detail, submit
        // and request screens, reload the first page and replace the list.
        offset = "";
        getList();
    }


}
