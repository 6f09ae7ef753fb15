/*
 * Reply type extending BaseBean whose data is a HashMap of String to String, returned as is by
 * getData.
 */
package com.evrovex.we_linked.network.response;

import java.util.HashMap;

/**
 * 通讯录中 已注册用户的手机号: 手机号 -> userId
 */
public class NetWorkPhoneFriends extends BaseBean {

    private HashMap<String, String> data;

    public NetWorkPhoneFriends() {
    }

    public HashMap<String, String> getData() {
        return data;
    }
}
