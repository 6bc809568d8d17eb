package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * The proof form of a claimed task: its fields, the uploaded pictures, and its status ("NEW",
 * "SUBMITED", "REJECTED", "APPROVED"); only a requireAttachment value of 1 asks for pictures.
 */
public class TaskFieldsBean extends BaseBean {
    private String title;
    private String price;
    private String status;
    private int requireAttachment;
    private List<FieldsBean> fields;
    private List<AttachmentsBean> attachments;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public boolean requireAttachment() {
        return requireAttachment == 1;
    }

    public List<FieldsBean> getFields() {
        return fields;
    }

    public List<AttachmentsBean> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<AttachmentsBean> attachments) {
        this.attachments = attachments;
    }

    /**
     * One uploaded picture: its id and the url it is shown from.
     */
    public static class AttachmentsBean {
        private String _id;
        private String path;

        public String get_id() {
            return _id;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * One form field with the value filled in so far.
     */
    public static class FieldsBean {
        private String id;
        private String title;
        private String value;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
