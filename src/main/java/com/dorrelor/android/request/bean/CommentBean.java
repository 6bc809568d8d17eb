package com.dorrelor.android.request.bean;

/**
 * A comment on an article with its author (uinfo); only an isMine value of 1 counts as the
 * user's own comment.
 */
public class CommentBean extends BaseBean {
    private int id;
    private String comment;
    private String date;
    private int reply_count;
    private int isMine;
    private UinfoBean uinfo;

    public int getId() {
        return id;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }

    public int getReply_count() {
        return reply_count;
    }

    public boolean isMine() {
        return isMine == 1;
    }

    public UinfoBean getUinfo() {
        return uinfo;
    }

    /**
     * The user shown with a comment or an apprentice.
     */
    public static class UinfoBean {
        private int id;
        private String name;
        private String avatar;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
