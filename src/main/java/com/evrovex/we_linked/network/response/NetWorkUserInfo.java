/*
 * Reply type extending BaseBean with one UserInfo in data, read through getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

/**
 * 修改账户信息后 返回的用户信息
 */
public class NetWorkUserInfo extends BaseBean {

    private UserInfo data;

    public NetWorkUserInfo() {
    }

    public UserInfo getData() {
        return data;
    }
}
