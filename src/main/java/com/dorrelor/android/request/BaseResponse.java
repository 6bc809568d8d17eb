/*
 * Holds one server answer, with Gson filling the private fields by their names; the data type
 * follows the call, and the two info blocks are null when the answer carries none.
 */
package com.dorrelor.android.request;

/**
 * The server's answer envelope: the success flag, its message (rm), the data, and the reward
 * task info and level info that BaseActivity.checkPopup reads.
 */
public class BaseResponse<T> {
    /**
     * Also false when the answer has no success field, since Gson then leaves the default.
     */
    private boolean success;
    private String rm;
    private T data;
    private InfoBean taskinfo;
    private InfoBean levelinfo;

    public boolean isSuccess() {
        return success;
    }

    public String getRm() {
        return rm;
    }

    public T getData() {
        return data;
    }

    public InfoBean getTaskinfo() {
        return taskinfo;
    }

    public InfoBean getLevelinfo() {
        return levelinfo;
    }

    /**
     * The same shape serves both the task and the level block; its fields are only read here,
     * never set.
     */
    public static class InfoBean {
        private String image;
        private String link;
        private String content;
        private String desc1;
        private String desc2;
        private String desc3;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getContent() {
            return content;
        }

        public String getDesc1() {
            return desc1;
        }

        public String getDesc2() {
            return desc2;
        }

        public String getDesc3() {
            return desc3;
        }
    }
}
