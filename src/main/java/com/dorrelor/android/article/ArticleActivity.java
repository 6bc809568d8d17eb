/*
 * Shows one article as a scrolling list: a header with title, author and date, then the article's
 * text and image blocks, a read-more row, recommendation and hot sections, and native and banner
 * ads from the AdHub and GDT SDKs placed between article rows. getList loads the detail and
 * updateView fills lessList. listAdapter turns each DetailListBean into a row by its type, style
 * and ad flags. Later pages from getCommentList are appended to the same lessList, and the ad
 * callbacks insert ad rows into it through mergeAdIntoArticleList. A timed Runnable advances a
 * circular reading progress while the user keeps scrolling and records an event once it completes
 * after the hot section has been shown. The screen also handles commenting, favouriting, sharing
 * through Umeng, a floating banner and saving a zoomed image to external storage.
 */
package com.dorrelor.android.article;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hubcloud.adhubsdk.AdListener;
import com.hubcloud.adhubsdk.AdRequest;
import com.hubcloud.adhubsdk.AdView;
import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.dorrelor.android.R;
import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.HomeActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.ArticleDetailBean;
import com.dorrelor.android.request.bean.CommentBean;
import com.dorrelor.android.request.bean.DetailListBean;
import com.dorrelor.android.request.bean.IsfavBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.QaBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.AdUtil;
import com.dorrelor.android.utils.DPIUtil;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.dorrelor.android.views.RatioImageView;
import com.dorrelor.android.views.ScaleImageView;
import com.dorrelor.android.views.ZJEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity itself is the GDT NativeExpressAD listener. Every express request made here, the
 * feed batches from refreshNativeAd and the single in-item request from getView, reports back
 * through onADLoaded, onNoAD and the exposure and click callbacks below. onADLoaded tells the two
 * kinds apart only by batch size and itemAdLoading.
 */
public class ArticleActivity extends BaseActivity implements NativeExpressAD.NativeExpressADListener {

    public static String TAG = "ArticleActivity";
    /**
     * Only entry 0 is checked before saving, and the whole array is passed to the runtime
     * permission request in savePicToAlbum.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set when the read-more row is tapped, and nothing sets it back to false. It switches
     * updateView from filtering out hidden blocks to splicing them in. Because the more row is
     * gone after that splice, any later updateView call leaves the blocks alone.
     */
    private boolean readMore = false;
    /**
     * Favourite state. It starts from the launching intent, is replaced by the server value in
     * getList and flips after each successful fav() call. fav() also reads it to choose between
     * act 1 and act 2.
     */
    private boolean isFav = false;
    private ListView listView;
    private View sendBtn;
    /**
     * Read from the "arid" extra, and 0 when that extra is absent. With 0, getList requests
     * nothing and the page stays empty.
     */
    private int articleId;
    private View headerView;
    private List<QaBean> list;
    private View rootView;//全局layout
    private View btnSubLayout;//底部Button栏下面的layout
    private View sendLayout; //点击了发送评论出现的edittext bar
    private ZJEditText sendEt;
    /**
     * Id of the comment that a new comment replies to; sendComment sends it, and 0 means a
     * top-level comment. Pressing backspace in an empty field resets it to 0 and restores the
     * hint.
     */
    private int referCid = 0;//回复另一评论cid

    private ImageView favBtn;//头部收藏按钮
    private View scaleImageLayout;
    /**
     * Bitmap shown in the zoom overlay. bitmapTarget sets it and savePicToAlbum writes it out. It
     * stays null until an image that decodes to a BitmapDrawable has been opened.
     */
    private Bitmap scaleBitmap; //缩放图
    private ScaleImageView scaleImageView;
    private ImageView floatBannerView;

    /**
     * keyHeight is one fifth of this. The layout listener treats a change of the root view's
     * bottom edge larger than keyHeight as the soft keyboard opening or closing; on a 1920 pixel
     * tall screen the threshold is 384 pixels.
     */
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0;//软件盘弹起键盘高度

    /**
     * Paging cursor for recommendations. It is seeded from the detail response and replaced by
     * each page's offset, so getCommentList always asks for the page after the last one received.
     */
    private String offset;
    /**
     * Article detail from getList. It stays null until the response arrives, so the share and
     * comment buttons do nothing before then.
     */
    private ArticleDetailBean bean;

    private static final int READ_TIME = 25000;//阅读时间限制
    private CircleProgressView circleView;
    private ImageView hongbao_view;
    /**
     * Comment count shown in the bottom bar. updateView copies the server count only while this is
     * 0. A count of 12 raised to 13 by sendComment therefore stays 13 when read-more reruns
     * updateView.
     */
    private int totalCommentCount = 0;//精彩评论总数

    private RefreshLayout refreshLayout;
    /**
     * True while a chain of progress ticks is scheduled, so a second scroll state change does not
     * start a parallel chain. onPause clears it, so the first scroll after resuming starts a new
     * chain.
     */
    private boolean cycleRunning = false;
    /**
     * Set by every scroll callback and cleared in onPause. validScoll reposts the Runnable only
     * while it is true.
     */
    private boolean onscoll = false;
    /**
     * Progress tick, built in onCreate and reposted every 250 ms through validScoll.
     */
    Runnable runnable = null;
    /**
     * Guards the completion event so that it is recorded at most once for this activity instance.
     */
    private boolean owned = false;
    /**
     * Rows the adapter shows, in order: detail blocks, then recommendation pages, with ad rows
     * inserted among them. A list position maps to an index here once the header count is
     * subtracted.
     */
    List<DetailListBean> lessList = new ArrayList<DetailListBean>();

    private boolean animationDown = true;
    TranslateAnimation animation1 = null;
    TranslateAnimation animation2 = null;
    /**
     * Set when the "hot" section header is bound. Until then the reading progress stops at 90.
     */
    private boolean arriveHot = false;
    /**
     * Time in milliseconds of the last scroll callback. The progress advances only while this is
     * less than 1000 ms old.
     */
    long lastScollTime = 0;
    /**
     * Latest AdHub request. Each refreshAdHubNativeAd call replaces it, and its listener renders
     * dynamic views through this field.
     */
    private NativeAd nativeAd;
    /**
     * Dynamic AdHub views from the most recent response that carried a view list.
     */
    private List<? extends View> mAdViewList;
    /**
     * The one GDT ad that answers the in-item request made in getView. Every later bind of a GDT
     * non-banner ad row reuses it.
     */
    private NativeExpressADView itemAdView = null;
    /**
     * Bound data of itemAdView. The exposure and click callbacks compare against it to credit an
     * event to the in-item slot rather than the feed slot.
     */
    private AdData adData = null;
    /** Set while the in-item request of getView waits for its one ad. */
    private boolean itemAdLoading = false;
    /**
     * Set from the detail's ad source, compared case-insensitively. updateListView uses these
     * flags to choose which SDK to ask for feed ads, and both stay false for any other source.
     */
    private boolean isGdt = false;
    private boolean isAdHhub = false;
    /**
     * The AdHub banner row. It is inflated and loaded once, then returned for every later bind, so
     * the banner is not requested again on scroll.
     */
    private View adHubBannerView = null;
    /**
     * AdHub native slot, used both for the request in refreshAdHubNativeAd and in the click event
     * name.
     */
    public static final String AD_HUB_XXL = "6684";// 原生自定义广告位id

    /**
     * Opens the article without a favourite hint, inside the caller's task.
     */
    public static void open(Context context, int arid) {
        open(context,arid,false,false);
    }
    /**
     * Writes the id and favourite hint into the extras that initData reads. newTask adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a context
     * that is not itself an activity.
     */
    public static void open(Context context, int arid, boolean isFav, boolean newTask) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("arid", arid);
        intent.putExtra("isfav",isFav);
        if(newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

    }

