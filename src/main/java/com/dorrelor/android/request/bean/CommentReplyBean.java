/*
 * A paged reply list from ListBean, plus the parent comment in info and an article_id, which is 0
 * until set.
 */
package com.dorrelor.android.request.bean;

public class CommentReplyBean<T> extends ListBean<T>{
    private CommentBean info;

    public int getArticle_id() {
        return article_id;
    }

    public void setArticle_id(int article_id) {
        this.article_id = article_id;
    }

    private int article_id;

    public CommentBean getInfo() {
        return info;
    }

    public void setInfo(CommentBean info) {
        this.info = info;
    }
}
