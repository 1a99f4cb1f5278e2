package com.velvemex.light1712.view;

import android.app.Activity;

import com.velvemex.light1712.R;
import com.velvemex.light1712.util.ayxDialog;

/**
 * Picks where a picture comes from; it shows itself: the gallery answers "1", the camera "2".
 * A choice or Cancel closes it.
 */
public class SetAvatarDialog extends ayxDialog {
    private OnResultListenayx onResultListenayx;

    public SetAvatarDialog(Activity activity) {
        ayx_show(activity, null);
        ayx_list(activity, activity.getString(R.string.ayx_pic_gallery), activity.getString(R.string.ayx_pic_camera));
    }

    public void setOnResultListenayx(OnResultListenayx onResultListenayx) {
        this.onResultListenayx = onResultListenayx;
    }

    @Override
    protected void ayx_item(int position) {
        ayx_dismiss();
        onResultListenayx.onpic("" + (position + 1));
    }

    public interface OnResultListenayx {
        void onpic(String value);
    }
}
