/*
 * Reply type extending BaseBean whose data is a List of UserInfo, returned as is by getData, with
 * no setter.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * 用户列表: 人脉、搜索结果 或 好友请求
 */
public class NetWorkMyRelations extends BaseBean {

    private List<UserInfo> data;

    public NetWorkMyRelations() {
    }

    public List<UserInfo> getData() {
        return data;
    }
}