     /**
      * GDT feed request. It is replaced by every refreshNativeAd call that passes the size check.
      */
     NativeExpressAD nativeExpressAD;

    /**
     * Order matters here. initData sets articleId and isFav, which initView's favourite icon and
     * getList both need. initView creates the list, refresh layout and progress views that
     * getList's callbacks and the Runnable touch. The Runnable is built here, before the user can
     * scroll, because the first scroll state change posts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        initData();
        initView();
        getList();
        // Each tick reads the current value first. Above 90 before the hot section has appeared,
        // the value is pinned at 90; otherwise it rises by 1 when the list scrolled within the
        // last second. At 1 per 250 ms tick, going from 0 to 100 takes 100 ticks, about 25 seconds
        // of scrolling. Ticks continue while the value read was below 100. At 100 or more after
        // the hot section, the event is recorded once and both progress views are hidden.
        runnable = new Runnable() {
            @Override
            public void run() {
                float progress = circleView.getCurrentValue();
                if (progress > 90 && !arriveHot) {
                    circleView.setValue(90);
                    circleView.setShowBlock(false);
                } else if (new Date().getTime() - lastScollTime < (long) 1000) {
                    // A pause in scrolling longer than 1000 ms freezes the value while ticks keep
                    // running.
                    circleView.setValue(progress + 1);
                    circleView.setShowBlock(false);
                }
                // The value read before this tick's change decides. A tick that lifts 99 to 100
                // schedules one more tick, and that next tick ends the chain.
                if (progress < 100) {
                    validScoll();
                } else if (!owned && arriveHot) {
                    owned = true;
                    EventUtil.rocordHanshuiEvent(ArticleActivity.this, 6, 0);
                    circleView.setVisibility(View.GONE);
                    hongbao_view.setVisibility(View.GONE);
                }
            }
        };
        // Records one article read each time the screen is created.
        MobclickAgent.onEvent(getApplicationContext(), "article_read");
    }

    /**
     * Tracks whether the activity is in the foreground, so a share result that arrives while
     * paused is shown as a toast on return instead.
     */
    boolean paused;
    /** The keyboard listener is added on the first resume only and stays on. */
    private boolean keyboardWatched;

