/*
 * Holds one QR code task as a BaseBean: ids and timestamps, the code's name, image, price and
 * status with display text for both, task text and link, progress counts, share title, text and
 * link, and the completing users. It only stores values. Every description arrives ready-made, and
 * nothing here ties the counts together.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

public class QrcodeDetailBean extends BaseBean {
    public List<QRCodeUserTask> getCompletUsers() {
        return completUsers;
    }

    public void setCompletUsers(List<QRCodeUserTask> completUsers) {
        this.completUsers = completUsers;
    }

    /**
     * Public as well as behind getters, so code can change it directly; it is null until set, and
     * its size is never checked against completedCount.
     */
    public List<QRCodeUserTask> completUsers;

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    private String taskType;

    public int getRemainingTasks() {
        return remainingTasks;
    }

    public void setRemainingTasks(int remainingTasks) {
        this.remainingTasks = remainingTasks;
    }

    /**
     * remainingTasks, completedCount and takenCount are separate ints, each 0 until set; none is
     * computed from the others, so a caller must not assume they add up.
     */
    private int remainingTasks;

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public int getTakenCount() {
        return takenCount;
    }

    public void setTakenCount(int takenCount) {
        this.takenCount = takenCount;
    }

    private int completedCount;
    private int takenCount;

    public String getTaskEndDate() {
        return taskEndDate;
    }

    public void setTaskEndDate(String taskEndDate) {
        this.taskEndDate = taskEndDate;
    }

    /**
     * A public field like completUsers; the date stays a String and is never parsed here.
     */
    public String taskEndDate;

    public String getQrcodeSeq() {
        return qrcodeSeq;
    }

    public void setQrcodeSeq(String qrcodeSeq) {
        this.qrcodeSeq = qrcodeSeq;
    }

    private String qrcodeSeq;

    public String getQrcodeName() {
        return qrcodeName;
    }

    public void setQrcodeName(String qrcodeName) {
        this.qrcodeName = qrcodeName;
    }

    private String qrcodeName;

    public float getQrcodePrice() {
        return qrcodePrice;
    }

    public void setQrcodePrice(float qrcodePrice) {
        this.qrcodePrice = qrcodePrice;
    }

    /**
     * Kept as a float next to qrcodePriceDesc; that description is a separate String and is never
     * formatted from this number here.
     */
    private float qrcodePrice;

    public String getQrcodeImgUrl() {
        return qrcodeImgUrl;
    }

    public void setQrcodeImgUrl(String qrcodeImgUrl) {
        this.qrcodeImgUrl = qrcodeImgUrl;
    }

    private String qrcodeImgUrl;

    public String getQrcodeStatus() {
        return qrcodeStatus;
    }

    public void setQrcodeStatus(String qrcodeStatus) {
        this.qrcodeStatus = qrcodeStatus;
    }

    /**
     * A raw status String with qrcodeStatusDesc beside it; this class has no mapping between the
     * two.
     */
    private String qrcodeStatus;

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    private String taskUrl;

    public String getTaskDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    private String taskDescription;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    /**
     * _id and qrcodeSeq are distinct Strings, and this class never relates them.
     */
    private String _id;

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    private String createdOn;

    public String getQrcodePriceDesc() {
        return qrcodePriceDesc;
    }

    public void setQrcodePriceDesc(String qrcodePriceDesc) {
        this.qrcodePriceDesc = qrcodePriceDesc;
    }

    public String getQrcodeStatusDesc() {
        return qrcodeStatusDesc;
    }

    public void setQrcodeStatusDesc(String qrcodeStatusDesc) {
        this.qrcodeStatusDesc = qrcodeStatusDesc;
    }

    private String qrcodePriceDesc;
    private String qrcodeStatusDesc;

    /**
     * The int field and this boolean getter share the name isMyTask, which Java allows; it is true
     * only for 1, and the matching setter is setMyTask(int).
     */
    public boolean isMyTask() {
        return isMyTask == 1;
    }

    public void setMyTask(int myTask) {
        isMyTask = myTask;
    }

    private int isMyTask;

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    private String shareLink;

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    private String shareDesc;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    private String shareTitle;
}
