/*
 * Shows two ranked lists of DevoteListBean entries, one on each page of a two-page ViewPager, with
 * two tabs above that switch pages and are restyled on each page change. Each list is fetched by
 * getDevoteList with its page's type constant: the first page's list is fetched on create, and
 * either page's list is fetched again when that page is selected while its bean is still null. A
 * successful response is stored in tudiBean or tusunBean and rendered by updateView, which fills
 * that page's totals and notifies its adapter. The two BaseAdapters read the stored beans
 * directly. An empty first list opens a popup that leads to ShoutuActivity, and an empty second
 * list clears hasTusun, which showNoTuSun uses to show the no_tu_sun view while the second page is
 * current.
 */
package com.dorrelor.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.DevoteListBean;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.views.CommonPopupWindow;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class DevoteListActivity extends BaseActivity {

    /**
     * Request types sent to the server. The page index is the type minus one, so TYPE_TUDI pairs
     * with page 0 and TYPE_TUSUN with page 1.
     */
    private static final int TYPE_TUDI = 1;
    private static final int TYPE_TUSUN = 2;

    private View tudiPage;
    private View tusunPage;
    private TextView tudiTab;
    private TextView tusunTab;

    /**
     * Index of the page last reported by onPageSelected, 0 for the tudi page and 1 for the tusun
     * page. The tab clicks compare against it so that clicking the current page's tab does not
     * reselect it.
     */
    private int curTabIndex = 0;

    private ViewPager viewPager;

    private ListView tudiListView;
    private ListView tusunListView;

    /**
     * Last successful response for each type, null until one arrives. The list adapters and
     * updateView read these, and onPageSelected requests again while its page's bean is still
     * null.
     */
    private DevoteListBean tudiBean;
    private DevoteListBean tusunBean;
    // The list requests in flight, disposed when the screen is destroyed
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Starts this screen. It takes no extras.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, DevoteListActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devote_list);
        initView();

        // Only the first page is requested up front, and the second waits until its page is
        // selected.
        getDevoteList(TYPE_TUDI);
    }

    @Override
    protected void onDestroy() {
        // Disposing the in-flight requests first stops their callbacks from touching views or
        // showing toasts after the screen is gone.
        disposables.dispose();
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both pages inflate the same layout, so each has its own listview, info_layout and name
        // label. The pager adapter adds these two fixed views and creates no pages of its own.
        tudiPage = View.inflate(this, R.layout.devote_list_page, null);
        tusunPage = View.inflate(this, R.layout.devote_list_page, null);

        tudiListView = (ListView) tudiPage.findViewById(R.id.listview);
        tusunListView = (ListView) tusunPage.findViewById(R.id.listview);

        // Only the second page's name label is changed here, and the first keeps its text from the
        // layout.
        TextView tudiName = (TextView) tusunPage.findViewById(R.id.tudi_name_tv);
        tudiName.setText("徒孙");

        tudiListView.setAdapter(tudiListAdapter);
        tusunListView.setAdapter(tusunListAdapter);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);

        tudiTab = (TextView) findViewById(R.id.tab_tudi_tv);
        // The no_tu_sun view is in the activity layout, outside both pages, so showNoTuSun has to
        // hide it explicitly whenever the first page is current.
        notuSunVIew = findViewById(R.id.no_tu_sun);

        tudiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 0) {
                    viewPager.setCurrentItem(0, true);
                    showNoTuSun(curTabIndex);
                }

            }
        });

        tusunTab = (TextView) findViewById(R.id.tab_tusun_tv);
        tusunTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (curTabIndex != 1) {
                    viewPager.setCurrentItem(1, true);
                }
                // Unlike the first tab's handler, this one refreshes the empty view even when the
                // second page is already current.
                showNoTuSun(curTabIndex);

            }
        });

        // Page changes from swiping and from the tab clicks both arrive here, which keeps
        // curTabIndex, the tab styling, lazy loading and the empty view in step.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curTabIndex = position;
                if (position == 0) {
                    // A null bean means no successful response with data has arrived yet.
                    // Selecting the page then requests again behind a progress dialog, which
                    // onComplete or onError hides.
                    if (tudiBean == null) {
                        showProgressDialog("正在获取徒弟信息...");
                        getDevoteList(TYPE_TUDI);
                    }
                    // The selected tab gets dark text on the select background, and the other tab
                    // gets white text on the unselect background. The second branch mirrors this.
                    tudiTab.setTextColor(0xFF1A1A1A);
                    tudiTab.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);
                    tusunTab.setTextColor(0xFFFFFFFF);
                    tusunTab.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    if (tusunBean == null) {
                        showProgressDialog("正在获取徒孙信息...");
                        getDevoteList(TYPE_TUSUN);
                    }
                    tudiTab.setTextColor(0xFFFFFFFF);
                    tudiTab.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);
                    tusunTab.setTextColor(0xFF1A1A1A);
                    tusunTab.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
                showNoTuSun(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Inflates the no_tudi popup and shows it centred over the whole window. A new popup is built
     * on each call, so each empty first-page result opens its own.
     */
    private void showNotudiPopup() {
        View popupView = View.inflate(this, R.layout.no_tudi_window_view, null);

        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();

        popupView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // The go button closes the popup and then opens ShoutuActivity on top of this screen.
        popupView.findViewById(R.id.go_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ShoutuActivity.open(DevoteListActivity.this);
            }
        });

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Renders the bean of the type that just arrived on its own page, whichever page is current.
     */
    private void updateView(int type) {

        DevoteListBean bean = null;
        View infoLayout = null;
        if (type == TYPE_TUDI) {
            bean = tudiBean;
            // A null bean, a null list and a zero-size list are all treated as empty. For example,
            // a TYPE_TUDI success whose list has 0 entries opens the popup and leaves the first
            // page's totals untouched.
            if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
                showNotudiPopup();
                return;
            }
            infoLayout = tudiPage.findViewById(R.id.info_layout);
            tudiListAdapter.notifyDataSetChanged();
        } else if (type == TYPE_TUSUN) {
            bean = tusunBean;
            if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
                // Recording an empty second list in hasTusun makes showNoTuSun show the no_tu_sun
                // view only if the second page is current. Otherwise the view stays hidden until
                // that page is selected.
                hasTusun = false;
                showNoTuSun(curTabIndex);
                return;
            }
            // A non-empty second list sets hasTusun again, so an earlier empty result no longer
            // shows the no_tu_sun view.
            hasTusun = true;
            infoLayout = tusunPage.findViewById(R.id.info_layout);
            tusunListAdapter.notifyDataSetChanged();
            if (!hasTusun) {
                notuSunVIew.setVisibility(View.VISIBLE);
            } else {
                notuSunVIew.setVisibility(View.GONE);
            }
        }
        // infoLayout is non-null here only because type is always TYPE_TUDI or TYPE_TUSUN and both
        // branches either assign it or return.
        TextView tv = (TextView) infoLayout.findViewById(R.id.man_count_tv);
        // The three totals come from the bean itself and not from its list. They are written into
        // the info_layout of the page that matches type.
        tv.setText(String.valueOf(bean.getMan_count()));
        tv = (TextView) infoLayout.findViewById(R.id.money_count);
        tv.setText(String.valueOf(bean.getMoney_count()));
        tv = (TextView) infoLayout.findViewById(R.id.jiucai_count);
        tv.setText(String.valueOf(bean.getJiucai_count()));
    }


    /**
     * Requests the list for type on an IO thread and delivers the result on the main thread, so
     * onNext can touch views directly. The captured type tells the callback which bean to fill,
     * even if the user has switched pages in the meantime.
     */
    private void getDevoteList(final int type) {
        RequestFactory.getInstance().api()
                .getDevoteList(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DevoteListBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracking the subscription lets onDestroy cancel it.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<DevoteListBean> value) {
                        // A server-side failure only shows its message and leaves the stored bean
                        // as it was. A bean that is still null is therefore requested again the
                        // next time its page is selected.
                        if (!value.isSuccess()) {
                            showToast(value.getRm());
                        } else {
                            if (type == TYPE_TUDI) {
                                tudiBean = value.getData();
                            } else if (type == TYPE_TUSUN) {
                                tusunBean = value.getData();
                            }
                            updateView(type);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError and onComplete are exclusive endings of the stream, so each of
                        // them hides the progress dialog itself.
                        showToast("发生未知错误，请稍后重试");
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }


    /**
     * Serves the two pre-inflated pages as fixed items, tudiPage at position 0 and tusunPage at
     * position 1. The page view itself is the key object, which isViewFromObject compares by
     * identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = (position == 0) ? tudiPage : tusunPage;
            // addView throws if the view already has a parent, so a page still attached to this
            // container is removed before it is added again.
            if (container.indexOfChild(pageView) >= 0) {
                container.removeView(pageView);
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View pageView = (position == 0) ? tudiPage : tusunPage;
            // The removal is conditional, so destroying a page that is already detached does
            // nothing.
            if (container.indexOfChild(pageView) >= 0) {
                container.removeView(pageView);
            }
        }

    };

    private BaseAdapter tudiListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returns zero rows while tudiBean or its list is null, so getView is only reached
            // once a list exists, and its get(position) stays in range.
            return tudiBean != null && tudiBean.getList() != null ? tudiBean.getList().size() : 0;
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
            // Rows are reused through convertView, so every field, including the rank background,
            // is set on every call and not only when a row is inflated.
            DevoteListBean.ListBean item = tudiBean.getList().get(position);
            if (convertView == null) {
                convertView = View.inflate(DevoteListActivity.this, R.layout.devote_list_item, null);
            }

            TextView rankTv = (TextView) convertView.findViewById(R.id.rank_tv);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView jiucaiTv = (TextView) convertView.findViewById(R.id.jiucai_tv);

            // The top three ranks get dark text and a medal background, and the rest get grey
            // text. For example, position 0 shows "1" on rank1_bg, while position 3 shows "4" in
            // grey with resource 0, which clears any background left over from a reused row.
            rankTv.setTextColor(position < 3 ? 0xFF1A1A1A : 0xFF959595);
            rankTv.setText(String.valueOf(position + 1));
            avatarIv.setBackgroundResource(position == 0 ? R.drawable.rank1_bg : position == 1 ? R.drawable.rank2_bg : position == 2 ? R.drawable.rank3_bg : 0);
            GlideUtil.loadCircleImage(DevoteListActivity.this, avatarIv, item.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(item.getUinfo().getName());
            jiucaiTv.setText(item.getDevote_amount());

            return convertView;
        }
    };

    /**
     * Same row binding as tudiListAdapter, reading tusunBean instead.
     */
    private BaseAdapter tusunListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return tusunBean != null && tusunBean.getList() != null ? tusunBean.getList().size() : 0;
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
            DevoteListBean.ListBean item = tusunBean.getList().get(position);
            if (convertView == null) {
                convertView = View.inflate(DevoteListActivity.this, R.layout.devote_list_item, null);
            }

            TextView rankTv = (TextView) convertView.findViewById(R.id.rank_tv);
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.avatar_iv);
            TextView nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            TextView jiucaiTv = (TextView) convertView.findViewById(R.id.jiucai_tv);

            rankTv.setTextColor(position < 3 ? 0xFF1A1A1A : 0xFF959595);
            rankTv.setText(String.valueOf(position + 1));
            avatarIv.setBackgroundResource(position == 0 ? R.drawable.rank1_bg : position == 1 ? R.drawable.rank2_bg : position == 2 ? R.drawable.rank3_bg : 0);
            GlideUtil.loadCircleImage(DevoteListActivity.this, avatarIv, item.getUinfo().getAvatar(), R.drawable.default_avatar);
            nameTv.setText(item.getUinfo().getName());
            jiucaiTv.setText(item.getDevote_amount());

            return convertView;
        }
    };

    /**
     * Empty-state view for the second page, looked up from the activity layout in initView.
     */
    View notuSunVIew;
    /**
     * Starts true, so the empty view stays hidden until a second-page response shows the list is
     * empty.
     */
    private boolean hasTusun = true;

    /**
     * Shows no_tu_sun only when position is not 0 and the last second-page result was empty.
     * Position 0, the first page, always hides it.
     */
    private void showNoTuSun(int position) {
        if (position == 0) {
            notuSunVIew.setVisibility(View.GONE);
        } else {
            if (!hasTusun) {
                notuSunVIew.setVisibility(View.VISIBLE);
            } else {
                notuSunVIew.setVisibility(View.GONE);
            }
        }
    }


}
