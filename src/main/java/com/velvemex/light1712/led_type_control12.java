package com.velvemex.light1712;

import com.velvemex.light1712.domain.DeviceTypeBean;

/**
 * Pairing guide of the control12 (id 4) and control13 (id 5) rows. AddDeviceTypeActivity puts
 * only the int id under DEVICE_TYPE_INFO, so the bean is built here with the rows' strings.
 */
public class led_type_control12 extends led_type_guide {

    @Override
    protected DeviceTypeBean getTypeBean() {
        DeviceTypeBean bean = new DeviceTypeBean();
        bean.id = getIntent().getIntExtra(DeviceListActivity.DEVICE_TYPE_INFO, 4);
        bean.bigRes = bean.id == 5 ? R.drawable.control13_icon : R.drawable.control12_icon;
        bean.lightSetType = getString(R.string.blue_light_set_flash);
        bean.tips = getString(R.string.blue_repeat_switch_three);
        bean.btnSure = getString(R.string.blue_sure_light_flash);
        return bean;
    }
}
