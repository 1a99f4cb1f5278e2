package com.velvemex.light1712.newcontrol;

import android.content.Context;
import android.widget.Toast;

/**
 * One short toast at a time, which cancel takes away.
 */
public class ayxToast {
    private static Toast toast;

    public static void Short(Context context, String msg) {
        cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
