package com.velvemex.light1712.ayxtimer;

import android.os.Parcel;

/**
 * One entry per weekday in the repeat-day picker: sel is "1" or "0", and week_sel is that day's
 * bit.
 */
public class ayxWeekType {
    public int id;
    public String sel;
    public String name;

    public int week_sel;
    public String toString() {
        return "mac:"+ sel + "\n name:" + name;
    }

    public ayxWeekType()
    {

    }
    /**
     * Reads id, sel, then name, the order the writer must use. week_sel stays 0 here.
     */
    public ayxWeekType(Parcel source) {
        // write read out with the same order of write operation
        id = source.readInt();
        sel= source.readString();
        name = source.readString();
    }
}
