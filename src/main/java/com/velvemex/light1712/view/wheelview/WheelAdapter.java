package com.velvemex.light1712.view.wheelview;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);
}
