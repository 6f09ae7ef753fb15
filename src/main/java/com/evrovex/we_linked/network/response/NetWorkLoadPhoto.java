/*
 * Reply type extending BaseBean with one String in data, read through getData.
 */
package com.evrovex.we_linked.network.response;

/**
 * 上传头像 返回的新头像地址
 */
public class NetWorkLoadPhoto extends BaseBean {

    private String data;

    public NetWorkLoadPhoto() {
    }

    public String getData() {
        return data;
    }
}
