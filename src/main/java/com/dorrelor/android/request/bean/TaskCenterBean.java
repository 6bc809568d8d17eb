package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * The task center: whether today's check-in is still open (canQd 1), the check-in days and the
 * task checklist.
 */
public class TaskCenterBean extends BaseBean {
    private int canQd;
    private List<QdlistBean> qdlist;
    private List<TasklistBean> tasklist;

    public boolean canQd() {
        return canQd == 1;
    }

    public List<QdlistBean> getQdlist() {
        return qdlist;
    }

    public List<TasklistBean> getTasklist() {
        return tasklist;
    }

    /**
     * One check-in day; status 1 and 2 have their own looks, any other value the third.
     */
    public static class QdlistBean {
        private String day;
        private String numDesc;
        private int status;

        public String getDay() {
            return day;
        }

        public String getNumDesc() {
            return numDesc;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * One task of the checklist with its daily progress (today of total). text and expand are
     * set by the screen; finish 1 counts as done, task007start 1 starts the 007 section.
     */
    public static class TasklistBean {
        private String title;
        private String alldesc;
        private String alldesc1;
        private String desc;
        private String link;
        private String text;
        private int type;
        private int taskType;
        private int total;
        private int today;
        private int taskNewUserStart;
        private int taskDailyStart;
        private int task007start;
        private int finish;
        private boolean expand;

        public String getTitle() {
            return title;
        }

        public String getAlldesc() {
            return alldesc;
        }

        public String getAlldesc1() {
            return alldesc1;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public int getTaskType() {
            return taskType;
        }

        public int getTotal() {
            return total;
        }

        public int getToday() {
            return today;
        }

        public int getTaskNewUserStart() {
            return taskNewUserStart;
        }

        public int getTaskDailyStart() {
            return taskDailyStart;
        }

        public boolean isTask007start() {
            return task007start == 1;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public boolean isFinish() {
            return finish == 1;
        }

        public void setFinish(int finish) {
            this.finish = finish;
        }
    }
}
