/*
 * Runs the download on an io thread and handles its result on the main thread, so the installer,
 * the settings screen and the toast start from the UI thread. apkFile is the state shared by
 * downloadAPK and installAPK: it is set before the request starts and must be set before
 * installAPK runs, so installAPK only works on the instance that downloaded. A failed HTTP status
 * or write goes to onError and shows a toast; an existing file of the same name is overwritten.
 */
package com.dorrelor.android.request;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads an APK into the app's external files dir and asks to install it. Where installing
 * from unknown sources is not yet allowed (API 26+), it opens that setting for request 45 first;
 * BaseActivity.onActivityResult then calls installAPK.
 */
public class Downloader {
    public static final int INSTALL_REQUEST_CODE = 45;

    private final Activity activity;
    private File apkFile;

    public Downloader(Activity activity) {
        this.activity = activity;
    }

    public void downloadAPK(final String url, String title, String fileName) {
        // Set anew on each call, so a second download on the same instance changes the file a
        // pending installAPK will open; getExternalFilesDir(null) needs no storage permission.
        apkFile = new File(activity.getExternalFilesDir(null), fileName);
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                // The finally closes the response whether the status check or the copy throws.
                try {
                    if (!response.isSuccessful()) {
                        // Non-2xx answers become errors before any file is written, so no error
                        // page is saved as the APK; e.g. a 404 reaches onError as "HTTP 404".
                        throw new IOException("HTTP " + response.code());
                    }
                    BufferedSink sink = Okio.buffer(Okio.sink(apkFile));
                    sink.writeAll(response.body().source());
                    sink.close();
                } finally {
                    response.close();
                }
                return apkFile;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                && !activity.getPackageManager().canRequestPackageInstalls()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, INSTALL_REQUEST_CODE);
                        } else {
                            installAPK();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(activity, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // the installer reads the file through the app's FileProvider (file:// links are refused since API 24)
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
