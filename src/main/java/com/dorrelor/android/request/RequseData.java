package com.dorrelor.android.request;

import java.util.List;

/**
 * The answer envelope whose data is a list (the campaign list).
 */
public class RequseData<T> {
    private boolean success;
    private String rm;
    private List<T> data;

    public boolean isSuccess() {
        return success;
    }

    public String getRm() {
        return rm;
    }

    public List<T> getData() {
        return data;
    }
}
