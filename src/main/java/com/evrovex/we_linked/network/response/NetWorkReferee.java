/*
 * Reply type extending BaseBean whose data is a List of UserInfo, returned as is by getData.
 */
package com.evrovex.we_linked.network.response;

import com.evrovex.we_linked.data.UserInfo;

import java.util.List;

/**
 * 可以请求推荐的 好友
 */
public class NetWorkReferee extends BaseBean {

    private List<UserInfo> data;

    public NetWorkReferee() {
    }

    public List<UserInfo> getData() {
        return data;
    }
}
