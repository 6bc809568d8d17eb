/*
 * Shows three pages of tasks in a pager, one per level, each with its own refresh layout, list
 * view, adapter, backing list and paging offset. Every load goes through getTaskList, which asks
 * the server for one tab's tasks off the main thread and, back on it, replaces or extends that
 * tab's list and updates the shared task counters in the header. Selecting the third page first
 * runs checkAgency, which asks the server whether the logged-in user is an agent and then loads
 * the list or shows a button to apply. Buttons send a logged-out user to login, and a successful
 * login comes back through onActivityResult to check agency again. All subscriptions share one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.dorrelor.android.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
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
import com.dorrelor.android.base.BaseFragment;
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
import com.dorrelor.android.task.TaskActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.DPIUtil;
import com.dorrelor.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment {
    /**
     * Root view kept from initView so that getTaskList can find the two header counters when a
     * response arrives.
     */
    private View view;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Each resume reloads the first page of the tab being shown; on the third tab, agency is
        // also checked with tip false, so a non-agent sees no toast.
        super.onResume();
        getTaskList("");
        if ( curTabIndex == 2 ) {
            checkAgency(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // answers that come after the fragment has gone are dropped, and so their dialog closes here
        requests.clear();
        hideProgressDialog();
    }

    @Override
    protected void initView(final View v) {
        this.view = v;
        super.initView(v);
        // A logged-out user goes to login with LOGIN_REQUEST_CODE, and the result is handled in
        // onActivityResult; a logged-in user goes straight to their own tasks.
        v.findViewById(R.id.right_btn ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( !Config._isLogin ) {
                    LoginActivity.openForResult(TaskFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    MyTaskActivity.open(getContext());
                }
            }
        });
        // Same behaviour as the right button, from the "my tasks" area of the header.
        v.findViewById(R.id.my_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( !Config._isLogin ) {
                    LoginActivity.openForResult(TaskFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else{
                    MyTaskActivity.open(getContext());
                }
            }
        });

        // Logged-in users open the QR code list; logged-out users are sent to login first.
        v.findViewById(R.id.my_qrcode_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( !Config._isLogin ) {
                    LoginActivity.openForResult(TaskFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    QrcodeListActivity.open(getContext(), null, false );
                }
            }
        });
        viewPager = v.findViewById(R.id.viewPager );
        // Three tab names are given, matching the three pages the pager adapter reports.
        viewPager.init(tabNames, null);

        viewPager.setAdapter(viewPagerAdapter );
        viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // curTabIndex must change before getTaskList or checkAgency runs, because both
                // read it to decide which tab's data to load.
                curTabIndex = position;
                // On the third page the apply button is hidden until checkAgency decides; tip is
                // true so a non-agent is told why the list stays empty.
                if ( curTabIndex == 2 ) {
                    requestAgencyTv.setVisibility(View.GONE);
                    checkAgency(true);
                }else {
                    showProgressDialog("正在加载任务..");
                    getTaskList("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The three pages are inflated once and kept for the fragment's life; the pager adapter
        // hands out these same views. The third uses a layout that also holds the apply button.
        page1 = View.inflate(getContext(), R.layout.pager_task, null );
        page2 = View.inflate(getContext(), R.layout.pager_task, null);
        page3 = View.inflate( getContext(), R.layout.pager_task_high, null );

        refreshLayout1 = page1.findViewById(R.id.refresh_layout);
        refreshLayout2 = page2.findViewById(R.id.refresh_layout);
        refreshLayout3 = page3.findViewById(R.id.refresh_layout);
        refreshLayout1.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout2.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout3.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout1.setOnRefreshListener(onRefreshListener);
        refreshLayout2.setOnRefreshListener(onRefreshListener);
        refreshLayout3.setOnRefreshListener(onRefreshListener);
        // Load-more stays off until a response says more data exists, which also guarantees that
        // the tab's offset has been stored before any load-more can read it.
        refreshLayout1.setEnableLoadmore(false);
        refreshLayout2.setEnableLoadmore(false);
        refreshLayout3.setEnableLoadmore(false);

        listView1 = page1.findViewById(R.id.listview );
        listView2 = page2.findViewById(R.id.listview );
        listView3 = page3.findViewById(R.id.listview );
        // One click listener serves all three lists; it reads the TaskBean from the row's tag
        // because the adapters' getItem returns null.
        listView1.setOnItemClickListener(onItemClickListener);
        listView2.setOnItemClickListener(onItemClickListener);
        listView3.setOnItemClickListener(onItemClickListener);
        listView1.setAdapter(listAdapter1);
        listView2.setAdapter(listAdapter2);
        listView3.setAdapter(listAdapter3);
        requestAgencyTv = page3.findViewById(R.id.request_agency_tv);
        requestAgencyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( !Config._isLogin ) {
                    LoginActivity.openForResult(TaskFragment.this, LoginActivity.LOGIN_REQUEST_CODE );
                }else{
                    RequestAgencyActivity.openForResult(TaskFragment.this, RequestAgencyActivity.REQUEST_CODE, false );
                }
            }
        });
        // The first page is the initial tab and its list is loaded with a progress dialog straight
        // away.
        curTabIndex = 0;
        showProgressDialog("正在加载任务...");
        getTaskList("");
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from the agency request screen is matched but leads to no action.
        if ( requestCode == RequestAgencyActivity.REQUEST_CODE && resultCode == 100 ) {
            // returning from the agency request needs no action here
        } else if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_REQUEST_CODE) {
            // Login reports success by returning its own request code as the result code; agency
            // is then checked with a tip, so a non-agent gets a toast.
            checkAgency(true);
        }
    }

    /**
     * Decides whether the third page may load: tip controls only the toast shown to a non-agent.
     * The dialog shown here is hidden on every path, or replaced by the loading dialog when the
     * user is an agent.
     */
    private void checkAgency(final boolean tip) {
        // A logged-out user triggers no request; the apply button is shown, and tapping it sends
        // them to login.
        if ( !Config._isLogin) {
            requestAgencyTv.setVisibility(View.VISIBLE);
            return;
        }
        showProgressDialog("正在查询代理资质...");
        RequestFactory.getInstance().api().checkAgency().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseResponse<CheckAgencyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the composite so onDestroy can dispose it if the fragment goes
                        // before the answer arrives.
                        requests.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<CheckAgencyBean> value) {
                        // A server-side failure shows the server's own message.
                        if ( !value.isSuccess() ) {
                            hideProgressDialog();
                            Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CheckAgencyBean cb = value.getData();
                        if ( cb == null ) {
                            Toast.makeText(getContext(), "发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            return;
                        }
                        // For an agent, the dialog text is swapped, the apply button hidden and
                        // the first page for curTabIndex requested; getTaskList closes that dialog
                        // when it finishes.
                        if ( cb.isAgency() ) {
                            hideProgressDialog();
                            showProgressDialog("确认代理资质，正在加载任务...");
                            requestAgencyTv.setVisibility(View.GONE);
                            getTaskList( "" );
                        }else{
                            // For a non-agent, the apply button is shown; when getInAgencyreqeust
                            // is 1 its text becomes a prompt to view the application's progress.
                            hideProgressDialog();
                            if ( tip ) {
                                Toast.makeText(getContext(), "您需要先申请成为代理，才能认领高级任务哦", Toast.LENGTH_SHORT).show();
                            }
                            requestAgencyTv.setVisibility(View.VISIBLE);
                            Log.d("xxxx", ""+cb.getInAgencyreqeust() );
                            if ( cb.getInAgencyreqeust() == 1 )
                                requestAgencyTv.setText("查看申请进度");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error only closes the dialog, with no toast.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Index of the tab being shown, 0 to 2; getTaskList passes it to the server as the task level.
     */
    private int curTabIndex;
    private String[] tabNames = {
            "初级", "中级", "高级(专属)"
    };
    private ViewPager viewPager;
    private View page1;
    private View page2;
    private View page3;
    private RefreshLayout refreshLayout1;
    private RefreshLayout refreshLayout2;
    private RefreshLayout refreshLayout3;
    private ListView listView1;
    private ListView listView2;
    private ListView listView3;
    /**
     * Backing lists read by the three adapters; getTaskList clears or appends to them and then
     * notifies the matching adapter.
     */
    private List<TaskBean> list1 = new ArrayList<>();
    private List<TaskBean> list2 = new ArrayList<>();
    private List<TaskBean> list3 = new ArrayList<>();
    /**
     * Paging cursor from each tab's last successful response; an empty string asks for the first
     * page.
     */
    private String offset1;
    private String offset2;
    private String offset3;

    /**
     * Set by a load-more gesture and read then reset at the start of the next getTaskList call, so
     * only that one request appends.
     */
    private boolean isLoadingMore = false;
    private CompositeDisposable requests = new CompositeDisposable();
    /**
     * Loads the next page for the tab being shown, passing that tab's stored offset.
     */
    private OnLoadmoreListener onLoadmoreListener = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshlayout) {
            isLoadingMore = true;
            getTaskList( curTabIndex == 0 ? offset1 : curTabIndex == 1 ? offset2 : offset3 );
        }
    };
    /**
     * A refresh always asks for the first page with an empty offset and leaves isLoadingMore
     * unset, so its response replaces the list.
     */
    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            getTaskList("");
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Each adapter stores the row's TaskBean as its tag in getView; a row without one is
            // ignored.
            TaskBean tb = (TaskBean) view.getTag();
            if ( tb == null ) return;
            TaskActivity.open(getContext(), tb.getId(), false );
        }
    };
    /**
     * Serves the three prebuilt pages; the page view itself is the key returned by
     * instantiateItem.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Fixed at three, matching tabNames and the three cases in getTaskList.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if ( position == 0 ) {
                view = page1;
            }else if ( position == 1 ) {
                view = page2;
            }else{
                view = page3;
            }
            // The same page view is reused every time, and Android throws if a view that already
            // has a parent is added, so it is detached from this container first.
            if ( container.indexOfChild(view) >= 0 ) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if ( position == 0 ) {
                view = page1;
            }else if ( position == 1 ) {
                view = page2;
            }else{
                view = page3;
            }
            // The page view is only detached, not dropped, so its list and refresh state survive
            // when the pager brings it back.
            if ( container.indexOfChild(view) >= 0 ) {
                container.removeView(view);
            }
        }
    };
    /**
     * Adapter for the first tab; rows from task_item are reused when the list passes one in, so
     * every field that may differ is set again each time.
     */
    private BaseAdapter listAdapter1 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list1 == null ? 0 : list1.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskBean tb = list1.get(i);
            if ( view == null ) {
                view = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView remainTv = view.findViewById(R.id.remain_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            ImageView gaojiView = view.findViewById(R.id.gaoji_iv);
            ImageView task_type_iv = view.findViewById(R.id.task_type_iv);
            TextView priceTv2 = view.findViewById( R.id.price_tv_2 );

            nameTv.setText(tb.getTitle());
            String price = tb.getPrice();
            // In the special build the yen sign is removed from the price and an icon drawn to its
            // right, so "¥10" is shown as "10" plus the icon.
            if ( Config._specialVer ) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_jiucai_green,0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
            }
            priceTv.setText(price);
            dateTv.setText( "截止日期: "+ tb.getEnddate() );
            remainTv.setText( "剩余数量: "+ tb.getRemain() );
            view.setTag(tb);

            // A positive promotion price takes the main price slot and the normal price moves to
            // the second slot, struck through: price "¥10" with promotion price P shows "¥P" and a
            // struck "¥10".
            if ( tb.getPromotionPrice() > 0 ) {
                gaojiView.setImageResource(R.drawable.chuxiao);
                gaojiView.setVisibility(View.VISIBLE);
                priceTv2.setText(price);
                priceTv.setText("¥" + tb.getPromotionPrice());
                priceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                priceTv2.setText("");
                priceTv2.setPaintFlags(priceTv2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                gaojiView.setVisibility(View.GONE);
            }
            // Checked after the promotion block, so a NEW or REJECTED status overwrites the second
            // slot's text; any other status leaves it as set above.
            if (tb.getReqeustStatus() != null) {
                if ( tb.getReqeustStatus().equalsIgnoreCase("NEW") ) {
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor( Color.parseColor("#FF3DBD7D"));
                }else if (tb.getReqeustStatus().equalsIgnoreCase("REJECTED"))
                {
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor( Color.parseColor("#FFF56A00"));
                }
            }
            new SetTaskType(tb.getTaskType(), task_type_iv).invoke();
            return view;
        }
    };
    /**
     * Adapter for the second tab; like the first but without the review status, and with the
     * second price slot cleared first so a reused row shows nothing left over.
     */
    private BaseAdapter listAdapter2 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list2 == null ? 0 : list2.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskBean tb = list2.get(i);
            if ( view == null ) {
                view = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView remainTv = view.findViewById(R.id.remain_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            ImageView gaojiView = view.findViewById(R.id.gaoji_iv);

            nameTv.setText(tb.getTitle());
            String price = tb.getPrice();
            if ( Config._specialVer ) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_jiucai_green,0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
            }
            priceTv.setText(price);
            dateTv.setText( "截止日期: "+ tb.getEnddate() );
            remainTv.setText( "剩余数量: "+ tb.getRemain() );
            view.setTag(tb);

            ImageView task_type_iv = view.findViewById(R.id.task_type_iv);

            TextView priceTv2 = view.findViewById( R.id.price_tv_2 );
            priceTv2.setText("");
            if ( tb.getPromotionPrice() > 0 ) {
                gaojiView.setImageResource(R.drawable.chuxiao);
                gaojiView.setVisibility(View.VISIBLE);
                priceTv2.setText(price);
                priceTv.setText("¥" + tb.getPromotionPrice());
                priceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                gaojiView.setVisibility(View.GONE);
            }
            new SetTaskType(tb.getTaskType(), task_type_iv).invoke();
            return view;
        }

    };
    /**
     * Adapter for the third tab; it has no promotion handling and uses the second slot only for
     * the review status of the agent's request.
     */
    private BaseAdapter listAdapter3 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list3 == null ? 0 : list3.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskBean tb = list3.get(i);
            if ( view == null ) {
                view = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = view.findViewById(R.id.name_tv);
            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView remainTv = view.findViewById(R.id.remain_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);

            nameTv.setText(tb.getTitle());
            String price = tb.getPrice();
            if ( Config._specialVer ) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.icon_jiucai_green,0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2));
            }
            priceTv.setText(price);
            dateTv.setText( "截止日期: "+ tb.getEnddate() );
            remainTv.setText( "剩余数量: "+ tb.getRemain() );

            //专属代理状态
            TextView priceTv2 = view.findViewById( R.id.price_tv_2 );
            // Cleared first so that a reused row, or a status other than NEW or REJECTED, shows no
            // text.
            priceTv2.setText("");
            if (tb.getReqeustStatus() != null) {
                if ( tb.getReqeustStatus().equalsIgnoreCase("NEW") ) {
                    priceTv2.setText("审核中");
                    priceTv2.setTextColor( Color.parseColor("#FF3DBD7D"));
                }else if (tb.getReqeustStatus().equalsIgnoreCase("REJECTED"))
                {
                    priceTv2.setText("审核无效");
                    priceTv2.setTextColor( Color.parseColor("#FFF56A00"));
                }
            }
            view.setTag(tb);
            ImageView task_type_iv = view.findViewById( R.id.task_type_iv);
            new SetTaskType(tb.getTaskType(), task_type_iv).invoke();
            return view;
        }
    };
    private TextView requestAgencyTv;

    /**
     * Loads one page of tasks for the current tab; an empty offset means a fresh first page that
     * replaces the list, and a stored offset with isLoadingMore set means the next page is
     * appended.
     */
    private void getTaskList(String offset) {
        // Taken at call time so that a response arriving after the user switched tabs still goes
        // into the list and layout of the tab it was asked for.
        final int tabIndex = curTabIndex;
        // The same holds for a load-more: the flag is taken up by this request alone, so a failed
        // one or a refresh sent meanwhile is not taken for an append.
        final boolean loadingMore = isLoadingMore;
        isLoadingMore = false;
        // The request runs on the io scheduler and its callbacks on the main thread, since they
        // touch views and the lists the adapters read.
        RequestFactory.getInstance().api().getTaskList( tabIndex,  offset  ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requests.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> listBeanBaseResponse) {
                        if ( !listBeanBaseResponse.isSuccess() ) {
                            // On a server failure both spinners of the requesting tab are stopped;
                            // the message is shown only if that tab is still being viewed.
                            RefreshLayout failedLayout = tabIndex == 0 ? refreshLayout1 : tabIndex == 1 ? refreshLayout2 : refreshLayout3;
                            failedLayout.finishRefresh();
                            failedLayout.finishLoadmore();
                            if ( tabIndex == curTabIndex )
                                Toast.makeText(getContext(), listBeanBaseResponse.getRm(), Toast.LENGTH_SHORT).show();
                        }else {
                            // The header counters are taken from every successful response,
                            // whichever tab asked.
                            TextView tv = view.findViewById( R.id.my_task_count );
                            tv.setText( listBeanBaseResponse.getData().getMyTaskCount()+ "个");
                            TextView tv1 = view.findViewById(R.id.my_p_count);
                            tv1.setText( listBeanBaseResponse.getData().getMyTaskExtendCount()+"个");

                            // Defaults before the switch; tabIndex is always 0, 1 or 2 because it
                            // comes from a three-page pager.
                            RefreshLayout refreshLayout = refreshLayout1;
                            String offset = listBeanBaseResponse.getData().getOffset();
                            BaseAdapter listAdapter = listAdapter1;
                            List<TaskBean> taskList = null;
                            switch ( tabIndex ) {
                                case 0:
                                    offset1 = offset;
                                    refreshLayout = refreshLayout1;
                                    taskList = list1;
                                    listAdapter = listAdapter1;
                                    break;
                                case 1:
                                    refreshLayout = refreshLayout2;
                                    offset2 = offset;
                                    taskList = list2;
                                    listAdapter = listAdapter2;
                                    break;
                                case 2:
                                    refreshLayout = refreshLayout3;
                                    offset3 = offset;
                                    taskList = list3;
                                    listAdapter = listAdapter3;
                                    break;
                            }
                            // loadingMore was taken when this request was sent, so a refresh
                            // that completes while a load-more is pending still replaces its list.
                            if ( !loadingMore ) {
                                // Worked example: a first page of 20 rows fills the list with 20,
                                // a load-more returning 20 more makes it 40, and a later refresh
                                // puts it back to just the rows of that response.
                                taskList.clear();
                                taskList.addAll( listBeanBaseResponse.getData().getList());
                                refreshLayout.finishRefresh();
                            }else {
                                taskList.addAll( listBeanBaseResponse.getData().getList());
                            }
                            // With no more data the footer shows the end; otherwise load-more is
                            // switched on, since each layout starts with it disabled.
                            if ( !listBeanBaseResponse.getData().hasMore() ) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            }else {
                                refreshLayout.setEnableLoadmore(true);
                                refreshLayout.finishLoadmore();
                            }
                            // Notified only after the list has been changed on the main thread, so
                            // the adapter's count and rows agree.
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error stops the spinners on all three pages, not only the
                        // requesting tab.
                        refreshLayout1.finishRefresh();
                        refreshLayout1.finishLoadmore();
                        refreshLayout2.finishRefresh();
                        refreshLayout2.finishLoadmore();
                        refreshLayout3.finishRefresh();
                        refreshLayout3.finishLoadmore();
                        if ( tabIndex == curTabIndex) {
                            // The toast is guarded so that if it throws, the error is printed and
                            // the dialog below still closes.
                            try {
                                Toast.makeText(getContext(), "加载任务失败，请稍候重试", Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // The progress dialog closes on error here, and on success in onComplete.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Closes the dialog once the stream completes, after onNext has updated
                        // the lists.
                        hideProgressDialog();
                    }
                });
    }
}
