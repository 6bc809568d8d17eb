/*
 * Shows the details of one promotion code whose id arrives as the "qrcodeId" intent extra, and
 * lets the user share it. onCreate reads the id, builds the layout, then requests the detail from
 * the server on an IO thread and handles the result on the main thread. The returned bean is kept
 * in qrcodeDetailBean, which updateView, the share button, shareTask and share all read; each does
 * nothing or shows a toast while it is still null. The bean's list of completing users fills the
 * list field, which the anonymous BaseAdapter renders as ranked rows.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.QRCodeUserTask;
import com.dorrelor.android.request.bean.QrcodeDetailBean;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.views.CommonPopupWindow;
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

import java.util.List;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/**
 * 我的推广任务-》口令详情
 */
public class MyQrcodeDetailActivity extends BaseActivity {


    private static final int MY_PERMISSIONS_REQUEST_CALL_WRITE = 2;
    private String []permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Always adds FLAG_ACTIVITY_NEW_TASK, so a context that is not an Activity can start this
     * screen. The extra key must match the one initData reads.
     */
    public static void open(Context context, String qrcodeId, boolean newTask){
        Intent intent = new Intent(context, MyQrcodeDetailActivity.class);
        intent.putExtra("qrcodeId", qrcodeId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Null when the intent carries no extra, in which case getQrcodeDetail sends no request and
     * the screen stays unfilled.
     */
    private String qrcodeId;
    private View infoLayout;
    private Bitmap qrBitmap;
    /**
     * Null until the detail request returns success with non-null data; it also stays null after a
     * failed load, which keeps the share paths inert.
     */
    private QrcodeDetailBean qrcodeDetailBean;
    private TextView shareBtn;


    private UMShareAPI umShareAPI;
    /**
     * Assigned from the bean in updateView; the adapter reports zero rows while it is null.
     */
    private  List<QRCodeUserTask> list;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getQrcodeDetail because updateView looks up views that exist
        // only after setContentView.
        initData();
        initView();
        getQrcodeDetail();
    }

    private void initData() {
        if(getIntent() != null){
            qrcodeId = getIntent().getStringExtra("qrcodeId");
            // Obtained only when an intent is present, so umShareAPI stays null otherwise.
            umShareAPI = UMShareAPI.get(this);
        }
    }

    /**
     * Glide target: once the drawable is loaded it keeps its bitmap in qrBitmap and shows it in
     * qrcode_iv.
     */
    private  SimpleTarget bitmapTarget = new SimpleTarget<BitmapDrawable>() {

        @Override
        public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
            if (resource != null) {
                qrBitmap = resource.getBitmap();
                ImageView view = (ImageView) findViewById(R.id.qrcode_iv);
                view.setImageBitmap(qrBitmap);
            }
        }
    };

