/*
 * Extends the paged ListBean with a date and a total_income, both kept as Strings; the total is
 * stored as given and never summed from the list.
 */
package com.dorrelor.android.request.bean;

public class EarnListBean<T> extends ListBean<T>{

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotal_income() {
        return total_income;
    }

    public void setTotal_income(String total_income) {
        this.total_income = total_income;
    }

    private String date;
    private String total_income;
}
