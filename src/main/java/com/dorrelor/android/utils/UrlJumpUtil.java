/*
 * Turns link strings into navigation. The Activity overload handles links whose last path segment
 * ends in .apk by checking storage permission and then downloading; all other links go to the
 * Context overload. That overload sends links with the custom scheme to a screen chosen by the
 * authority, using the last path segment as the id, and opens links beginning with "http" in a
 * new-task web view. Other links do nothing.
 */
package com.dorrelor.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.article.ArticleActivity;
import com.dorrelor.android.article.ArticleCommentActivity;
import com.dorrelor.android.article.ArticleWebviewActivity;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.home.EarnActivity;
import com.dorrelor.android.home.TaskActivity;
import com.dorrelor.android.home.TaskCenterActivity;
import com.dorrelor.android.promotion.DevoteListActivity;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.Downloader;
import com.dorrelor.android.task.MyTaskActivity;
import com.dorrelor.android.task.NewTaskActivity;
import com.dorrelor.android.task.QrcodeDetailActivity;
import com.dorrelor.android.user.LoginActivity;
import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.util.XWUtils;

import java.util.List;

public class UrlJumpUtil {
    public static void openUrl(Activity context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Only the last path segment is checked, so a query string does not hide the .apk
            // ending.
            if (uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith(".apk")) {
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    //去请求SD卡权限
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 333);
                } else {
                    Toast.makeText(context, "正在准备下载安装包...", Toast.LENGTH_SHORT).show();
                    Downloader downloader = new Downloader(context);
                    // The downloader is handed to the hosting BaseActivity when the context is
                    // one.
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).setDownloader(downloader);
                    downloader.downloadAPK(url, uri.getLastPathSegment(), uri.getLastPathSegment());
                }
            } else {
                openUrl(context, url, false);
            }
        }
    }

    public static void openUrl(Context context, String url, boolean newTask) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // A link without a scheme, such as a relative path, opens nothing.
            if (scheme != null) {
                if (scheme.equalsIgnoreCase("zujitoutiao")) {
                    List<String> paths = uri.getPathSegments();
                    String id = "";
                    // A link with no authority, such as zujitoutiao:x, opens nothing
                    String authority = uri.getAuthority() == null ? "" : uri.getAuthority();
                    if (paths != null && paths.size() > 0) {
                        // For example, a custom-scheme link with authority comment and path /45
                        // gives authority "comment" and id "45".
                        id = paths.get(paths.size() - 1);
                    }

                    if (authority.equals("article")) {//资讯详情
                        // Integer.valueOf throws NumberFormatException for a non-numeric id in the
                        // article and comment branches.
                        if (!TextUtils.isEmpty(id))
                            ArticleActivity.open(context, Integer.valueOf(id), false, newTask);
                    } else if (authority.equals("articleweb")) {//资讯详情
                        // Unlike the branches around it, this one passes the id on even when it is
                        // empty.
                        ArticleWebviewActivity.open(context, id, false, newTask);
                    } else if (authority.equals("comment")) {//评论列表
                        if (!TextUtils.isEmpty(id))
                            ArticleCommentActivity.open(context, Integer.valueOf(id), newTask);
                    } else if (authority.equals("taskpromo")) {//打开推广任务页面
                        if (!TextUtils.isEmpty(id))
                            QrcodeDetailActivity.open(context, id, newTask);
                    } else if (authority.equals("mytask007")) {//新人专享
                        start(context, MyTaskActivity.class, newTask);
                    } else if (authority.equals("mymoney")) {//个人收益
                        // This branch, worldCup and task007 ignore the newTask argument; task007
                        // always passes true.
                        EarnActivity.open(context);
                    } else if (authority.equals("taskcenter")) {//任务中心-可接
                        TaskCenterActivity.open(context, newTask);
                    } else if (authority.equals("newtask")) {//任务中心-新人专享
                        NewTaskActivity.open(context, newTask);
                    } else if (authority.equals("shoutu")) {//收荼中心
                        start(context, ShoutuActivity.class, newTask);
                    } else if (authority.equals("mytudi")) {//我的徒弟
                        start(context, DevoteListActivity.class, newTask);
                    } else if (authority.equals("login")) {
                        start(context, LoginActivity.class, newTask);
                    } else if (authority.equals("worldCup")) {//世界杯专区
                        WordCupUtil.openWorldCupUrl(context);
                    } else if (authority.equals("task007")) {
                        TaskActivity.open(context, true);
                    } else if (authority.equals("task")) {
                        if (!TextUtils.isEmpty(id))
                            com.dorrelor.android.task.TaskActivity.open(context, id, newTask);
                    } else if (authority.equals("xianwan")) {//跳转闲玩广告
                        // The uid defaults to Config.jczxId and is replaced by the logged-in
                        // user's id when user info is present.
                        String uid = Config.jczxId;
                        if (Config._userInfo != null) {
                            uid = "" + Config._userInfo.getId();
                        }
                        XWUtils.getInstance(context).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", uid);
                        XWUtils.getInstance(context).jumpToAd();
                        // Records the click as the xw_click analytics event.
                        MobclickAgent.onEvent(context, "xw_click");
                    }

                } else if (url.startsWith("http")) {
                    NormalWebViewActivity.openNewTask(context, url);
                }
            }
        }
    }

    /**
     * This shorthand never adds the new-task flag.
     */
    public static void openUrl(Context context, String url) {
        openUrl(context, url, false);
    }

    // Starts a screen that has no open(context, newTask) of its own, as those do
    private static void start(Context context, Class<?> screen, boolean newTask) {
        Intent intent = new Intent(context, screen);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
