package com.velvemex.light1712.util;

import android.app.Activity;

import com.velvemex.light1712.R;

/**
 * Asks to confirm a delete; OK answers with the tag it was given. Both buttons close it.
 */
public class ShowDialogdel extends ayxDialog {
    private ayxOnNamedel ayxOnNamedel;

    public void showEditDialog(Activity activity, String msg, String tag) {
        ayx_show(activity, msg);
        ayx_part(R.id.btn_cancel).setOnClickListener(v -> ayx_dismiss());
        ayx_part(R.id.btn_ok).setOnClickListener(v -> {
            ayx_dismiss();
            ayxOnNamedel.ayxBackNamedel(tag);
        });
    }

    public void setayxOnNamedel(ayxOnNamedel ayxOnNamedel) {
        this.ayxOnNamedel = ayxOnNamedel;
    }

    public interface ayxOnNamedel {
        void ayxBackNamedel(String msg);
    }
}