    private void initView() {
        // Must come first; every findViewById in this class depends on this layout being set.
        setContentView(R.layout.activity_my_qrcode_detail);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoLayout = findViewById(R.id.info_layout);
        shareBtn = (TextView)findViewById(R.id.share_tv2);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the detail arrives, or after a failed load, shows an error toast
                // instead of the share panel.
                if(qrcodeDetailBean == null){
                    showToast("发生错误，请稍后再试");
                }else{
                    openQrcodeView();
                }
            }
        });
    }

    /**
     * Inflates the share panel and shows it at the bottom of the screen with the background dimmed
     * to level 0.5. Its five buttons all route through shareTask: WeChat Moments, WeChat, QQ,
     * Sina, and a fifth that copies the link instead of sharing.
     */
    private void openQrcodeView() {
        View view = View.inflate(this, R.layout.share_qrcode_view, null);
        CommonPopupWindow commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOutsideTouchable(true)
                .setBackGroundLevel(0.5f).create();
        commonPopupWindow.showAtLocation((View) findViewById(R.id.share_tv2), Gravity.BOTTOM, 0, 0);
        getWindow().getAttributes();
        // Gives the activity window a transparent background while the panel is shown.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.imageView_share_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        view.findViewById(R.id.imageView_share_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(SHARE_MEDIA.WEIXIN);
            }
        });
        view.findViewById(R.id.imageView_share_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(SHARE_MEDIA.QQ);
            }
        });
        view.findViewById(R.id.imageView_share_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(SHARE_MEDIA.SINA);
            }
        });
        view.findViewById(R.id.imageView_share_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTask(SHARE_MEDIA.GENERIC);
            }

        });
    }

    /**
     * Does nothing when the bean is null. SHARE_MEDIA.GENERIC is used here as the marker for
     * copying the link, not as a share target.
     */
    public void shareTask(SHARE_MEDIA media) {
        if (qrcodeDetailBean!=null) {
            if (media.equals(SHARE_MEDIA.GENERIC)){
                ClipboardManager cm = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                // The clip holds the bean's share link as plain text; "Label" is only the clip's
                // description label.
                ClipData mClipData = ClipData.newPlainText("Label", qrcodeDetailBean.getShareLink());
                cm.setPrimaryClip(mClipData);

                Toast.makeText(this, "分享链接复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();


            }else {
                // Builds a web share: the title comes from the code's name, the description from
                // the share text, and the thumbnail from a bundled drawable. The outcome is
                // reported to umShareListener.
                UMWeb web = new UMWeb(qrcodeDetailBean.getShareLink());
                web.setTitle(qrcodeDetailBean.getQrcodeName());
                web.setDescription(qrcodeDetailBean.getShareDesc());
                web.setThumb(new UMImage(this, R.drawable.share_logo));
                new ShareAction(this).withMedia(web)
                        .setPlatform(media)
                        .setCallback(umShareListener)
                        .share();
            }

        }
    }

    /**
     * Shows a toast on success or error; start and cancel events are ignored.
     */
    private  UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyQrcodeDetailActivity.this,"推广成功!",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(MyQrcodeDetailActivity.this,"推广失败,请稍后重试",Toast.LENGTH_SHORT).show();
            Log.e("err",String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
    /**
     * getItem and getItemId return placeholders, so only getView reads the list. Recycled rows
     * have every field overwritten on each call, so a reused row never shows another user's data.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list==null?0:list.size();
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
            if(convertView == null){
                convertView = View.inflate(MyQrcodeDetailActivity.this,R.layout.qrcode_user_item,null);
            }
            QRCodeUserTask userTask = list.get(position);
            TextView nameTv = (TextView)convertView.findViewById(R.id.user_name_tv);
            TextView doneTv = (TextView)convertView.findViewById(R.id.done_count_tv);
            TextView order_tv = (TextView)convertView.findViewById(R.id.order_tv);
            // Evaluated left to right as (position + 1) + "", giving a 1-based rank; position 0
            // shows "1".
            order_tv.setText(position+1+"");
            nameTv.setText(userTask.getNickName());
            doneTv.setText("完成数:  "+userTask.getCompleteCount());
            ImageView imv = (ImageView)convertView.findViewById(R.id.user_avarta);
            // Loads the avatar as a circle, using default_avatar as the fallback image.
            GlideUtil.loadCircleImage(getApplicationContext(), imv,  userTask.getAvatarUrl(), R.drawable.default_avatar);
            return convertView;
        }
    };

    /**
     * Claims the task for qrcodeId. On success it shows a toast and opens MyTaskActivity;
     * otherwise it shows the server's message. The progress dialog is hidden in onError or
     * onComplete, the two terminal events, so exactly one of them closes it.
     */
    private void takeTask() {
        showProgressDialog("正在认领任务...");
        RequestFactory.getInstance().api().takeTaskPromo(qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }


            @Override
            public void onNext(BaseResponse value) {
                // A response that arrives but reports failure carries its own message from getRm,
                // which is shown as-is.
                if(!value.isSuccess()){
                    Toast.makeText(MyQrcodeDetailActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                }else{
                    showToast("恭喜您，认领成功");
                    MyTaskActivity.open(MyQrcodeDetailActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });;
    }

    private void updateView() {
        if(qrcodeDetailBean!=null){
            TextView nameTv = (TextView)infoLayout.findViewById(R.id.name_tv);
            nameTv.setText(qrcodeDetailBean.getQrcodeName());
            TextView priceTv = (TextView)infoLayout.findViewById(R.id.price_tv);
            priceTv.setText(qrcodeDetailBean.getQrcodePriceDesc());
            ImageView view = (ImageView)findViewById(R.id.qrcode_iv);
            view.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(qrcodeDetailBean.getShareLink(), 200));
            new SetTaskType(qrcodeDetailBean.getTaskType(), (ImageView) findViewById(R.id.task_type_iv3)).invoke();
            TextView num_tv  = (TextView)findViewById(R.id.num_tv);
            // Joins three counts with slashes; for example, taken 5, completed 3 and remaining 2
            // show "认领数/完成数/剩余数: 5/3/2".
            num_tv.setText("认领数/完成数/剩余数: "+qrcodeDetailBean.getTakenCount()+"/"+qrcodeDetailBean.getCompletedCount()+"/"+qrcodeDetailBean.getRemainingTasks());
            TextView create_date_tv2  = (TextView)findViewById(R.id.create_date_tv2);
            create_date_tv2.setText("推广时间: "+qrcodeDetailBean.getCreatedOn());
            TextView dateTv = (TextView)findViewById(R.id.date_tv);
            // A null end date means the task has no deadline and is shown as "永久".
            if(qrcodeDetailBean.getTaskEndDate() == null){
                dateTv.setText("永久");
            }else{
                dateTv.setText(qrcodeDetailBean.getTaskEndDate());
            }
            // The list is replaced before the adapter is set, so setting the adapter makes the
            // ListView read the new rows.
            list = qrcodeDetailBean.getCompletUsers();
            listView = (ListView) findViewById(R.id.user_list_view);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Skipped entirely for a null or empty id: no dialog is shown and no request is sent.
     */
    private void getQrcodeDetail() {
        if(!TextUtils.isEmpty(qrcodeId)){
            showProgressDialog("正在加载详情...");
            RequestFactory.getInstance().api().getQrcodeDetail(qrcodeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<QrcodeDetailBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }


                @Override
                public void onNext(BaseResponse<QrcodeDetailBean> value) {
                    // Failure responses show the server's message. A success response with null
                    // data is treated as a load failure, and the bean is left null.
                    if(!value.isSuccess()){
                        Toast.makeText(MyQrcodeDetailActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    }else{
                        qrcodeDetailBean = value.getData();
                        if(qrcodeDetailBean == null){
                            Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }else{
                            updateView();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // onError and onComplete are mutually exclusive terminal events, so both must
                    // hide the dialog; onNext does not.
                    hideProgressDialog();
                    Toast.makeText(MyQrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });;
        }
    }

    /**
     * Opens Umeng's own share board limited to four platforms, with no copy-link option. Unlike
     * shareTask, the title here comes from the bean's share title rather than the code's name.
     */
    private void share(){
        if(qrcodeDetailBean != null){
            String text = qrcodeDetailBean.getShareDesc();
            UMWeb web = new UMWeb(qrcodeDetailBean.getShareLink());
            web.setTitle(qrcodeDetailBean.getShareTitle());
            web.setDescription(text);
            web.setThumb(new UMImage(this, R.drawable.share_logo));
            new ShareAction(this).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE
                    , SHARE_MEDIA.WEIXIN
                    ,SHARE_MEDIA.QQ,
                    SHARE_MEDIA.SINA).setCallback(umShareListener).open();
        }
    }
}
