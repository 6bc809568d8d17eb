package com.dorrelor.android.request.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrelor.android.utils.LocalDataUtil;

/**
 * The logged-in user with the token that signs the requests; only an isNewRegUser value of 1
 * marks a user who has just registered.
 */
public class UserBean extends BaseBean {
    private int id;
    private String token;
    private String name;
    private String avatar;
    private String phone;
    private String promo_code;
    private String wx_unionid;
    private String hanshui;
    private String level;
    private String level_title;
    private int task_count;
    private int isNewRegUser;
    private ProfileBean profile;

    /**
     * The copy kept by saveToLocal(context, null), or null when none is stored.
     */
    public static UserBean localUserBean(Context c) {
        String json = LocalDataUtil.getStringValue(c, UserBean.class.getName(), "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
    }

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public String getHanshui() {
        return hanshui;
    }

    public String getLevel() {
        return level;
    }

    public String getLevel_title() {
        return level_title;
    }

    public int getTask_count() {
        return task_count;
    }

    /**
     * A user without a bound phone is asked to bind one.
     */
    public boolean noPhone() {
        return TextUtils.isEmpty(phone);
    }

    public boolean isNewRegUser() {
        return isNewRegUser == 1;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    /**
     * The user's gold.
     */
    public static class ProfileBean {
        private String gold;

        public String getGold() {
            return gold;
        }
    }
}
