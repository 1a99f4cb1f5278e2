package com.velvemex.light1712;

/**
 * A row label of a list (the remote models of mult_control_tip).
 */
public class share_user_msg {
    public String user_name;
}
