/*
 * Shows two task screens as pages of a ViewPager, with two tab labels above it, and asks the user
 * to log in first. onCreate sets up the LocalActivityManager and opens the login screen if needed.
 * The adapter starts each page as an embedded activity and uses its decor view as the page; page1
 * and page2 are shared between instantiateItem and destroyItem. initView connects the tabs, the
 * pager and the first-run guide, and onResume rebuilds the pages once the user is logged in.
 */
package com.dorrelor.android.home;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseFragment;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.LocalDataUtil;

/**
 * 全部任务分类
 */
public class AllTaskFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alltask;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        activitymanger.dispatchResume();

        // The login flag is checked on every resume; while it is false, a toast is shown and the
        // pages are left as they are.
        if (!Config._isLogin){
            showToast("您需要先登录才能完成任务");
        }else{
            // Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
            // re-create every page, which restarts the embedded activities.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the selected page and is set only in onPageSelected; tab clicks compare against it to
     * skip reselecting the current page.
     */
    private int curTabIndex = 0;
    private TextView jiucaiTab, renwuTab;
    private ViewPager viewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager hosts the two task activities embedded as pages; the true argument lets only
        // one child be resumed at a time. onResume and onPause pass the fragment's state on to it.
        activitymanger = new LocalActivityManager(getActivity(), true);
        activitymanger.dispatchCreate(savedInstanceState);

        // A user who is not logged in is sent to the login screen for a result under
        // LOGIN_REQUEST_CODE.
        if(!Config._isLogin){
            LoginActivity.openForResult(this, LoginActivity.LOGIN_REQUEST_CODE);
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            //特殊版本只显示一页
            return Config._specialVer ? 1 : 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object marks all pages as stale on each
            // notifyDataSetChanged, so none is kept.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Intent intent = new Intent(getContext(), TaskActivity.class);
            Intent intentf = new Intent(getContext(), TaskCenterActivity.class);
            if (position == 0) {
                // The old activity under this id is destroyed first, so startActivity builds a new
                // instance instead of returning the existing one.
                activitymanger.destroyActivity("TaskCenterActivity", true);
                page1 = activitymanger.startActivity("TaskCenterActivity", intentf).getDecorView();
            }
            if (position == 1) {
                activitymanger.destroyActivity("TaskActivity", true);
                page2 = activitymanger.startActivity("TaskActivity", intent).getDecorView();
            }

            // A page view may still be attached from an earlier pass, and a view can have only one
            // parent, so it is detached before being added.
            View view = position == 0 ? page1 : page2;
            if(container.indexOfChild(view) >= 0)
                container.removeView(view);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached here; its activity stays alive until the next
            // instantiateItem for that position destroys it.
            View view = position == 0 ? page1 : page2;
            if(container.indexOfChild(view) >= 0)
                container.removeView(view);
        }
    };
    private View page1, page2;
    private LocalActivityManager activitymanger;

    @Override
    public void onPause() {
        super.onPause();
        // Passing isFinishing lets the embedded activities finish along with the host when it is
        // closing.
        activitymanger.dispatchPause(getActivity().isFinishing());
    }

    @Override
    protected void initView(View view) {
        jiucaiTab = (TextView)view.findViewById(R.id.tab_jiucai_tv);
        jiucaiTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curTabIndex != 0)
                    viewPager.setCurrentItem(0, true);
            }
        });
        renwuTab = (TextView)view.findViewById(R.id.tab_007_tv);
        renwuTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(curTabIndex != 1)
                    viewPager.setCurrentItem(1, true);
            }
        });

        viewPager = (ViewPager)view.findViewById(R.id.taskviewPager);

        // With the special version, getCount is 1, so only position 0 (TaskCenterActivity) is ever
        // built.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, swiping to position 1 sets curTabIndex to 1, gives renwuTab the
                // selected colour and right-hand background, and reverts jiucaiTab to its
                // unselected look.
                curTabIndex = position;
                if (position == 0) {
                    jiucaiTab.setTextColor(0xffffb514);
                    jiucaiTab.setBackgroundResource(R.drawable.tudi_tab_select_left_bg);
                    renwuTab.setTextColor(0xff1a1a1a);
                    renwuTab.setBackgroundResource(R.drawable.tudi_tab_unselect_right_bg);
                } else if (position == 1) {
                    jiucaiTab.setTextColor(0xff1a1a1a);
                    jiucaiTab.setBackgroundResource(R.drawable.tudi_tab_unselect_left_bg);
                    renwuTab.setTextColor(0xffffb514);
                    renwuTab.setBackgroundResource(R.drawable.tudi_tab_select_right_bg);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final View guide_three = view.findViewById(R.id.guide_three);
        if(Config._specialVer){
            // With one page there is nothing to switch between, so the tab bar is hidden and the
            // guide is not shown.
            view.findViewById(R.id.tab_layout).setVisibility(View.GONE);
        }else {
            boolean taskGuide = LocalDataUtil.getBoolValue(getContext(), "task_guide");
            if(!taskGuide) {
                guide_three.setVisibility(View.VISIBLE);
                guide_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guide_three.setVisibility(View.GONE);
                    }
                });

                // The flag is saved as soon as the guide is shown, not when it is tapped, so the
                // guide appears only on the first initView.
                LocalDataUtil.setValue(getContext(), "task_guide", true);
            }
        }
    }
}
