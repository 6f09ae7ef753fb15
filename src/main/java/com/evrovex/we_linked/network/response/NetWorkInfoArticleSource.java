/*
 * Reply envelope whose data is a JSON array decoded into InfoArticleSourceBean items; the status
 * comes through the inherited retcode and msg and is checked with checkNetResult.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.InfoArticleSourceBean;

import java.util.List;

public class NetWorkInfoArticleSource extends BaseBean{

    private List<InfoArticleSourceBean> data;

    public NetWorkInfoArticleSource() {
    }

    public List<InfoArticleSourceBean> getData() {
        return data;
    }

    public void setData(List<InfoArticleSourceBean> data) {
        this.data = data;
    }
}
