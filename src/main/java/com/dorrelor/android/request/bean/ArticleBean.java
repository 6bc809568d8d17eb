/*
 * Describes one feed item as a mutable bean, which may be an article or an ad entry: plain fields
 * carry text, links, style, covers and callback lists, and int flags are read through getters that
 * return true only for 1. Ad entries also hold live ad SDK objects and a View in transient fields,
 * next to rendered and merged markers that callers set. BaseBean serializes with Gson, which skips
 * transient fields. So toJsonString and saveToLocal keep ids, flags and callback lists but never
 * the SDK objects or views.
 */
package com.dorrelor.android.request.bean;

import android.view.View;

import com.hubcloud.adhubsdk.NativeAdResponse;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class ArticleBean extends BaseBean {
    /**
     * id is an int, so it reads 0 when never set, and that cannot be told apart from a real id of
     * 0.
     */
    private int id;
    private String title;
    private String channel_id;
    private String summary;
    private String link;
    private String author;
    private String author_icon;
    private String publish_time;
    private String style;
    /**
     * isTop, isAd and own_page are stored as ints; their getters return true only for exactly 1,
     * so 0, 2 or -1 all read as false.
     */
    private int isTop;
    private int isAd;
    private int own_page;


    private int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    private String img_link;
    private String video_time;
    /**
     * getCovers returns null when no covers were set, so callers must check before reading a count
     * or an index.
     */
    private // 样式为 1bigpic(1张大图)，1smallpic(1张小图)，3pic(3张图)

            List<CoversBean> covers;

    public List<String> getShowCallback() {
        return showCallback;
    }

    public void setShowCallback(List<String> showCallback) {
        this.showCallback = showCallback;
    }

    public List<String> getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(List<String> clickCallback) {
        this.clickCallback = clickCallback;
    }

    /**
     * Both lists are null until set, and the strings in them are kept exactly as given, with no
     * checks here.
     */
    private List<String> showCallback;
    private List<String> clickCallback;


    /**
     * style is a free String and nothing in this class restricts it to these constants; matching
     * against them is exact, case-sensitive text.
     */
    public static final String STYLE_3_PIC = "3pic";
    public static final String STYLE_1BIG_PIC = "1bigpic";
    public static final String STYLE_1SMALL_PIC = "1smallpic";
    public static final String STYLE_GDT_XXL = "gdt_xxl";
    public static final String STYLE_VIDEO = "video";
    public static final String STYLE_ADHUB_XXL = "adhub_xxl";

    /**
     * Transient, so Gson leaves it out of toJsonString and a saved copy never contains it.
     */
    private transient NativeAdResponse response;

    public boolean isRendered() {
        return rendered;
    }

    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    /**
     * rendered and merged default to false and are not transient, so unlike the SDK objects they
     * are written into toJsonString output.
     */
    private boolean rendered;

    public NativeAdResponse getResponse() {
        return response;
    }

    public void setResponse(NativeAdResponse response) {
        this.response = response;
    }

    private boolean merged;

    public boolean isMerged() {
        return merged;
    }

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public NativeExpressADView getExpressADView() {
        return expressADView;
    }

    public void setExpressADView(NativeExpressADView expressADView) {
        this.expressADView = expressADView;
    }

    // gdt
    private transient com.qq.e.ads.nativ.NativeExpressADView expressADView;

    //adhub
    private String adViewId;
    /**
     * Transient like expressADView, while adViewId is not, so a saved copy keeps the id but never
     * the view.
     */
    private transient View lyAdView;

    public View getLyAdView() {
        return lyAdView;
    }

    public void setLyAdView(View lyAdView) {
        this.lyAdView = lyAdView;
    }

    public String getAdViewId() {
        return adViewId;
    }

    public void setAdViewId(String adViewId) {
        this.adViewId = adViewId;
    }


    public String getImg_link() {
        return img_link;
    }

    public void setImg_link(String img_link) {
        this.img_link = img_link;
    }

    public String getVideo_time() {
        return video_time;
    }

    public void setVideo_time(String video_time) {
        this.video_time = video_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_icon() {
        return author_icon;
    }

    public void setAuthor_icon(String author_icon) {
        this.author_icon = author_icon;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isAd() {
        return isAd == 1;
    }

    public void setIsAd(int isAd) {
        this.isAd = isAd;
    }

    public List<CoversBean> getCovers() {
        return covers;
    }

    public void setCovers(List<CoversBean> covers) {
        this.covers = covers;
    }

    public boolean hasOwn_page() {
        return own_page == 1;
    }

    public void setOwn_page(int own_page) {
        this.own_page = own_page;
    }


    /**
     * A static nested class, so a cover can be built without an ArticleBean; url stays null and
     * width and height stay 0 when unset.
     */
    public static class CoversBean {
        /**
         * width : 0
         * height : 0
         */

        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
