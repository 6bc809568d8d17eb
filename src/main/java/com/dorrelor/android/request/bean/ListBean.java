/*
 * A generic paged list shared by the other list beans. list holds items of type T, offset and
 * has_more carry the paging state, and two long task counts and adSource are carried alongside.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

public class ListBean<T> extends BaseBean {
    /**
     * offset and has_more start empty rather than null, so getOffset returns "" when unset.
     */
    private String offset = "";
    private String has_more = "";

    private long myTaskCount = 0;

    public long getMyTaskCount() {
        return myTaskCount;
    }

    public void setMyTaskCount(long myTaskCount) {
        this.myTaskCount = myTaskCount;
    }

    public long getMyTaskExtendCount() {
        return myTaskExtendCount;
    }

    public void setMyTaskExtendCount(long myTaskExtendCount) {
        this.myTaskExtendCount = myTaskExtendCount;
    }

    private long myTaskExtendCount = 0;

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    private String adSource;

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * True only for the exact text "1", so null, "" and "0" all give false; the null check matters
     * because setHas_more(null) is allowed.
     */
    public boolean hasMore() {
        return has_more != null && has_more.equals("1");
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }

    private List<T> list;


    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
