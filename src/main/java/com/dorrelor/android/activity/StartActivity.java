/*
 * Decides what the launch screen shows, then hands off to the home screen. On the first run it
 * stores the launched flag and shows a looping three-page guide, where each start button opens
 * home. On later runs it shows a splash layout with animated images and asks the server for a
 * full-screen ad. A "gdt" ad is drawn by the SplashAD SDK, whose listener callbacks lead home. Any
 * other ad is shown as an image, with a close button that counts down from five and then goes
 * home. Every exit except an image-ad click goes through goHome, and the adClicked flag lets
 * onResume take over after an SDK ad click.
 */
package com.dorrelor.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.AdBean;
import com.dorrelor.android.utils.AdUtil;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.LocalDataUtil;
import com.dorrelor.android.views.BannerView1;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * The activity is its own SplashAD listener, so the SDK's dismiss, no-ad and click callbacks drive
 * navigation here.
 */
public class StartActivity extends BaseActivity implements SplashADListener {
    /**
     * Read once in initData from the stored app_launched flag; false picks the guide and true
     * picks the ad splash in initView.
     */
    boolean launched;

    private ViewGroup ad_view;
    private View jc_view;
    private View adLayout;
    private TextView adCloseBtn;

    private ImageView ad_image_view;

    private ImageView splashHolder;
    private TextView skipView;
    private SplashAD splashAD;

