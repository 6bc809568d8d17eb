/*
 * Shows a user's earnings as two swipeable lists, cash on the first page and gold on the second.
 * Each list is filled page by page from the server and can be narrowed to a date chosen in an
 * overlay picker. onCreate wires the tabs, pages, adapters and picker, then starts one unfiltered
 * load for each list. getMoneyList and getGoldList follow the same pattern: an empty offset means
 * the response replaces the list, and a non-empty one means it is appended. A response with more
 * data stores the next offset and enables load-more, and confirming a date empties both offsets
 * and lists before reloading.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.DailyBean;
import com.dorrelor.android.request.bean.EarnListBean;
import com.dorrelor.android.utils.DPIUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/**
 * 收益明细：现金和金币两页，可按日期查询
 */
public class EarnHistoryActivity extends BaseActivity {

    /**
     * Starts the screen with a bare intent and passes nothing in, because onCreate decides what to
     * load.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, EarnHistoryActivity.class));
    }

    /**
     * Paging cursor for the cash list: while empty, the next response replaces moneyList,
     * otherwise its rows are appended. It is taken from each response that reports more data and
     * is emptied only when a date is confirmed.
     */
    private String moneyOffset = "";
    /**
     * Paging cursor for goldList, kept by the same rule as moneyOffset.
     */
    private String goldOffset = "";
    private ViewPager viewPager;
    private TextView tab1, tab2;

    /**
     * Both pages are inflated once in onCreate and handed out again by the pager adapter, so their
     * list state survives page switches.
     */
    private View moneyPage, goldPage;
    private RefreshLayout moneyRefreshLayout, goldRefreshLayout;
    private ListView moneyListView, goldListView;
    /**
     * Null until the first successful response; the field holds the list object the response
     * returned, and later pages are added into it.
     */
    private List<DailyBean> moneyList, goldList;

    /**
     * One header per list, added only after a date is confirmed and holding the date and total
     * income from that query's first page.
     */
    private View moneyHeaderView, goldHeaderView;

