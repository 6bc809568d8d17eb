package com.dorrelor.android.request.bean;

import java.util.List;

/**
 * The full-screen start ad: its source ("gdt" shows the GDT splash, anything else the image),
 * the image, the link and the show/click callback urls.
 */
public class AdBean extends BaseBean {
    private String source;
    private String imgUrl;
    private String link;
    private List<String> showCallback;
    private List<String> clickCallback;

    public String getSource() {
        return source;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public List<String> getShowCallback() {
        return showCallback;
    }

    public List<String> getClickCallback() {
        return clickCallback;
    }
}
