/*
 * Shows one task's promotion details and lets a logged-in user create a named, priced promotion
 * item from it, then share that item's link. onCreate reads the task id, builds the views and
 * fetches the task; a successful fetch stores qrSeqBean and fills the views. The link and take
 * handlers do nothing until qrSeqBean is set. The take button checks login, then createQrCode
 * validates the fields, posts them and stores the reply in itemBean, which share turns into a web
 * link for the share panel.
 */
package com.dorrelor.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.QrcodeItemBean;
import com.dorrelor.android.request.bean.QrcodeSeqBean;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.RichTextTagHandler;
import com.dorrelor.android.utils.URLImageParser;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CreateQrcodeActivity extends BaseActivity {

    private String taskId;
    /**
     * Null until the detail request returns success with data; read by the click handlers,
     * createQrCode and updateView.
     */
    private QrcodeSeqBean qrSeqBean;
    private View infoLayout, urllayout, takeBtn;
    private TextView descTv;
    private EditText qrnameEt, qrpriceEt, qridEt;
    /**
     * Set from the create reply, possibly to null when the reply has no data; share needs it
     * non-null to open anything.
     */
    private QrcodeItemBean itemBean;
    /**
     * Feedback for the share panel: a toast on success or error, while start and cancel are
     * ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(CreateQrcodeActivity.this, "推广成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(CreateQrcodeActivity.this, "推广失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null message into the text "null", so the log call always
            // gets a string to print.
            Log.e("err", String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * The extra key "taskid" must match the one initData reads. FLAG_ACTIVITY_NEW_TASK is added
     * only when isFormPrjDetail is true; Android needs it when the context passed in is not an
     * Activity.
     */
    public static void open(Context context, String taskId, boolean isFormPrjDetail) {
        Intent intent = new Intent(context, CreateQrcodeActivity.class);
        intent.putExtra("taskid", taskId);
        if (isFormPrjDetail)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initData sets taskId, which getTaskDetail needs, and initView finds the
        // views that updateView later fills when the fetch returns.
        initData();
        initView();
        getTaskDetail();
    }

    private void initData() {
        // Without the extra, taskId stays null and getTaskDetail sends nothing, so the screen
        // stays empty and the take and link buttons stay inert.
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_create_qrcode);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        infoLayout = findViewById(R.id.info_layout);
        descTv = (TextView) findViewById(R.id.desc_tv);
        urllayout = findViewById(R.id.task_url_layout);
        takeBtn = findViewById(R.id.take_task_layout);
        qridEt = (EditText) findViewById(R.id.qrid_et);
        qrnameEt = (EditText) findViewById(R.id.qrname_et);
        qrpriceEt = (EditText) findViewById(R.id.qrprice_et);

        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrSeqBean != null) {
                    UrlJumpUtil.openUrl(CreateQrcodeActivity.this, qrSeqBean.getTask().getUrl());
                }
            }
        });

        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qrSeqBean != null) {
                    // Config._isLogin is a shared static flag; when it is false, the login screen
                    // opens for a result and nothing is created on this tap.
                    if (!Config._isLogin) {
                        LoginActivity.openForResult(CreateQrcodeActivity.this, LoginActivity.LOGIN_REQUEST_CODE);
                    } else {
                        createQrCode();
                    }
                }
            }
        });
    }


    /**
     * Once a promotion item exists, later taps only share it again and never send another create
     * request. Validation runs in this order: name not empty, then price not empty, then price
     * above 0, then price not above the task price. A price such as "1.5" against a task price of
     * 2 passes; "0" or "3" does not, nor does text that is not a number, such as a lone ".".
     */
    private void createQrCode() {
        if (qrSeqBean != null) {
            if (itemBean != null) {
                share();
            } else {
                String qrName = qrnameEt.getText().toString();
                String qrPrice = qrpriceEt.getText().toString();
                // Text that is not a number counts as 0, a price that is not correct.
                float price = 0;
                try {
                    price = Float.parseFloat(qrPrice);
                } catch (NumberFormatException e) {
                }
                if (TextUtils.isEmpty(qrName)) {
                    showToast("请输入推广名称");
                } else if (TextUtils.isEmpty(qrPrice)) {
                    showToast("请输入价格");
                } else if (price <= 0) {
                    showToast("您输入的价格不正确");
                } else if (price > qrSeqBean.getTask().getTaskPrice()) {
                    showToast("您输入的价格不能高于任务价格");
                } else {
                    showProgressDialog("正在生成推广任务...");
                    // qrPrice goes to the server as typed, not as the parsed float, so "1.50" is
                    // sent as "1.50".
                    RequestFactory.getInstance().api().createQrcode(taskId, qrName, qrPrice)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<BaseResponse<QrcodeItemBean>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(BaseResponse<QrcodeItemBean> value) {
                                    // A failed reply shows the server's message from getRm and
                                    // leaves itemBean null, so the next tap tries to create again.
                                    if (!value.isSuccess()) {
                                        Toast.makeText(CreateQrcodeActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A successful reply with no data still runs the lines
                                        // below: itemBean becomes null, share opens nothing, and
                                        // the next tap sends a new create request.
                                        if (value.getData() == null) {
                                            Toast.makeText(CreateQrcodeActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                        }
                                        itemBean = value.getData();
                                        hideKeyboard(qrpriceEt);
                                        share();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // RxJava ends a stream with either onError or onComplete, so
                                    // each one hides the progress dialog; onNext leaves it up.
                                    hideProgressDialog();
                                    Toast.makeText(CreateQrcodeActivity.this, "生成推广任务失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onComplete() {
                                    hideProgressDialog();
                                }
                            });
                }
            }
        }
    }

    /**
     * Does nothing while itemBean is null. The link and description come from the server's item,
     * but the title is read from the name field when share runs, so an edit made after creation
     * changes the shared title. The panel offers the WEIXIN_CIRCLE, WEIXIN, QQ and SINA targets.
     */
    private void share() {
        if (itemBean != null) {
            UMWeb mWeb = new UMWeb(itemBean.getShareLink());
            mWeb.setTitle(qrnameEt.getText().toString());
            mWeb.setDescription(itemBean.getShareDesc());
            mWeb.setThumb(new UMImage(this, R.drawable.share_logo));
            new ShareAction(this)
                    .withMedia(mWeb)
                    .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .open();
        }
    }

    /**
     * Fills the views from qrSeqBean's task. The name field is prefilled with the task title, and
     * the price hint shows getPrice as text, while createQrCode checks the typed price against the
     * numeric getTaskPrice.
     */
    private void updateView() {
        if (qrSeqBean != null) {
            TaskBean taskBean = qrSeqBean.getTask();
            TextView nameTv = (TextView) infoLayout.findViewById(R.id.name_tv);
            TextView priceTv = (TextView) infoLayout.findViewById(R.id.price_tv);
            nameTv.setText(taskBean.getTitle());
            priceTv.setText(taskBean.getPrice());
            // The description is HTML: URLImageParser loads its images into descTv,
            // RichTextTagHandler handles tags Html.fromHtml does not know, and LinkMovementMethod
            // makes its links tappable.
            descTv.setText(Html.fromHtml(taskBean.getDesc(),
                    new URLImageParser(this, descTv),
                    new RichTextTagHandler(getApplicationContext())));
            descTv.setMovementMethod(LinkMovementMethod.getInstance());
            qrnameEt.setText(taskBean.getTitle());
            qrpriceEt.setHint("价格不能高于" + taskBean.getPrice());
            // An empty task url hides the link row; otherwise the row keeps the visibility the
            // layout gives it.
            if (TextUtils.isEmpty(taskBean.getUrl())) {
                urllayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends nothing when taskId is empty; otherwise a progress dialog covers the load and is
     * hidden by onError or onComplete.
     */
    private void getTaskDetail() {
        if (!TextUtils.isEmpty(taskId)) {
            showProgressDialog("正在加载信息...");
            RequestFactory.getInstance().api().getQrcodeSeq(taskId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<QrcodeSeqBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<QrcodeSeqBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(CreateQrcodeActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                // qrSeqBean is assigned even when the data is null, so a null
                                // reply keeps the screen inert rather than calling updateView.
                                qrSeqBean = value.getData();
                                if (qrSeqBean == null) {
                                    Toast.makeText(CreateQrcodeActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    updateView();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(CreateQrcodeActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

}
