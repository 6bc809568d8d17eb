package com.dorrelor.android.request.bean;

/**
 * The hot slider row: its title, the feed position it goes in, and its items (list).
 */
public class HotSliderListBean<T> extends ListBean<T> {
    private String title;
    private int position;

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }
}
