package com.velvemex.light1712.util;

import android.app.Activity;

import com.velvemex.light1712.R;
import com.velvemex.light1712.newremo.mult_control_tip;

/**
 * Picks the remote type of a Wi-Fi remote: the remote modes 1 to 4, named as mult_control_tip's
 * rows for them, answering "1" to "4" through the same ayxOnMult as ShowDialogSelControl. It stays
 * open; the caller closes it with ayx_dismiss.
 */
public class ShowDialogSelControlNew extends ShowDialogSelControl {

    @Override
    public void showEditDialog(Activity activity) {
        String[] ayx_remo_name = activity.getResources().getStringArray(R.array.remo_name);
        String[] names = new String[4];
        for (int i = 0; i < ayx_remo_name.length; i++) {
            int remo_mode = mult_control_tip.remoMode(i);
            if (remo_mode >= 1 && remo_mode <= 4) {
                names[remo_mode - 1] = ayx_remo_name[i];
            }
        }
        ayx_show(activity, activity.getString(R.string.mult_ok));
        ayx_list(activity, names);
    }
}
