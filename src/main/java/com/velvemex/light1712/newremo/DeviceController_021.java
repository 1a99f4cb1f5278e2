/*
 * Activity that drives one remote-controlled light: taps and drags on its controls become 12-byte
 * command frames, which ayx_send passes to MyApp.sendCommand for the device opened from
 * MyApp.controlDevice. Press-and-hold on the on and off keys, and drags on the brightness slider,
 * are paced through myHandler. The handler resends a held key every 200 ms, and a drag sends its
 * latest value once per 165 ms window rather than on every move. Device reports arrive in
 * onDpUpdate, which decodes data point 101 and passes it to data_done; data_done may close this
 * screen and open the controller that matches the reported remote type. A logo picture can be
 * taken or picked, cropped, shown and saved; the static imgPathOri and imgPathCrop, set by the
 * create*ImageFile methods, carry file paths from the launching methods to onActivityResult.
 */
package com.velvemex.light1712.newremo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx_UriUtils;
import com.velvemex.light1712.newcontrol.ayx_dm;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.velvemex.light1712.util.ShowDialogSelControlRemo;
import com.velvemex.light1712.view.SetAvatarDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceController_021 extends Activity  implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx,IDevListener,
        ShowDialogSelControlRemo.ayxOnRemoSel{


    /**
     * Device handle that ayx_send writes to and that this activity registers as a listener on; it
     * stays null when MyApp.controlDevice.device is null, and onResume and onDestroy test for that
     * before registering or unregistering.
     */
    private ITuyaDevice mTuyaDevice;

    final private static int delayLongTime_on_off = 1;


    /**
     * Set in onCreate to 0 or 1 from MyApp.ayx_comd.
     */
    private int on_off_flag = 0;


    private TextView ayx_title;
    private TextView tv_right;
    private ImageView iv_left;
    private Button btn_timer;

    private ImageView mult_logo;
    private LinearLayout mult_mode_veiw;
    private LinearLayout mult_slide;


    /**
     * Gap in milliseconds between repeated frames while a key is held; the first repeat waits
     * delayLongTime instead.
     */
    private final static int delayTime = 200;
    private final static int delayLongTime = 400;


    /**
     * Slider send states: seek_bar_begin means no send is queued, and seek_bar_send means a
     * handler message is queued that will send the stored value and then return the flag to
     * seek_bar_begin.
     */
    private final static int seek_bar_begin = 999;
    private final static int seek_bar_send = 9999;

    private int sendSeekFlag = 0;
    private int seekbarData;


    private final static int seek_bar_setting = 99999;
    private final static int cirleTime = 40;
    private boolean on_delay_ms = false;

    /**
     * Throttle window in milliseconds for slider frames: a drag queues at most one pending send,
     * and that send carries whatever value is stored when it fires.
     */
    private final static int cirleSendData = 165;

    private boolean time_login = false;

    /**
     * Message ids for myHandler; ids that no code here posts fall through the switch and only
     * reach super.handleMessage.
     */
    private final static int buttonKeyEvent = 0x1101;
    private final static int cirleEvent = 0x1102;
    private final static int processEvent = 0x1103;
    private final static int cirleSend = 0x1104;
    private final static int swEvent = 0x1109;
    private final static int ldEvent = 0x1119;
    private final static int on_offEvent = 0x1120;
    private int swseekbarData;
    private int ldseekbarData;


    private int swsendSeekFlag = 0;
    private int ldsendSeekFlag = 0;
    /**
     * Bitmask of keys being held; bit 0x04 is set by the on key and bit 0x08 by the off key. The
     * starting value 0x80 matches none of the bits the handler tests, so nothing repeats until a
     * key sets its bit.
     */
    private int longKeyMode = 0x80;

    private boolean login_flag = false;

    /**
     * Selection dialog that ayxBackMult dismisses when it receives "2"; nothing is sent in that
     * case.
     */
    ShowDialogSelControl dialogname;


    /**
     * Created on the thread that builds the activity, so its messages run on the UI thread
     * alongside the touch listeners and read the same fields without extra locking.
     */
    private Handler myHandler = new Handler() {
        // repeats long-press commands and sends pending slider values
        public void handleMessage(Message msg) {
            // Fresh zeroed frame for each message; bytes that a branch does not set go out as 0.
            byte[] ayx_comd= new byte[12];
            switch (msg.what) {
                case buttonKeyEvent:
                    // Bits are tested in the order 0x01, 0x02, 0x04, 0x08 and only the first match
                    // sends. For example, with both on and off held (0x8C) only the 0x04 frame
                    // repeats. Each matching branch requeues itself, so the repeat stops on the
                    // first tick after the bit is cleared.
                    if ((longKeyMode & 0x01) == 0x01) {
                        Log.d("debug","long key s-");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte)0x80;
                        ayx_comd[4] = (byte)0x86;
                        ayx_comd[5] = 0x03;
                        ayx_comd[6] = 0;
                        ayx_comd[7] = 0;
                        ayx_comd[8] = 0;
                        ayx_comd[9] = (byte)0x80;
                        ayx_comd[10] = (byte)0x80;
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        Log.d("debug","long key s+");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte)0x80;
                        ayx_comd[4] = (byte)0x86;
                        ayx_comd[5] = 0x04;
                        ayx_comd[6] = 0;
                        ayx_comd[7] = 0;
                        ayx_comd[8] = 0;
                        ayx_comd[9] = (byte)0x80;
                        ayx_comd[10] = (byte)0x80;
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else  if ((longKeyMode & 0x04) == 0x04) {
                        Log.d("debug","long key tvOn");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte)0x09;
                        ayx_comd[4] = (byte)0x86;
                        ayx_comd[5] = 0x01;
                        ayx_comd[6] = 0;
                        ayx_comd[7] = 0;
                        ayx_comd[8] = 0;
                        ayx_comd[9] = (byte)0x00;
                        // Byte 10 carries the low 7 bits of MyApp.ayx_remo2; bit 0x80 is masked
                        // off here. The same pattern appears in every 0x41 frame sent from this
                        // screen.
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x08) == 0x08) {
                        Log.d("debug","long key tvOff");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte)0x09;
                        ayx_comd[4] = (byte)0x86;
                        ayx_comd[5] = 0x02;
                        ayx_comd[6] = 0;
                        ayx_comd[7] = 0;
                        ayx_comd[8] = 0;
                        ayx_comd[9] = (byte)0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }

                    break;
                case cirleEvent:
                    break;
                case processEvent:
                    // Sends only if a send was queued, and sends the value stored when the message
                    // fires; the flag is reset either way so that the next change can queue again.
                    if (sendSeekFlag == seek_bar_send) {

                        ayx_comd[0] = 0x41;
                        ayx_comd[1] = 0x00;
                        ayx_comd[2] = 0x00;
                        ayx_comd[3] = (byte) 0x09;
                        ayx_comd[4] = (byte) 0x04;
                        ayx_comd[5] = (byte) seekbarData;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = (byte) 0;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                    }
                    sendSeekFlag = seek_bar_begin;

                    break;
                case cirleSend:

                    break;
                case swEvent:

                    if (swsendSeekFlag == seek_bar_send) {
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte) 0x09;
                        ayx_comd[4] = (byte) 0x03;
                        ayx_comd[5] = (byte) swseekbarData;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = (byte) 0;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                    }
                    swsendSeekFlag = seek_bar_begin;


                    break;
                // Brightness slider send: ldseekbarData holds the latest progress, 1 to 100, so it
                // fits in a signed byte without wrapping.
                case ldEvent:

                    if (ldsendSeekFlag == seek_bar_send) {
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = (byte) 0x09;
                        ayx_comd[4] = (byte) 0x02;
                        ayx_comd[5] = (byte) ldseekbarData;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = (byte) 0;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);
                    }
                    // Returning to seek_bar_begin lets the next ACTION_MOVE queue another send,
                    // which limits a drag to one frame per cirleSendData window.
                    ldsendSeekFlag = seek_bar_begin;

                    break;
                // Clears on_delay_ms; on_offEvent is only handled here.
                case on_offEvent:
                    on_delay_ms = false;
                    break;


            }
            super.handleMessage(msg);
        }
    };
    /**
     * Shared click handler for the back icon, the right title text, the timer button and the box
     * button; views are matched by identity.
     */
    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_left) {
                // Closes through CacheActivity rather than finish(), which is the same route the
                // back key takes in onKeyDown.
                CacheActivity.finishActivity();
            } else if (view == tv_right) {

                // The dialog is kept in ayx_sel so that data_done can dismiss it when a device
                // report arrives; its choice comes back through ayxBackRemoSel.
                ayx_sel = new ShowDialogSelControlRemo();
                ayx_sel.showEditDialog(DeviceController_021.this);
                ayx_sel.SetayxOnRemoSel(DeviceController_021.this);
            } else if (view == btn_timer) {

                // Opens the timer list with zone 0.
                Intent intent = new Intent(DeviceController_021.this, ayxremotime_liset.class);
                intent.putExtra("zone", 0);
                startActivity(intent);
            } else if (view==remo_box_btn) {
                Intent intent = new Intent(DeviceController_021.this, com.velvemex.light1712.newcontrol.LedControlwifiSW.class);
                startActivity(intent);
            }
        }
    };



    private View touchView_ld;
    private View moveView_ld;
    /**
     * Slider track length in pixels; ayx_LDValueLD and ayx_setLDValueLD re-read the measured width
     * on each use, so the value taken in onCreate is overwritten before it is used.
     */
    private int LongWidth;

    private TextView mult_ld_value_ld;
    /**
     * Last brightness percentage computed from a touch, 1 to 100; the touch listener copies it
     * into ldseekbarData.
     */
    private int progress;

    private Button ayx_btn1;
    private Button ayx_btn2;
    private Button ayx_btn3;
    private LinearLayout ayx_btn1_l;
    private LinearLayout ayx_btn2_l;
    private LinearLayout ayx_btn3_l;


    private ShowDialogSelControlRemo ayx_sel;
    private TextView ayx_bnt_on;
    private TextView ayx_bnt_off;

    private Button remo_box_btn;


    private Button btnWhiteLight2;
    private View bnt_add_view2;


    /**
     * Touch handler for the brightness track and the white-light button; it returns true so that
     * the view keeps receiving MOVE and UP for the gesture.
     */
    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int x = (int) motionEvent.getX();
            Log.d("debug", "touch x = " + x);


            switch (motionEvent.getAction()) {
                // On press the fill bar and the bnt_add_view2 overlay appear, and a send is queued
                // at once. The flag is forced to begin and then to send so that any older pending
                // ldEvent is replaced.
                case MotionEvent.ACTION_DOWN:
                    if (view == touchView_ld) {
                        moveView_ld.setVisibility(View.VISIBLE);

                        setViewFullScreenLD(view, x);
                        bnt_add_view2.setVisibility(View.VISIBLE);

                        ldsendSeekFlag = seek_bar_begin;
                        ldseekbarData = progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }

                    } else if (view == btnWhiteLight2) {
                        Intent intent = new Intent(DeviceController_021.this, ayx_dm.class);
                        intent.putExtra("zone", 0);
                        startActivity(intent);
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (view == touchView_ld) {
                        setViewFullScreenLD(view, x);
                        ldseekbarData = progress;
                        // Queues a send only when none is pending. Example: a press at 0 ms queues
                        // a send for 165 ms; moves at 50 and 100 ms only update ldseekbarData, so
                        // the frame at 165 ms carries the value from the 100 ms move. A move at
                        // 170 ms queues the next send for 335 ms.
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    // On release the pending send is always replaced, so the final position goes
                    // out 165 ms after the finger lifts even if a send was already queued.
                    if (view == touchView_ld) {
                        bnt_add_view2.setVisibility(View.INVISIBLE);
                        setViewFullScreenLD(view, x);
                        moveView_ld.setVisibility(View.INVISIBLE);

                        ldseekbarData = progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                    } else if (view == btnWhiteLight2) {
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                    }
                   break;
            }
            return true;
        }
    };
    /**
     * Holds the last raw frame passed to data_done.
     */
    byte []pipeData;
    /**
     * Touch handler for the on, off and three scene keys; it consumes every event, so the views'
     * own click handling does not run.
     */
    private View.OnTouchListener touchListener= new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {


            switch (motionEvent.getAction()) {

                // Each key sends one frame on press; the three scene keys differ only in byte 5
                // (0x09, 0x08, 0x07). Each scene key reacts the same way whether the Button or its
                // surrounding LinearLayout is touched.
                case MotionEvent.ACTION_DOWN:

                    byte[] ayx_comd= new byte[12];

                    if (view==ayx_bnt_on) {
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = 0x09;
                        ayx_comd[4] = (byte) 0x06;
                        ayx_comd[5] = 0x01;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = 0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);

                        // Sets the on key's bit and gives the repeat its first delay of 400 ms,
                        // after which the handler repeats every 200 ms until ACTION_UP clears the
                        // bit. removeMessages keeps two repeat chains from running at once.
                        longKeyMode |= 0x04;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);

                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (view==ayx_bnt_off) {
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = 0x09;
                        ayx_comd[4] = (byte) 0x06;
                        ayx_comd[5] = 0x02;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = 0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);


                        longKeyMode |= 0x08;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);

                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (view==ayx_btn1||view==ayx_btn1_l) {
                        Log.d("debug","ayx_btn1");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = 0x09;
                        ayx_comd[4] = (byte) 0x06;
                        ayx_comd[5] = 0x09;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = 0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);

                        ayx_btn1_l.setBackgroundColor(0xff888888);
                    } else if (view==ayx_btn2||view==ayx_btn2_l) {
                        Log.d("debug","ayx_btn2");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = 0x09;
                        ayx_comd[4] = (byte) 0x06;
                        ayx_comd[5] = (byte) 0x08;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = 0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);

                        ayx_btn2_l.setBackgroundColor(0xff888888);
                    } else if (view==ayx_btn3||view==ayx_btn3_l) {
                        Log.d("debug","ayx_btn3");
                        ayx_comd[0] = 0x41;
                        ayx_comd[3] = 0x09;
                        ayx_comd[4] = (byte) 0x06;
                        ayx_comd[5] = (byte) 0x07;
                        ayx_comd[6] = (byte) 0;
                        ayx_comd[7] = (byte) 0;
                        ayx_comd[8] = (byte) 0;
                        ayx_comd[9] = 0x00;
                        ayx_comd[10] = (byte)(MyApp.ayx_remo2 & 0x7f);
                        ayx_comd[11] = 0x00;
                        ayx_send(ayx_comd);

                        ayx_btn3_l.setBackgroundColor(0xff888888);
                    }



                    break;



                case MotionEvent.ACTION_MOVE:

                    break;

                // Release ends a hold and restores each key's normal colour; no frame is sent on
                // release.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:


                    if (view==ayx_bnt_on) {

                        // Clears bit 0x04 and leaves all other bits set, so a held off key keeps
                        // repeating.
                        longKeyMode &= 0xfffffffb;
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.green));
                    } else if (view==ayx_bnt_off) {
                        longKeyMode &= 0xfffffff7;
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.red));
                    } else if (view==ayx_btn1||view==ayx_btn1_l) {
                        Log.d("debug","ayx_btn1");
                        ayx_btn1_l.setBackgroundColor(0xff5a6c81);
                    } else if (view==ayx_btn2||view==ayx_btn2_l) {
                        Log.d("debug","ayx_btn2");
                        ayx_btn2_l.setBackgroundColor(0xff5a6c81);
                    } else if (view==ayx_btn3||view==ayx_btn3_l) {
                        Log.d("debug","ayx_btn3");
                        ayx_btn3_l.setBackgroundColor(0xff5a6c81);
                    }



                    break;
            }
            return true;
        }
    };

    /**
     * Binds the views and listeners, opens the device from MyApp.controlDevice, titles the screen
     * with the device name when its type is "1" and with the group's main device name otherwise,
     * restores the saved logo, and registers the activity with CacheActivity once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_device_controller_021);

        touchView_ld = (View)findViewById(R.id.slide_touch_ld);
        moveView_ld = (View)findViewById(R.id.slide_touch_move_ld);

        touchView_ld.setOnTouchListener(OntouchMove);
        LongWidth = touchView_ld.getLayoutParams().width;

        mult_ld_value_ld = (TextView)findViewById(R.id.mult_ld_ld);

        myHandler.sendEmptyMessageDelayed(1,100);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);



        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);


        tv_right = (TextView) findViewById(R.id.tv_right);

        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        btn_timer = (Button) findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);

        mult_logo = (ImageView) findViewById(R.id.logo_bg);
        mult_mode_veiw =  (LinearLayout) findViewById(R.id.mult_mode_veiw);
        mult_slide = (LinearLayout) findViewById(R.id.mult_slide);


        // With no device object, mTuyaDevice stays null and the default title remains.
        if (MyApp.controlDevice.device!=null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            }else {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }

        mult_mode_veiw.setBackgroundColor(Color.argb(128, 178, 215, 255));
        moveView_ld.setVisibility(View.INVISIBLE);


        // Restores the logo from the path saved under group_table + "sw", the same key
        // onActivityResult writes after a crop; a null or empty path leaves the layout's
        // background.
        String pathName = MyApp.ayxGetData(MyApp.group_table + "sw");
        if (pathName!=null) {
            if (pathName.length()>0) {
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(pathName)));
            }
        }

        bnt_add_view2 = (View)findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);

        // Shows the stored brightness as text only; the fill bar stays hidden and is not resized
        // until the track is touched.
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");

        if (MyApp.ayx_comd == 0) {
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);
        }
        settingOnOffUi(true);

        ayx_bnt_on = (TextView) findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off = (TextView) findViewById(R.id.ayx_bnt_off);

        ayx_bnt_off.setOnTouchListener(touchListener);
        ayx_bnt_on.setOnTouchListener(touchListener);

        remo_box_btn = (Button) findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);

        ayx_btn1_l = (LinearLayout) findViewById(R.id.ayx_btn1_l);
        ayx_btn2_l = (LinearLayout) findViewById(R.id.ayx_btn2_l);
        ayx_btn3_l = (LinearLayout) findViewById(R.id.ayx_btn3_l);
        ayx_btn1 = (Button) findViewById(R.id.ayx_btn1);
        ayx_btn1.setOnTouchListener(touchListener);
        ayx_btn2 = (Button) findViewById(R.id.ayx_btn2);
        ayx_btn2.setOnTouchListener(touchListener);
        ayx_btn3 = (Button) findViewById(R.id.ayx_btn3);
        ayx_btn3.setOnTouchListener(touchListener);
        ayx_btn1_l.setOnTouchListener(touchListener);
        ayx_btn2_l.setOnTouchListener(touchListener);
        ayx_btn3_l.setOnTouchListener(touchListener);


        btnWhiteLight2 = (Button)findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);

        // The contains check keeps the activity from being added twice to the list that
        // CacheActivity.finishActivity and finishSingleActivityByClass work on.
        if(!CacheActivity.activityList.contains(this)){
            CacheActivity.addActivity(this);
        }
    }
    @Override
    protected void onResume() {
        // the remote box button is only shown when bit 0x80 is set
        if ((MyApp.ayx_remo2 & 0x80)==0x80) {
            remo_box_btn.setVisibility(View.VISIBLE);
        } else {
            remo_box_btn.setVisibility(View.INVISIBLE);
        }

        // Registers for device updates on every resume; they arrive in onDpUpdate, and the
        // listener is removed in onDestroy.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    /**
     * Shows or hides the logo, the mode panel and the slider together; INVISIBLE keeps their
     * layout space.
     */
    private void settingOnOffUi(boolean onoff_flag) {
        if (onoff_flag) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes the fill bar to the touch x, then converts x to a percentage; x is relative to the
     * touched view, so it can be negative or exceed the width when the finger slides outside.
     */
    private void setViewFullScreenLD(View view, int x){
        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();
        params.width = x;
        moveView_ld.setLayoutParams(params);
        ayx_LDValueLD(x);
    }
    // converts the touch position into a brightness percentage (1..100)
    private void ayx_LDValueLD(int x){
        int value;
        // Uses the measured width minus one as full scale. Example: width 301 gives 300, so x =
        // 150 gives (int)(100.0/300*150) = 50, x = 400 gives 133 and is clamped to 100, and any x
        // at or left of 0 becomes 1.
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug","LongWidth = " + LongWidth);
        value = (int)(100.0/LongWidth*x);
        // At or below zero the bar is resized to the 1% mark, overriding the width of x that
        // setViewFullScreenLD just set; with a width of 301 that is (int)(300/100.0*1) = 3 pixels.
        if (value <= 0) {
            ayx_setLDValueLD(1);
            value = 1;
        }
        value = value >= 100 ? 100 :  value;

        progress = value;
        mult_ld_value_ld.setText(progress + "%");
    }

    /**
     * Inverse of ayx_LDValueLD: sets the fill width for a percentage and updates the label; for
     * example, 50% on a 300-pixel scale gives 150 pixels.
     */
    private void ayx_setLDValueLD(int value){
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth -1;

        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();

        params.width = (int)(LongWidth/100.0*value);
        moveView_ld.setLayoutParams(params);
        mult_ld_value_ld.setText(value + "%");
    }


    /**
     * Receives the avatar dialog's choice: "1" opens the gallery, "2" the camera, and any other
     * value does nothing.
     */
    @Override
    public void onpic(String mode) {
        Log.d("debug", "sel pic = " + mode);
        if (mode.equals("1")) {
            openGallery();
        } else if (mode.equals("2")) {
            openCamera();
        }
    }
    /**
     * Request codes that onActivityResult switches on to continue the camera, gallery and crop
     * steps.
     */
    private static final int REQUEST_OPEN_CAMERA = 0x11;
    private static final int REQUEST_OPEN_GALLERY = 0x22;
    private static final int REQUEST_CROP_PHOTO = 0x33;
    /**
     * Static, so these paths are shared by all instances of this class; createOriImageFile and
     * createCropImageFile set them when they make a file.
     */
    private static String imgPathOri;
    private static String imgPathCrop;
    public static Uri imgUriOri;
    private Uri imgUriCrop;
    /**
     * Creates the target file first; if that throws, the exception is printed and no camera is
     * launched. Below API 18 the file is passed as a file URI, otherwise through the FileProvider
     * authority package name + ".provider" with read and write grants, so the camera app can write
     * to it.
     */
    private void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            if (Build.VERSION.SDK_INT < 18) {
                imgUriOri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }
    private void openGallery() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT>=24){
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }else{
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    /**
     * Starts a square crop whose output goes to a new file in CropPicture; because return-data is
     * false, the result is read back from imgPathCrop rather than from the intent.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            // createCropImageFile has just set imgPathCrop to this same file, so imgUriCrop and
            // imgPathCrop name one file when the result arrives.
            imgUriCrop = Uri.fromFile(file);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1); // aspectX aspectY set a square crop
            intent.putExtra("aspectY", 1);

            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);

            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    /**
     * Continues the picture flow: the camera result leads to a crop, the gallery result leads to a
     * crop, and the crop result is shown as the logo and its path saved. Any result other than
     * RESULT_OK, such as a cancel, returns before anything changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA:
                // Below API 23 the crop returns the bitmap in the intent (startPhotoZoom);
                // otherwise the photo is added to the gallery and cropped into a file.
                if (Build.VERSION.SDK_INT < 23) {
                    startPhotoZoom(imgUriOri);
                } else {
                    addPicToGallery(imgPathOri);
                    cropPhoto(imgUriOri);
                    Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);
                    Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                }
                break;
            case REQUEST_OPEN_GALLERY:
                if (data != null) {
                    Uri uri = data.getData();
                    // From API 18 the picked URI is turned into a file path by
                    // ayx_UriUtils.formatUri and re-wrapped through this app's FileProvider before
                    // cropping; older levels crop the picked URI directly.
                    if (Build.VERSION.SDK_INT >= 18){
                        String ayx_sel_path = ayx_UriUtils.formatUri(this,uri);
                        Uri uri_sel = FileProvider.getUriForFile(this,
                                this.getPackageName() + ".provider", new File(ayx_sel_path));
                        cropPhoto(uri_sel);
                        Log.d("debug", "Kit_sel_path:" + ayx_sel_path);
                        Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(new File(ayx_sel_path)));
                    }else{
                        startPhotoZoom(uri);
                    }
                    Log.d("debug", "openGalleryResult_imgUriSel:" + uri);
                }
                break;
            case REQUEST_CROP_PHOTO:
                if (Build.VERSION.SDK_INT < 24)
                {
                // With return-data true the bitmap comes back here, and copyImage then writes it
                // to a fresh crop file and moves imgPathCrop to it. A crop from cropPhoto (API 18
                // to 23) has written imgPathCrop already and may return no intent.
                Bitmap cropImg = data == null ? null : data.getParcelableExtra("data");
                    if (cropImg == null){
                        Log.d("debug", "photo null:" + imgPathCrop);
                    }else{
                        try {
                        copyImage(cropImg, getCacheDir());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // no crop file was written: the logo and its saved path stay
                            break;
                        }
                        addPicToGallery(imgPathCrop);
                    }
                    Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                } else {
                    // From API 24 the crop app wrote straight to imgPathCrop; the URI grants given
                    // for it are withdrawn once it is done.
                    addPicToGallery(imgPathCrop);
                    revokeUriPermission(imgUriCrop,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                     Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                }
                // Decodes whatever file imgPathCrop names now and saves that path under
                // group_table + "sw", so onCreate shows the same logo next time.
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                MyApp.ayxSaveData(MyApp.group_table+"sw",imgPathCrop);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG into a new crop image file and returns its path.
     */
    private String copyImage(Bitmap bmp, File fileDir) throws IOException {
        File tmpFile = null;
        try {
            tmpFile = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug","filename = " + tmpFile);
        // Writes at quality 100 into the file createCropImageFile just made and named in
        // imgPathCrop; the fileDir argument is not used.
        FileOutputStream fos = new FileOutputStream(tmpFile);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return tmpFile.getPath();
    }
    /**
     * Resolves a URI to a file path: null for a null URI, the URI path when there is no scheme or
     * a file scheme, the first row's MediaStore DATA column for a content URI, and null for other
     * schemes or an empty result.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    data = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Crop path for older API levels: return-data is true and no output file is given, so the
     * cropped bitmap comes back in the result intent's "data" extra, where the REQUEST_CROP_PHOTO
     * branch below API 24 reads it.
     */
    private void startPhotoZoom(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY set a square crop
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);

        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    /**
     * Creates a temporary file for the original camera picture.
     */
    private File createOriImageFile() throws IOException {
        // The timestamp only seeds the name; createTempFile adds its own unique part between
        // prefix and suffix, so two pictures in the same second do not collide.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        // Uses the app's own external Pictures directory, creating the OriPicture folder on first
        // use.
        File tmpFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg", /* suffix */
                tmpFile /* directory */
        );
        // Sets the static path that onActivityResult passes to addPicToGallery after the camera
        // returns.
        imgPathOri = image.getAbsolutePath();
        return image;
    }

    /**
     * Creates a temporary file for the cropped picture.
     */
    private File createCropImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File tmpFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg", /* suffix */
                tmpFile /* directory */
        );
        // Every call points imgPathCrop at a new file, which is how copyImage and cropPhoto make
        // their output the picture that onActivityResult shows.
        imgPathCrop = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks the media scanner to add the picture to the gallery.
     */
    private void addPicToGallery(String photoPath) {
        // Sends a file URI broadcast so the media scanner indexes the picture.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private final static int REQUEST_PERMISSIONS = 0x44;
    private final static int REQUEST_FINE_LOCATION = 0;
    /**
     * From API 23, asks for camera and storage access unless the camera is already granted. When
     * the system says a rationale should be shown, only a toast appears and no request is made;
     * when the camera is granted, or on older levels, the avatar dialog opens at once.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, permission,  REQUEST_PERMISSIONS);
                }
            } else {
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        // Checks only the first result, which is the CAMERA entry from requestCameraPermission's
        // array, and does not check requestCode; an empty result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    /**
     * The dialog reports the user's choice to onpic through the listener set here.
     */
    public void showAvatarDialog() {


        new SetAvatarDialog(this).setOnResultListenayx(this);
    }




    /**
     * Sends a 0x48 frame with byte 3 = 0x07, byte 10 = 0x80 and byte 9 taken from the choice: "1"
     * gives 1, "3" and "5" are parsed to 3 and 5, and "4" gives 4. "2" only dismisses dialogname,
     * and any other value does nothing.
     */
    @Override
    public void ayxBackMult(String sel) {

        Log.d("debug", "led control mode = " + sel);
        byte []ayx_comd= new byte[12];


        ayx_comd[0] = 0x48;
        ayx_comd[1] = 0x00;
        ayx_comd[2] = 0x00;
        ayx_comd[3] = 0x07;
        ayx_comd[4] = 0x00;
        ayx_comd[5] = 0x00;
        ayx_comd[6] = 0x00;
        ayx_comd[7] = 0x00;
        ayx_comd[8] = 0x00;
        ayx_comd[10] = 0x00;
        ayx_comd[11] = 0x00;

        ayx_comd[10] = (byte)0x80;
        if (sel.equals("1")) {
            ayx_comd[9] = 0x01;
            login_flag = true;
            ayx_send(ayx_comd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));

        } else if (sel.equals("2")) {
            if (dialogname != null) {
                dialogname.ayx_dismiss();
            }
        } else if (sel.equals("3")||sel.equals("5")) {
            ayx_comd[9] = (byte)Integer.parseInt(sel);
            login_flag = true;
            ayx_send(ayx_comd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (sel.equals("4")) {
            ayx_comd[9] = 0x04;
            login_flag = true;
            ayx_send(ayx_comd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }

        super.onDestroy();

    }


    // switches to the matching controller screen when the device reports another remote type
    private void data_done(String id,byte data[]) {



        // Keeps the raw frame even when the checks below reject it.
        pipeData = data;
        Log.d("debug", "089 mac get");
        // Only a report from the open device's MAC, 12 bytes long, starting with 0x48 and with
        // byte 3 equal to the device's ayx_remo is acted on; anything else is ignored.
        if (MyApp.controlDevice.mac.equals(id)) {
            Log.d("debug", "mac same");
            if (data.length==12&&data[0]==0x48) {
                if (data[3]==MyApp.controlDevice.ayx_remo) {
                    // Byte 10 is read unsigned and copied to both the device and MyApp, so later
                    // frames and onResume use the new value. Example: byte 0x8C gives 140, type
                    // 140 & 0x7f = 12, and bit 0x80 is set.
                    MyApp.controlDevice.ayx_remo2 = data[10] & 0x00ff;
                    MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;

                    int type = MyApp.ayx_remo2 & 0x7f;
                    // The remote selection dialog is closed on every accepted report, whatever the
                    // type.
                    if (ayx_sel!=null) {
                        ayx_sel.ayx_dismiss();
                    }


                    // Maps the type to a controller screen; MyApp.disp_remo records which screen
                    // is shown, so a repeated report of the same type does not relaunch it. Types
                    // 1, 2 and 5 open FUT089, 3 opens 096, 4 opens 091, 6 opens 007, 7 and 8 open
                    // B1T1, 9 opens 028, 10 opens 098, 11 opens 020 and 13 opens 022.
                    if (type==1||type==2||type==5) {

                        // This screen is removed through CacheActivity before the new one starts,
                        // so back does not return to it.
                        if (MyApp.disp_remo!=1) {
                            MyApp.disp_remo = 1;
                            Intent ayx_intent = new Intent(this, DeviceController_FUT089.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==3) {

                        if (MyApp.disp_remo!=2) {
                            MyApp.disp_remo = 2;
                            Intent ayx_intent = new Intent(this, DeviceController_096.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==4) {

                        if (MyApp.disp_remo!=3) {
                            MyApp.disp_remo = 3;
                            Intent ayx_intent = new Intent(this, DeviceController_091.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==6) {

                        if (MyApp.disp_remo!=5) {
                            MyApp.disp_remo = 5;
                            Intent ayx_intent = new Intent(this, DeviceController_007.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==7||type==8) {

                        if (MyApp.disp_remo!=4) {
                            MyApp.disp_remo = 4;
                            Intent ayx_intent = new Intent(this, DeviceController_B1T1.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }

                    } else if (type==9) {

                        if (MyApp.disp_remo!=6) {
                            MyApp.disp_remo = 6;
                            Intent ayx_intent = new Intent(this, DeviceController_028.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==10) {

                        if (MyApp.disp_remo!=7) {
                            MyApp.disp_remo = 7;
                            Intent ayx_intent = new Intent(this, DeviceController_098.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==11) {

                        if (MyApp.disp_remo!=8) {
                            MyApp.disp_remo = 8;
                            Intent ayx_intent = new Intent(this, DeviceController_020.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    } else if (type==12) {

                        // Type 12 keeps this screen and only refreshes the box button from bit
                        // 0x80, the same rule onResume applies; types above 13 and type 0 change
                        // nothing further.
                        if ((MyApp.ayx_remo2 & 0x80)==0x80) {
                            remo_box_btn.setVisibility(View.VISIBLE);
                        } else {
                            remo_box_btn.setVisibility(View.INVISIBLE);
                        }

                    } else if (type==13) {
                        if (MyApp.disp_remo!=10) {
                            MyApp.disp_remo = 10;
                            Intent ayx_intent = new Intent(this, DeviceController_022.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_021.class);
                            startActivity(ayx_intent);
                        }
                    }
                }
            }
        }
    }



    /**
     * Every frame built in this class goes out through this one call with the current device
     * handle.
     */
    public void ayx_send(byte[] msg) {

        MyApp.sendCommand(mTuyaDevice, msg);
    }


    /**
     * Parses the report as JSON and takes data point "101" as a hex string, which
     * MyApp.hexString2Bytes turns into the frame for data_done; reports without that key are
     * ignored.
     */
    @Override
    public void onDpUpdate(String devId, String dps) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dps);

        JSONObject json_parse= JSONObject.parseObject(dps);

        String data = json_parse.getString("101");
        if (data!=null) {
            data_done(devId, MyApp.hexString2Bytes(data));
        }
    }

    @Override
    public void onRemoved(String devId) {

    }

    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * Sends a 0x48 frame with byte 3 = 0x09 and the chosen remote in byte 10; the byte cast keeps
     * only the low 8 bits, so 268 would go out as 12. Which screen to show is decided only when
     * the device's report comes back through data_done.
     */
    @Override
    public void ayxBackRemoSel(int sel) {

        byte []ayx_comd= new byte[12];


        ayx_comd[0] = 0x48;
        ayx_comd[1] = 0x00;
        ayx_comd[2] = 0x00;
        ayx_comd[3] = 0x09;
        ayx_comd[4] = 0x00;
        ayx_comd[5] = 0x00;
        ayx_comd[6] = 0x00;
        ayx_comd[7] = 0x00;
        ayx_comd[8] = 0x00;
        ayx_comd[10] = 0x00;
        ayx_comd[11] = 0x00;

        ayx_comd[10] = (byte)sel;

        ayx_send(ayx_comd);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }

    /**
     * Back goes through CacheActivity.finishActivity, the same as the title-bar back icon, and is
     * consumed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivity.finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
