/* Stand-in for the cloud SDK: the signed-in user; the nickname is the account. */
package com.tuya.smart.android.user.bean;

public class User {
    private final String account;

    public User(String account) {
        this.account = account;
    }

    public String getNickName() {
        return account;
    }

    public String getEmail() {
        return account.contains("@") ? account : null;
    }

    public String getMobile() {
        return account.contains("@") ? null : account;
    }
}
