package com.velvemex.light1712.util;

import android.app.Activity;
import android.widget.Button;

import com.velvemex.light1712.R;

/**
 * Shown when a Bluetooth search found nothing: "search again" answers 0, "leave" answers 1. Only
 * a button leaves it, and the caller closes it with dismiss.
 */
public class ShowDialogWifiTip extends ayxDialog {
    private ayxBleWifiEvent ayxBleWifiEvent;

    public void showEditDialog(Activity activity) {
        ayx_show(activity, activity.getString(R.string.ayx_wifitip_msg));
        dialog.setCancelable(false);
        Button btnLeave = ayx_part(R.id.btn_cancel);
        btnLeave.setText(R.string.ayx_wifitip_leave);
        btnLeave.setOnClickListener(v -> ayxBleWifiEvent.ayxBleWifiBtn(1));
        Button btnAgain = ayx_part(R.id.btn_ok);
        btnAgain.setText(R.string.ayx_wifitip_again);
        btnAgain.setOnClickListener(v -> ayxBleWifiEvent.ayxBleWifiBtn(0));
    }

    public void setayxBleWifiEvent(ayxBleWifiEvent ayxBleWifiEvent) {
        this.ayxBleWifiEvent = ayxBleWifiEvent;
    }

    public void dismiss() {
        ayx_dismiss();
    }

    public interface ayxBleWifiEvent {
        void ayxBleWifiBtn(int btn);
    }
}
