package com.velvemex.light1712.util;

import android.app.Activity;

/**
 * Picks the control type of a group, "1" to "5" as ShowDialogSelControl; it closes itself.
 */
public class ShowDialogSelControlGroup extends ayxDialog {
    private ayxOnMultgroup ayxOnMultgroup;

    public void showEditDialog(Activity activity) {
        ayx_types(activity);
    }

    public void setayxOnMultgroup(ayxOnMultgroup ayxOnMultgroup) {
        this.ayxOnMultgroup = ayxOnMultgroup;
    }

    @Override
    protected void ayx_item(int position) {
        ayx_dismiss();
        ayxOnMultgroup.ayxBackMultGroup("" + (position + 1));
    }

    public interface ayxOnMultgroup {
        void ayxBackMultGroup(String content);
    }
}
