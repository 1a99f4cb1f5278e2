/*
 * Adds nothing to CircleTextImageView and draws its bitmap as the same centred circle.
 */
package com.velvemex.light1712.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer's round avatar.
 */
public class ayx_imgview_cirl extends CircleTextImageView {
    public ayx_imgview_cirl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
