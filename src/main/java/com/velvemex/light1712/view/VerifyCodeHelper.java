package com.velvemex.light1712.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velvemex.light1712.R;

/**
 * The 60 s lock of a get-code button: message 1 once a second counts from 60 down to 0, and the
 * next tick, at -1, gives the button back. Each count is shown through VerifyCodeView.
 */
public class VerifyCodeHelper extends Handler {
    private int ayx_time_count;
    private VerifyCodeView verifyCodeView;
    private Context context;

    public VerifyCodeHelper(VerifyCodeView verifyCodeView, Context context) {
        super(Looper.getMainLooper());
        this.verifyCodeView = verifyCodeView;
        this.context = context;
    }

    /**
     * Starts the count at 60, shown at once; a running count starts again.
     */
    public void startCount() {
        ayx_time_count = 60;
        showCount();
        removeMessages(1);
        sendEmptyMessageDelayed(1, 1000);
    }

    public void stopCount() {
        removeMessages(1);
        verifyCodeView.stopCountText(true, context.getString(R.string.ayx_get_phone_mail_msm));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Log.d("debug", "ayx_time_count = " + ayx_time_count);
            ayx_time_count--;
            if (ayx_time_count >= 0) {
                // Any queued tick is dropped first so only one stays pending and the count
                // never falls twice in a second.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 1000);
            }
            showCount();
        }
    }

    /**
     * Shows the seconds left (60 to 0); -1 means the count is over.
     */
    private void showCount() {
        if (ayx_time_count >= 0) {
            verifyCodeView.setCountText(false, context.getString(R.string.get_code_time, "" + ayx_time_count));
        } else {
            verifyCodeView.setCountText(true, context.getString(R.string.get_code_time, "60"));
        }
    }

    public interface VerifyCodeView {
        void setCountText(boolean flag, String strCount);

        void stopCountText(boolean flag, String strCount);

        void changeLineMarginLeft(int margin);

        void setVoiceCountText(boolean flag, String strCount);
    }
}
