/*
 * Shows tasks from the server in two swipeable tabs, a normal list and a high-value list, each a
 * pull-to-refresh ListView paged by an offset string that the server returns. The refresh and
 * load-more listeners, the first load and the agency check all go through getTaskList. It reads
 * curTabIndex and isLoadingMore when the request is sent, and its response updates the list,
 * offset, adapter and refresh layout of the tab it was sent for. The high-value tab loads only for
 * a logged-in agent: selecting it or returning from login runs checkAgency, which records isAgency
 * and then calls getTaskList. Rows keep their TaskBean as the view tag, and a row click opens that
 * task's detail screen.
 */
package com.dorrelor.android.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dorrelor.android.request.bean.CheckAgencyBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.task.MyTaskActivity;
import com.dorrelor.android.task.QrcodeListActivity;
import com.dorrelor.android.task.RequestAgencyActivity;
import com.dorrelor.android.task.SetTaskType;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.DPIUtil;
import com.dorrelor.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends BaseActivity{
    /**
     * Adds no extra, so onCreate leaves displayClose false and the bar stays hidden.
     */
    public static void open(Context context){
        context.startActivity(new Intent(context,TaskActivity.class));
    }

    /**
     * The extra is added for any Boolean passed, and onCreate checks only that it exists, so every
     * call through this overload shows the bar. FLAG_ACTIVITY_NEW_TASK lets the caller pass a
     * Context that is not an Activity.
     */
    public static void  open(Context context, Boolean displayClose){
        Intent intent=new Intent(context,TaskActivity.class);
        intent.putExtra("displayClose","true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    private ViewPager viewPager;
    /**
     * Labels for the two tabs, in pager order: index 0 is the normal list and index 1 the
     * high-value list.
     */
    private String[] tabNames = new String[]{"普通","高额"};
    /**
     * Fields with suffix 1 belong to tab 0 and fields with suffix 3 to tab 1.
     */
    private View page1, page3;
    private RefreshLayout refreshLayout1, refreshLayout3;
    private ListView listView1, listView3;
    private View requestAgencyTv;
    private List<TaskBean> list1 = new ArrayList<TaskBean>(), list3 = new ArrayList<TaskBean>();
    /**
     * The paging cursor from the last successful response for each tab, sent back on load-more; an
     * empty string asks for the first page.
     */
    private String offset1, offset3;
    /**
     * Set only by onPageSelected and by initView; getTaskList reads it to pick both the request
     * type and the tab the response belongs to.
     */
    private int curTabIndex;
    /**
     * Set true only by the load-more listener, and read and reset by the next getTaskList call, so
     * the flag covers that one request.
     */
    private boolean isLoadingMore = false;
    /**
     * Stays false until checkAgency receives a successful reply with agency data.
     */
    private boolean isAgency;
    private boolean displayClose;

    /**
     * Both refresh layouts share this listener, so the offset comes from curTabIndex and not from
     * the layout that fired.
     */
    private OnLoadmoreListener onLoadmoreListener = new OnLoadmoreListener() {
        @Override public void onLoadmore(RefreshLayout refreshlayout) {
            isLoadingMore = true;
            getTaskList(curTabIndex == 0 ? offset1 : offset3);
        }
    };

    /**
     * Passing an empty offset restarts paging, and since isLoadingMore is false here, the response
     * replaces the current tab's list.
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override public void onRefresh(RefreshLayout refreshlayout) {
            getTaskList("");
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns null in both adapters, so the TaskBean that getView stored as the
            // row tag is the only way to reach the clicked task.
            TaskBean tb = (TaskBean) view.getTag();
            if (tb != null) {
                com.dorrelor.android.task.TaskActivity.open(getContext(), tb.getId(), false);
            }
        }
    };
    /**
     * Exactly two pages, whose views are built once in initView and reused instead of being
     * inflated per call.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override public int getCount() {
            return 2;
        }

        @Override public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = position == 0 ? page1 : page3;
            // A View can have only one parent, and adding a view that is already a child throws,
            // so any earlier copy is removed before it is added again.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            View view = position == 0 ? page1 : page3;
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };
    /**
     * Tab 0 adapter, with a promotion price, a review status and a task-type icon on each row.
     */
    private BaseAdapter listAdapter1 = new BaseAdapter() {
        @Override public int getCount() {
            return list1 == null ? 0 : list1.size();
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TaskBean tb = list1.get(position);
            // convertView may be a recycled row, so every widget below has to be set again for
            // this task or it keeps the previous task's values.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            TextView remainTv = (TextView) convertView.findViewById(R.id.remain_tv);
            TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);
            ImageView gaojiView = (ImageView) convertView.findViewById(R.id.gaoji_iv);

            ImageView task_type_iv = (ImageView) convertView.findViewById(R.id.task_type_iv);
            TextView priceTv2 = (TextView) convertView.findViewById(R.id.price_tv_2);

            nameTv.setText(tb.getTitle());
            String price = tb.getPrice();
            // In the special version the "¥" sign is stripped and an icon is drawn after the price
            // instead, so "¥12" is shown as "12" plus the icon.
            if(Config._specialVer){
                price = price.replace("¥","");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
            }
            priceTv.setText(price );
            dateTv.setText("截止日期: " + tb.getEnddate());
            remainTv.setText("剩余数量: " + tb.getRemain());
            convertView.setTag(tb);
            // With a promotion, the promotion price becomes the main price and the original goes
            // to priceTv2; for price "¥20" and promotion 15 this gives "¥15" and a struck-out
            // "¥20".
            if(tb.getPromotionPrice()>0){
                //显示优惠图标
                gaojiView.setImageResource(R.drawable.chuxiao);
                gaojiView.setVisibility(View.VISIBLE);
                //显示原始价格
                priceTv2.setText(price);
                priceTv.setText("¥" + tb.getPromotionPrice());
                // setFlags replaces all paint flags with the strike flag alone, while the else
                // branch clears only the strike bit.
                priceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            }else{
                // a recycled row drops the promotion of the task it showed before
                gaojiView.setVisibility(View.GONE);
                priceTv2.setText("");
                priceTv2.setPaintFlags(priceTv2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // A review status overwrites priceTv2, including a struck original price, and the
            // comparison ignores case; any other non-null status leaves priceTv2 as set above.
            if(tb.getReqeustStatus() != null ){
                if(tb.getReqeustStatus().equalsIgnoreCase("NEW")){
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor(Color.parseColor("#FF3DBD7D"));

                }else if(tb.getReqeustStatus().equalsIgnoreCase("REJECTED")){
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor(Color.parseColor("#FFF56A00"));

                }
            }

            new SetTaskType(tb.getTaskType(),task_type_iv).invoke();

            return convertView;
        }
    };
    /**
     * Tab 1 adapter; its rows show no promotion and no type icon, and priceTv2 holds only the
     * review status.
     */
    private BaseAdapter listAdapter3 = new BaseAdapter() {
        @Override public int getCount() {
            return list3 == null ? 0 : list3.size();
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TaskBean tb = list3.get(position);
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) convertView.findViewById(R.id.date_tv);
            TextView remainTv = (TextView) convertView.findViewById(R.id.remain_tv);
            TextView priceTv = (TextView) convertView.findViewById(R.id.price_tv);

            nameTv.setText(tb.getTitle());
            String price = tb.getPrice();
            if(Config._specialVer){
                price = price.replace("¥","");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
            }
            priceTv.setText(price);
            dateTv.setText("截止日期: " + tb.getEnddate());
            remainTv.setText("剩余数量: " + tb.getRemain());

            TextView priceTv2 = (TextView) convertView.findViewById(R.id.price_tv_2);
            // Cleared first so a recycled row does not keep the previous task's status text.
            priceTv2.setText("");
            if(tb.getReqeustStatus() != null ){
                if(tb.getReqeustStatus().equalsIgnoreCase("NEW")){
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor(Color.parseColor("#FF3DBD7D"));

                }else if(tb.getReqeustStatus().equalsIgnoreCase("REJECTED")){
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor(Color.parseColor("#FFF56A00"));

                }
            }

            convertView.setTag(tb);
            return convertView;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the presence of the extra matters, not its value.
        if(getIntent().hasExtra("displayClose")){
            displayClose  = true;
        }

        initView();
    }

    /**
     * Gives the anonymous listeners and adapters a Context without naming TaskActivity.this each
     * time.
     */
    private Context getContext() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Sets the layout, wires the buttons and the pager, builds both pages, and then starts the
     * first load for tab 0 under a progress dialog.
     */
    protected void initView() {
        setContentView(R.layout.fragment_task);

        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A user who is not logged in goes to login for a result, and onActivityResult
                // runs checkAgency when that login succeeds.
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    MyTaskActivity.open(getContext());
                }
            }
        });
        findViewById(R.id.my_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    MyTaskActivity.open(getContext());
                }
            }
        });

        findViewById(R.id.my_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    QrcodeListActivity.open(getContext(),null,false );
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The tab names are handed to the pager, whose adapter is set on the next line.
        viewPager.init(tabNames, null, false);

        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On tab 1, a non-agent has the apply button hidden while checkAgency runs;
            // checkAgency shows it again when the user is not logged in or is not an agent.
            @Override public void onPageSelected(int position) {
                curTabIndex = position;
                if (curTabIndex == 1 && !isAgency) {
                    requestAgencyTv.setVisibility(View.GONE);
                    checkAgency();
                } else if (curTabIndex == 1 && list3.isEmpty()) {
                    // an agent confirmed on the normal tab (after login) has not loaded this list
                    getTaskList("");
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });

        page1 = View.inflate(getContext(), R.layout.pager_task, null);
        page3 = View.inflate(getContext(), R.layout.pager_task_high, null);

        refreshLayout1 = (RefreshLayout) page1.findViewById(R.id.refresh_layout);
        refreshLayout3 = (RefreshLayout) page3.findViewById(R.id.refresh_layout);

        refreshLayout1.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout3.setOnLoadmoreListener(onLoadmoreListener);

        refreshLayout1.setOnRefreshListener(onRefreshListener);
        refreshLayout3.setOnRefreshListener(onRefreshListener);

        // Load-more stays off until a response reports more data and enables it for that tab.
        refreshLayout1.setEnableLoadmore(false);
        refreshLayout3.setEnableLoadmore(false);

        listView1 = (ListView) page1.findViewById(R.id.listview);
        listView3 = (ListView) page3.findViewById(R.id.listview);
        listView1.setOnItemClickListener(onItemClickListener);
        listView3.setOnItemClickListener(onItemClickListener);

        listView1.setAdapter(listAdapter1);
        listView3.setAdapter(listAdapter3);

        // The apply-for-agency button exists only on the tab 1 page.
        requestAgencyTv = page3.findViewById(R.id.request_agency_tv);
        requestAgencyTv.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    // The agency request result is checked in onActivityResult but leads to no
                    // reload.
                    RequestAgencyActivity.openForResult(TaskActivity.this, RequestAgencyActivity.REQUEST_CODE, false);
                }
            }
        });

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
        // getTaskList reads this index, so the load below fills tab 0.
        curTabIndex = 0;

        if(displayClose){
            findViewById(R.id.bar).setVisibility(View.VISIBLE);
        }

        // The dialog is hidden by getTaskList's onComplete or onError.
        showProgressDialog("正在加载任务...");
        getTaskList("");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result counts only when its result code equals the request code, and then
        // checkAgency refreshes the agency state and reloads the tab that is current.
        if (requestCode == RequestAgencyActivity.REQUEST_CODE && resultCode == 100) {
            //result ok
        }else if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_REQUEST_CODE) {
            //刷新页面
            checkAgency();
        }

    }

    //检查代理资质
    private void checkAgency() {
        // Without a login there is no request, and the apply button is shown so the user can start
        // there.
        if (!Config._isLogin) {//未登录状态下不能申请
            requestAgencyTv.setVisibility(View.VISIBLE);
        } else {
            showProgressDialog("正在查询代理资质...");
            RequestFactory.getInstance().api().checkAgency().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CheckAgencyBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CheckAgencyBean> value) {
                            // A failed reply shows the server's message and leaves isAgency
                            // unchanged.
                            if (!value.isSuccess()) {
                                hideProgressDialog();
                                Toast.makeText(getContext(),value.getRm(),Toast.LENGTH_SHORT).show();
                            } else {
                                CheckAgencyBean cb = value.getData();
                                if (cb == null) {
                                    Toast.makeText(getContext(), "发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                    hideProgressDialog();
                                } else {
                                    // Stored before branching, so a later visit to tab 1 skips the
                                    // check once the user is known to be an agent.
                                    isAgency = cb.isAgency();
                                    if (cb.isAgency()) {
                                        hideProgressDialog();
                                        // The first dialog is hidden before the next is shown, and
                                        // that one is hidden by getTaskList.
                                        showProgressDialog("确认代理资质，正在加载任务...");
                                        requestAgencyTv.setVisibility(View.GONE);

                                        // Loads the tab that is current, which is tab 0 when this
                                        // follows a login made from tab 0; onPageSelected then
                                        // loads tab 1 while its list is empty.
                                        getTaskList("");
                                    } else {
                                        hideProgressDialog();
                                        Toast.makeText(getContext(), "您需要先申请成为代理，才能认领高级任务哦", Toast.LENGTH_SHORT).show();
                                        requestAgencyTv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport error only hides the dialog, and the apply button keeps
                            // whatever visibility it had.
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    //tab 0普通任务1高级任务
    private void getTaskList(String offset) {
        // Captured so the response goes to the tab that sent the request even if the user swipes
        // before it arrives.
        final int tabIndex = curTabIndex;
        // A load-more is taken up by this request alone, so a failed one or a refresh sent
        // meanwhile is not taken for an append.
        final boolean loadingMore = isLoadingMore;
        isLoadingMore = false;
        // The server's type differs from the tab index for the high-value tab: tab 0 sends 0 and
        // tab 1 sends 2.
        int type = curTabIndex == 1 ? curTabIndex + 1 : curTabIndex;//接口传参
        RequestFactory.getInstance().api().getTaskList(type, offset).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> value) {
                        if (!value.isSuccess()) {
                            // Only the sending tab's animations are stopped, and the message
                            // appears only if that tab is still showing.
                            RefreshLayout failedLayout = tabIndex == 0 ? refreshLayout1 : refreshLayout3;
                            failedLayout.finishRefresh();
                            failedLayout.finishLoadmore();
                            if(tabIndex == curTabIndex) {
                                Toast.makeText(getContext(),value.getRm(),Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The two counters come from every successful response, whichever tab
                            // it was for.
                            TextView tv = (TextView) findViewById(R.id.my_task_count);
                            tv.setText(value.getData().getMyTaskCount() + "个");
                            TextView tv1 = (TextView) findViewById(R.id.my_p_count);
                            tv1.setText(value.getData().getMyTaskExtendCount() + "个");

                            // Defaults for the switch, which sets all four for the only tab
                            // indexes there are, 0 and 1.
                            RefreshLayout refreshLayout = refreshLayout1;
                            List<TaskBean> taskList = null;
                            String offset = value.getData().getOffset();
                            BaseAdapter listAdapter = listAdapter1;
                            switch (tabIndex) {
                                case 0:
                                    offset1 = offset;
                                    refreshLayout = refreshLayout1;
                                    taskList = list1;
                                    listAdapter = listAdapter1;
                                    break;
                                case 1:
                                    refreshLayout = refreshLayout3;
                                    offset3 = offset;
                                    taskList = list3;
                                    listAdapter = listAdapter3;
                                    break;
                            }

                            // loadingMore was taken when this request was sent, so any response
                            // but a load-more's replaces the list and ends the pull-to-refresh.
                            if (!loadingMore) {//刷新
                                // The list is cleared and refilled in place because the adapter
                                // reads this same list object.
                                taskList.clear();
                                taskList.addAll(value.getData().getList());
                                refreshLayout.finishRefresh();
                            } else {//追加
                                taskList.addAll(value.getData().getList());
                            }
                            // With no more data the footer is closed for good; otherwise load-more
                            // is turned on, which it first is after the initial response.
                            if (!value.getData().hasMore()) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                                refreshLayout.finishLoadmore();
                            }
                            // Redraws the sending tab's list, whether it was replaced or appended.
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both layouts are stopped, since an error carries no reply to tell the
                        // tabs apart.
                        refreshLayout1.finishRefresh();
                        refreshLayout1.finishLoadmore();
                        refreshLayout3.finishRefresh();
                        refreshLayout3.finishLoadmore();
                        if(tabIndex == curTabIndex) {
                            // The toast is wrapped so an exception thrown while showing it is
                            // caught and logged instead of being thrown from onError.
                            try {
                                Toast.makeText(getContext(),"加载任务失败，请稍候重试",Toast.LENGTH_SHORT).show();

                            }catch (Exception e1){
                                e1.printStackTrace();
                            }
                        }

                        // RxJava calls onComplete only when no error occurs, so the dialog must
                        // also be hidden here.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after a reply that arrived, successful or not, so the progress
                        // dialog is hidden on both paths.
                        hideProgressDialog();
                    }
                });
    }
}
