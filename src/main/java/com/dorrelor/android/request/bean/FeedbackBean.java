package com.dorrelor.android.request.bean;

/**
 * One feedback message; from_user 1 is the user's own, picMsgUrl is set for a picture message.
 */
public class FeedbackBean extends BaseBean {
    private String content;
    private String date;
    private int from_user;
    private String picMsgUrl;

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public int getFrom_user() {
        return from_user;
    }

    public String getPicMsgUrl() {
        return picMsgUrl;
    }

    public void setPicMsgUrl(String picMsgUrl) {
        this.picMsgUrl = picMsgUrl;
    }
}
