package com.dorrelor.android.request.bean;

/**
 * One withdrawal: who, the amount in yuan, its status ("NEW", "DONE"/"APPROVED", "REJECTED")
 * with its text, and msg, the reason of a rejection.
 */
public class WithdrawRecordBean extends BaseBean {
    private String name;
    private String avatar;
    private float amount;
    private String msg;
    private String status;
    private String statusDesc;
    private String created_at;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getAmount() {
        return amount;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getCreated_at() {
        return created_at;
    }
}
