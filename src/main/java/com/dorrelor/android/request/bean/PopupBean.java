package com.dorrelor.android.request.bean;

/**
 * A popup picture with its button picture and link.
 */
public class PopupBean extends BaseBean {
    private String image;
    private String button_image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getButton_image() {
        return button_image;
    }

    public String getLink() {
        return link;
    }
}
