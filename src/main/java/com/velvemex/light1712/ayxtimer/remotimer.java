/*
 * Plain record for a timer entry: an id plus the text fields open_enable, hour, minute, week,
 * comd, remo and remo2. The Parcel constructor reads one int and then seven strings, so whatever
 * writes the parcel must use exactly that order.
 */
package com.velvemex.light1712.ayxtimer;

import android.os.Parcel;

public class remotimer {
    public int id;
    public String open_enable;
    public String hour;
    public String minute;
    public String week;
    public String comd;
    public String remo;
    public String remo2;

    public String toString() {
        return "mac:" + open_enable + "\n name:" + hour + "\n name:" + minute + "\n name:" + week + "\n name:" + comd + "\n name:" + remo+ "\n name:" + remo2;
    }

    public remotimer() {

    }

    public remotimer(Parcel source) {
        // write read out with the same order of write operation
        id = source.readInt();
        open_enable = source.readString();
        hour = source.readString();
        minute = source.readString();
        week = source.readString();
        comd = source.readString();
        remo = source.readString();
        remo2 = source.readString();
    }
}
