/*
 * Shows a task the user has already taken, loaded by the id passed in the intent. From there the
 * user can open the task's link, upload proof of completion, or create and share a promotion QR
 * code. onCreate reads the id, builds the views and starts the detail request; only when that
 * request returns does updateView fill the views and load the steps page. The QR path runs from a
 * popup form through shareTask, which validates the input and calls createQrcode, and then share,
 * which either copies the link or hands it to a Umeng share sheet. Both share outcomes end by
 * opening QrcodeListActivity.
 */
package com.dorrelor.android.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseWebview;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.QrcodeItemBean;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.dorrelor.android.views.CommonPopupWindow;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TaskDetailMineActivity extends BaseActivity {

    private View infoLayout;
    private View urllayout;
    private View submitBtn;
    private View createQrcodeBtn;

    private BaseWebview webView;
    private String taskId;
    /**
     * Stays null until the detail request succeeds with data, so each click handler checks it
     * first and ignores taps made before loading finishes.
     */
    private TaskBean taskBean;

    /**
     * The id travels under the "taskid" extra, which initData reads back. Android requires
     * FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context such as the
     * application context, which is how this class itself calls QrcodeListActivity.open.
     */
    public static void open(Context context,String taskId, boolean newTask){
        Intent intent = new Intent(context, TaskDetailMineActivity.class);
        intent.putExtra("taskid",taskId);
        if(newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before getTaskDetail because the request uses taskId, and initView
        // must run before it because updateView writes into the views found there.
        initData();
        initView();
        getTaskDetail();
    }

    private void initData(){
        if(getIntent()!=null){
            // If the extra is missing, taskId stays null, getTaskDetail then sends no request and
            // the screen stays empty.
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView(){
        setContentView(R.layout.activity_task_detail_mine);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        urllayout = findViewById(R.id.task_url_layout);
        submitBtn = findViewById(R.id.submit_tv);
        createQrcodeBtn = findViewById(R.id.qrcode_tv);

        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null URL is ignored here; an empty URL never reaches this point because
                // updateView hides the layout.
                if(taskBean!=null && taskBean.getUrl()!=null){
                    UrlJumpUtil.openUrl(TaskDetailMineActivity.this, taskBean.getUrl());
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskBean!=null){
                    // Both proof upload and QR creation are blocked until the task's price is
                    // decided; until then a toast is shown and nothing opens.
                    if (!taskBean.priceDecided()) {
                        showToast("请等待管理员设置任务价格后再上传核销凭证");
                    } else {
                        // Request code 108 is the one onActivityResult checks to relabel this
                        // button.
                        TaskSubmitActivity.openForResult(TaskDetailMineActivity.this, taskBean.getId(), 108, false);
                    }

                }
            }
        });

        createQrcodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskBean!=null){
                    if (!taskBean.priceDecided()) {
                        showToast("请等待管理员设置任务价格后再生成任务二维码");
                    } else {
                        openQrcodeView(taskBean);
                    }
                }
            }
        });

        webView = (BaseWebview) findViewById(R.id.step_web_view);
        webView.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK changes the button label; a cancelled submit leaves the label as it was.
        if(requestCode==108){
            if(resultCode==RESULT_OK){
                ((TextView)submitBtn).setText("修改核销凭证");
            }
        }
    }

    /**
     * Fills the task card from taskBean and sets the buttons for its status; it does nothing while
     * taskBean is null.
     */
    private void updateView(){
        if(taskBean!=null){
            TextView nameTv = (TextView) infoLayout.findViewById(R.id.name_tv);
            TextView dateTv = (TextView) infoLayout.findViewById(R.id.date_tv);
            TextView remainTv = (TextView) infoLayout.findViewById(R.id.remain_tv);
            TextView priceTv = (TextView) infoLayout.findViewById(R.id.price_tv);

            nameTv.setText(taskBean.getTitle());
            priceTv.setText(taskBean.getPrice());
            dateTv.setText("截止日期: "+taskBean.getEnddate());
            remainTv.setText("剩余数量: "+taskBean.getRemain());

            new SetTaskType(taskBean.getTaskType(), (ImageView)findViewById(R.id.task_type_iv2)).invoke();

            // Any status other than the exact not-yet-uploaded string means proof exists, so the
            // button offers to change it.
            if(!taskBean.getStatus().equals("待上传")){
                ((TextView)submitBtn).setText("修改核销凭证");
            }

            // For the fully verified status the button is removed, which makes the relabel above
            // invisible.
            if(taskBean.getStatus().equals("已核销")){
                submitBtn.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(taskBean.getUrl())){
                urllayout.setVisibility(View.GONE);
            }

            // The steps page is requested with the task id and the screen width in pixels from
            // getScreeWidthPix, after initView has prepared the web view.
            webView.loadUrl("https://news.example/api/task/steps.service?taskId=" + taskBean.getId()+"&width=" + getScreeWidthPix());
        }
    }

    private void getTaskDetail(){
        // An empty or null id skips the request, so no progress dialog is shown.
        if(!TextUtils.isEmpty(this.taskId)){
            showProgressDialog("正在加载任务详情...");
            // The call runs on the io scheduler and delivers on the main thread, so the callbacks
            // below can touch views and show toasts.
            RequestFactory.getInstance().api().getTaskDetail(taskId, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaseResponse<TaskBean> value) {
                    // A failed response shows the server's message from getRm and leaves taskBean
                    // unchanged.
                    if (!value.isSuccess()) {
                        Toast.makeText(TaskDetailMineActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    } else {
                        taskBean = value.getData();
                        if (taskBean == null) {
                            Toast.makeText(TaskDetailMineActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            updateView();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // RxJava ends a stream with either onError or onComplete, so the dialog is
                    // hidden in both; onNext does not hide it.
                    hideProgressDialog();
                    Toast.makeText(TaskDetailMineActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
        }
    }

    //生成任务二维码逻辑
    private void openQrcodeView(TaskBean tb) {
        // Builds a bottom popup form that is prefilled with the user's name and the task title,
        // with a price field whose hint states the ceiling.
        View popupView = View.inflate(this, R.layout.create_qrcode_view, null);
        CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f)
                .create();

        // These modes let the soft keyboard resize the popup, so the price field stays visible
        // while the user types.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The QR button is used as the anchor view, and Gravity.BOTTOM places the popup at the
        // bottom of that window.
        popupWindow.showAtLocation((View) findViewById(R.id.qrcode_tv), Gravity.BOTTOM, 0, 0);

        getWindow().getAttributes();
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView nameTv = (TextView) popupView.findViewById(R.id.channel_name);
        // This reads the shared Config._userInfo, so it must already be set when the popup opens.
        nameTv.setText(Config._userInfo.getName());

        TextView qrnameTv = (TextView) popupView.findViewById(R.id.qrname_et);
        qrnameTv.setText(tb.getTitle());
        TextView priceTv = (TextView) popupView.findViewById(R.id.qrprice_et);
        priceTv.setHint("请输入" + tb.getTaskPrice() + "元以内的价格");

        // Five icons map to five targets: WeChat moments, WeChat, QQ, Sina and GENERIC. Each one
        // validates and creates a new QR code before sharing.
        popupView.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        popupView.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.WEIXIN);
            }
        });

        popupView.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.QQ);
            }
        });

        popupView.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.SINA);
            }
        });

        popupView.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(qrnameTv, priceTv, tb, SHARE_MEDIA.GENERIC);
            }
        });
    }

    /**
     * Reads the field text at click time, so edits made after the popup opened are used. Every
     * share tap sends a fresh createQrcode request.
     */
    public void shareTask(TextView nameTv, TextView qrpriceEt, TaskBean tb, final SHARE_MEDIA media) {
        String qrName = nameTv.getText().toString();
        String qrPrice = qrpriceEt.getText().toString();
        // Text that is not a number counts as 0, a price that is not correct.
        float price = 0;
        try {
            price = Float.parseFloat(qrPrice);
        } catch (NumberFormatException e) {
        }

        // Checks run in order: name, then price present, then price above 0, then price at most
        // the task price. With a task price of 10, the value 10 passes, while 0, "." and 10.5 are
        // rejected.
        if (TextUtils.isEmpty(qrName)) {
            showToast("请输入推广名称");
        } else if (TextUtils.isEmpty(qrPrice)) {
            showToast("请输入价格");
        } else if (price <= 0) {
            showToast("您输入的价格不正确");
        } else if (price > tb.getTaskPrice()) {
            showToast("您输入的价格不能高于任务价格");
        } else {
            showProgressDialog("正在生成推广任务...");
            // The price is sent exactly as typed, not as the parsed float: "5.50" goes out as
            // "5.50".
            RequestFactory.getInstance().api().createQrcode(tb.getId(), qrName, qrPrice).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse<QrcodeItemBean> value) {
                    if (!value.isSuccess()) {
                        Toast.makeText(TaskDetailMineActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    } else {
                        // When data is missing a toast is shown, but flow continues; share
                        // receives null and returns without doing anything.
                        if (value.getData() == null) {
                            Toast.makeText(TaskDetailMineActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        QrcodeItemBean itemBean = value.getData();
                        // The keyboard is closed before the share sheet or the clipboard toast
                        // appears.
                        hideKeyboard(qrpriceEt);
                        share(itemBean, media);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(TaskDetailMineActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
        }
    }

    //分享逻辑
    QrcodeItemBean itemBean = null;

    private void share(QrcodeItemBean bean, SHARE_MEDIA media) {
        if (bean != null) {
            this.itemBean = bean;
            // GENERIC copies the share link to the clipboard instead of using Umeng and opens the
            // QR list. Unlike the Umeng outcomes, it does not finish this activity.
            if (media.equals(SHARE_MEDIA.GENERIC)) {
                ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", itemBean.getShareLink());
                cm.setPrimaryClip(mClipData);
                Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
                // newTask is true because the application context is not an activity.
                QrcodeListActivity.open(getApplicationContext(),null,true);
            } else {
                UMWeb web = new UMWeb(itemBean.getShareLink());
                web.setTitle(itemBean.getQrcodeName());
                web.setDescription(itemBean.getShareDesc());
                web.setThumb(new UMImage(this,R.drawable.share_logo));  //缩略图
                new ShareAction(this).withMedia(web)
                        .setPlatform(media)
                        .setCallback(umShareListener)
                        .share();
            }
        }
    }

    /**
     * Every outcome except onStart finishes this screen and then opens the QR list, so any
     * completed share attempt leaves the detail page.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(TaskDetailMineActivity.this, "分享成功!", Toast.LENGTH_SHORT).show();
            finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(TaskDetailMineActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null message into the text "null", so Log.e always receives a
            // string.
            Log.e("err", String.valueOf(throwable.getMessage()));
            finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            finish();
            QrcodeListActivity.open(getApplicationContext(),null,true);
        }
    };
}
