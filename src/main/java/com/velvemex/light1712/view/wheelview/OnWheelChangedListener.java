package com.velvemex.light1712.view.wheelview;

public interface OnWheelChangedListener {
    /**
     * The user turned the wheel from item oldValue to item newValue.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
