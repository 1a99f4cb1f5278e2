/*
 * Plain holder of an account's id, login details, name and device rows.
 */
package com.velvemex.light1712.domain;

import java.util.List;

public class UserInfo {
    public String userId;
    public String account;
    public String password;
    public String userName;
    public List<Light> lightList;
}
