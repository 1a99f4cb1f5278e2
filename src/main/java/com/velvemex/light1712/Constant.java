package com.velvemex.light1712;

/**
 * The actions of VerifyCodeView; 0 there means none.
 */
public class Constant {
    public static final int REG_TYPE_PHOE = 1;
    public static final int REG_TYPE_EMAIL = 2;
    public static final int FIND_PASSWORD = 3;
}
