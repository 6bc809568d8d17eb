package com.dorrelor.android.request.bean;

/**
 * One message; isread is the string "1" once read, any other value means unread.
 */
public class MsgBean extends BaseBean {
    private String content;
    private String link;
    private String type;
    private String isread;

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public boolean isread() {
        return "1".equals(isread);
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }
}
