/*
 * Reply envelope for a list of articles; Gson decodes the data array into ArticleInfoBean items,
 * and data is null when the field is absent.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.ArticleInfoBean;

import java.util.List;

/**
 * 专用于接收  来自网络的 文章 列表
 */
public class NetWorkArticleList extends  BaseBean {
    private List<ArticleInfoBean> data;

    public NetWorkArticleList() {
    }

    public List<ArticleInfoBean> getData() {
        return data;
    }

    public void setData(List<ArticleInfoBean> data) {
        this.data = data;
    }
}
