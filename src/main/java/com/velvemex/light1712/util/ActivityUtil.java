package com.velvemex.light1712.util;

import android.content.Context;
import android.view.View;

public class ActivityUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Measures a view that is not laid out yet, at most the screen wide and as high as it wants,
     * so that getMeasuredHeight can be read before it is shown.
     */
    public static void measureView(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(getScreenWidth(view.getContext()), View.MeasureSpec.AT_MOST);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
