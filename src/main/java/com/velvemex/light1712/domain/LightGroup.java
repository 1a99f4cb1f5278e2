package com.velvemex.light1712.domain;

import com.tuya.smart.sdk.bean.GroupBean;
import com.velvemex.light1712.database.LedDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the home: its cloud group, the device that stands for the group in the list, and its
 * member devices.
 */
public class LightGroup implements Serializable {
    public GroupBean groupBean;
    public LedDevice groupMainDevice;
    public String groupName;
    public List<LedDevice> list = new ArrayList<>();
    /**
     * The member rows are shown
     */
    public boolean showGropItem;
}