    /**
     * Index of the selected page, set in onPageSelected and read by the tab clicks so a tap on the
     * page already shown does nothing.
     */
    private int curTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_his);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tab1 = (TextView) findViewById(R.id.tab_1_tv);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab colours are not changed here; the page change triggers onPageSelected,
                // which restyles both tabs.
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        });
        tab2 = (TextView) findViewById(R.id.tab_2_tv);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(viewPagerAdapter);
        // onPageSelected is the only place the tab colours change, so a swipe and a tab tap both
        // restyle the tabs the same way.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curTabIndex = position;
                if (position == 0) {
                    tab1.setTextColor(0xFF1A1A1A);
                    tab1.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);
                    tab2.setTextColor(Color.WHITE);
                    tab2.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    // The empty-gold notice appears each time the gold page is selected while
                    // goldList is null or empty, because getGoldList shows no such notice itself.
                    if (goldList == null || goldList.size() == 0) {
                        String msg = "您暂无金币哦";
                        if (showMonthRecord) {
                            msg = "您在该月无金币收益哦";
                        }
                        Toast.makeText(EarnHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                    tab1.setTextColor(Color.WHITE);
                    tab1.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);
                    tab2.setTextColor(0xFF1A1A1A);
                    tab2.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both pages come from the same pager_daily layout, so each has its own refresh_layout and
        // listview, found below by the same ids.
        moneyPage = View.inflate(this, R.layout.pager_daily, null);
        goldPage = View.inflate(this, R.layout.pager_daily, null);

        moneyRefreshLayout = (RefreshLayout) moneyPage.findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off for good, and load-more stays off until a response reports
        // more data.
        moneyRefreshLayout.setEnableRefresh(false);
        moneyRefreshLayout.setEnableLoadmore(false);
        moneyRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more reuses the last confirmed date, so further pages stay in the same query
                // as the first page.
                getMoneyList(queryYear, queryMonth, queryDay);
            }
        });
        moneyListView = (ListView) moneyPage.findViewById(R.id.listview);

        goldRefreshLayout = (RefreshLayout) goldPage.findViewById(R.id.refresh_layout);
        goldRefreshLayout.setEnableRefresh(false);
        goldRefreshLayout.setEnableLoadmore(false);
        goldRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Works like the cash page: it uses the last confirmed date, or zeros before any
                // date is confirmed, and goldOffset selects the next page.
                getGoldList(queryYear, queryMonth, queryDay);
            }
        });
        goldListView = (ListView) goldPage.findViewById(R.id.listview);

        // The adapters read moneyList and goldList directly, so the lists show no rows until a
        // response sets those fields.
        moneyListView.setAdapter(moneyAdapter);
        goldListView.setAdapter(goldAdapter);


        calBtn = (ImageView) findViewById(R.id.select_month_iv);
        calBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.VISIBLE);
            }
        });
        datePickerLayout = findViewById(R.id.date_picker_layout);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
            }
        });
        // Tapping the dimmed area around the picker closes it, just as cancel does, without
        // starting a query.
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
            }
        });
        // The empty click handler on the inner panel consumes taps inside the picker, so they do
        // not reach the outer layout and close it.
        findViewById(R.id.date_picker_child_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
                showProgressDialog("正在查询...");
                // From here on, first-page responses add the date header and the empty-result
                // toasts use their month wording; nothing here sets it back to false.
                showMonthRecord = true;
                // the wheels may still stand at the day they opened on, which no change reported
                selectYear = datePicker.getYear();
                // DatePicker months count from 0, so adding 1 gives 1 to 12: choosing March reads
                // 2 here and sends 3.
                selectMonth = datePicker.getMonth() + 1;
                selectDay = datePicker.getDayOfMonth();
                queryYear = selectYear;
                queryMonth = selectMonth;
                queryDay = selectDay;
                // Emptying both lists and scrolling back to the top clears rows from the previous
                // query while the new one loads.
                if (moneyList != null) {
                    moneyList.clear();
                    moneyListView.setSelection(0);
                }
                moneyAdapter.notifyDataSetChanged();
                if (goldList != null) {
                    goldList.clear();
                    goldListView.setSelection(0);
                }
                goldAdapter.notifyDataSetChanged();
                // Each offset is emptied before its request, so the response replaces the list and
                // sets the header instead of being appended.
                moneyOffset = "";
                getMoneyList(selectYear, selectMonth, selectDay);
                goldOffset = "";
                getGoldList(selectYear, selectMonth, selectDay);
            }
        });
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        // Recolours the wheel dividers before init sets the starting date and listener.
        initDatePicker(datePicker);
        // The picker opens on today's date. The month is shifted to 1..12 here and shifted back to
        // the 0-based form for init.
        Calendar cal = Calendar.getInstance();
        int initialSselectYear = cal.get(Calendar.YEAR);
        int intialSelectMonth = cal.get(Calendar.MONTH) + 1;
        int initialSelectDay = cal.get(Calendar.DAY_OF_MONTH);
        // The listener only copies the wheel positions into the select fields; nothing is loaded
        // until OK is pressed.
        datePicker.init(
                initialSselectYear,
                intialSelectMonth - 1,
                initialSelectDay,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        selectYear = year;
                        selectMonth = monthOfYear + 1;
                        selectDay = dayOfMonth;
                    }
                }
        );
        // The headers are inflated once and reused; each confirmed query removes and re-adds them.
        moneyHeaderView = View.inflate(this, R.layout.earn_history_header, null);
        goldHeaderView = View.inflate(this, R.layout.earn_history_header, null);

        // Zero for year, month and day is what the first load sends before any date has been
        // picked; the select fields are filled when the user changes the date or confirms it.
        getMoneyList(0, 0, 0);
        getGoldList(0, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hands out the two pre-inflated pages instead of creating views: position 0 gives moneyPage
     * and any other position gives goldPage.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches it.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = moneyPage;
            } else {
                view = goldPage;
            }
            // A pre-built page can still be attached when it is instantiated again, and a view
            // that already has a parent cannot be added twice, so it is detached first.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if (position == 0) {
                view = moneyPage;
            } else {
                view = goldPage;
            }
            // The view is removed only if it is attached, so destroying a page that is already
            // gone does nothing.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };


    private boolean noGoldShowed;
    /**
     * Requests one page of cash entries for the given date, with moneyOffset as the cursor. The
     * request runs on the IO scheduler and its results arrive on the main thread, and the progress
     * dialog opened here is closed in onError or onComplete.
     */
    private void getMoneyList(int year, int month, int dayOfMonth) {
        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api()
                .getDailyMoneyList(moneyOffset, year, month, dayOfMonth)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Observer<BaseResponse<EarnListBean<DailyBean>>>() {
                     @Override
                     public void onSubscribe(Disposable d) {

                     }

                     @Override
                     public void onNext(BaseResponse<EarnListBean<DailyBean>> value) {
                         // On a failed response the server message is shown, and the list, the
                         // offset and the load-more state keep their values.
                         if (!value.isSuccess()) {
                             Toast.makeText(EarnHistoryActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                         } else {
                             // A non-empty offset marks a follow-up page, so its rows are appended
                             // to the list already shown.
                             if (!TextUtils.isEmpty(moneyOffset)) {
                                 if (moneyList != null) {
                                     moneyList.addAll(value.getData().getList());
                                 }
                             } else {
                                 moneyList = value.getData().getList();
                                 if (showMonthRecord) {
                                     // Removing the header before adding it keeps a single header
                                     // however many dates are confirmed. Its texts come from this
                                     // first page's date and total income.
                                     moneyListView.removeHeaderView(moneyHeaderView);
                                     ((TextView) moneyHeaderView.findViewById(R.id.date_tv)).setText(value.getData().getDate());
                                     ((TextView) moneyHeaderView.findViewById(R.id.total_money_tv)).setText(value.getData().getTotal_income());
                                     moneyListView.addHeaderView(moneyHeaderView);
                                 }
                             }
                             // Both branches refresh the list. Only the empty case also tells the
                             // user, using the month wording once a date has been confirmed.
                             if (moneyList != null && moneyList.size() > 0) {
                                 moneyAdapter.notifyDataSetChanged();
                             } else {
                                 moneyAdapter.notifyDataSetChanged();
                                 String msg = "您暂无现金收益哦";
                                 if (showMonthRecord) {
                                     msg = "您在该月暂无收益哦";
                                 }
                                 Toast.makeText(EarnHistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                             }
                             // When there is no more data, the offset keeps its last value and
                             // load-more is switched off, so no further request uses it until a
                             // date confirmation empties it.
                             if (value.getData().hasMore()) {
                                 moneyRefreshLayout.setEnableLoadmore(true);
                                 moneyOffset = value.getData().getOffset();
                             } else {
                                 moneyRefreshLayout.setEnableLoadmore(false);
                             }
                         }
                     }

                     @Override
                     public void onError(Throwable e) {
                         hideProgressDialog();
                         // finishLoadmore stops the load-more spinner whether or not this request
                         // came from load-more.
                         moneyRefreshLayout.finishLoadmore();
                         Toast.makeText(EarnHistoryActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                     }

                     @Override
                     public void onComplete() {
                         hideProgressDialog();
                         moneyRefreshLayout.finishLoadmore();
                     }
                 });
    }

    /**
     * Follows the same flow as getMoneyList for the gold list, but opens no progress dialog and
     * shows no empty-result toast.
     */
    private void getGoldList(int year, int month, int day) {
        RequestFactory.getInstance().api()
                .getDailyGoldList(goldOffset, year, month, day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<EarnListBean<DailyBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<EarnListBean<DailyBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(EarnHistoryActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (!TextUtils.isEmpty(goldOffset)) {
                                if (goldList != null) {
                                    goldList.addAll(value.getData().getList());
                                }
                            } else {
                                goldList = value.getData().getList();
                                if (showMonthRecord) {
                                    // As with cash, the header is removed before it is re-added.
                                    // The gold total also gets an icon on its right, spaced by 2
                                    // dp converted to pixels.
                                    goldListView.removeHeaderView(goldHeaderView);
                                    ((TextView) goldHeaderView.findViewById(R.id.date_tv)).setText(value.getData().getDate());
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setText(value.getData().getTotal_income());
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setCompoundDrawablesWithIntrinsicBounds(
                                            0, 0, R.drawable.icon_jiucai, 0);
                                    ((TextView) goldHeaderView.findViewById(R.id.total_money_tv)).setCompoundDrawablePadding(
                                            DPIUtil.dip2px(2.0F));
                                    goldListView.addHeaderView(goldHeaderView);
                                }
                            }
                            // The list is refreshed even when empty; the empty case is reported
                            // when the gold page is selected.
                            goldAdapter.notifyDataSetChanged();
                            if (value.getData().hasMore()) {
                                goldRefreshLayout.setEnableLoadmore(true);
                                goldOffset = value.getData().getOffset();
                            } else {
                                goldRefreshLayout.setEnableLoadmore(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        goldRefreshLayout.finishLoadmore();
                        Toast.makeText(EarnHistoryActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        goldRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Rows come from moneyList by position, and getCount returns 0 while the list is null.
     */
    private BaseAdapter moneyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return moneyList == null ? 0 : moneyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each visibility below is set both ways to clear what
            // the previous row left behind.
            if (convertView == null) {
                convertView = View.inflate(EarnHistoryActivity.this, R.layout.earn_item, null);
            }
            DailyBean dailyBean = moneyList.get(position);
            ((TextView) convertView.findViewById(R.id.title_tv)).setText(dailyBean.getTitle());
            ((TextView) convertView.findViewById(R.id.date_tv)).setText(dailyBean.getCreate_time());
            ((TextView) convertView.findViewById(R.id.amount_tv)).setText(dailyBean.getAmount());
            TextView descriptionView = (TextView) convertView.findViewById(R.id.description);
            // The description line shows whenever the text is non-null, even if it is empty; the
            // from line needs non-empty text.
            if (dailyBean.getDescription() != null) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(dailyBean.getDescription());
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            TextView fromTv = (TextView) convertView.findViewById(R.id.from_tv);
            ImageView gaojiIv = (ImageView) convertView.findViewById(R.id.gaoji_iv);
            if (!TextUtils.isEmpty(dailyBean.getFrom())) {
                fromTv.setVisibility(View.VISIBLE);
                fromTv.setText(dailyBean.getFrom());
            } else {
                fromTv.setVisibility(View.GONE);
            }
            if (dailyBean.isAdvance()) {
                gaojiIv.setVisibility(View.VISIBLE);
            } else {
                gaojiIv.setVisibility(View.GONE);
            }
            return convertView;
        }
    };
    /**
     * Gold rows reuse the cash row layout but fill only title, date and amount, leaving the other
     * views as the layout defines them.
     */
    private BaseAdapter goldAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return goldList == null ? 0 : goldList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(EarnHistoryActivity.this, R.layout.earn_item, null);
            }
            DailyBean dailyBean = goldList.get(position);
            ((TextView) convertView.findViewById(R.id.title_tv)).setText(dailyBean.getTitle());
            ((TextView) convertView.findViewById(R.id.date_tv)).setText(dailyBean.getCreate_time());
            ((TextView) convertView.findViewById(R.id.amount_tv)).setText(dailyBean.getAmount());
            return convertView;
        }
    };

    /**
     * These follow the picker wheels and are copied into the query fields only when OK is pressed.
     */
    private int selectYear = 0;
    private int selectMonth = 0;
    private int selectDay = 0;
    // The date of the lists shown, which load-more keeps: zeros until a date is confirmed
    private int queryYear, queryMonth, queryDay;
    /**
     * Turned on by the first confirmed date; it enables the headers and switches the empty-message
     * wording.
     */
    private boolean showMonthRecord = false;
    private ImageView calBtn;
    private View datePickerLayout;
    private DatePicker datePicker;

    // 通过反射修改日期选择器分割线颜色
    private void initDatePicker(DatePicker datePicker) {
        try {
            // Treats the picker's first grandchild as a LinearLayout whose children are the
            // NumberPicker wheels, and sets each wheel's private mSelectionDivider to a
            // ColorDrawable of mainRed. If reflection is refused with a SecurityException, the
            // dividers keep their default look.
            LinearLayout mSpinners = (LinearLayout) ((LinearLayout) datePicker
                    .getChildAt(0)).getChildAt(0);
            for (int i = 0; i < mSpinners.getChildCount(); i++) {
                NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(picker, new ColorDrawable(getResources().getColor(R.color.mainRed)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        // Stops scanning fields once the divider field is found, and the outer
                        // loop moves on to the next wheel.
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // isShown is true only when the overlay and all its ancestors are visible, and in that
        // case back closes the picker instead of leaving the screen.
        if (datePickerLayout.isShown()) {
            datePickerLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
