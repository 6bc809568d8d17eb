/*
 * Full-screen image viewer that loads the url extra into the ImageView. When an images extra lists
 * comma-separated urls, a GestureDetector with ImageViewGestureListener receives the image's
 * touches, and runLeft and runRight step through that list from the url's position with
 * wraparound. The last bitmap delivered is kept in res, which the scan button hands to
 * QRcodeAsyncTask after a short delay and the save button writes to external storage as a JPEG.
 * openUrl opens a given link or shows a not-found toast, and hides the dialog the scan button
 * shows. A plain tap on the image closes the screen.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.utils.UrlJumpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends BaseActivity {

    ImageView view;
    /**
     * Bitmap for the url on screen; null until the first load arrives, and scan and save both read
     * it.
     */
    Bitmap res;

    GestureDetector detector;

    String url;
    List<String> urls;

    /**
     * Position of url in urls; stays 0 when no entry matches url.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        urls = new ArrayList<>();
        urls.clear();
        view = (ImageView) findViewById(R.id.view_scale_image_iv);
        if (getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            loadPic();
        }
        if (getIntent() != null && getIntent().hasExtra("images")) {
            String images = getIntent().getStringExtra("images");
            // Empty entries are dropped, so "a,,b" gives two urls; url need not be in the list.
            String []pics = images.split(",");
            for (String pic : pics) {
                if (!TextUtils.isEmpty(pic)) {
                    urls.add(pic);
                }
            }
            // Case-insensitive search for url; a null url matches nothing and index stays 0.
            int findIndex = 0;
            for (String s : urls
                 ) {
                if (s.equalsIgnoreCase(url)) {
                    index = findIndex;
                    break;
                }
                findIndex++;
            }
            // Touches go to the detector only when a list was given; detector is created at the
            // end of onCreate, before any touch can arrive.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
            if (urls.size()>1) {
                showToast("左右滑动查看当前步骤所要求核销的图片信息");
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final ImageViewActivity activity = this;
        findViewById(R.id.scan_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog("二维码识别中");
                // res is read when the Runnable runs, 500 ms after the tap, so it can still be
                // null if no bitmap has arrived.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new QRcodeAsyncTask(res, activity).execute();
                    }
                }, 500);
            }
        });
        findViewById(R.id.save_tv2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicToAlbum();
            }
        });
        detector = new GestureDetector(this, new ImageViewGestureListener(this));
    }

    /**
     * Every call starts a new Glide load. res and the view are replaced only when a bitmap
     * arrives, and only while its url is still the one shown.
     */
    private void loadPic() {
        final String loading = url;
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // A late bitmap for an earlier url is dropped: swiping from A to B before
                        // A arrives leaves B's load to fill the view.
                        if (!loading.equals(url)) return;
                        res = resource;
                        view.setImageBitmap(resource);
                    }
                });
    }

    /**
     * Null or empty input shows the not-found toast; either way the progress dialog is hidden
     * here.
     */
    public void openUrl(String url) {
        if (url != null && !url.isEmpty()) {
            UrlJumpUtil.openUrl(this, url);
        } else {
            showToast("未识别此图片中的二维码");
        }
        hideProgressDialog();
    }


    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 321;
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * On Android M and later without the write permission, it only requests it and returns false,
     * so nothing is saved on that tap. Otherwise it writes res to jiucaizixun/ under external
     * storage as jiucai_<millis>.jpg at JPEG quality 90, returning true only when compress reports
     * success; a null res returns false with no toast.
     */
    private boolean savePicToAlbum() {
        boolean saveRs = false;
        //验证获取写sd卡的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(ImageViewActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ImageViewActivity.this, permissions, REQUEST_EXTERNAL_STORAGE);
        } else {
            try {
                if (res != null) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiucaizixun/";
                    File appDir = new File(path);
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    String fileName = "jiucai_" + System.currentTimeMillis() + ".jpg";
                    File file = new File(appDir, fileName);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        boolean isSuccess = res.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                        fos.close();
                        // 通知图库更新
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                        Uri uri = Uri.fromFile(file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        if (isSuccess) {
                            showToast("保存成功");
                            saveRs = true;
                        } else {
                            showToast("保存异常,请稍后再试");
                        }
                    } catch (IOException e) {
                        showToast("保存异常,请稍后再试");
                        e.printStackTrace();
                    }
                }
            } catch (Exception err) {
                showToast("保存异常,请稍后再试");
                err.printStackTrace();
            }
        }
        return saveRs;
    }

    /**
     * Steps back one with wraparound: with three urls, index 0 becomes 2.
     */
    public void runRight() {
        if (urls.size() > 0) {
            index--;
            if (index < 0) {
                index = urls.size()-1;
            }
            if (!TextUtils.isEmpty(urls.get(index))) {
                url = urls.get(index);
                loadPic();
            }
        }
    }

    /**
     * Steps forward one with wraparound: with three urls, index 2 becomes 0. An empty list does
     * nothing.
     */
    public void runLeft() {
        if (urls.size() > 0) {
            index++;
            if (index >= urls.size()) {
                index = 0;
            }
            if (!TextUtils.isEmpty(urls.get(index))) {
                url = urls.get(index);
                loadPic();
            }
        }
    }
}
