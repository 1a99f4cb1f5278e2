package com.velvemex.light1712.util;

/**
 * Only its callback is used: UserInfoActivity implements it and keeps the password it is given.
 */
public class ShowDialog {
    public interface OnResultListen {
        void onPasswordLister(String password);
    }
}
