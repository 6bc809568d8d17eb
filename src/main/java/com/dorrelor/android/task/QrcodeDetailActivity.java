/*
 * Shows the details of one promotion QR code, fetched by its id, and lets the user either claim
 * the task behind it or share a link to it if the task is already theirs. The id arrives as an
 * intent extra and drives two things: the detail request and the steps page loaded into the web
 * view. The fetched bean is kept in a field that updateView, the click handlers and share() all
 * read, so each of them checks it for null first. Claiming a task needs a logged-in user; without
 * one, the login screen is opened for a result instead.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseWebview;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.QrcodeDetailBean;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.UrlJumpUtil;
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

public class QrcodeDetailActivity extends BaseActivity{
    /**
     * Read from the launching intent. If the extra is missing this stays null, and getQrcodeDetail
     * then sends no request at all.
     */
    private String qrcodeId;
    /**
     * Set only from a successful detail response with non-null data, and null until then.
     */
    private QrcodeDetailBean qrcodeDetailBean;
    private BaseWebview webView;
    private View infoLayout,saveBtn,urllayout;
    private TextView shareBtn;
    private UMShareAPI umShareAPI;
    private static final int MY_PERMISSIONS_REQUEST_CALL_WRITE = 2;
    /**
     * Only element 0 is checked by savePicToAlbum, but the whole array is passed when the
     * permission is requested.
     */
    private String[] permissions =new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled by bitmapTarget once the image has loaded. savePicToAlbum writes nothing while it is
     * null.
     */
    private Bitmap qrBitmap;
    /**
     * Glide target that keeps the decoded bitmap for later saving and also shows it in the QR code
     * image view.
     */
    private SimpleTarget bitmapTarget=new SimpleTarget<BitmapDrawable>() {
        @Override
        public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
            if(resource!=null){
                qrBitmap=resource.getBitmap();
                ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(qrBitmap);
            }

        }
    };

    /**
     * Starts this screen for the given id. Pass true for newTask when the context is not an
     * Activity, because starting an activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void open(Context context, String qrcodeId, boolean newTask) {
        Intent intent = new Intent(context, QrcodeDetailActivity.class);
        intent.putExtra("qrcodeId",qrcodeId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the id must be read before getQrcodeDetail uses it, and the views
        // must exist before the response callback calls updateView.
        initData();
        initView();
        getQrcodeDetail();
    }


    private void initData() {
        if (getIntent() != null) {
            qrcodeId = getIntent().getStringExtra("qrcodeId");
            umShareAPI=UMShareAPI.get(this);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_qrcode_detail);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoLayout=findViewById(R.id.info_layout);
        urllayout=findViewById(R.id.task_url_layout);
        saveBtn=findViewById(R.id.save_tv);
        shareBtn=findViewById(R.id.share_tv);
        // Opens the task URL only after the details have loaded with a non-null URL. updateView
        // also hides this row when the URL is empty.
        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(qrcodeDetailBean!=null&&qrcodeDetailBean.getTaskUrl()!=null){
                    UrlJumpUtil.openUrl(QrcodeDetailActivity.this,qrcodeDetailBean.getTaskUrl());
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePicToAlbum();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button has two roles, and updateView sets its label to match: the owner's
                // own task is shared, any other task is claimed. Claiming opens the login screen
                // with request code 101 when nobody is logged in.
                if(qrcodeDetailBean==null){
                    showToast("发生错误，请稍后再试");
                }else{
                    if(qrcodeDetailBean.isMyTask()){
                        share();
                    }else{
                        if(!Config._isLogin){
                            LoginActivity.openForResult(QrcodeDetailActivity.this,LoginActivity.LOGIN_REQUEST_CODE);
                        }else{
                            takeTask();
                        }

                    }
                }

            }
        });
        // Prepared here so the web view is ready before updateView loads the steps page into it.
        webView = findViewById(R.id.step_web_view);
        webView.initView();
    }

    /**
     * Claims the task for this QR code id on an IO thread and handles the reply on the main
     * thread. On success it opens the claimed task's detail using the returned id, or opens the
     * user's task list if no task came back. A failed response shows the server's message. The
     * progress dialog is closed in onError or onComplete, so it is closed whichever way the stream
     * ends.
     */
    private void takeTask(){
        showProgressDialog("正在认领任务...");
        RequestFactory.getInstance().api().takeTaskPromo(qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<TaskBean> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(QrcodeDetailActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            showToast("恭喜您，认领成功");
                            if(value.getData()!=null){
                                TaskDetailMineActivity.open(QrcodeDetailActivity.this,value.getData().getId(),true);
                            }
                            else{
                                MyTaskActivity.open(QrcodeDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
    /**
     * Fills the screen from qrcodeDetailBean. If the task already belongs to the user, this screen
     * finishes and the owner's detail screen opens instead, started from the application context
     * with the new-task flag. The remaining statements still run and set the name, price, status,
     * button label and the steps page. The steps page URL carries the id and the screen width in
     * pixels.
     */
    private void updateView() {

        if(qrcodeDetailBean!=null){
            if(qrcodeDetailBean.isMyTask()){
                finish();
                MyQrcodeDetailActivity.open(getApplicationContext(),qrcodeDetailBean.get_id(),true);
            }
            TextView nameTv = infoLayout.findViewById(R.id.name_tv);
            nameTv.setText("推广任务名称:"+qrcodeDetailBean.getQrcodeName());
            TextView priceTv=infoLayout.findViewById(R.id.price_tv);
            priceTv.setText(qrcodeDetailBean.getQrcodePriceDesc());

            ImageView view=findViewById(R.id.qrcode_iv);
            // bitmapTarget shows the code's QR image in view and keeps it for saving.
            Glide.with(QrcodeDetailActivity.this).load(qrcodeDetailBean.getQrcodeImgUrl()).into(bitmapTarget);
            TextView statusTv=findViewById(R.id.status_tv);
            statusTv.setText(qrcodeDetailBean.getQrcodeStatusDesc());
            // Hides the link row when the URL is null or empty. Visibility is only ever set to
            // GONE here, never back to visible.
            if(TextUtils.isEmpty(qrcodeDetailBean.getTaskUrl())){
                urllayout.setVisibility(View.GONE);
            }
            // The label matches the click handler's branch: claim for someone else's task, promote
            // for one's own.
            if(!qrcodeDetailBean.isMyTask()){
                shareBtn.setText("认领任务");
            }else{
                shareBtn.setText("推广任务");
            }
            webView.loadUrl("https://wx.promo.example/api/task/steps.service?qrcodeId=" +qrcodeId+"&width="+getScreeWidthPix());
        }
    }

    /**
     * Does nothing for a null or empty id, so no dialog or request appears. Otherwise it fetches
     * the details off the main thread. A success with null data is reported like a failure and
     * leaves the bean null, so the handlers keep treating the screen as not loaded.
     */
    private void getQrcodeDetail() {
        if (!TextUtils.isEmpty(qrcodeId)) {
            showProgressDialog("正在加载详情...");
            RequestFactory.getInstance().api().getQrcodeDetail(qrcodeId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<QrcodeDetailBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<QrcodeDetailBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(QrcodeDetailActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                qrcodeDetailBean = value.getData();
                                if(qrcodeDetailBean==null){
                                    Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                } else {
                                    updateView();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(QrcodeDetailActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Writes the loaded QR bitmap as a PNG into a folder under external storage, then asks the
     * media scanner to index it. On API 23 and later without write permission, it requests the
     * permission with code 321 and returns false; onRequestPermissionsResult calls it again once
     * the permission is granted. It returns true only when compress reports success.
     */
    private boolean savePicToAlbum( ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkWritePermission = ContextCompat.checkSelfPermission(this, permissions[0]);
            // checkSelfPermission returns 0, which is PERMISSION_GRANTED, only when the permission
            // is held.
            if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 321);
                return false;
            }
        }
        try {
            if (qrBitmap != null) {
                String storePath =  Environment.getExternalStorageDirectory().getAbsolutePath()   + "/newsreader/";

                File appDir = new File(storePath);
                // mkdirs also creates any missing parent folders.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                //获取图片名称
                String fileName = qrcodeDetailBean.getQrcodeName()+"_"+qrcodeDetailBean.getQrcodeSeq()+".png";
                // The file name joins the QR code name and sequence with an underscore: name promo
                // and seq 3 give promo_3.png. Opening the stream truncates an existing file of
                // that name, so saving again overwrites it.
                File file = new File(appDir, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    //压缩保存到本地
                    boolean isSuccess = qrBitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    // The stream is flushed and closed before the scan broadcast so the scanner
                    // sees the complete file. The quality of 70 passed to compress has no effect
                    // on PNG, which is lossless.
                    fos.flush();
                    fos.close();
                    Uri uri = Uri.fromFile(file);
                    // The scan request is sent before isSuccess is checked, so it goes out even
                    // when compress returned false.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    if (isSuccess) {
                        showToast("保存成功");
                        return true;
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
        return false;
    }
    /**
     * Shares a web link built from the bean's link, title and description, with the app logo as
     * its thumbnail. The picker is limited to four platforms, and results go to umShareListener.
     * Nothing happens while the details have not loaded.
     */
    private void share(){
        if(qrcodeDetailBean!=null){
            String text = qrcodeDetailBean.getShareDesc();
            UMWeb web=new UMWeb(qrcodeDetailBean.getShareLink());
            web.setTitle(qrcodeDetailBean.getShareTitle());
            web.setDescription(text);
            web.setThumb(new UMImage(this, R.drawable.share_logo));
            new ShareAction(this)
                    .withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ,SHARE_MEDIA.SINA)
                    .setCallback(umShareListener)
                    .open();
        }
    }
    /**
     * Retries the save only for code 321, the one savePicToAlbum uses, and only when the first
     * permission asked for was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         if (requestCode == 321) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePicToAlbum();
            }
        }

    }

    /**
     * Start and cancel events are ignored. Success and failure each show a toast, and failures
     * also log the error message.
     */
    private UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(QrcodeDetailActivity.this, "推广成功!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(QrcodeDetailActivity.this, "推广失败,请稍后重试",Toast.LENGTH_SHORT).show();
            Log.e("err",String.valueOf(throwable.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
