package com.dorrelor.android.base;

import android.content.Context;

import com.dorrelor.android.request.bean.DevoteConfBean;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.utils.LocalDataUtil;

/**
 * The app's shared state. The logged-in user is kept here and, through saveLocalUserInfo, in local
 * storage, from where BaseApplication reads it back on the next start.
 */
public class Config {
    public static boolean _isLogin = false;
    public static UserBean _userInfo;
    public static String _userToken;
    public static String _Channel = "";
    public static boolean _specialVer = false;
    // Screen width in px, set by BaseApplication
    public static int _ScreenWidth;
    public static int _unreadCount = 0;
    public static DevoteConfBean _devoteConfBean;
    // Fallback user id while no user is loaded
    public static String jczxId = "";

    /**
     * Logs the user in: keeps the user and its token and stores the user locally.
     */
    public static void saveLocalUserInfo(Context context, UserBean userBean) {
        _userInfo = userBean;
        _userToken = userBean.getToken();
        _isLogin = true;
        userBean.saveToLocal(context, null);
    }

    /**
     * Logs the user out and forgets the stored user.
     */
    public static void logout(Context context) {
        _userInfo = null;
        _userToken = null;
        _isLogin = false;
        _unreadCount = 0;
        LocalDataUtil.removeKey(context, UserBean.class.getName());
    }
}
