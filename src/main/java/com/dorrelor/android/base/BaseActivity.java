/*
 * Shared base for activities. On create it colors the status bar and starts the push service, and
 * it passes resume and pause to analytics and activity results to the share API and the
 * downloader. A response given to checkPopup drives a chain of popups: an article popup when the
 * task info has an image, otherwise a task-done popup that closes after 1.5 s and then shows a
 * level-up popup from the same stored response. The registration popup leads into a floating
 * banner that rotates through a list every five seconds until it is closed or the activity is
 * destroyed. Helpers cover sharing an invite link or a QR snapshot, saving bitmaps to the gallery,
 * the keyboard and a progress dialog.
 */
package com.dorrelor.android.base;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.bumptech.glide.Glide;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.qq.e.comm.util.StringUtil;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.dorrelor.android.R;
import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.Downloader;
import com.dorrelor.android.request.bean.PopupBean;
import com.dorrelor.android.service.ZJIntentService;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.dorrelor.android.views.CommonPopupWindow;
import com.dorrelor.android.views.ZjProgressDialog;
import com.dorrelor.android.views.slide.SlideBackActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

public class BaseActivity extends SlideBackActivity {
    /**
     * Created lazily by showProgressDialog and cleared by hideProgressDialog, so each show after a
     * hide builds a fresh dialog.
     */
    private ZjProgressDialog progressDialog;
    /**
     * Last response passed to checkPopup; showTaskView reads it when its timer fires to decide
     * whether a level-up popup follows.
     */
    private BaseResponse response;
    private int hb_type = 0;
    private CommonPopupWindow popupWindow;
    /**
     * Set when the user closes the floating banner; switchAlipayHB checks it before each step, and
     * nothing in this class resets it, so the rotation stays stopped for this activity instance.
     */
    private boolean popupWindowDismised = false;
    /**
     * Set through setDownloader; onActivityResult uses it to install a package once the install
     * screen returns OK.
     */
    private Downloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but still calls the overridable getStatusBarColor, so a
        // subclass's color choice applies here.
        setWindowStatusBarColor();
        initGetui();
    }

    private void initGetui() {
        // Uses the application context so the push service registration does not hold this
        // activity; it runs again on every activity creation.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), ZJIntentService.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent can time the session of each screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share API gets every result first so its callbacks fire for shares started from this
        // activity; the install branch only runs when a downloader was set beforehand.
        UMShareAPI.get(BaseActivity.this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == Downloader.INSTALL_REQUEST_CODE && downloader != null) {
            downloader.installAPK();
        }
    }

    protected void hideKeyboard(View view) {
        // Any failure, for example a null view, is swallowed, so the keyboard just stays as it
        // was.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    protected void showKeyboard(EditText et) {
        // Flag 0 asks for the keyboard without forcing it; failures are swallowed like in
        // hideKeyboard.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, 0);
        } catch (Exception e) {
        }
    }

    private void setWindowStatusBarColor() {
        try {
            // From Android M the color comes from getStatusBarColor; on a white bar the
            // light-status-bar flag makes the icons dark so they stay visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(getStatusBarColor()));
                if (getStatusBarColor() != R.color.white) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                window.setStatusBarColor(Color.parseColor("#88026EB1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialog(String msg) {
        if (progressDialog == null)
            progressDialog = new ZjProgressDialog(this);
        progressDialog.show(msg);
    }

    protected void hideProgressDialog() {
        // Does nothing if no dialog is showing; nulling the field lets the next showProgressDialog
        // start a new dialog.
        if (progressDialog == null) return;
        progressDialog.hide();
        progressDialog = null;
    }

    /**
     * Subclasses override this to change the status bar color; returning R.color.white switches to
     * dark status bar icons on M and above.
     */
    protected int getStatusBarColor() {
        return R.color.mainRed;
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Entry point for server responses; the response is stored first so the popup chain can read
     * its level info later. A null task info shows nothing, and any exception is only logged.
     */
    public void checkPopup(BaseResponse response) {
        try {
            this.response = response;
            BaseResponse.InfoBean taskinfo = response.getTaskinfo();
            if (taskinfo != null) {
                // An image in the task info selects the article popup; without one the short
                // task-done popup is shown instead.
                if (taskinfo.getImage() != null) {
                    showArticelDetailPopupView(taskinfo);
                } else {
                    showTaskView(taskinfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dimmed popup anchored to the currently focused view; both the background image and the go
     * button dismiss it and open the task link, while imageView16 only dismisses it.
     */
    protected void showArticelDetailPopupView(BaseResponse.InfoBean taskinfo) {
        View popupView = View.inflate(this, R.layout.article_popup_window, null);
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this).setView(popupView).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setOutsideTouchable(false).
                setBackGroundLevel(0.5f).create();
        ImageView bg = popupView.findViewById(R.id.bg_image_iv);
        TextView hanshui = popupView.findViewById(R.id.hanshui_tv);
        TextView jctv = popupView.findViewById(R.id.jc_tv);
        TextView count_tv = popupView.findViewById(R.id.count_tv);
        TextView title_tv = popupView.findViewById(R.id.title_tv);
        hanshui.setText(taskinfo.getDesc2());
        // An empty second description hides its text view so no blank line is left in the layout.
        if (StringUtil.isEmpty(taskinfo.getDesc2())) {
            hanshui.setVisibility(View.GONE);
        }
        jctv.setText(taskinfo.getDesc1());
        count_tv.setText(taskinfo.getDesc3());
        title_tv.setText(taskinfo.getContent());
        Glide.with(getApplicationContext()).load(taskinfo.getImage()).into(bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                UrlJumpUtil.openUrl(BaseActivity.this, taskinfo.getLink());
            }
        });
        popupView.findViewById(R.id.game_go_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                UrlJumpUtil.openUrl(BaseActivity.this, taskinfo.getLink());
            }
        });
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(this.getWindow().getCurrentFocus(), Gravity.CENTER, 0, 0);
    }

    /**
     * Popup drawn 50 dp above the screen centre, since the y offset is negative; it does not wait
     * for a tap but closes itself after 1500 ms.
     */
    protected void showTaskView(BaseResponse.InfoBean infoBean) {
        View popupView = View.inflate(this, R.layout.task_done_window_view, null);
        ImageView bgIv = popupView.findViewById(R.id.bg_iv);
        Glide.with(this).load(R.drawable.gifnew).into(bgIv);
        ((TextView) popupView.findViewById(R.id.desc1_tv)).setText(infoBean.getDesc1());
        ((TextView) popupView.findViewById(R.id.desc2_tv)).setText(infoBean.getDesc2());
        ((TextView) popupView.findViewById(R.id.desc3_tv)).setText(infoBean.getDesc3());
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this).setView(popupView).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setOutsideTouchable(false).create();
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, -DensityUtil.dp2px(50));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    popupWindow.dismiss();
                    popupView.destroyDrawingCache();
                    // The level-up popup only follows when the response stored by checkPopup
                    // carries level info; errors while dismissing are logged, not thrown.
                    if (response != null && response.getLevelinfo() != null) {
                        showLevelUpPopup(response.getLevelinfo());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Dimmed popup with three description lines; unlike the other popups it is built with outside
     * touch enabled, and the close button dismisses it.
     */
    protected void showLevelUpPopup(BaseResponse.InfoBean infoBean) {
        View popupView = View.inflate(this, R.layout.level_up_window_view, null);
        ((TextView) popupView.findViewById(R.id.desc1_tv)).setText(infoBean.getDesc1());
        ((TextView) popupView.findViewById(R.id.desc2_tv)).setText(infoBean.getDesc2());
        ((TextView) popupView.findViewById(R.id.desc3_tv)).setText(infoBean.getDesc3());
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this).setView(popupView).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setBackGroundLevel(0.5f).setOutsideTouchable(true).create();
        popupView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Every way out of this popup, whether the image, the go button or the close icon, ends by
     * calling showApliPayAnimationHB with floatBeans, so the floating banner always follows.
     */
    protected void showRegSucessView(Activity activity, Context context, PopupBean bean, List<PopupBean> floatBeans) {
        View popupView = View.inflate(this, R.layout.reg_success_window, null);
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this).setView(popupView).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(false).setBackGroundLevel(0.5f)
                .create();
        ImageView bg = popupView.findViewById(R.id.bg_iv);
        Glide.with(context).load(bean.getImage()).into(bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                UrlJumpUtil.openUrl(context, bean.getLink());
                showApliPayAnimationHB(activity, context, floatBeans);
            }
        });
        ImageView go = popupView.findViewById(R.id.reg_go_image);
        // The go button is loaded, wired and made visible only when the bean has a button image;
        // otherwise it keeps its layout visibility.
        if (bean.getButton_image() != null) {
            Glide.with(context).load(bean.getButton_image()).into(go);
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    UrlJumpUtil.openUrl(context, bean.getLink());
                    showApliPayAnimationHB(activity, context, floatBeans);
                }
            });
            go.setVisibility(View.VISIBLE);
        }
        popupView.findViewById(R.id.imageView16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showApliPayAnimationHB(activity, context, floatBeans);
            }
        });
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    protected void showApliPayAnimationHB(Activity activity, Context context, List<PopupBean> floatBeans) {
        // Returns at once when the configured channel equals that value or when there is no list.
        if (Config._Channel.equalsIgnoreCase("sanxing")) return;
        if (floatBeans == null) return;
        try {
            // The window's decor view is the popup's anchor, as a touch screen has no focused view
            // to anchor it. With an empty list nothing is shown.
            if (floatBeans.size() > 0 && getApplicationContext() != null && getWindow() != null) {
                View popupView = View.inflate(this, R.layout.alipay_hb_view, null);
                ImageView bgIv = popupView.findViewById(R.id.hb_bg_iv);
                ImageView imageView17_close = popupView.findViewById(R.id.imageView17_close);

                CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this).
                        setView(popupView).
                        setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                        setOutsideTouchable(false).setBackGroundLevel(1.0f)
                        .create();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Bottom offset of the banner in pixels: a screen taller than 1280 px keeps 250,
                // so a 1920 px screen gets 250 and a 1280 px screen gets 200.
                int h = 250;
                if (dm.heightPixels > 1280) {
                } else {
                    h = 200;
                }
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, h);
                    imageView17_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            // Stops the rotation, because switchAlipayHB returns early once this
                            // flag is true.
                            popupWindowDismised = true;
                        }
                    });
                    // Starts the rotation at the first bean; each later step is scheduled by
                    // switchAlipayHB itself.
                    switchAlipayHB(bgIv, floatBeans, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the page in the in-app web view and adds the user's phone as a query value when user
     * info with a phone is present.
     */
    private void openAlipayPage() {
        if (Config._userInfo != null && Config._userInfo.getPhone() != null) {
            NormalWebViewActivity.open(getApplicationContext(), "http://pay.example/yn/alipay.html?l1=ma&l2=jczx&p=" + Config._userInfo.getPhone());
        } else {
            NormalWebViewActivity.open(getApplicationContext(), "http://pay.example/yn/alipay.html?l1=ma&l2=jczx");
        }
    }

    // Shows the banner at index, then moves on to the next one every five seconds
    public void switchAlipayHB(final ImageView bgIv, final List<PopupBean> floatBeans, int index) {
        // isDestroyed exists only from API 17, so on older versions the destroyed check is treated
        // as false.
        boolean isDestroyed = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = isDestroyed();
        }
        // Stops the loop on an empty list, a destroyed activity or a closed banner; this is the
        // only exit of the five-second cycle.
        if (floatBeans == null || floatBeans.size() <= 0 || isDestroyed || popupWindowDismised || getApplicationContext() == null)
            return;
        Handler handler = new Handler();
        // Wraps around: with three beans, index 3 goes back to 0, so the banners repeat in order.
        if (index >= floatBeans.size()) {
            index = 0;
        }
        final PopupBean bean = floatBeans.get(index);

        Glide.with(this).load(bean.getImage()).into(bgIv);
        // The click target changes with the shown bean, so a tap opens the link of whichever
        // banner is on screen.
        bgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlJumpUtil.openUrl(BaseActivity.this, bean.getLink());
            }
        });
        final int nexIndex = index + 1;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                switchAlipayHB(bgIv, floatBeans, nexIndex);
            }
        };
        // Each step posts exactly one follow-up call with the next index, so a single chain runs
        // for each showApliPayAnimationHB call.
        handler.postDelayed(r, 5000);
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Full display width in pixels, read from the default display metrics.
     */
    public int getScreeWidthPix() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Without a login the code stays empty, so the URL ends at the invite path. GENERIC copies the
     * link to the clipboard and shows a toast; any other platform gets a web card sent through the
     * share library.
     */
    protected void share(SHARE_MEDIA shareMedia) {
        String code = "";
        if (Config._isLogin) {
            code = Config._userInfo.getPromo_code();
        }
        String url = getCodeUrl(code);
        if(shareMedia.equals(SHARE_MEDIA.GENERIC)){
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", url);
            cm.setPrimaryClip(mClipData);
            Toast.makeText(this,"分享链接复制成功，可以发给朋友们了。",Toast.LENGTH_LONG).show();
        } else {
            UMWeb web = new UMWeb(url);
            // The amount in the title is random, from 30 to 99, because generateRandom excludes
            // its upper bound.
            web.setTitle("听说有人在【透点新闻】里赚了" + generateRandom(30, 100) + "元，更有百万奖金瓜分，快跟我一起来.");
            web.setDescription("天亦有情天亦老，现金福利不能少");
            web.setThumb(new UMImage(this.getApplicationContext(), R.drawable.share_logo));
            new ShareAction(BaseActivity.this)
                    .withMedia(web)
                    .setPlatform(shareMedia)
                    .setCallback(getUmShareListener()).share();
        }

    }
    /**
     * Shows the hidden share panel with a 200-pixel QR code of the invite URL plus the platform
     * name as a media parameter, then shares a snapshot of that panel.
     */
    protected void showShoutuShareView(final SHARE_MEDIA media) {
        final View content_l = findViewById(R.id.shoutu_content);
        content_l.setVisibility(View.VISIBLE);
        String code = Config._userInfo.getPromo_code();
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(getCodeUrl(code) + "?media=" + media.toString(), 200);
        ImageView iv = content_l.findViewById(R.id.qrcode_iv);
        Glide.with(getApplicationContext()).load(bitmap).into(iv);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                sharePic(media, content_l, getUmShareListener());
            }
        };
        // The one-second delay lets the asynchronous Glide load reach the QR image view before
        // sharePic captures the panel from its drawing cache.
        new Handler().postDelayed(r, 1000);
    }

    /**
     * Default share callbacks: success and error show toasts and errors are logged, while start
     * and cancel do nothing.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            Log.e("err", String.valueOf(t.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Overridable hook that both share paths use to pick their callback; subclasses can return
     * their own listener.
     */
    protected UMShareListener getUmShareListener() {
        return umShareListener;
    }

    /**
     * A null listener falls back to the default field. The image shared is the view's drawing
     * cache, so the view must already be laid out and drawn.
     */
    protected void sharePic(SHARE_MEDIA shareMedia, View view, UMShareListener umShareListener) {
        if (umShareListener == null) {
            umShareListener = this.umShareListener;
        }
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        UMImage image = new UMImage(this.getApplicationContext(), bitmap);
        image.setTitle("听说有人在【透点新闻】里赚了" + generateRandom(30, 100) + "元，更有百万奖金瓜分，快跟我一起来.");
        image.setDescription("天亦有情天亦老，现金福利不能少");

        new ShareAction(BaseActivity.this)
                .withMedia(image)
                .setPlatform(shareMedia)
                .setCallback(umShareListener).share();
    }

    @NonNull
    protected String getCodeUrl(String code) {
        // Appends the code directly to the invite path; an empty code yields the path with nothing
        // after it.
        return "http://share.example/invite/" + code;
    }

    @NonNull
    protected String getLuckyCodeUrl(String code) {
        return "http://share.example/invite_lucky/" + code;
    }

    /**
     * Single entry; savePicToAlbum checks and requests permissions[0].
     */
    protected String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true only when the JPEG compression reports success. On M and above without storage
     * permission it requests it with code 321 and returns false without saving, so the caller has
     * to try again once permission is granted.
     */
    protected boolean savePicToAlbum(Bitmap res) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 321);
            return result;
        }
        if (res != null) {
            try {
                showToast("正在保存图片到相册");
                // The folder under external storage is created on first use; mkdirs results are
                // not checked.
                String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiucaizixun/";
                File appDir = new File(storePath);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The file name carries the current time in milliseconds, so saves made at
                // different moments do not overwrite each other.
                String fileName = "jiucai_" + System.currentTimeMillis() + ".jpg";
                File file = new File(appDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // JPEG at quality 90; the stream is flushed and closed before the file is
                    // added to the media store.
                    boolean isSuccess = res.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                    MediaStore.Images.Media.insertImage(this.getContentResolver(), file.getAbsolutePath(), fileName, null);
                    // 最后通知图库更新
                    Uri uri = Uri.fromFile(file);
                    // The scan broadcast lets the gallery pick up the file written outside the
                    // media store's own path.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (isSuccess) {
                        showToast("图片保存到相册成功");
                        return true;
                    }
                    showToast("保存异常,请稍后再试");
                } catch (IOException e) {
                    showToast("保存异常,请稍后再试");
                    e.printStackTrace();
                }
            } catch (Exception e) {
                showToast("保存异常,请稍后再试");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns a value in [min, max): for 30 and 100 it is 30 to 99, and swapped arguments such as
     * 100 and 30 are reordered first.
     */
    public int generateRandom(int min, int max) {
        if (min > max) {
            int mid = max;
            max = min;
            min = mid;
        }
        return new Random().nextInt(max - min) + min;
    }
}
