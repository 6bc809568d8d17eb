package com.dorrelor.android.request.bean;

/**
 * One suggested search keyword.
 */
public class Searchs extends BaseBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
