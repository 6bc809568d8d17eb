/*
 * Holds two settings actions: update check and logout. Tapping the update row sends checkUpdate on
 * the IO scheduler and handles the reply on the main thread. The reply's versionCode is compared
 * with the installed one from getVersionCode, and the APK download starts only when the server's
 * number is higher. Logout is offered only when Config._isLogin is set as the screen opens. It
 * clears the login through Config.logout, then closes the screen.
 */
package com.dorrelor.android.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.Downloader;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UpdateBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Settings: checks for a newer version and downloads it, and logs the user out.
 */
public class SettingActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.update_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        View logoutTv = findViewById(R.id.logout_tv);
        // Read once in onCreate, so a login change made while this screen is open does not show
        // until it is reopened.
        logoutTv.setVisibility(Config._isLogin ? View.VISIBLE : View.GONE);
        logoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out first, then shows the toast, then finishes, so the previous screen
                // resumes already logged out.
                Config.logout(SettingActivity.this);
                showToast("已退出登录");
                finish();
            }
        });
    }

    /**
     * The installed versionCode. It falls back to 0 if the package is not found, so any server
     * versionCode above 0 then counts as newer.
     */
    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void checkUpdate() {
        // Closed in onComplete or onError, whichever ends the request.
        showProgressDialog("正在检查更新...");
        RequestFactory.getInstance().api().checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UpdateBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<UpdateBean> value) {
                        // On failure the server's message is shown and nothing is downloaded.
                        if (!value.isSuccess()) {
                            Toast.makeText(SettingActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else if (value.getData() != null && value.getData().getVersionCode() > getVersionCode()) {
                            String url = value.getData().getUrl();
                            // The file name is the URL's last path segment, so "/files/app.apk"
                            // gives "app.apk". The same value is passed as two arguments to
                            // downloadAPK.
                            String name = Uri.parse(url).getLastPathSegment();
                            Toast.makeText(SettingActivity.this, "正在准备下载安装包...", Toast.LENGTH_SHORT).show();
                            Downloader downloader = new Downloader(SettingActivity.this);
                            // The new Downloader is registered with the base activity before the
                            // download starts.
                            setDownloader(downloader);
                            downloader.downloadAPK(url, name, name);
                        } else {
                            Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onComplete does not follow an error, so the dialog has to be hidden
                        // here.
                        hideProgressDialog();
                        Toast.makeText(SettingActivity.this, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
