/*
 * Serializable record of one light or group entry: identity, lamp type, on/off and sync status,
 * timer settings, master/slave role, table credentials and live control state. Its control fields
 * are read and written directly by the control screens, for example the mode screen fills
 * ayx_remo2 from a reply. The Parcel constructor restores only id and the string fields that
 * toString prints, so every other field keeps its default.
 */
package com.velvemex.light1712.database;

import android.os.Parcel;

import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.Serializable;

public class LedDevice implements Serializable {
    /**
     * 编号
     */
    public int id;
    /**
     * mac
     */
    public String mac;
    /**
     * 名称
     */
    public String name;

    /**
     * 类型 1:单控 其他:群控
     */
    public String type;
    /**
     * 灯珠类型
     */
    public String led_type;
    /**
     * 图片
     */
    public String img;
    /**
     * 开关机状态
     */
    public String device_status;
    /**
     * 同步状态
     */
    public String group_status;

    /**
     * 定时开关机状态
     */
    public String time_status;

    /**
     * 开机时间
     */
    public String time_on;

    /**
     * 关机时间
     */
    public String time_off;
    public int time_on_h;
    public int time_on_m;
    public int time_off_h;
    public int time_off_m;

    /**
     * 主从角色
     */
    public String role;
    /**
     * 主灯异常状态
     */
    public String check_status;

    /**
     * 错误次数
     */
    public int error_count;
    /*----------------------表*------------------------*/
    /**
     * 表名
     */
    public String table_name;

    public String table_sale;
    /**
     * 表验证码
     */
    public String table_accskey;


    /*-------------------控制相关----------------------*/
    public DeviceBean device;
    /**
     * Device handle that ayx_send uses when a command goes to each group member.
     */
    public ITuyaDevice mTuyaDevice;

    /**
     * Value placed in byte 3 of mode commands; a reply is accepted only when its byte 3 equals it.
     */
    public int ayx_remo;
    /*当前控制模式*/
    public int ayx_remo2;
    /*接收命令*/
    public int ayx_comd;
    public int ayx_data1;
    public int ayx_data2;
    public int ayx_data3;
    public int ayx_data4;

    public int ayx_dmx;
    public int ayx_search_flag;

    public LedDevice() {

    }

    /**
     * Reads an int, then eleven strings in fixed order, so the parcel must have been written in
     * exactly this order. Timer hours and minutes, role, error count and all control fields stay 0
     * or null.
     */
    public LedDevice(Parcel in) {
        this.id = in.readInt();
        this.mac = in.readString();
        this.name = in.readString();

        this.type = in.readString();
        this.led_type = in.readString();
        this.img = in.readString();
        this.device_status = in.readString();
        this.group_status = in.readString();
        this.time_status = in.readString();
        this.table_name = in.readString();
        this.table_sale = in.readString();
        this.table_accskey = in.readString();
    }

    /**
     * Only the string fields restored by the Parcel constructor are printed; id is left out.
     */
    @Override
    public String toString() {
        return "mac:" + mac + "\n name:" + name + "\n type:" + type +
                "\n led_type:" + led_type + "\n img:" + img +
                "\n device_status:" + device_status + "\n group_status:" + group_status
                + "\n time_status:" + time_status + "\n table_name:" + table_name
                + "\n table_sale:" + table_sale + "\n table_accskey:" + table_accskey;
    }

}
