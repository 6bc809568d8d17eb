/*
 * Holds a set of configuration values as a BaseBean, so the whole set can be written out with
 * saveToLocal. It only stores and returns them, with no checks and no derived values.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

public class DevoteConfBean extends BaseBean{

    private int adhub_txt;
    private int task_id;
    private int zcgou;

    public int getFlow_ad_count() {
        return flow_ad_count;
    }

    public void setFlow_ad_count(int flow_ad_count) {
        this.flow_ad_count = flow_ad_count;
    }

    private int flow_ad_count;

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

    private String h;

    public int getZcgou() {
        return zcgou;
    }

    public void setZcgou(int zcgou) {
        this.zcgou = zcgou;
    }

    public int getAdhub_txt() {
        return adhub_txt;
    }

    public void setAdhub_txt(int adhub_txt) {
        this.adhub_txt = adhub_txt;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getVideo_ad() {
        return video_ad;
    }

    public void setVideo_ad(int video_ad) {
        this.video_ad = video_ad;
    }

    private int video_ad;

    /**
     * This is the only field with a non-zero default: it stays 100 until setB_ad runs, while every
     * other int here starts at 0.
     */
    private int b_ad=100;

    public int getB_ad() {
        return b_ad;
    }

    public void setB_ad(int b_ad) {
        this.b_ad = b_ad;
    }

    /**
     * Null until set, so a missing list and an empty list are different states to a caller.
     */
    private List<PopupBean> popupBeanList;


    public List<PopupBean> getPopupBeanList() {
        return popupBeanList;
    }

    public void setPopupBeanList(List<PopupBean> popupBeanList) {
        this.popupBeanList = popupBeanList;
    }

    /**
     * devoteAmountLimit and the two rates are Strings, so a caller doing arithmetic must parse
     * them and handle null or non-numeric text first; for example, Float.parseFloat(null) throws
     * NullPointerException.
     */
    private String devoteAmountLimit;

    public String getDevoteAmountLimit() {
        return devoteAmountLimit;
    }

    public void setDevoteAmountLimit(String devoteAmountLimit) {
        this.devoteAmountLimit = devoteAmountLimit;
    }

    public String getTudiDevoteRate() {
        return tudiDevoteRate;
    }

    public void setTudiDevoteRate(String tudiDevoteRate) {
        this.tudiDevoteRate = tudiDevoteRate;
    }

    public String getTusunDevoteRate() {
        return tusunDevoteRate;
    }

    public void setTusunDevoteRate(String tusunDevoteRate) {
        this.tusunDevoteRate = tusunDevoteRate;
    }

    private String tudiDevoteRate;
    private String tusunDevoteRate;

}
