/*
 * Returns the raw isfav int, not a boolean like ArticleDetailBean.isfav().
 */
package com.dorrelor.android.request.bean;

public class IsfavBean extends BaseBean {
    public int getIsfav() {
        return isfav;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    private int isfav;
}
