package com.velvemex.light1712.util;

import android.app.Activity;

/**
 * Picks the light type of one device: "1" single colour, "2" white, "3" RGB, "4" RGBW, "5"
 * RGB+CCT. It stays open while the caller waits for the device and closes it with ayx_dismiss.
 */
public class ShowDialogSelControl extends ayxDialog {
    private ayxOnMult ayxOnMult;

    public void showEditDialog(Activity activity) {
        ayx_types(activity);
    }

    public void setayxOnMult(ayxOnMult ayxOnMult) {
        this.ayxOnMult = ayxOnMult;
    }

    @Override
    protected void ayx_item(int position) {
        ayxOnMult.ayxBackMult("" + (position + 1));
    }

    public interface ayxOnMult {
        void ayxBackMult(String content);
    }
}
