package com.velvemex.light1712.util;

import android.app.Activity;

import com.velvemex.light1712.R;

/**
 * Mode "1" asks to confirm: OK closes it and answers with the mode, Cancel closes it. Mode "2" is
 * a notice without buttons that never answers; the back key closes it.
 */
public class ShowDialogregdel extends ayxDialog {
    private ayxOnregdel ayxOnregdel;

    public void showEditDialog(Activity activity, String msg, String mode) {
        ayx_show(activity, msg);
        if (mode.equals("1")) {
            ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayx_dismiss());
            ayx_part(R.id.btn_ok).setOnClickListener(v -> {
                ayx_dismiss();
                ayxOnregdel.ayxBackregdel(mode);
            });
        }
    }

    public void setayxOnregdel(ayxOnregdel ayxOnregdel) {
        this.ayxOnregdel = ayxOnregdel;
    }

    public interface ayxOnregdel {
        void ayxBackregdel(String mode);
    }
}
