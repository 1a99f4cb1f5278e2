package com.velvemex.light1712.util;

import android.app.Activity;

import com.velvemex.light1712.R;
import com.velvemex.light1712.newremo.mult_control_tip;
import com.velvemex.light1712.share_user_msg;

import java.util.ArrayList;

/**
 * Picks the remote model of a remote box: the rows of mult_control_tip, answering with the mode
 * that its row sends (1 to 13); the tip row answers nothing. It stays open while the caller waits
 * for the device and closes it with ayx_dismiss.
 */
public class ShowDialogSelControlRemo extends ayxDialog {
    private ayxOnRemoSel ayxOnRemoSel;

    public void showEditDialog(Activity activity) {
        ArrayList<share_user_msg> rows = new ArrayList<>();
        mult_control_tip.remoRows(activity, rows);
        ayx_show(activity, activity.getString(R.string.ayx_old_mult_title));
        ayx_list(new mult_control_tip.CustomAdapter(activity, rows));
    }

    public void SetayxOnRemoSel(ayxOnRemoSel ayxOnRemoSel) {
        this.ayxOnRemoSel = ayxOnRemoSel;
    }

    @Override
    protected void ayx_item(int position) {
        int remo_mode = mult_control_tip.remoMode(position);
        if (remo_mode != 0) {
            ayxOnRemoSel.ayxBackRemoSel(remo_mode);
        }
    }

    public interface ayxOnRemoSel {
        void ayxBackRemoSel(int sel);
    }
}
