/*
 * Reply envelope for app version checks: Gson fills retcode and msg through BaseBean and puts the
 * version details in data.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.VersionInfoBean;

/**
 *  仅用于接收 来自网络的版本信息
 */
public class NetWorkAppVersion extends BaseBean{

    private VersionInfoBean data;

    public VersionInfoBean getData() {
        return data;
    }

    public void setData(VersionInfoBean data) {
        this.data = data;
    }
}
