/*
 * Reply envelope for one article's details; getData returns the ArticleInfoBean, and it stays null
 * when the reply has no data field.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.ArticleInfoBean;

/**
 * 用于接受 文章 的详情
 */
public class NetWorkArticleInfo extends BaseBean{
    private ArticleInfoBean data;

    public NetWorkArticleInfo() {

    }

    public ArticleInfoBean getData() {
        return data;
    }

    public void setData(ArticleInfoBean data) {
        this.data = data;
    }

}
