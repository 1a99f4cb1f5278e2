package com.velvemex.light1712.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.velvemex.light1712.R;

/**
 * A list whose rows hold a contentview and a holderview (their edit and delete buttons, hidden at
 * first). Swiping a row to the left shows its holderview; swiping to the right, swiping another
 * row or scrolling the list hides it again. Taps go through as usual.
 */
public class SwipeMenuListView extends ListView {
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private View openHolder;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
        } else if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                // The row does not see the rest of the gesture, so the swipe is no tap.
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                showHolder(dx < 0 && row != null ? row.findViewById(R.id.holderview) : null);
            } else if (Math.abs(dy) > touchSlop) {
                showHolder(null);
            }
        }
        return swiping || super.dispatchTouchEvent(ev);
    }

    private void showHolder(View holder) {
        if (openHolder != null) {
            openHolder.setVisibility(View.GONE);
        }
        openHolder = holder;
        if (holder != null) {
            holder.setVisibility(View.VISIBLE);
        }
    }
}
