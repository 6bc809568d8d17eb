/*
 * Keeps one HomeActivity for the tab screens and lets static calls steer it: openTab's intent
 * flags bring a running instance to the front through onNewIntent, and goToHome switches the tab
 * on the stored instance. TabView selection drives showTab through its listener, so every tab
 * change, the first one in onCreate included, goes through one fragment transaction. On start it
 * loads the devote settings into Config, and on each resume of a logged-in user it refreshes the
 * unread count and redraws the mine tab.
 */
package com.dorrelor.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.DevoteConfBean;
import com.dorrelor.android.request.bean.PopupBean;
import com.dorrelor.android.request.bean.UnreadcountBean;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.dorrelor.android.views.TabView;

import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen: a bottom tab row switching the news, task, campaign and mine fragments. A
 * fragment is added when its tab is first shown, then hidden and shown again.
 */
public class HomeActivity extends BaseActivity {
    private static final int TAB_HOME = 0;
    private static final int TAB_TASK = 1;
    private static final int TAB_MINE = 5;

    // The running instance, for the static goToHome()
    private static HomeActivity instance;

    private String[] tabNames = {"新闻", "任务", "金币任务", "任务大厅", "活动", "我的"};
    /**
     * One slot per tab name, filled lazily by showTab; a filled slot is kept for the activity's
     * life and only hidden.
     */
    private Fragment[] fragments = new Fragment[tabNames.length];
    /**
     * -1 means no tab is shown yet, so the first showTab hides nothing.
     */
    private int curTab = -1;
    private TabView tabView;

    public static void open(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Opens the home screen, which then opens the ad link.
     */
    public static void openWithAd(Context context, String link) {
        Intent intent = new Intent(context, HomeActivity.class);
        // onCreate reads this extra and opens it after the first tab is set; onNewIntent does not
        // look at it.
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    /**
     * A newUser (the login made the account) is welcomed with the popup, once the devote settings
     * that carry it are known.
     */
    public static void openMine(Context context, boolean newUser) {
        openTab(context, TAB_MINE, newUser);
    }

    public static void openNotNew(Context context) {
        openTab(context, TAB_HOME, false);
    }

    // Returns to the running home screen, closing the screens above it, on the given tab
    private static void openTab(Context context, int tab, boolean newUser) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("newUser", newUser);
        // NEW_TASK lets a non-activity context start it; with CLEAR_TOP and SINGLE_TOP a running
        // HomeActivity in the task is kept and gets onNewIntent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void goToHome() {
        if (instance != null) {
            instance.tabView.setSelection(TAB_HOME);
        }
    }

    public void goTask() {
        tabView.setSelection(TAB_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSlideable(false);
        // Overwrites any earlier instance; onDestroy clears it only while it still points to this
        // one, so an older activity dying later leaves the newer one in place.
        instance = this;

        tabView = findViewById(R.id.tab_view);
        tabView.init(tabNames);
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int tabNum) {
                showTab(tabNum);
            }
        });
        // Selecting the tab calls showTab through the listener set just above, so the listener
        // must be registered first; an intent without "tab" opens the news tab.
        tabView.setSelection(getIntent().getIntExtra("tab", TAB_HOME));
        getDevoteConf();

        String link = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(link)) {
            UrlJumpUtil.openUrl(this, link);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes showRegPopup read the newUser extra of this intent rather than the first
        // one.
        setIntent(intent);
        tabView.setSelection(intent.getIntExtra("tab", TAB_HOME));
        // If the devote settings have already arrived the popup shows now; otherwise the answer in
        // getDevoteConf shows it later.
        showRegPopup();
    }

    // The first popup item is the welcome popup; all the items are the float banners that follow it
    private void showRegPopup() {
        List<PopupBean> popups = Config._devoteConfBean == null ? null : Config._devoteConfBean.getPopupBeanList();
        if (popups != null && !popups.isEmpty() && getIntent().getBooleanExtra("newUser", false)) {
            // Removing the extra makes the popup show at most once per intent, though both
            // onNewIntent and the settings answer call this.
            getIntent().removeExtra("newUser");
            showRegSucessView(this, this, popups.get(0), popups);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config._isLogin) {
            // Asked again on each resume, so the count is refreshed whenever the user returns to
            // this screen.
            getUnreadCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void showTab(int index) {
        // Reselecting the shown tab does nothing, so no empty transaction runs.
        if (index == curTab) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (curTab >= 0) {
            ft.hide(fragments[curTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = newFragment(index);
            ft.add(R.id.fragment_layout, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        // Allowing state loss lets the switch commit even after the activity's state is saved,
        // e.g. when onNewIntent arrives while it is in the background; the change is then lost if
        // that saved state is restored.
        ft.commitAllowingStateLoss();
        curTab = index;
    }

    private Fragment newFragment(int index) {
        switch (index) {
            case TAB_HOME:
                return new HomeFragment();
            case TAB_TASK:
                return new AllTaskFragment();
            case 2:
                return new TaskCenterFragment();
            case 3:
                return new TaskFragment();
            case 4:
                return new HuoDongFragment();
            // Index 5 and any index not listed get the mine fragment.
            default:
                return new MineFragment();
        }
    }

    private void getDevoteConf() {
        RequestFactory.getInstance().api().getDevoteConf()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<DevoteConfBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<DevoteConfBean> value) {
                        // A failed or erroring request leaves Config._devoteConfBean as it was, so
                        // no popup is shown.
                        if (value.isSuccess()) {
                            Config._devoteConfBean = value.getData();
                            showRegPopup();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getUnreadCount() {
        RequestFactory.getInstance().api().getUnreadMsgCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UnreadcountBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UnreadcountBean> value) {
                        if (value.isSuccess()) {
                            Config._unreadCount = value.getData().getCount();
                            // The mine tab drew its badge before this answer came
                            Fragment mine = fragments[TAB_MINE];
                            // mine is null until that tab was first opened, and getView is null
                            // while its view is not created; in both cases no redraw is asked.
                            if (mine != null && mine.getView() != null) {
                                ((MineFragment) mine).updateUserInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
