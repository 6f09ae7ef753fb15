/*
 * Reply envelope for the global notice, held as a GlobalNotifi in data next to the inherited
 * status fields.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.GlobalNotifi;

/**
 * 获取 全局通知
 */
public class NetWorkGlobal extends BaseBean{

    private GlobalNotifi data;

    public GlobalNotifi getData() {
        return data;
    }

    public void setData(GlobalNotifi data) {
        this.data = data;
    }
}
