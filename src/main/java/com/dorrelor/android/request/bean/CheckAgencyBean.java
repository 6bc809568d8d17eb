/*
 * Holds an agency check result read through isAgency(), which is true only for 1; the class does
 * not extend BaseBean.
 */
package com.dorrelor.android.request.bean;

public class CheckAgencyBean {
    private int is_agency;

    public int getInAgencyreqeust() {
        return inAgencyreqeust;
    }

    public void setInAgencyreqeust(int inAgencyreqeust) {
        this.inAgencyreqeust = inAgencyreqeust;
    }

    private int inAgencyreqeust;//0:非邀请码请求(首页、我的页面) 1：邀请码请求（邀请码界面）

    public boolean isAgency(){
        return is_agency == 1;
    }

    public void setIs_agency(int is_agency) {
        this.is_agency = is_agency;
    }
}
