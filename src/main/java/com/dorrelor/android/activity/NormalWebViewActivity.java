/*
 * Shows a web page in its own screen with a back-aware title bar, share actions, a timed reward
 * ring and an optional ad banner. The static starters put either a "url" extra or a
 * "game"/"gameUrl" pair into the intent, and onCreate reads these extras before anything is built.
 * onCreate then wires the webview and its listener and loads the page; hosts under focusdaily.cn
 * go through reloadUrl so extra headers are sent. For matching news pages it also starts the
 * reward ticker and the ad request. The ticker runnable reschedules itself through validScoll
 * until the ring passes 100, and owned makes its reward one-shot. umShareListener sets shared, and
 * onResume turns that flag into a toast.
 */
package com.dorrelor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseWebview;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.Downloader;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.DetailListBean;
import com.dorrelor.android.utils.AdUtil;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.NormalWebViewJsUtil;
import com.dorrelor.android.views.CommonPopupWindow;
import com.dorrelor.android.views.RatioImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NormalWebViewActivity extends BaseActivity {
    private BaseWebview webview;
    private String url;
    /**
     * Popup variant passed to showShareView: 0 selects the coin-game description, and any other
     * value selects the guessing-game description; it stays 0 when the extra is absent.
     */
    private int game;
    private String gameUrl;

    private UMShareAPI umShareAPI;
    private View shareViewBtn;
    private ImageView shareIv;
    private View shareView;

    private CommonPopupWindow popupWindow;
    private Downloader downloadAPK;
    private CircleProgressView circleView;
    /**
     * Ticker step that advances the reward ring; built in onCreate and reposted by validScoll.
     */
    Runnable runnable = null;
    /**
     * Set once the ring has passed 100, so the reward event is recorded and the ring hidden at
     * most once per activity instance.
     */
    private boolean owned = false;

    /**
     * Delegates to openNewTask, so every URL open carries FLAG_ACTIVITY_NEW_TASK and callers may
     * pass a non-activity Context.
     */
    public static void open(Context context, String url) {
        openNewTask(context, url);
    }

    public static void openNewTask(Context context, String url) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets no "url" extra, so url stays null for game launches; the game branch in onCreate and
     * showShareView work from gameUrl instead.
     */
    public static void openGameTask(Context context, int game, String gameUrl) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("game", game);
        intent.putExtra("gameUrl", gameUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("onCreate", "onCreate");
        umShareAPI = UMShareAPI.get(this);
        super.onCreate(savedInstanceState);

        // Missing extras leave url and gameUrl null and game at 0.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            game = getIntent().getIntExtra("game", 0);
            gameUrl = getIntent().getStringExtra("gameUrl");
        }

        setContentView(R.layout.activity_normalwebview);
        // The top-left button steps back through the page history first and closes the screen only
        // when no history is left.
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        webview = findViewById(R.id.webview);
        webview.initView();
        webview.getSettings().setDomStorageEnabled(true);
        // Pages reach this bridge under the name "jczxgame"; it receives url as read at creation
        // time.
        webview.addJavascriptInterface(new NormalWebViewJsUtil(this, url), "jczxgame");
        webview.setListener(new BaseWebview.BaseWebViewListener() {
            @Override
            public void onReceivedTitle(String s) {
                ((TextView) findViewById(R.id.title_tv)).setText(s);
                // Fires each time a title arrives, so a page that updates its title several times
                // records VIEW_VIDEO several times.
                if (url.contains("mini.eastday.com") && url.contains("qid02523")) {
                    EventUtil.recordUserEvent("VIEW_VIDEO");
                }
            }

            @Override
            public void onLoadFinished() {
            }

            @Override
            public void onDestroy() {
                finish();
            }

            @Override
            public void onLoadStart() {
                // The progress dialog is dismissed as soon as a load starts, not when it finishes.
                hideProgressDialog();
            }
        });

        // An empty or missing url loads nothing here; focusdaily hosts are loaded through
        // reloadUrl so the app and token headers are attached.
        if (!TextUtils.isEmpty(url)) {
            if (isFocusDailyUrl(url)) {

                Log.d("reloadUrl", "reloadUrl");
                reloadUrl();
            } else {
                webview.loadUrl(url);
            }
        }

        shareViewBtn = findViewById(R.id.normal_share_btn);
        shareViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("normal_share_btn", url);
                // Game pages open the QR popup: jcDouble or jcGuess select variant 0, morraGuess
                // selects variant 1; any other page opens the share sheet with a web link.
                if (url.indexOf("jcDouble") != -1 || url.indexOf("jcGuess")!= -1) {
                    showShareView(0);
                } else if (url.indexOf("morraGuess") != -1) {
                    showShareView(1);
                } else {
                    String inviteTitle = "听说有人在【透点新闻】里赚了" + generateRandom(30, 100) +  "元，更有百万奖金瓜分，快跟我一起来.";
                    if (url.indexOf("jcDouble") != -1) {
                        List<String> titleSet = new ArrayList<String>();
                        titleSet.add("【透点新闻】我又成功把奖金翻了一倍！来比比手气？包你翻过瘾！");
                        titleSet.add("【透点新闻】惊现漏洞！收益一键就翻倍，不限次不限额！");
                        titleSet.add("【透点新闻】又一个有毒小游戏！老公半夜不睡觉手不安分就想翻！");
                        int size = generateRandom(0, 3);
                        if (size < 3) {
                            inviteTitle = titleSet.get(size);
                        }
                    }
                    UMWeb web = new UMWeb(url);
                    web.setTitle(inviteTitle);//标题
                    // The shared link's description is the page title, or a fixed line when the
                    // webview has no title.
                    if (webview.getTitle() != null) {
                        web.setDescription(webview.getTitle());
                    } else {
                        web.setDescription("天亦有情天亦老，现金福利不能少");
                    }
                    new ShareAction(NormalWebViewActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).open();

                }

            }
        });

        findViewById(R.id.image_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final View circle_hb_view = findViewById(R.id.circle_hb_view);
        circleView = findViewById(R.id.circleView);
        circleView.setSeekModeEnabled(false);
        // Each run adds 1 to the ring and reschedules while the value read before the increment is
        // below 100. Starting from 0, the run that reads 99 sets 100 and reposts, and the next run
        // reads 100 and pays out. That is 101 runs at 600 ms each, about 60.6 s.
        runnable = new Runnable() {
            @Override
            public void run() {
                // A page that was left pays nothing and ticks no more
                if (isFinishing()) {
                    return;
                }
                float progress = circleView.getCurrentValue();
                circleView.setValue(progress + 1);
                circleView.setShowBlock(false);
                if (progress < 100) {
                    validScoll();
                } else {
                    if (!owned) {
                        owned = true;
                        // Records the reward event once, then hides the ring view.
                        EventUtil.rocordHanshuiEvent(NormalWebViewActivity.this, 12, 0);
                        circle_hb_view.setVisibility(View.GONE);
                    }
                }
            }
        };

        // Only news pages carrying both markers show the ring, start the ticker and request the
        // ad.
        if (url != null && url.contains("mini.eastday.com") && url.contains("qid02523")) {
            circle_hb_view.setVisibility(View.VISIBLE);
            validScoll();
            loadAd();
        }

        // Game launches hide the top bar and the share button, then open the QR popup after one
        // second unless the screen is already closing.
        if (gameUrl != null) {
            shareViewBtn.setVisibility(View.GONE);
            findViewById(R.id.top_bar).setVisibility(View.GONE);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showShareView(game);
                    }
                }
            };
            new Handler().postDelayed(r, 1000);
        }
        // Only the ring view is hidden for this channel; a ticker already started above keeps
        // running and can still record the reward.
        if (Config._Channel.equalsIgnoreCase("sanxing")) {
            circle_hb_view.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the detail ad on an IO thread and handles the result on the main thread. Only a
     * successful response shows the banner; errors and unsuccessful responses leave the ad layout
     * as the layout file defines it.
     */
    private void loadAd() {
        RequestFactory.getInstance().api().getDetailAd()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BaseResponse<DetailListBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaseResponse<DetailListBean> value) {
                    if (value.isSuccess()) {
                        final DetailListBean detailBean = value.getData();
                        TextView view = (TextView)findViewById(R.id.text_tv);
                        final RatioImageView imageIv = findViewById(R.id.image_iv);
                        // The image keeps the ad's aspect, for example 640 by 320 gives a ratio of
                        // 2.0.
                        float ratio = (float)detailBean.getWidth() / detailBean.getHeight();
                        Log.e("rrr", "ratio:" + ratio);
                        imageIv.setRatio(ratio);
                        imageIv.setVisibility(View.VISIBLE);
                        GlideUtil.loadCrossfadeImage(NormalWebViewActivity.this, imageIv, detailBean.getUrl(),  0);
                        // The show callback is reported as soon as the image is set up, before any
                        // tap.
                        AdUtil.adCallback(NormalWebViewActivity.this, detailBean.getShowCallback());
                        imageIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A tap hides the ad, reports the click callback and opens the ad
                                // link in a new instance of this screen.
                                findViewById(R.id.ad_layout).setVisibility(View.GONE);
                                AdUtil.adCallback(NormalWebViewActivity.this, detailBean.getClickCallback());
                                openNewTask(NormalWebViewActivity.this, detailBean.getLink());
                                EventUtil.recordUserEvent("AD_CLICK_API");
                            }
                        });
                        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                findViewById(R.id.ad_layout).setVisibility(View.GONE);
                            }
                        });
                        EventUtil.recordUserEvent("AD_EXPOSUE_API");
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

    /**
     * Posts the ticker on a handler for the calling thread's looper after 600 ms. The post is
     * never removed, so the isFinishing check inside the runnable is what ends the chain.
     */
    private void validScoll() {
        new Handler().postDelayed(runnable,600);
    }

    /**
     * Always sends "app: 1"; the bearer token is added only when a token exists and url is on a
     * focusdaily host.
     */
    private void reloadUrl() {
        Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
        additionalHttpHeaders.put("app","1");
        if (Config._userToken != null && isFocusDailyUrl(url)) {
            additionalHttpHeaders.put("Authorization","Bearer "+Config._userToken);
        }

        webview.loadUrl(url, additionalHttpHeaders);
    }

    private static boolean isFocusDailyUrl(String link) {
        if (link == null) {
            return false;
        }
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("focusdaily.cn") || host.endsWith(".focusdaily.cn");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shared is set by umShareListener, so returning from a successful share shows this toast
        // once and then clears the flag.
        if (shared) {
            Toast.makeText(this, "分享成功!", Toast.LENGTH_SHORT).show();
            shared = false;
        }
        // Each resume reloads focusdaily pages, so the headers carry whatever token Config holds
        // at that moment.
        if (isFocusDailyUrl(webview.getUrl())) {
            reloadUrl();
        }
    }

    public void showShareViewBtn() {
        // Runs the same branch choice as tapping the share button, including the URL-based variant
        // selection.
        shareViewBtn.callOnClick();
    }

    public void showShareView(int gameType) {
        View popupView = View.inflate(this, R.layout.qrcode_share_jc, null);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false)
                .setBackGroundLevel(0.5f)
                .create();

        // gameUrl takes precedence over url as the link to encode.
        String shareUrl = url;
        if (gameUrl != null) {
            shareUrl = gameUrl;
        }
        // The promo code is appended only when user info exists and no prom_code is present, using
        // "?" or "&" by whether a query already exists. For example "a.cn/g" becomes
        // "a.cn/g?prom_code=X", and "a.cn/g?x=1" becomes "a.cn/g?x=1&prom_code=X".
        if (Config._userInfo != null && !shareUrl.contains("prom_code")) {
            if (shareUrl.contains("?")) {
                shareUrl = shareUrl + "&prom_code=" + Config._userInfo.getPromo_code();
            } else {
                shareUrl = shareUrl + "?prom_code=" + Config._userInfo.getPromo_code();
            }
        }

        // Encodes the QR bitmap at 200 px synchronously on the calling thread.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(shareUrl, 200);
        ImageView iv = (ImageView) popupView.findViewById(R.id.qrcode_iv);
        Glide.with(getApplicationContext()).load(bitmap).into(iv);
        TextView name_tv = (TextView) popupView.findViewById(R.id.name_tv);
        if (Config._userInfo != null) {
            name_tv.setText("@"+Config._userInfo.getName());
        }
        TextView desc_tv = (TextView) popupView.findViewById(R.id.desc_tv);
        if (gameType == 0) {
            desc_tv.setText("快来玩金币翻过瘾游戏哦，超高中奖率谁玩谁知道！");
        } else {
            desc_tv.setText("邀您来玩猜拳游戏，经典游戏根本停不下来，快来加入我~");
        }

        shareView = popupView.findViewById(R.id.share_items);

        // Closing the popup also finishes a game launch, since that screen has no visible top bar
        // to leave by.
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (gameUrl != null) {
                    finish();
                }
            }
        });

        popupWindow.showAtLocation((View) findViewById(R.id.top_bar), Gravity.CENTER, 0, 0);

        // The region whose snapshot the share and save buttons use.
        final View content_l = popupView.findViewById(R.id.content_l);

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

        // Builds content_l's drawing cache and hands the resulting bitmap to savePicToAlbum.
        popupView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content_l.buildDrawingCache();
                savePicToAlbum(content_l.getDrawingCache());
            }
        });

    }

    /**
     * Shared by both share paths. On success it shows a toast and sets shared; onResume then shows
     * a second toast and clears the flag. Errors show a failure toast and log the message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.d("UMShareListener","onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.d("UMShareListener","onResult");
            Toast.makeText(NormalWebViewActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();

            shared = true;
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(NormalWebViewActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.d("UMShareListener","onCancel");
        }
    };
    /**
     * Set by umShareListener.onResult and consumed in onResume.
     */
    boolean shared;

    @Override
    public void onBackPressed() {
        // The system back key follows the same history-first rule as the top-left button.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The page reloads each time the screen leaves the foreground.
        webview.reload();
        super.onPause();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }

}