    private BannerView1 bannerView;
    /**
     * Guide page layouts, inflated by index 0 to 2 in initView; each one must contain a start_tv
     * view, because a click listener is set on it.
     */
    private int[] first_page_id = new int[]{
            R.layout.activity_start_page,
            R.layout.activity_start_page2,
            R.layout.activity_start_page4
    };
    private AdBean adBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView branches on launched.
        initData();
        setSlideable(false);
        initView();
        runTask();
    }

    private void runTask() {
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    private void initData() {
        launched = LocalDataUtil.getBoolValue(this, "app_launched");
        EventUtil.recordUserEvent("LAUNCH");
    }

    /**
     * After an SDK ad click the user leaves for the ad's page; on return this goes straight home
     * instead of waiting for onADDismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adClicked) {
            goHome();
        }
    }

    private void initView() {
        if (launched) {
            setContentView(R.layout.activity_start);
            this.ad_view = (ViewGroup) findViewById(R.id.ad_view);
            jc_view = findViewById(R.id.jc_view);
            this.adLayout = findViewById(R.id.ad_layout);

            adCloseBtn = (TextView) findViewById(R.id.close_ad_tv);
            this.ad_image_view = (ImageView) findViewById(R.id.ad_image_view);

            // Cancelling the countdown first stops adRunnable from ticking the label while the
            // home screen opens.
            adCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adHandler != null) {
                        adHandler.removeCallbacks(adRunnable);
                    }
                    goHome();
                }
            });
            findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adHandler != null) {
                        adHandler.removeCallbacks(adRunnable);
                    }
                    goHome();
                }
            });
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_left_in);
            findViewById(R.id.hongbao1_iv).startAnimation(animation);
            animation = AnimationUtils.loadAnimation(this, R.anim.top_right_in);
            findViewById(R.id.hongbao2_iv).startAnimation(animation);
            // The ad request starts only after all views and listeners are bound, because its
            // answer writes into them.
            getAD();
        } else {
            // The flag is stored before the guide is shown, so a later start takes the ad path
            // even if this guide is left early.
            LocalDataUtil.setValue(this, "app_launched", true);
            setContentView(R.layout.activity_start_first);
            this.bannerView = (BannerView1) findViewById(R.id.view_flipper);
            ArrayList<View> viewlist = new ArrayList<>();
            // The bound 3 matches the three layouts in first_page_id.
            for (int i = 0; i < 3; i++) {
                View view = View.inflate(this, first_page_id[i], null);
                view.findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goHome();
                    }
                });
                viewlist.add(view);
            }
            bannerView.setViewList(viewlist);
            bannerView.startLoop(true);
        }
    }

    // "gdt" source shows the SDK splash ad, any other source shows the returned image
    private void getAD() {
        RequestFactory.getInstance().api().getAdFull()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AdBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<AdBean> value) {
                        // An answer that comes after the user left shows no ad
                        if (isFinishing()) {
                            return;
                        }
                        // A failed response, a null payload or a network error (onError) each lead
                        // home, so the launch screen does not wait on a broken ad request.
                        if (!value.isSuccess()) {
                            goHome();
                        } else {
                            adBean = value.getData();
                            if (adBean == null) {
                                goHome();
                            } else {
                                if (adBean.getSource().equalsIgnoreCase("gdt")) {
                                    // The SDK draws into ad_view and reports back through this
                                    // activity's SplashADListener methods; the last argument is a
                                    // fetch delay of 0.
                                    fetchSplashAD(StartActivity.this, StartActivity.this.ad_view, skipView, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", StartActivity.this, 0);
                                } else {
                                    try {
                                        GlideUtil.loadCrossfadeImage(StartActivity.this, StartActivity.this.ad_image_view, StartActivity.this.adBean.getImgUrl(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    adCloseBtn.setVisibility(View.VISIBLE);
                                    // The countdown starts with its first tick after 500 ms and
                                    // then ticks once a second. With second at 5 the label reads
                                    // 4, 3, 2, 1, and home opens at 0, about 4.5 s after this
                                    // call.
                                    adHandler.postDelayed(adRunnable, 500);
                                    // Reports the impression through the ad's show callback URL.
                                    AdUtil.adCallback(StartActivity.this, adBean.getShowCallback());
                                    StartActivity.this.ad_image_view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stops the countdown before the home screen opens
                                            // with the ad's link.
                                            adHandler.removeCallbacks(adRunnable);
                                            HomeActivity.openWithAd(StartActivity.this, adBean.getLink());
                                            finish();
                                            AdUtil.adCallback(StartActivity.this, adBean.getClickCallback());
                                            EventUtil.recordUserEvent("AD_CLICK_API_CP");
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        goHome();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }

                });
    }


    /**
     * Created while the activity is constructed, so its runnables run on the main thread and may
     * touch views.
     */
    Handler adHandler = new Handler();
    /**
     * Seconds left on the close button; it is decremented before being shown and never reset.
     */
    private int second = 5;
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            second--;
            adCloseBtn.setText("关闭（" + second + "秒）");
            if (second == 0) {
                goHome();
            } else {
                adHandler.postDelayed(this, 1000);
            }
        }
    };

    // Once the user has left, a late failed answer opens no second home screen
    private void goHome() {
        if (isFinishing()) {
            return;
        }
        HomeActivity.open(this);
        finish();
    }

    private void showAd() {
        jc_view.setVisibility(View.GONE);
        adHandler.postDelayed(adRunnable, 100);
        adLayout.setVisibility(View.VISIBLE);
    }

    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener, int fetchDelay) {
        splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
    }

    /**
     * When the dismissal follows a click, onResume does the navigation instead, so home is not
     * opened twice from here.
     */
    @Override
    public void onADDismissed() {
        if (!adClicked) {
            goHome();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        goHome();
    }


    /**
     * Set only by onADClicked; read by onResume and onADDismissed.
     */
    private boolean adClicked;

    @Override
    public void onADPresent() {

    }

    @Override
    public void onADClicked() {
        adClicked = true;
        EventUtil.recordUserEvent("AD_CLICK_YOUR_GDT_POS_ID");
    }

    @Override
    public void onADTick(long l) {

    }

    @Override
    public void onADExposure() {
        EventUtil.recordUserEvent("AD_EXPOSUE_YOUR_GDT_POS_ID");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, and Home when delivered, are consumed and never reach the base class, so pressing
        // back does not leave the launch screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
