/*
 * Tracks each gesture from its down point and stops the refresh layout from taking the touch once
 * the drag turns horizontal.
 */
package com.velvemex.light1712.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh that leaves a mostly horizontal drag to its list, so that the rows' swipe works
 * inside it.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float downX, downY;
    private boolean horizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            horizontal = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            // The flag sticks for the rest of the gesture: once dx passes the slop and beats dy,
            // later moves cannot clear it until the next down.
            horizontal |= dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        // Returning false leaves the events with the child list, so its rows can still be swiped.
        return !horizontal && super.onInterceptTouchEvent(ev);
    }
}
