package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * The apprentice list of one type with its head counts and the money they brought.
 */
public class DevoteListBean extends BaseBean {
    private int man_count;
    private String money_count;
    private int jiucai_count;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getMan_count() {
        return man_count;
    }

    public String getMoney_count() {
        return money_count;
    }

    public int getJiucai_count() {
        return jiucai_count;
    }

    /**
     * One apprentice and the amount they brought.
     */
    public static class ListBean {
        private String devote_amount;
        private CommentBean.UinfoBean uinfo;

        public String getDevote_amount() {
            return devote_amount;
        }

        public CommentBean.UinfoBean getUinfo() {
            return uinfo;
        }
    }
}
