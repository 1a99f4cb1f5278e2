/* Stand-in for the cloud SDK: the other user of a share. */
package com.tuya.smart.home.sdk.bean;

/**
 * Holds the member id, remark name and user name, set once at construction.
 */
public class SharedUserInfoBean {
    private final long memeberId;
    private final String remarkName;
    private final String userName;

    public SharedUserInfoBean(long memeberId, String remarkName, String userName) {
        this.memeberId = memeberId;
        this.remarkName = remarkName;
        this.userName = userName;
    }

    public long getMemeberId() {
        return memeberId;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getUserName() {
        return userName;
    }
}
