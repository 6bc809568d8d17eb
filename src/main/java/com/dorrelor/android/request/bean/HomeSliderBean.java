/*
 * One carousel entry held as read-only data. Nothing here assigns a field, so each getter returns
 * whatever was set from outside, or null when it was left unset.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * One home carousel item with its show/click callback urls.
 */
public class HomeSliderBean extends BaseBean {
    private String title;
    private String cover;
    private String link;
    /**
     * A list that was never set comes back as null rather than empty, so check it before
     * iterating.
     */
    private List<String> showCallback;
    private List<String> clickCallback;

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getLink() {
        return link;
    }

    public List<String> getShowCallback() {
        return showCallback;
    }

    public List<String> getClickCallback() {
        return clickCallback;
    }
}
