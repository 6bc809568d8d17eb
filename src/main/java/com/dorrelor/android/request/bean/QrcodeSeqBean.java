/*
 * Pairs a qrcodeSeq String with a TaskBean; both are null until set, and the pair can be saved
 * through BaseBean.
 */
package com.dorrelor.android.request.bean;

public class QrcodeSeqBean extends BaseBean {

    private String qrcodeSeq;
    private TaskBean task;

    public String getQrcodeSeq() {
        return qrcodeSeq;
    }

    public void setQrcodeSeq(String qrcodeSeq) {
        this.qrcodeSeq = qrcodeSeq;
    }

    public TaskBean getTask() {
        return task;
    }

    public void setTask(TaskBean task) {
        this.task = task;
    }
}
