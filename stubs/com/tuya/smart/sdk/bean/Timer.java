/* Stand-in for the cloud SDK: one cloud timer. */
package com.tuya.smart.sdk.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class Timer implements Serializable {
    private final String timerId;
    private final String time;
    private final String loops;
    private final String value;
    private int status;

    /** value: the data points to set, as JSON text such as {"20":true}; loops: 7 days, Sunday first. */
    public Timer(String timerId, String time, String loops, String value, int status) {
        this.timerId = timerId;
        this.time = time;
        this.loops = loops;
        this.value = value;
        this.status = status;
    }

    public String getTimerId() {
        return timerId;
    }

    public String getTime() {
        return time;
    }

    public String getLoops() {
        return loops;
    }

    public String getValue() {
        return value;
    }

    public String getDpId() {
        return JSON.parseObject(value).keySet().iterator().next();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOpen() {
        return status == 1;
    }
}
