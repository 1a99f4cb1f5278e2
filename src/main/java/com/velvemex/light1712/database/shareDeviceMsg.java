package com.velvemex.light1712.database;

/**
 * A share offer: who it is from and its state ("overtime", "pending" or "accept").
 */
public class shareDeviceMsg {
    public String from_user;
    public String state;
}
