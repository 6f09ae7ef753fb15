/*
 * Reply envelope whose data is a NetWorkProfileData object, decoded by Gson alongside the
 * inherited status fields.
 */
package com.evrovex.we_linked.network.response;

public class NetWorkProfile extends BaseBean {

    private NetWorkProfileData data;

    public NetWorkProfile() {

    }

    public NetWorkProfileData getData() {
        return data;
    }

    public void setData(NetWorkProfileData data) {
        this.data = data;
    }

}
