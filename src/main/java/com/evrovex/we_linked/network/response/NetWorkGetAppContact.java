/*
 * Reply type extending BaseBean whose data is a List of UserInfo, returned as is by getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * 用户列表: 好友 或 微博好友
 */
public class NetWorkGetAppContact extends BaseBean {

    private List<UserInfo> data;

    public NetWorkGetAppContact() {
    }

    public List<UserInfo> getData() {
        return data;
    }
}
