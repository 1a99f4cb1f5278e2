package com.velvemex.light1712.util;

import android.app.Activity;
import android.widget.EditText;

import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;

/**
 * Asks for the Wi-Fi that Bluetooth pairing hands to the lights: the SSID, and its password as
 * stored under "wifissid" + SSID. Cancel answers "0", OK "1", both with the fields and the mode
 * it was given; the caller closes it with dismiss.
 */
public class ShowDialogBleConfig extends ayxDialog {
    private ayxBleConfigEvent ayxBleConfigEvent;

    public void showEditDialog(Activity activity, String mode, String ssid) {
        ayx_show(activity, activity.getString(R.string.ayx_ble_wifi_title));
        EditText etName = ayx_part(R.id.et_name);
        EditText etPwd = ayx_part(R.id.et_pwd);
        etName.setHint(R.string.ayx_wifi_name);
        etName.setText(ssid);
        etPwd.setText(MyApp.ayxGetData("wifissid" + ssid));
        ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayxBleConfigEvent.ayxBleConfigBtn("0",
                etName.getText().toString(), etPwd.getText().toString(), mode));
        ayx_part(R.id.btn_ok).setOnClickListener(v -> ayxBleConfigEvent.ayxBleConfigBtn("1",
                etName.getText().toString(), etPwd.getText().toString(), mode));
    }

    public void setayxBleConfigEvent(ayxBleConfigEvent ayxBleConfigEvent) {
        this.ayxBleConfigEvent = ayxBleConfigEvent;
    }

    public void dismiss() {
        ayx_dismiss();
    }

    public interface ayxBleConfigEvent {
        void ayxBleConfigBtn(String btn, String ssid, String psd, String mode);
    }
}
