/*
 * Serializable address-and-title pair. The Parcel constructor reads addr, then addr_title, and
 * toString prints both.
 */
package com.velvemex.light1712.database;

import android.os.Parcel;

import java.io.Serializable;

public class ayxAddr implements Serializable {
    /**
     * 地址
     */
    public String addr;
    /**
     * 标题
     */
    public String addr_title;

    public ayxAddr() {

    }

    public ayxAddr(Parcel in) {
        this.addr = in.readString();
        this.addr_title = in.readString();
    }

    @Override
    public String toString() {
        return "addr:" + addr + "\n addr_title:" + addr_title;
    }
}
