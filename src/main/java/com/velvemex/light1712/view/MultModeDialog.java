package com.velvemex.light1712.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velvemex.light1712.R;
import com.velvemex.light1712.newcontrol.wifilightPopZone;

/**
 * The effect-mode picker of the light screens: wifilightPopZone's popup grid above the mode
 * label, holding the 8 entries of mult_mode_string. The chosen index goes back through
 * ayxOnMode, and the popup closes.
 */
public class MultModeDialog extends wifilightPopZone implements wifilightPopZone.ayxZoneSel {
    private TextView anchor;
    private ayxOnMode ayxOnMode;

    public MultModeDialog(Activity activity, View anchor) {
        super(activity, activity.getResources().getStringArray(R.array.mult_mode_string));
        this.anchor = (TextView) anchor;
        setayxZoneSel(this);
    }

    public void setayxOnMode(ayxOnMode ayxOnMode) {
        this.ayxOnMode = ayxOnMode;
    }

    public void show() {
        show(anchor, null);
    }

    @Override
    public void ayx_zone_sel(int zone) {
        ayxOnMode.ayxBackMode(zone);
    }

    public interface ayxOnMode {
        void ayxBackMode(int mode);
    }
}
