/* Stand-in for the cloud SDK: the signed-in user; the nickname is the account until it is changed. */
package com.tuya.smart.android.user.bean;

public class User {
    private final String account, nickName;

    public User(String account, String nickName) {
        this.account = account;
        this.nickName = nickName == null ? account : nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return account.contains("@") ? account : null;
    }

    public String getMobile() {
        return account.contains("@") ? null : account;
    }
}
