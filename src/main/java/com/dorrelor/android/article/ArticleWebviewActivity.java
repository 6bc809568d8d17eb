/*
 * Shows one article inside a web view, with buttons to go back, favourite it and share it. open
 * packs the article id into the intent, and onCreate reads it, wires the buttons and calls
 * getDetail. getDetail fetches the article detail off the main thread; on success it stores it in
 * bean, takes the page link and favourite flag from it, and lets updateView load the page and set
 * the icon. The fields isFav and isFaving are shared between the favourite button and fav, so at
 * most one favourite request runs at a time and the icon follows the last confirmed state. Sharing
 * reads bean, so it does nothing until the detail has arrived.
 */
package com.dorrelor.android.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseWebview;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleDetailBean;
import com.dorrelor.android.user.LoginActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ArticleWebviewActivity extends BaseActivity {

    private BaseWebview webview;

    private String arurl;
    private int arid;

    private ArticleDetailBean bean;

    private ImageView favBtn;

    /**
     * Short form: same as the four-argument open with isFav and newTask both false.
     */
    public static void open(Context context, String id){
        open(context,id,false,false);
    }

    /**
     * A null id starts nothing. The id must be a decimal integer string, because Integer.valueOf
     * parses it and throws NumberFormatException otherwise; the parsed value is stored as an int
     * extra. isFav only seeds the icon until the server's value arrives, and newTask adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an activity.
     */
    public static void open(Context context, String id, boolean isFav,boolean newTask){
        if(id != null) {
            Intent intent = new Intent(context, ArticleWebviewActivity.class);
            intent.putExtra("arid", Integer.valueOf(id));
            intent.putExtra("isfav",isFav);
            if(newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articlewebview);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favBtn = (ImageView) findViewById(R.id.right2_btn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login for a result instead of toggling. While
                // logged in, the isFaving guard drops taps until the pending request ends, because
                // fav clears the flag only in onError or onComplete.
                if(!Config._isLogin){
                    LoginActivity.openForResult(ArticleWebviewActivity.this,LoginActivity.LOGIN_REQUEST_CODE);
                }else{
                    if(!isFaving){
                        isFaving = true;
                        fav();
                    }

                }
            }
        });
        // A missing arid extra leaves arid at 0, which makes getDetail return before any request.
        // arurl from the intent is replaced by the article link once the detail loads.
        if(getIntent() != null) {
            arid = getIntent().getIntExtra("arid",0);
            arurl = getIntent().getStringExtra("url");
            isFav = getIntent().getBooleanExtra("isfav",false);
        }
        // The icon first reflects the caller's hint, and updateView later overwrites it with the
        // server's favourite flag.
        favBtn.setImageResource(isFav?R.drawable.icon_fav_on:R.drawable.icon_fav_off);
        webview = (BaseWebview) findViewById(R.id.webview);
        webview.initView();
        BaseWebview.BaseWebViewListener listener = new BaseWebview.BaseWebViewListener(){
            @Override
            public void onLoadStart() {
                // The loading dialog shown by getDetail is closed here, when the page begins to
                // load, since the success path of getDetail does not hide it itself.
                hideProgressDialog();
            }
            @Override
            public void onLoadFinished() {
            }
            @Override
            public void onReceivedTitle(String title) {
            }
            @Override
            public void onDestroy() {

            }
        };
        webview.setListener(listener);
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail has loaded do nothing, because the link, title and cover
                // all come from bean.
                if(bean != null){
                    String url = "http://news.example/article/" + bean.getBaseInfo().getId();
                    // When user info is present, the user's id is appended as another path
                    // segment, so article 42 shared by user 7 ends in 42/7 instead of 42.
                    if(Config._userInfo != null){
                        url = "http://news.example/article/" + bean.getBaseInfo().getId() + "/" + Config._userInfo.getId();
                    }
                    String title = bean.getBaseInfo().getTitle();
                    String des = "分享一篇晨光快报上的热门资讯";
                    // pic stays empty when the article has no covers; otherwise the first cover's
                    // URL becomes the thumbnail.
                    String pic = "";
                    if(bean.getBaseInfo().getCovers().size()>0){
                        pic = bean.getBaseInfo().getCovers().get(0).getUrl();
                    }
                    UMWeb web = new UMWeb(url);
                    web.setTitle(title);//标题
                    web.setDescription(des);//描述
                    web.setThumb(new UMImage(ArticleWebviewActivity.this, pic));
                    // The share panel offers four targets and reports the outcome to
                    // umShareListener.
                    new ShareAction(ArticleWebviewActivity.this).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                            .setCallback(umShareListener).open();
                }
            }
        });
        getDetail();
    }

    /**
     * isFav is the favourite state last confirmed by the server or given by the intent; isFaving
     * is true while a fav request is in flight.
     */
    private boolean isFav = false;
    private boolean isFaving;

    /**
     * Fetches the detail on the IO scheduler and handles the result on the main thread; does
     * nothing when arid is 0, not even show the dialog.
     */
    private void getDetail(){
        if(arid == 0) return;

        showProgressDialog("正在加载...");
        RequestFactory.getInstance().api().getArticleWebDetail(arid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ArticleDetailBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<ArticleDetailBean> value) {
                if(!value.isSuccess()){
                    Toast.makeText(ArticleWebviewActivity.this, value.getRm(),Toast.LENGTH_SHORT).show();
                    // A failed response leaves bean null, shows the server message and closes the
                    // dialog.
                    hideProgressDialog();
                    return;
                }
                bean = value.getData();

                // On success the server's link and favourite flag replace the values from the
                // intent, and the progress dialog stays up until the web view reports the load
                // start.
                arurl = bean.getBaseInfo().getLink();
                isFav = bean.isfav();
                updateView();
            }

            @Override
            public void onError(Throwable e) {
                // Network or parse errors leave bean null, so the share button stays inert.
                showToast("获取信息失败，请稍后再试");
                hideProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs on the main thread after bean is set: it loads arurl into the web view and redraws the
     * icon from isFav.
     */
    private void updateView(){
        webview.loadUrl(arurl);

        if(isFav) {
            favBtn.setImageResource(R.drawable.icon_fav_on);
        }else{
            favBtn.setImageResource(R.drawable.icon_fav_off);
        }
    }

    private void fav(){
        // act is 2 to remove the current favourite and 1 to add one. With isFav true the request
        // sends 2, and on success isFav flips to false.
        int act = isFav?2:1;
        RequestFactory.getInstance().api().fav("article",arid,act)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse value) {
                // A rejected request keeps isFav and the icon unchanged; isFaving is left for
                // onComplete or onError to clear.
                if(!value.isSuccess()){
                    Toast.makeText(ArticleWebviewActivity.this, value.getRm(),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a confirmed success flips the local state, so the icon and toast describe
                // the new state.
                isFav = !isFav;
                if(isFav) {
                    favBtn.setImageResource(R.drawable.icon_fav_on);
                    Toast.makeText(ArticleWebviewActivity.this, "关注成功,您可以在\"我的关注\"中找到", Toast.LENGTH_SHORT).show();
                }else{
                    favBtn.setImageResource(R.drawable.icon_fav_off);
                    Toast.makeText(ArticleWebviewActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                isFaving = false;
                Toast.makeText(ArticleWebviewActivity.this, "关注失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Clearing the flag here and in onError reopens the button for the next tap.
                isFaving = false;
            }
        });
    }

    /**
     * Receives the share panel's callbacks; only success and failure produce a message.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ArticleWebviewActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(ArticleWebviewActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null exception message into the text "null" for the log.
            Log.e("err",String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
