/*
 * The editable profile as read-only data. Every field except gender is a String and reads as null
 * when unset.
 */
package com.dorrelor.android.request.bean;

/**
 * The editable profile; gender 1 is male, 2 female, anything else unknown.
 */
public class UserInfoBean extends BaseBean {
    private String avatar;
    private String name;
    private String phone;
    private String alipay;
    /**
     * An int, so a missing gender reads as 0 and falls under "unknown".
     */
    private int gender;
    private String birth;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAlipay() {
        return alipay;
    }

    public int getGender() {
        return gender;
    }

    public String getBirth() {
        return birth;
    }
}