    /**
     * A share that finished while the activity was paused left shared set, so the toast is shown
     * now and the flag cleared. onResume runs on every return to the activity, and the early
     * return keeps each later call from stacking another copy of the layout listener on rootView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        Log.d("onResume", "onResume");
        if (shared) {
            Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
            shared = false;
        }
        //监听键盘状态
        if (keyboardWatched) {
            return;
        }
        keyboardWatched = true;
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both bottoms must be nonzero, so the first layout, where oldBottom is 0, is not
                // read as a keyboard event. A shrink by more than keyHeight shows the input bar,
                // hides the button bar and sets a 56 dp right padding. A growth by more than
                // keyHeight restores the buttons and a 10 dp padding. Smaller changes leave both
                // bars as they are.
                if (oldBottom != 0 && bottom != 0 &&
                        (oldBottom - bottom) > keyHeight) {
                    sendLayout.setVisibility(View.VISIBLE);
                    btnSubLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(56), sendEt.getPaddingBottom());
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {

                    btnSubLayout.setVisibility(View.VISIBLE);
                    sendLayout.setVisibility(View.GONE);
                    sendEt.setPadding(sendEt.getPaddingLeft(), sendEt.getPaddingTop(), DPIUtil.dip2px(10), sendEt.getPaddingBottom());
                }
            }
        });
    }

    /**
     * Clearing onscoll makes the already posted tick end the chain, because validScoll reposts
     * only while onscoll is true. Clearing cycleRunning lets the first scroll state change after
     * resuming start a fresh chain.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        cycleRunning = false;
        onscoll = false;
        Log.d("ArticleActivity", "onPause");
    }

    /**
     * Reads the extras written by open. A missing intent leaves articleId 0 and isFav false. The
     * Umeng share handle is obtained here, before any share can start.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            articleId = intent.getIntExtra("arid", 0);
            isFav =  intent.getBooleanExtra("isfav",false);
        }
        umShareAPI = UMShareAPI.get(ArticleActivity.this);
    }


    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

    /**
     * Returning from the login screen redraws the list. The comment or favourite action that led
     * to the login screen is not repeated, so the user taps again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds every view and listener without any server data. This is why each handler that uses
     * bean checks it for null.
     */
    private void initView() {

        rootView = findViewById(R.id.root_layout);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        // A fifth of the screen height is the threshold for telling keyboard changes apart from
        // other layout changes.
        keyHeight = screenHeight / 5;//软键盘高度

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-to-refresh is off and only load-more at the bottom is used. Load-more is allowed
        // even when the content does not fill the screen, so a short article can still page in
        // recommendations.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(false);
        // Load-more asks for the next recommendation page. getCommentList ends the load-more state
        // in its onError or onComplete.
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                getCommentList();
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        headerView = View.inflate(this, R.layout.article_detail_header, null);
        // The header is added before setAdapter. The list then reports positions shifted by the
        // header count, which the item click listener subtracts.
        listView.addHeaderView(headerView);
        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an index in lessList. The header gives -1 and is
                // ignored. Only ad rows react here, by reporting the click callback and then
                // opening the link; article rows handle their own clicks through
                // articleClickListener.
                position = position - listView.getHeaderViewsCount();
                if (position >= 0 && position < lessList.size()) {
                    DetailListBean detailListBean = lessList.get(position);
                    if (detailListBean.isAd()) {
                        AdUtil.adCallback(ArticleActivity.this, detailListBean.getClickCallback());
                        UrlJumpUtil.openUrl(ArticleActivity.this, detailListBean.getLink());
                    }
                }
            }
        });

        sendEt = (ZJEditText) findViewById(R.id.send_et);
        // When the field is already empty and a reply target is set, backspace cancels the reply.
        // The hint returns to the default text and referCid becomes 0, so the next comment is
        // top-level.
        sendEt.setBackSpaceLisetener(new ZJEditText.TInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                String text = sendEt.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    if (referCid != 0) {
                        sendEt.setHint("请输入您的意见和建议");
                        referCid = 0;
                    }

                }
                return false;
            }
        });
        sendBtn = findViewById(R.id.send_tv);
        // Without a login the user is sent to the login screen for a result instead of sending.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    sendComment();
                }
            }
        });
        favBtn = (ImageView) findViewById(R.id.right2_btn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(ArticleActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                } else {
                    // isFaving blocks a second tap while a fav request is in flight. fav() clears
                    // it in onError or onComplete.
                    if (!isFaving) {
                        isFaving = true;
                        fav();
                    }
                }
            }
        });
        // Shows the hint from the intent at once. updateView later replaces it with the server
        // value fetched by getList.
        favBtn.setImageResource(isFav?R.drawable.icon_fav_on: R.drawable.icon_fav_off);

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网页链接
                if (bean != null) {
                    // The share link is the article page; when Config._userInfo is set, a slash
                    // and the user id are added after the article id. The title comes from the
                    // detail, and the first cover, if any, becomes the thumbnail.
                    String url = "http://news.example/article/" + bean.getBaseInfo().getId();
                    if (Config._userInfo != null) {
                        url = "http://news.example/article/" + bean.getBaseInfo().getId() + "/" + Config._userInfo.getId();
                    }
                    String title = bean.getBaseInfo().getTitle();
                    String desc = "分享一篇透点新闻上的热门资讯";
                    String cover = "";
                    if (bean.getBaseInfo().getCovers().size() > 0) {
                        cover = bean.getBaseInfo().getCovers().get(0).getUrl();
                    }
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);
                    web.setDescription(desc);
                    web.setThumb(new UMImage(ArticleActivity.this, cover));
                    new ShareAction(ArticleActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).open();
                }
            }
        });
        scaleImageLayout = findViewById(R.id.scale_image_layout);
        scaleImageView = (ScaleImageView) findViewById(R.id.scale_image_iv);
        // Saves the bitmap currently held for the zoom overlay.
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicToAlbum();
            }
        });

        // Opens the full comment list, but only once the detail has loaded.
        findViewById(R.id.comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    CommentListActivity.open(ArticleActivity.this, articleId);
                }
            }
        });
        sendLayout = findViewById(R.id.send_layout);
        btnSubLayout = findViewById(R.id.btn_sub_layout);
        circleView = (CircleProgressView) findViewById(R.id.circleView);
        hongbao_view = (ImageView) findViewById(R.id.hongbao_view);
        // Seek mode is off, so the reading progress cannot be changed by touching it.
        circleView.setSeekModeEnabled(false);
        // Any scroll activity stamps the time and marks scrolling, but only a scroll state change
        // starts the progress chain. cycleRunning keeps it to one chain at a time, and onScroll
        // alone never starts one.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lastScollTime = new Date().getTime();
                onscoll = true;
                if (!cycleRunning) {
                    cycleRunning = true;
                    validScoll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastScollTime = new Date().getTime();
                onscoll = true;

            }
        });

        // When Config._Channel equals "sanxing", ignoring case, the c_hb_view element is hidden.
        if(Config._Channel.equalsIgnoreCase("sanxing")){
            findViewById(R.id.c_hb_view).setVisibility(View.GONE);
        }
        floatBannerView = findViewById(R.id.ad_image_view);
        // Closing hides the floating banner container. Any later updateView run that finds a float
        // banner shows it again, for example the run after read-more.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_float_banner).setVisibility(View.GONE);
            }
        });


    }

    /**
     * Loads the article detail on the IO scheduler and handles the result on the main thread. The
     * progress dialog and refresh layout are settled in both onError and onComplete, because an Rx
     * observer receives exactly one of the two.
     */
    private void getList() {
        if (articleId != 0) {
            showProgressDialog("正在加载...");
            RequestFactory.getInstance().api().getArticleDetail(articleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<ArticleDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<ArticleDetailBean> value) {
                            // A failed response shows the server's message and leaves the list
                            // empty.
                            if (!value.isSuccess()) {
                                Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                EventUtil.recordUserEvent("VIEW_ARTICLE");
                                bean = value.getData();
                                // The ad source decides which SDK updateListView asks for feed
                                // ads. The two checks are separate, but one source string can
                                // match at most one of them.
                                if (bean.getAdSource() != null && bean.getAdSource().equalsIgnoreCase("gdt")) {
                                    isGdt = true;
                                }
                                if (bean.getAdSource() != null && bean.getAdSource().equalsIgnoreCase("adhub")) {
                                    isAdHhub = true;
                                }
                                // The offset seeds paging for getCommentList. isFav takes the
                                // server value before updateView redraws the icon.
                                offset = bean.getOffset();
                                isFav = bean.isfav(); //刷新界面,设置收藏图标的显示
                                updateView();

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
    }

    /**
     * Called by load-more. It requests the page after offset, appends the page to lessList and
     * stores the new offset.
     */
    private void getCommentList() {
        RequestFactory.getInstance().api().getArticleTuijiantList(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<DetailListBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<DetailListBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {

                            // The new offset is stored before the null check, so a page without a
                            // list still moves the cursor forward.
                            List<DetailListBean> hotList = value.getData().getList();
                            offset = value.getData().getOffset();

                            if(hotList!=null) {
                                lessList.addAll(hotList);
                                // For a page whose ad source is gdt, the list is redrawn first and
                                // then ads are requested through refreshAdHub with the page size.
                                // For example, 10 items with adSkipSize 3 request 5, and a page of
                                // 0 items falls back to counting every article row. Any other
                                // source only redraws.
                                if (value.getData().getAdSource() != null && value.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                    listAdapter.notifyDataSetChanged();
                                    refreshAdHub( hotList.size());
                                } else {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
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

    /**
     * Empty input only shows a toast. Otherwise the send button stays disabled until the request
     * answers, so a double tap cannot post twice. onNext, onError and onComplete each enable it
     * again.
     */
    private void sendComment() {
        String comment = sendEt.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(ArticleActivity.this, "吧啦吧啦我想说什么。。", Toast.LENGTH_SHORT).show();
        } else {
            sendBtn.setEnabled(false);

            RequestFactory.getInstance().api().sendComment(articleId, comment, referCid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CommentBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<CommentBean> value) {
                            sendBtn.setEnabled(true);
                            if (!value.isSuccess()) {
                                Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                // On success the field is cleared and the keyboard hidden. The bar
                                // count rises by one locally, without reloading the detail.
                                sendEt.setText("");
                                Toast.makeText(ArticleActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                hideKeyboard(sendEt);
                                checkPopup(value);
                                totalCommentCount++;
                                setTotalCommentUi(totalCommentCount);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            sendBtn.setEnabled(true);
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {
                            sendBtn.setEnabled(true);
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Fills lessList from the detail data. Before "read more" only items with hidden == 0 are
     * appended. After it, the hidden items take the place of the "more" item, and whatever was
     * appended earlier, such as recommendations and merged ads, stays.
     */
    private void updateView() {
        // The floating banner is shown, and its show callback reported, on every updateView run
        // that finds a banner. That includes the run after read-more.
        DetailListBean floatBanner = bean.getFloatBanner();
        if (floatBanner != null) {
            findViewById(R.id.rl_float_banner).setVisibility(View.VISIBLE);
            GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                    floatBannerView, floatBanner.getUrl(), 0);
            AdUtil.adCallback(ArticleActivity.this, floatBanner.getShowCallback());
            floatBannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click reports the click callback before opening the link in a new task.
                    AdUtil.adCallback(ArticleActivity.this, floatBanner.getClickCallback());
                    NormalWebViewActivity.openNewTask(ArticleActivity.this, floatBanner.getLink());

                }
            });
        }
        List<DetailListBean> detailList = bean.getDetailList();
        if (!readMore) {
            // Initial fill keeps the blocks whose hidden value is 0, in server order. For example,
            // blocks with hidden values 0, 0, 1, 0 give three rows.
            for (DetailListBean bean : detailList) {
                if (bean.getHidden() == 0) {
                    lessList.add(bean);
                }
            }
        } else {
            for (DetailListBean bean1 : detailList) {
                // Only the first more row still present is replaced. For example, [t1, t2, more,
                // r1] with hidden blocks h1 and h2 becomes [t1, t2, h1, h2, r1], and at++ keeps
                // the hidden blocks in server order. If no more row is found, the list is left
                // unchanged.
                if (bean1.isMore() && lessList.contains(bean1)) {
                    int at = lessList.indexOf(bean1);
                    lessList.remove(bean1);
                    for (DetailListBean hidden : detailList) {
                        if (hidden.getHidden() != 0) {
                            lessList.add(at++, hidden);
                        }
                    }
                    break;
                }
            }
        }
        //更新listview
        updateHeader();
        // The icon follows isFav, which getList has just set from the server.
        if(isFav){
            favBtn.setImageResource(R.drawable.icon_fav_on);
        }else{
            favBtn.setImageResource(R.drawable.icon_fav_off);
        }
        // Redraws the list, then asks the chosen ad SDK for feed ads. Ad requests therefore follow
        // every updateView run, including the one after read-more.
        updateListView();

        if (totalCommentCount == 0) {
            totalCommentCount = bean.getBaseInfo().getCommentCount();
        }
        setTotalCommentUi(totalCommentCount);

    }

    /**
     * Writes the count into the bottom bar's comment label.
     */
    private void setTotalCommentUi(int count) {
        ((TextView) findViewById(R.id.comment_tv)).setText(String.valueOf(count));
    }

    /**
     * Fills the list header from the detail's base info, and does nothing while either the header
     * or the detail is missing.
     */
    private void updateHeader() {
        if (headerView != null && bean != null) {
            ((TextView) headerView.findViewById(R.id.title_tv)).setText(bean.getBaseInfo().getTitle());
            ((TextView) headerView.findViewById(R.id.author_tv)).setText(bean.getBaseInfo().getAuthor());
            ((TextView) headerView.findViewById(R.id.date_tv)).setText(bean.getBaseInfo().getPublish_time());
        }
    }

    /**
     * Builds each row straight from lessList according to its type. getItem and getItemId are not
     * used by the click handling here, which reads lessList directly. Most content rows inflate a
     * new view on every bind. Ad rows either reuse a cached view or host an SDK view inside a
     * container.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lessList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Rows are dispatched in this order: first the two SDK feed types, then non-ad section
        // headers and articles, then AdHub banners, then GDT banners and in-item slots, and last
        // the generic block layout. An ad from any other source, or an AdHub ad that is not a
        // banner, falls through to the generic block layout.
        @SuppressLint("ResourceType")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView != null) {
                int id = convertView.getId();
            }
            final DetailListBean detailBean = lessList.get(position);
            if (detailBean.getType().equals("adhub_xxl")) {
                // Dynamically rendered AdHub ads bring their own view, which is hosted in the gdt
                // container layout. Other AdHub ads are drawn into the single-image article layout
                // from their title, author and image.
                if (detailBean.getLyAdView() != null) {
                    int layoutId = R.layout.article_item_gdt;
                    if (convertView == null || convertView.getId() != layoutId) {
                        convertView = View.inflate(getApplicationContext(), layoutId, null);
                    }
                    ViewGroup adContainer = convertView.findViewById(R.id.gdt_ad_view);
                    // An Android view can have only one parent. The ad view is therefore removed
                    // from the row that last held it before being added here; otherwise addView
                    // would throw.
                    if (detailBean.getLyAdView().getParent() != null) {
                        ViewGroup p = (ViewGroup) detailBean.getLyAdView().getParent();
                        p.removeAllViews();
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(detailBean.getLyAdView());
                    if (!detailBean.isRendered()) {
                    }
                    detailBean.setRendered(true);
                } else {
                    int layoutId = R.layout.article_item_single;
                    if (convertView == null || convertView.getId() != layoutId) {
                        convertView = View.inflate(getApplicationContext(), layoutId, null);
                    }
                    //设置数据
                    TextView titleTv = convertView.findViewById(R.id.titleTv);
                    TextView author_tv = convertView.findViewById(R.id.author_tv);
                    ImageView ivsingle = convertView.findViewById(R.id.ivSingle);
                    titleTv.setText(detailBean.getTitle());
                    if (detailBean.getAuthor() != null) {
                        author_tv.setText(detailBean.getAuthor());
                    }
                    GlideUtil.loadCrossfadeImage(getApplicationContext(),
                            ivsingle, detailBean.getImg_link(), 0);
                }
                // Tracking is registered on every bind, for both AdHub forms. Clicks record an
                // event under the AdHub slot.
                NativeAdUtil.registerTracking(detailBean.getResponse(), convertView, new NativeAdEventListener() {
                    @Override
                    public void onAdWasClicked() {
                        EventUtil.recordUserEvent("AD_CLICK_" + AD_HUB_XXL);
                    }

                    @Override
                    public void onAdWillLeaveApplication() {
                    }
                });
                detailBean.setRendered(true);
            } else
                if (detailBean.getType() != null && detailBean.getType().equals("gdt_xxl")) {
                    int layoutId = R.layout.article_item_gdt;
                    if (convertView == null || convertView.getId() != layoutId) {
                        convertView = View.inflate(getApplicationContext(), layoutId, null);
                    }
                    ViewGroup adContainer = convertView.findViewById(R.id.gdt_ad_view);
                    // Each GDT express view moves into whichever row is bound now, and render()
                    // runs on every bind.
                    NativeExpressADView child = detailBean.getExpressADView();
                    if (child.getParent() != null) {
                        ViewGroup p = (ViewGroup) child.getParent();
                        p.removeAllViews();
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(child);
                    child.render();
                } else if (!detailBean.isAd() && !detailBean.isMore() && !detailBean.isBack() && !detailBean.isText() && !detailBean.isImage()) {
                    if (detailBean.getType().equalsIgnoreCase("recommend")) {
                        convertView = View.inflate(ArticleActivity.this,
                                R.layout.article_detail_recommend_layou, null);

                        TextView tv = convertView.findViewById(R.id.title_tv);
                        tv.setText("相关阅读");
                    } else if (detailBean.getType().equalsIgnoreCase("hot")) {
                        convertView = View.inflate(ArticleActivity.this,
                                R.layout.article_detail_recommend_layou, null);
                        TextView tv = convertView.findViewById(R.id.title_tv);
                        tv.setText("热门推荐");
                        // Binding the hot header lifts the 90 cap on the reading progress in the
                        // Runnable.
                        arriveHot = true;
                    } else if (detailBean.getType().equalsIgnoreCase("article")) {
                        int layoutId = R.layout.article_item_single;
                        //设置数据
                        String style = detailBean.getStyle();
                        // Style "3pic" picks the three-image layout; any other style, including
                        // "1smallpic", keeps the single-image layout.
                        if (style.equals("1smallpic")) {
                            layoutId = R.layout.article_item_single;
                        } else if (style.equals("3pic")) {
                            layoutId = R.layout.article_item_three;
                        }
                        convertView = View.inflate(ArticleActivity.this, layoutId, null);

                        TextView titleTv = convertView.findViewById(R.id.titleTv);
                        TextView authorTv = convertView.findViewById(R.id.author_tv);
                        TextView timeTv = convertView.findViewById(R.id.time_tv);
                        TextView view = convertView.findViewById(R.id.comment_tv);
                        ImageView ivsingle = convertView.findViewById(R.id.ivSingle);
                        ImageView iv1 = convertView.findViewById(R.id.iv1);
                        ImageView iv2 = convertView.findViewById(R.id.iv2);
                        ImageView iv3 = convertView.findViewById(R.id.iv3);

                        titleTv.setText(detailBean.getTitle());
                        authorTv.setText(detailBean.getAuthor());
                        timeTv.setText(detailBean.getPublish_time());
                        // A single-image layout has ivSingle and gets the first cover. A
                        // three-image layout has iv1 to iv3 and gets up to three covers, so two
                        // covers fill iv1 and iv2 and leave iv3 empty.
                        if (ivsingle != null && detailBean.getCovers().size() > 0) {
                            GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                    ivsingle, detailBean.getCovers().get(0).getUrl(), 0);
                        } else if (iv1 != null && detailBean.getCovers().size() > 0) {
                            GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                    iv1, detailBean.getCovers().get(0).getUrl(), 0);
                            if (iv2 != null && detailBean.getCovers().size() > 1) {
                                GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                        iv2, detailBean.getCovers().get(1).getUrl(), 0);
                            }
                            if (iv3 != null && detailBean.getCovers().size() > 2) {
                                GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                        iv3, detailBean.getCovers().get(2).getUrl(), 0);
                            }
                        }

                        convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
                        // The ad marker follows isAd, which is false on this path, so the marker
                        // stays hidden.
                        convertView.findViewById(R.id.ad_iv).setVisibility(
                                detailBean.isAd() ? View.VISIBLE : View.GONE);
                        convertView.findViewById(R.id.ignore_iv).setVisibility(View.GONE);
                        // Only the last row of the whole list hides its bottom divider.
                        if (position == lessList.size() - 1) {
                            convertView.findViewById(R.id.bottom_divider_v).setVisibility(View.GONE);
                        }
                        // The tag carries the bean to articleClickListener, which opens its link.
                        convertView.setTag(detailBean);
                        convertView.setOnClickListener(articleClickListener);
                    }
                } else if (detailBean.isAd() && detailBean.getAdSource() != null && detailBean.getAdSource().equalsIgnoreCase("adhub") && detailBean.getAdStyle().equalsIgnoreCase("banner")) {
                    // The banner row is built once and cached in adHubBannerView, and every later
                    // bind returns that same view, so the banner loads once per screen. If AdHub
                    // fails to load, a GDT banner is placed in the row's gdt_ad_view container
                    // instead.
                    int layoutId = R.layout.article_banner_adhub;
                    if (adHubBannerView != null) {
                        convertView = adHubBannerView;
                    } else {
                        if (convertView == null || convertView.getId() != layoutId) {
                            convertView = View.inflate(ArticleActivity.this, layoutId, null);

                            final View v = convertView;
                            final AdView adView = (AdView) convertView.findViewById(R.id.adView);
                            adView.setAdUnitId("6711");
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    Log.i("jczx_adhub_banner", "onAdLoaded");
                                }

                                @Override
                                public void onAdShown() {
                                    Log.i("jczx_adhub_banner", "onAdShown");
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    Log.i("jczx_adhub_banner", "onAdFailedToLoad : " + errorCode);

                                    // fall back to a GDT banner
                                    ViewGroup adContainer = v.findViewById(R.id.gdt_ad_view);
                                    BannerView banner = getGDTBannerView();
                                    adContainer.addView(banner);
                                    banner.loadAD();
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    Log.i("jczx_adhub_banner", "onAdLeftApplication");
                                }

                                @Override
                                public void onAdClosed() {
                                    Log.i("jczx_adhub_banner", "onAdClosed");
                                }

                                @Override
                                public void onAdOpened() {
                                    Log.i("jczx_adhub_banner", "onAdOpened");
                                }

                                @Override
                                public void onAdClicked() {
                                    EventUtil.recordUserEvent("AD_CLICK_" + "6711");
                                    Log.i("jczx_adhub_banner", "onAdClicked");
                                }
                            });
                            final AdRequest adRequest = new AdRequest.Builder().build();
                            // The load is posted so that it runs after this bind has handed the
                            // view to the list.
                            adView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adView.loadAd(adRequest);
                                }
                            });
                            adHubBannerView = convertView;
                        }
                    }


                } else if (detailBean.isAd() && detailBean.getAdSource() != null && detailBean.getAdSource().equalsIgnoreCase("gdt")) {
                    // GDT banners are cached the same way in gdtTopBanner. The row is inflated,
                    // given a BannerView and loaded once, then reused.
                    if (detailBean.getAdStyle().equalsIgnoreCase("banner")) {
                        if (gdtTopBanner != null) {
                            convertView = gdtTopBanner;
                        } else {
                            int layoutId = R.layout.article_banner_gdt;
                            if (convertView == null || convertView.getId() != layoutId) {
                                convertView = View.inflate(getApplicationContext(), layoutId, null);
                            }
                            ViewGroup adContainer = convertView.findViewById(R.id.gdt_ad_view);
                            gdtTopBanner = convertView;
                            BannerView banner = getGDTBannerView();
                            adContainer.addView(banner);
                            banner.loadAD();
                        }


                    } else {
                        int layoutId = R.layout.article_item_gdt;
                        if (convertView == null || convertView.getId() != layoutId) {
                            convertView = View.inflate(getApplicationContext(), layoutId, null);
                        }
                        //设置数据
                        ViewGroup adContainer = convertView.findViewById(R.id.gdt_ad_view);
                        // hidden is reused as a "requested" marker. The first bind asks for one
                        // GDT ad and sets it to 1. Later binds show itemAdView once it has arrived,
                        // and stay empty until then.
                        if (detailBean.getHidden() == 0) {
                            NativeExpressAD itemExpressAD = new NativeExpressAD(ArticleActivity.this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                                    "YOUR_GDT_APP_ID", "5000230896773413", ArticleActivity.this);
                            itemExpressAD.setVideoOption(new VideoOption.Builder()
                                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)// WIFI 环境下可以自动播放视频
                                    .setAutoPlayMuted(true) // 自动播放时为静音
                                    .build());
                            itemExpressAD.loadAD(1);
                            itemAdLoading = true;
                            detailBean.setHidden(1);

                        } else if (itemAdView != null) {

                            // The same itemAdView serves every such row, so, as with the other SDK
                            // views, it is removed from its previous row first.
                            if (itemAdView.getParent() != null) {
                                ViewGroup p = (ViewGroup) itemAdView.getParent();
                                p.removeAllViews();
                            }
                            adContainer.removeAllViews();
                            adContainer.addView(itemAdView);
                            itemAdView.render();

                        }

                    }

                } else {
                    //is image/text/ad/back/more
                    convertView = View.inflate(ArticleActivity.this, R.layout.article_detail_item, null);
                    // Generic layout for images, text, the remaining ads, the back row and the
                    // more row. ad_tv starts hidden, and only the styleless ad shows it.
                    TextView textTv = convertView.findViewById(R.id.text_tv);
                    RatioImageView imageIv = convertView.findViewById(R.id.image_iv);
                    convertView.findViewById(R.id.ad_tv).setVisibility(View.GONE);
                    if (detailBean.isImage()) {
                        imageIv.setVisibility(View.VISIBLE);
                        textTv.setVisibility(View.GONE);
                        // The ratio is width over height in float math, so 1080 by 720 gives 1.5.
                        // A height of 0 does not throw here.
                        float ratio = 1.0f * detailBean.getWidth() / detailBean.getHeight();
                        imageIv.setRatio(ratio);
                        GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                imageIv, detailBean.getUrl(), 0);
                        // A tap loads the full image through Glide into bitmapTarget, which opens
                        // the zoom overlay.
                        imageIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Glide.with(ArticleActivity.this)
                                        .load(detailBean.getUrl())
                                        .into(bitmapTarget);
                            }
                        });
                    } else if (detailBean.isText()) {
                        imageIv.setVisibility(View.GONE);
                        textTv.setVisibility(View.VISIBLE);
                        textTv.setText(detailBean.getContent());
                    } else if (detailBean.isAd()) {
                        // Ads with a style use the article layouts: 1smallpic gives single,
                        // 1bigpic gives big single, 3pic gives three images, video gives the video
                        // layout, and anything else gives single. The show callback is reported on
                        // every bind, so scrolling a row back into view reports it again.
                        if (detailBean.getStyle() != null) {
                            int layoutId = R.layout.article_item_single;
                            //设置数据
                            String style = detailBean.getStyle();
                            if (style.equals("1smallpic")) {
                                layoutId = R.layout.article_item_single;
                            } else if (style.equals("1bigpic")) {
                                layoutId = R.layout.article_item_single_big;
                            } else if (style.equals("3pic")) {
                                layoutId = R.layout.article_item_three;
                            } else if (style.equals("video")) {
                                layoutId = R.layout.article_item_video;
                            }
                            if (convertView == null || convertView.getId() != layoutId) {
                                convertView = View.inflate(getApplicationContext(), layoutId, null);
                            }
                            //设置数据
                            TextView titleTv = convertView.findViewById(R.id.titleTv);
                            TextView authorTv = convertView.findViewById(R.id.author_tv);
                            TextView timeTv = convertView.findViewById(R.id.time_tv);
                            ImageView ivsingle = convertView.findViewById(R.id.ivSingle);
                            ImageView iv1 = convertView.findViewById(R.id.iv1);
                            ImageView iv2 = convertView.findViewById(R.id.iv2);
                            ImageView iv3 = convertView.findViewById(R.id.iv3);
                            titleTv.setText(detailBean.getTitle());
                            authorTv.setText(detailBean.getAuthor());
                            timeTv.setText(detailBean.getPublish_time());
                            // Covers are checked for null first. With no covers the image views
                            // stay empty.
                            if (detailBean.getCovers() != null) {
                                if (ivsingle != null && detailBean.getCovers().size() > 0) {

                                    GlideUtil.loadCrossfadeImage(getApplicationContext(),
                                            ivsingle, detailBean.getCovers().get(0).getUrl(), 0);
                                } else if (iv1 != null && detailBean.getCovers().size() > 0) {
                                    GlideUtil.loadCrossfadeImage(getApplicationContext(),
                                            iv1, detailBean.getCovers().get(0).getUrl(), 0);
                                    if (iv2 != null && detailBean.getCovers().size() > 1) {
                                        GlideUtil.loadCrossfadeImage(getApplicationContext(),
                                                iv2, detailBean.getCovers().get(1).getUrl(), 0);
                                    }
                                    if (iv3 != null && detailBean.getCovers().size() > 2) {
                                        GlideUtil.loadCrossfadeImage(getApplicationContext(),
                                                iv3, detailBean.getCovers().get(2).getUrl(), 0);
                                    }
                                }
                            }
                            convertView.findViewById(R.id.top_iv).setVisibility(View.GONE);
                            convertView.findViewById(R.id.ad_iv).setVisibility(
                                    detailBean.isAd() ? View.VISIBLE : View.GONE);
                            View closeIv = convertView.findViewById(R.id.ignore_iv);
                            if (closeIv != null) {
                                closeIv.setVisibility(View.GONE);
                            }
                            if (detailBean.isAd()) {
                                AdUtil.adCallback(getApplicationContext(), detailBean.getShowCallback());
                            }
                        } else {
                            // A styleless ad is a single image with the ad label and a blank
                            // caption. The show callback and exposure event are recorded on every
                            // bind. A tap reports the click callback, opens the link in a new task
                            // and records a click event.
                            float ratio = 1.0f * detailBean.getWidth() / detailBean.getHeight();
                            Log.e("rrr", "ratio:" + ratio);
                            imageIv.setRatio(ratio);
                            convertView.findViewById(R.id.ad_tv).setVisibility(View.VISIBLE);
                            imageIv.setVisibility(View.VISIBLE);
                            textTv.setVisibility(View.VISIBLE);
                            GlideUtil.loadCrossfadeImage(ArticleActivity.this,
                                    imageIv, detailBean.getUrl(), 0);
                            textTv.setText(" ");
                            AdUtil.adCallback(ArticleActivity.this, detailBean.getShowCallback());

                            imageIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AdUtil.adCallback(ArticleActivity.this, detailBean.getClickCallback());

                                    NormalWebViewActivity.openNewTask(ArticleActivity.this, detailBean.getLink());
                                    EventUtil.recordUserEvent("AD_CLICK_API");
                                }
                            });
                            EventUtil.recordUserEvent("AD_EXPOSUE_API");
                        }

                    } else if (detailBean.isBack()) {
                        // The back row takes the user to the home screen through
                        // HomeActivity.openNotNew and records an event.
                        convertView = View.inflate(ArticleActivity.this, R.layout.article_back_item, null);
                        convertView.findViewById(R.id.back_home_tv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getApplicationContext(), "article_go_home");
                                HomeActivity.openNotNew(getApplicationContext());
                            }
                        });
                    } else if (detailBean.isMore()) {
                        // The more row is recreated on every bind and becomes readView, the view
                        // both bounce animations restart on. Tapping the row or its more_view does
                        // the same thing: set readMore and rerun updateView, which replaces this
                        // row with the hidden blocks.
                        convertView = View.inflate(ArticleActivity.this, R.layout.article_more_item, null);
                        convertView.setTag(detailBean);
                        readView = convertView;
                        View tv = convertView.findViewById(R.id.read_more_tv);
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getApplicationContext(), "article_read_more");
                                readMore = true;
                                updateView();//阅读更多
                            }
                        });
                        convertView.findViewById(R.id.more_view).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(getApplicationContext(), "article_read_more");
                                readMore = true;
                                updateView();//阅读更多
                            }
                        });
                        // bounce the read-more item down and back up in a loop
                        float y = convertView.getY();
                        animation1 = new TranslateAnimation(0, 0, y, y + 20);
                        animation1.setDuration(500);
                        animation1.setFillAfter(true);
                        animation1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                readView.startAnimation(animation2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        animation2 = new TranslateAnimation(0, 0, y + 20, y);
                        animation2.setDuration(300);
                        animation2.setFillAfter(true);
                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                readView.startAnimation(animation1);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        readView.startAnimation(animation1);
                    }
                }
            // Every path returns convertView, which the branches above either reuse, replace with
            // a cached ad view or newly inflate.
            return convertView;
        }
    };

    /**
     * Most recently bound more row. The bounce animations always restart on this field, so they
     * follow the newest more row.
     */
    private View readView;
    /**
     * GDT banner row cached after its first bind, the same way as adHubBannerView.
     */
    View gdtTopBanner = null;

    /**
     * Redraws first, then asks GDT for feed ads when the source is gdt, or AdHub when it is adhub.
     * AdHub receives 0, so its count is based on the article rows.
     */
    private void updateListView() {
        listAdapter.notifyDataSetChanged();
        if (isGdt) {
            refreshAd();
        } else if(isAdHhub){
            refreshAdHub(0);
        }
    }

    /**
     * Creates a new banner on each call; the callers add it to a container and call loadAD. Only
     * clicks record an event, while no-ad and receive callbacks only log.
     */
    @NonNull
    private BannerView getGDTBannerView() {
        BannerView banner = new BannerView(this, com.qq.e.ads.banner.ADSize.BANNER, "YOUR_GDT_APP_ID", "4000537896979402");
        banner.setRefresh(0);
        banner.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + error.getErrorCode());
            }

            @Override
            public void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onADClicked() {
                EventUtil.recordUserEvent("AD_CLICK_" + "4000537896979402");
            }

        });
        return banner;
    }

    /**
     * Back closes the zoom overlay first; the activity finishes only when the overlay is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (scaleImageLayout.isShown()) {
            scaleImageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set by the favourite button before fav() runs, and cleared when the request ends.
     */
    private boolean isFaving = false;

    /**
     * Sends act 2 when the article is already a favourite and act 1 when it is not. A failed
     * response keeps the old state and shows the server's message.
     */
    private void fav() {

        int act = isFav ? 2 : 1;


        RequestFactory.getInstance().api().fav("article", articleId, act)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(ArticleActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // isFav flips only after the server confirms, and the icon and toast
                            // follow the new value.
                            isFav = !isFav;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                                Toast.makeText(ArticleActivity.this, "关注成功,您可以在\"关注/历史\"中找到", Toast.LENGTH_SHORT).show();
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                                Toast.makeText(ArticleActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both ends of the request clear isFaving, so the button works again
                        // whatever the outcome.
                        isFaving = false;
                        Toast.makeText(ArticleActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    /**
     * Asks the server for the favourite state and sets isFav and the icon from it. A getIsfav()
     * value of 1 counts as a favourite and any other value as not. A failure leaves the state
     * unchanged.
     */
    private void checkFav() {
        RequestFactory.getInstance().api().isfav("article", articleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<IsfavBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<IsfavBean> value) {
                        if (value.isSuccess()) {
                            isFav = value.getData().getIsfav() == 1 ? true : false;
                            if (isFav) {
                                favBtn.setImageResource(R.drawable.icon_fav_on);
                            } else {
                                favBtn.setImageResource(R.drawable.icon_fav_off);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isFaving = false;
                    }

                    @Override
                    public void onComplete() {
                        isFaving = false;
                    }
                });
    }

    /**
     * A share result that arrives while paused is stored in shared and shown by onResume; while
     * the activity is in front, the toast appears at once. Cancel does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (!paused)
                Toast.makeText(ArticleActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
            else {
                shared = true;
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ArticleActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    private UMShareAPI umShareAPI;

    /**
     * Set by a share result received while paused. onResume shows the success toast and clears it.
     */
    boolean shared;

    //保存到相册
    private boolean savePicToAlbum() {

        // Returns true only when a bitmap was compressed successfully. On Android 6.0 and later
        // without storage permission, it only requests permission with code 321 and returns false,
        // and this call saves nothing. A null scaleBitmap returns false without a toast.
        boolean saved = false;
        //6.0以上 权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 321);
        } else {
            try {
                if (scaleBitmap != null) {
                    // Files go to a folder at the root of external storage, created on first use.
                    // The file name carries the current time in milliseconds, so each save creates
                    // a new file.
                    String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiucaizixun/";
                    File appDir = new File(storePath);

                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    String fileName = "jiucai_" + System.currentTimeMillis() + ".jpg";
                    final File file = new File(appDir, fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try {
                        // Compresses to JPEG at quality 90. The file is then inserted into the
                        // MediaStore and a media scan broadcast is sent, both before the compress
                        // result is checked.
                        FileOutputStream fos = new FileOutputStream(file);
                        //通过io流的方式来压缩保存图片
                        boolean isSuccess = scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();

                        //保存图片后发送广播通知更新数据库
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        Uri uri = Uri.fromFile(file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        // The toast follows the compress result. An IOException while writing
                        // shows the same error toast as a failed compress.
                        if (isSuccess) {
                            showToast("保存成功");
                            saved = true;
                        } else {
                            showToast("保存异常,请稍后再试");
                        }
                    } catch (IOException e) {
                        showToast("保存异常,请稍后再试");
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
            }
        }


        return saved;
    }

    /**
     * Receives the full-size image loaded when an image is tapped. Only a BitmapDrawable updates
     * scaleBitmap; any other drawable leaves the previous bitmap in place. The overlay opens,
     * resets its zoom and shows the image only if it is not already visible.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<Drawable>() {

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (resource != null) {
                if (resource instanceof BitmapDrawable) {
                    scaleBitmap = ((BitmapDrawable) resource).getBitmap();
                }
                if (!scaleImageLayout.isShown()) {
                    scaleImageLayout.setVisibility(View.VISIBLE);
                    scaleImageView.reset();
                    Glide.with(ArticleActivity.this).load(resource).into(scaleImageView);
                }
            }
        }
    };

    /**
     * Opens the comment detail for a CommentBean carried in the clicked view's tag. A view without
     * one does nothing.
     */
    private View.OnClickListener commentClickLisenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentBean commentBean = (CommentBean) v.getTag();
            if (commentBean != null) {
                ArticleCommentActivity.open(ArticleActivity.this, commentBean.getId());
            }
        }
    };

    /**
     * The tag is the DetailListBean set in getView, read here as its ArticleBean supertype. A row
     * without a link does nothing.
     */
    private View.OnClickListener articleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleBean ar = (ArticleBean) v.getTag();
            if (ar != null && ar.getLink() != null) {
                UrlJumpUtil.openUrl(ArticleActivity.this, ar.getLink());
            }

        }
    };

    /**
     * Posts the next progress tick 250 ms ahead on a Handler bound to the calling thread, which
     * here is the main thread. While scrolling is off nothing is posted and the chain ends.
     */
    private void validScoll() {
        final Handler handler = new Handler();
        if (onscoll) {
            handler.postDelayed(runnable, 250);
        }
    }


    /**
     * Decides how many AdHub native ads to ask for. After a page load that is the page size
     * divided by adSkipSize - 1 (at least 1); on the first load it is the article count over the
     * same divisor. For example, 10 new items with adSkipSize 3 asks for 5, and with adSkipSize 1
     * asks for 10. If sizeCount is 0 and there are no articles, nothing is requested.
     */
    private void refreshAdHub( int sizeCount) {
        int size = 0;
        // Counts rows whose type is article, ignoring case; ads and content blocks are not
        // counted.
        for (DetailListBean bean : lessList) {
            if (bean.getType().equalsIgnoreCase("article")) {
                size++;
            }
        }
        int adSkipSize = getAdSkipSize();

        if(sizeCount>0){
            refreshAdHubNativeAd(sizeCount / Math.max(1, adSkipSize - 1));
        }else {
            if (size > 0) {
                refreshAdHubNativeAd(size / Math.max(1, adSkipSize - 1));
            }
            } }

    /**
     * Requests AdHub native ads only on SDK versions above KitKat; older devices go straight to
     * GDT through refreshAd. A failed AdHub load also falls back to refreshAd, which bases its
     * count on all article rows rather than on size.
     */
    private void refreshAdHubNativeAd(final int size) {

        Log.d("jczx_adhub", "" + size);
        if (getApplicationContext() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {// 设备平台sdk版本高于Android4.4都可使用

            // 创建NativeAd并设置广告监听，在接口监听中处理广告返回
            nativeAd = new NativeAd(this, AD_HUB_XXL, 3, new NativeAdListener() {
                @Override
                public void onAdFailed(int errCode) {
                    Log.d("jczx_adhub", "onAdFailed:" + errCode);
                    refreshAd();
                }

                @Override
                public void onAdLoaded(NativeAdResponse response) {
                    List<DetailListBean> adList = new ArrayList<DetailListBean>();
                    // A dynamically rendered response gives one row per view. Each view is
                    // rendered now and later hosted by the adapter's adhub_xxl branch.
                    if (response.getNativeInfoListView() != null) {

                        mAdViewList = response.getNativeInfoListView();
                        Log.d("jczx_adhub", "onAdLoaded:" +mAdViewList.size());
                        for(int i=0;i<mAdViewList.size();i++){
                            View lyAdView = mAdViewList.get(i);

                            DetailListBean bean = new DetailListBean();
                            bean.setStyle("adhub_xxl");
                            bean.setType("adhub_xxl");
                            bean.setIsAd(1);
                            bean.setLyAdView(lyAdView);
                            bean.setResponse(response);
                            adList.add(bean);
                            nativeAd.nativeRender(lyAdView);
                        }
                    } else {
                        //非动态渲染广告，方法同NativeAd
                        ArrayList<String> imageUrls = response.getImageUrls();
                        // A static response gives a single row: an image chosen at random from the
                        // response, plus its texts. With one text, that text becomes the title.
                        // With two or more and an adhub_txt setting of 1, text 0 is the title and
                        // text 1 the author; any other setting swaps them.
                        DetailListBean bean = new DetailListBean();
                        if (imageUrls.size()>0){
                            String imgUrl = imageUrls.get(generateRandom(0, imageUrls.size()));
                            bean.setImg_link(imgUrl);
                        }

                        ArrayList<String> texts = response.getTexts();
                        if (texts.size()>0) {
                            if (texts.size() == 1) {
                                bean.setTitle(texts.get(0));
                            } else {
                                if (Config._devoteConfBean != null && Config._devoteConfBean.getAdhub_txt() == 1) {
                                    bean.setAuthor(texts.get(1));
                                    bean.setTitle(texts.get(0));
                                } else {
                                    bean.setAuthor(texts.get(0));
                                    bean.setTitle(texts.get(1));
                                }
                            }
                        }
                        bean.setIsAd(1);
                        bean.setStyle("adhub_xxl");
                        bean.setType("adhub_xxl");
                        bean.setResponse(response);
                        adList.add(bean);
                    }
                    // Shortfall between requested and received ads: 5 asked and 3 received gives
                    // 2. Received ads are merged and AdHub is asked again for the shortfall. When
                    // nothing came back, GDT is asked for the shortfall instead through
                    // refreshNativeAd, which needs more than 2. Each AdHub retry asks for fewer
                    // ads than the one before.
                    int adSize = (size-adList.size());
                        if (adList.size()>0) {
                            if (adList.size() > 0) {
                                mergeAdIntoArticleList(adList);
                            }
                            if (adSize > 0) {
                                refreshAdHubNativeAd(adSize);
                            }
                        } else {
                            if (adSize > 0) {
                                refreshNativeAd(adSize);
                            }
                    }
                }
            });
            // 调用nativeAd.loadAd()发起请求
            nativeAd.loadAd();

        } else {
        refreshAd();
        }
    }
    /**
     * Bases the GDT feed request on the number of article rows in lessList.
     */
    private void refreshAd() {

        int size = 0;
        for (DetailListBean bean : lessList) {
            if (bean.getType().equalsIgnoreCase("article")) {
                size++;
            }
        }
        refreshNativeAd(size);
    }


    /**
     * GDT feed ads are requested only when size is above 2, at half of size rounded down. For
     * example, 7 asks for 3 and 2 asks for none.
     */
    private void refreshNativeAd(int size){
        Log.i(TAG, "onADLoaded_size: " + ( size));
        if (size > 2) {
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            nativeExpressAD = new NativeExpressAD(getApplicationContext(),
                    adSize, "YOUR_GDT_APP_ID", "5080530785973100", this);
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)// WIFI 环境下可以自动播放视频
                    .setAutoPlayMuted(true) // 自动播放时为静音
                    .build());
            nativeExpressAD.loadAD(size/2);

        }

    }

    /**
     * Any failed GDT request, feed or in-item, still redraws the list.
     */
    @Override
    public void onNoAD(AdError adError) {
        listAdapter.notifyDataSetChanged();
        Log.i(
                "AD_DEMO",
                String.format("onADError, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
    }

    /**
     * A batch of exactly one, while the in-item request made in getView with loadAD(1) waits, is
     * taken as its answer. It is kept as itemAdView and adData for attribution. Other batches, feed
     * answers of one included, become "gdt_xxl" feed items merged into the list.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        if (adList.size() == 1 && itemAdLoading) {
            itemAdLoading = false;
            itemAdView = adList.get(0);
            adData = itemAdView.getBoundData();
        } else {

            List<DetailListBean> articleAdList = new ArrayList<>();
            for (int i = 0; i < adList.size(); i++) {
                DetailListBean bean = new DetailListBean();
                bean.setStyle("gdt_xxl");
                bean.setType("gdt_xxl");
                bean.setIsAd(1);
                //关键，要将创建广告时相关的一些信息，保存下来，供之后绑定adView时使用
                NativeExpressADView value = adList.get(i);
                // Views whose bound data has pattern type 2 get mediaListener.
                if (value.getBoundData().getAdPatternType() == 2) {
                    value.setMediaListener(mediaListener);
                }
                bean.setExpressADView(value);
                articleAdList.add(bean);
            }
            if (articleAdList.size() > 0) {
                mergeAdIntoArticleList(articleAdList);
            }

        }

    }

    /**
     * Inserts each unmerged ad after a run of adSkipSize non-ad rows, in the part of lessList
     * after the first more or back row. start ends one past that row, or at the list size when
     * there is none, and the walk starts at start + 1. Example: [t0, t1, more, x, a1, a2, a3, a4]
     * with adSkipSize 3 gives start 3 and a walk over a1 to a4. The run reaches 3 at a4 with index
     * 3, so the ad goes in at list index 6, just before a3.
     */
    private void mergeAdIntoArticleList(List<DetailListBean> adList) {
        int adSkipSize = getAdSkipSize();
        int start = 0;
        for (DetailListBean bean1 : lessList) {
            start++;
            if (bean1.isMore() || bean1.isBack()) {
                break;
            }
        }
        Log.d("onADLoaded_start", "" + start);
        //再这里再次合并广告到列表里，来新广告列表
        List<DetailListBean> adArticleList = null;
        try {
            // When start + 1 is past the list size, subList throws, the exception is logged and
            // nothing is merged.
            adArticleList = lessList.subList(start + 1, lessList.size());
        }catch (Exception e){
            Log.d("","",e);
        }
        boolean end = false;
        if (adArticleList != null) {
            Log.d("onADLoaded_ArticleList", "" + adArticleList.size());

            for (DetailListBean bean1 : adList) {
                if(!bean1.isMerged()) {
                    int size = 0;
                    int index = 0;
                    boolean needMerge = false;
                    for (DetailListBean bean2 : adArticleList) {
                        // A run counts the non-ad rows since the last ad, so an ad already in
                        // place resets it to 0. An ad is placed only when a full run comes before
                        // the current row.
                        if (size < adSkipSize) {
                            if (bean2.isAd()) {
                                size = 0;
                            } else {
                                size++;
                            }
                            index++;
                        } else {
                            needMerge = true;
                            bean1.setMerged(true);
                            break;
                        }
                    }
                    // A walk that went through the whole tail without placing its ad sets end.
                    if (index == adArticleList.size()) {
                        end = true;
                    }
                    if (needMerge) {
                            Log.d("onADLoaded_index", "" + index);
                            lessList.add(start + index, bean1);
                            // A subList view becomes invalid after a structural change to its
                            // backing list. The view is therefore taken again after each insert,
                            // before the next ad walks it.
                            adArticleList = lessList.subList(start + 1, lessList.size());

                            listAdapter.notifyDataSetChanged();

                    }
                }
            }
            // The method calls itself again only when some ad is still unmerged and no walk
            // reached the end of the tail.
            boolean continued = false;
            for(ArticleBean bean2 : adList) {
                if(!bean2.isMerged()){
                    continued = true;break;
                }
            }
            if(continued&&!end){
                mergeAdIntoArticleList(adList);
            }

        }

    }

    /**
     * Default spacing is 3. A positive flow_ad_count from the config replaces it, while 0 or a
     * negative value keeps 3.
     */
    private int getAdSkipSize() {
        int adSkipSize = 3;

        if (Config._devoteConfBean != null) {
            if (Config._devoteConfBean.getFlow_ad_count() > 0) {
                adSkipSize = Config._devoteConfBean.getFlow_ad_count();
            }
        }
        return adSkipSize;
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    /**
     * The event goes to the in-item slot when the exposed view's data equals adData, and to the
     * feed slot otherwise. Before the in-item ad arrives, every event counts as feed.
     */
    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
        if (adData != null && adView.getBoundData().equalsAdData(adData)) {
            EventUtil.recordUserEvent("AD_EXPOSUE_" + "5000230896773413");
        } else {
            EventUtil.recordUserEvent("AD_EXPOSUE_" + "5080530785973100");
        }
    }

    /**
     * Clicks are credited the same way as exposures.
     */
    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
        if (adData != null && adView.getBoundData().equalsAdData(adData)) {
            EventUtil.recordUserEvent("AD_CLICK_" + "5000230896773413");
        } else {
            EventUtil.recordUserEvent("AD_CLICK_" + "5080530785973100");
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * Attached in onADLoaded only to express views with pattern type 2. Each callback here only
     * logs or does nothing.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            Log.i(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long l) {
            Log.i(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            Log.i(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            Log.i(TAG, "onVideoPageClose");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdViewList != null) {
            for (View v : mAdViewList) {
            }
        }
    }
}
