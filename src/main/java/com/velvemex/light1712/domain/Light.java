package com.velvemex.light1712.domain;

import java.io.Serializable;

/**
 * A row of a device check list (group members, shared devices).
 */
public class Light implements Serializable {
    public int id;
    public String mac;
    public String lightName;
    public boolean isCheacked;
    public int iconRes;
    public int status;
}
