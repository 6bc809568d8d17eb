/*
 * Groups the data for one article page: the article as an ArticleBean, its detail blocks and a
 * floating banner as DetailListBean, recommended and hot ArticleBean lists, and paging through
 * offset and has_more. Unlike most beans here it does not extend BaseBean, so it has no
 * toJsonString or saveToLocal.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

public class ArticleDetailBean {
    private ArticleBean baseInfo;
    private List<DetailListBean> detailList;
    private List<ArticleBean> recommendList;
    private List<ArticleBean> hotList;
    private String offset;

    public DetailListBean getFloatBanner() {
        return floatBanner;
    }

    public void setFloatBanner(DetailListBean floatBanner) {
        this.floatBanner = floatBanner;
    }

    private DetailListBean floatBanner;

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    private String adSource;

    public ArticleBean getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(ArticleBean baseInfo) {
        this.baseInfo = baseInfo;
    }

    public List<DetailListBean> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<DetailListBean> detailList) {
        this.detailList = detailList;
    }

    public List<ArticleBean> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<ArticleBean> recommendList) {
        this.recommendList = recommendList;
    }

    public List<ArticleBean> getHotList() {
        return hotList;
    }

    public void setHotList(List<ArticleBean> hotList) {
        this.hotList = hotList;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    /**
     * has_more starts as "0" so a missing field means no more pages, as does an explicit null.
     */
    public boolean hasMore() {
        return "1".equals(has_more);
    }

    public void setHas_more(String has_more) {
        this.has_more = has_more;
    }

    /**
     * Only the exact text "1" means more pages, so "0", "", "true" and "01" all give false.
     */
    private String has_more = "0";

    /**
     * True only when isfav is 1; the field starts at 0, so an unset value reads as false.
     */
    public boolean isfav() {
        return isfav == 1;
    }

    public void setIsfav(int isfav) {
        this.isfav = isfav;
    }

    private int isfav;

}
