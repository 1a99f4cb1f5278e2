package com.velvemex.light1712.util;

import android.app.Activity;

import com.velvemex.light1712.R;

/**
 * A notice with OK, which closes it and answers with the tag it was given.
 */
public class ShowDialogshare extends ayxDialog {
    private ayxOnName ayxOnName;

    public void showEditDialog(Activity activity, String msg, String tag) {
        ayx_show(activity, msg);
        ayx_part(R.id.btn_ok).setOnClickListener(v -> {
            ayx_dismiss();
            ayxOnName.ayxBackName(tag);
        });
    }

    public void setayxOnName(ayxOnName ayxOnName) {
        this.ayxOnName = ayxOnName;
    }

    public interface ayxOnName {
        void ayxBackName(String name);
    }
}
