package com.dorrelor.android.request.bean;

/**
 * A user who took a promo code's task, with how many they completed.
 */
public class QRCodeUserTask extends BaseBean {
    private String nickName;
    private String avatarUrl;
    private int completeCount;

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCompleteCount() {
        return completeCount;
    }
}
