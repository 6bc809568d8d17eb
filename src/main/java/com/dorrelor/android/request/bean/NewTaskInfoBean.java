package com.dorrelor.android.request.bean;

/**
 * One new-user task (type 101-107) with its reward points; only a finish value of 1 counts as
 * done.
 */
public class NewTaskInfoBean extends BaseBean {
    private String title;
    private String desc;
    private int point;
    private int type;
    private int finish;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public boolean isFinish() {
        return finish == 1;
    }
}
