package com.velvemex.light1712.util;

import android.content.Context;
import android.widget.Toast;

public class ViewUtils {
    /**
     * A short toast in the toast's own place at the bottom of the screen (MyApp.ayxToast centres
     * its own).
     */
    public static void showBottomToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
