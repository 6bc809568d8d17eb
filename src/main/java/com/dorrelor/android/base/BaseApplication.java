package com.dorrelor.android.base;

import android.app.Application;
import android.content.Context;

import com.dorrelor.android.request.bean.UserBean;

/**
 * The app's application: reads the saved user back into Config and notes the screen width.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        UserBean userBean = UserBean.localUserBean(this);
        Config._userInfo = userBean;
        Config._userToken = userBean == null ? null : userBean.getToken();
        Config._isLogin = userBean != null;
        Config._ScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public static Context getContext() {
        return context;
    }
}
