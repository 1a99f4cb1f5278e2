/*
 * Drives a single-channel dimming screen for one device. Touches on a slider, an on/off image and
 * speed, mode and white-light controls become 12-byte command frames, which go through ayx_send to
 * the ITuyaDevice built from MyApp.controlDevice. Device reports arrive through onDpUpdate and are
 * decoded from the hex string under key "101". data_done then either stores the status in MyApp's
 * static fields and schedules a UI refresh on myHandler, or, after a type change chosen in
 * ShowDialogSelControl, opens the matching controller screen and closes this one. myHandler also
 * throttles slider sends and repeats frames while a button is held, steered by bits in
 * longKeyMode. A second path crops a gallery image or camera photo into the logo background and
 * saves its path with MyApp.ayxSaveData so onCreate can reload it.
 */
package com.velvemex.light1712.newcontrol;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.DeviceController_RGB;
import com.velvemex.light1712.DeviceController_RGBW;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx_UriUtils;
import com.velvemex.light1712.ayxtimer.ayxtime_list;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.velvemex.light1712.view.MultModeDialog;
import com.velvemex.light1712.view.SetAvatarDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements the callbacks for three dialogs (onpic, ayxBackMode, ayxBackMult) and the
 * IDevListener methods, so every result and device update comes back to this one activity.
 */
public class LedControlLD extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, MultModeDialog.ayxOnMode, IDevListener {
    /**
     * Null when MyApp.controlDevice.device is null at creation; listener registration is then
     * skipped and ayx_send hands null to MyApp.sendCommand.
     */
    private ITuyaDevice mTuyaDevice;

    /**
     * Last brightness percent computed by ayx_LDValue; it is clamped to 1..100 once set and is 0
     * until the first slider touch.
     */
    private int progress;
    /**
     * Usable slider width in pixels, reset to touchView.getWidth() minus one in every slider
     * calculation, so the layout value stored in onCreate is only an initial value.
     */
    private int LongWidth;

    private TextView mult_ld_value;
    private View touchView;
    private View moveView;

    /**
     * seek_bar_begin means no slider send is pending; seek_bar_send means one is queued on
     * myHandler.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;
    private static final int cirleEvent = 4354;
    private static final int cirleSend = 4356;
    /**
     * Delay in milliseconds before a queued slider value is sent, which limits dragging to about
     * one frame every 165 ms.
     */
    private static final int cirleSendData = 165;
    private static final int cirleTime = 40;

    /**
     * delayLongTime is how long a button must be held before it starts repeating; delayTime is the
     * interval between repeats after that.
     */
    private static final int delayLongTime = 400;
    private static final int delayTime = 200;
    /**
     * Message that clears on_delay_ms after an on/off release.
     */
    private static final int on_offEvent = 4384;
    /**
     * 0 while the light is shown as off, 1 while on; it picks the on or off frame and gates the
     * white-light buttons.
     */
    private int on_off_flag = 0;
    /**
     * True from an on/off press until shortly after its release; a second press in that window is
     * swallowed, and the release only toggles the UI while it is true.
     */
    private boolean on_delay_ms = false;
    private boolean time_login = false;
    private int seekbarData;
    private int sendSeekFlag;

    /**
     * Slider value and send state; with ldEvent they form a throttle in which only the newest
     * value is sent.
     */
    private int ldseekbarData;
    private int ldsendSeekFlag;

    private int swseekbarData;
    private int swsendSeekFlag;

    private ShowDialogSelControl dialogname;
    /**
     * Bit set of held buttons: 0x01 speed_dec, 0x02 speed_add, 0x04 on/off pressed while off, 0x08
     * on/off pressed while on. The initial 0x80 sets none of the bits myHandler tests.
     */
    private int longKeyMode = 0x80;
    /**
     * Set after a type-change frame is sent; data_done acts on a matching 0x48 reply only while it
     * is true.
     */
    private boolean login_flag = false;

    /**
     * Message codes for myHandler; on_offEvent and the literal 1101 are handled as well.
     */
    private static final int buttonKeyEvent = 4353;
    private static final int processEvent = 4355;
    private static final int swEvent = 4361;
    private static final int ldEvent = 4377;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Each message gets a fresh zeroed cmd, so any byte a case does not assign is
     * sent as 0.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            byte[] cmd = new byte[12];
            switch (msg.what) {
                case on_offEvent:
                    on_delay_ms = false;
                    break;
                // Fires cirleSendData ms after the slider queued a send. It sends ldseekbarData as
                // it is at that moment, not as it was when queued, then reopens the throttle by
                // resetting the flag.
                case ldEvent:
                    if (ldsendSeekFlag == seek_bar_send) {
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 0x02;
                        // ldseekbarData is 1..100 here, so the byte cast keeps the value
                        // unchanged.
                        cmd[5] = (byte) ldseekbarData;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                case swEvent:
                    if (swsendSeekFlag == seek_bar_send) {
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 0x03;
                        cmd[5] = (byte) swseekbarData;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;
                // Repeat loop for held buttons. The bits are tested in the order 0x01, 0x02, 0x04,
                // 0x08, and only the first one set sends a frame with cmd[4] 0x86; the message
                // then re-posts itself after delayTime ms. Once the release handler clears the
                // bit, no branch re-posts and the loop stops.
                case buttonKeyEvent:
                    if ((longKeyMode & 0x01) == 0x01) {
                        Log.d("debug", "long key s-");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        // The repeat frame has the same cmd[5] as the single press frame for
                        // speed_dec (0x03), but cmd[4] is 0x86 instead of 0x06.
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x03;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        Log.d("debug", "long key s+");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x04;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x04) == 0x04) {
                        Log.d("debug", "long key tvOn");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x01;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x08) == 0x08) {
                        Log.d("debug", "long key tvOff");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x02;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }
                    break;
                case processEvent:
                    if (sendSeekFlag == seek_bar_send) {
                        cmd[0] = 0x41;
                        cmd[1] = 0x00;
                        cmd[2] = 0x00;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 0x04;
                        cmd[5] = (byte) seekbarData;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                // Refreshes the screen from the status fields that data_done copied into MyApp; it
                // repeats the logic at the end of onCreate.
                case 1101:
                    mult_ld_value.setText(MyApp.ayx_data3 + "%");

                    if (MyApp.ayx_comd == 0) {
                        on_off_flag = 0;
                        settingOnOffUi(false);
                    } else {
                        on_off_flag = 1;
                        settingOnOffUi(true);

                        // Codes from 3 upward index ayx_mode_string from 0; for example ayx_comd 5
                        // shows entry 2. The code must stay below 3 plus the array length.
                        if (MyApp.ayx_comd >= 3) {
                            String[] color_mode = getResources().getStringArray(R.array.ayx_mode_string);
                            ayx_mode.setText(color_mode[MyApp.ayx_comd - 3]);
                        } else {
                            ayx_mode.setText(getString(R.string.ayx_color_mode));
                        }
                    }

                    break;
                default:
            }

            super.handleMessage(msg);
        }
    };
    private View bnt_add_view;
    private TextView speed_add;
    private TextView speed_dec;
    private TextView ayx_title;
    private TextView tv_right;
    private TextView ayx_mode;
    private Button btn_timer;
    private ImageView iv_left;
    private ImageView btn_on_off;
    private Button ayx_bg;
    private ImageView mult_logo;
    private LinearLayout mult_mode_veiw;
    private RelativeLayout mult_slide;
    private Button btnWhiteLight;
    private Button btnWhiteLight2;


    /**
     * Click handling for the back arrow, the title-bar right text and the timer button; the
     * remaining controls are driven by OntouchMove.
     */
    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                LedControlLD.this.finish();

            } else if (v == tv_right) {
                // A new dialog is made on each tap and kept in dialogname, so ayxBackMult and
                // data_done dismiss the most recent one.
                dialogname = new ShowDialogSelControl();
                dialogname.showEditDialog(LedControlLD.this);
                dialogname.setayxOnMult(LedControlLD.this);

            } else if (v == ayx_mode) {

            } else if (v == btn_timer) {
                Intent intent = new Intent(LedControlLD.this, ayxtime_list.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Being static, the two paths and the crop Uri are shared by all instances of this activity
     * and survive recreation while the camera or cropper is in front. createOriImageFile and
     * createCropImageFile set the paths as a side effect.
     */
    private static String imgPathCrop;
    private static Uri imgUriCrop;
    private static String imgPathOri;
    public static Uri imgUriOri;
    /**
     * Last frame passed to data_done, stored whether or not it matched this device.
     */
    byte[] pipeData;


    /**
     * Request codes that tell onActivityResult which step of the camera, gallery and crop flow has
     * returned.
     */
    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_OPEN_CAMERA = 17;
    private static final int REQUEST_OPEN_GALLERY = 34;
    private static final int REQUEST_CROP_PHOTO = 51;
    private static final int REQUEST_PERMISSIONS = 68;

    /**
     * Shared touch handler for the slider and every button. It returns true for every event, so it
     * receives the whole gesture; press actions run under ACTION_DOWN and release actions under
     * ACTION_UP or ACTION_CANCEL.
     */
    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Fresh zeroed frame per event, so cmd[1] and cmd[2] are always sent as 0.
            byte cmd[] = new byte[12];
            int x = (int) event.getX();
            Log.d("debug", "touch x = " + x);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shows the overlay and the add view, computes progress from x and queues a
                    // send. ldsendSeekFlag is forced to seek_bar_begin first, so the test below
                    // always passes and a pending send is replaced.
                    if (v == touchView) {
                        bnt_add_view.setVisibility(View.VISIBLE);
                        ldsendSeekFlag = seek_bar_begin;
                        moveView.setVisibility(View.VISIBLE);
                        setViewFullScreen(v, x);

                        ldseekbarData = progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }

                    } else if (v == btn_on_off) {

                        // Ignores a new press until the previous release has been handled and
                        // on_offEvent has cleared the flag.
                        if (on_delay_ms) {
                            return true;
                        }
                        on_delay_ms = true;

                        // The frame follows the state before the toggle: off sends cmd[5] 0x01, on
                        // sends 0x02. Setting the matching bit starts the repeat loop if the
                        // finger stays down past delayLongTime.
                        if (on_off_flag == 0) {
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x06;
                            cmd[5] = (byte) 0x01;
                            cmd[6] = 0x00;
                            cmd[7] = 0x00;
                            cmd[8] = 0x00;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = 0x00;
                            ayx_send(cmd);

                            longKeyMode |= 0x04;
                            myHandler.removeMessages(buttonKeyEvent);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);

                        } else {
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x06;
                            cmd[5] = (byte) 0x02;
                            cmd[6] = 0x00;
                            cmd[7] = 0x00;
                            cmd[8] = 0x00;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = 0x00;
                            ayx_send(cmd);

                            longKeyMode |= 0x08;
                            myHandler.removeMessages(buttonKeyEvent);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        }

                    } else if (v == ayx_mode) {
                        // Darkens the mode label as press feedback; the mode dialog opens on
                        // release.
                        ayx_mode.setBackgroundResource(R.color.black_50);

                    } else if (v == speed_add) {
                        // Sends one frame at once and arms the repeat loop with bit 0x02;
                        // speed_dec below does the same with cmd[5] 0x03 and bit 0x01.
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x06;
                        cmd[5] = (byte) 0x04;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);

                        longKeyMode |= 0x02;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);

                        speed_add.setBackgroundResource(R.color.black_50);

                    } else if (v == speed_dec) {
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x06;
                        cmd[5] = (byte) 0x03;
                        cmd[6] = 0x00;
                        cmd[7] = 0x00;
                        cmd[8] = 0x00;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = 0x00;
                        ayx_send(cmd);

                        longKeyMode |= 0x01;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);

                        speed_dec.setBackgroundResource(R.color.black_50);
                    } else if (v == btnWhiteLight) {

                        // Sends only while the light is shown as on; otherwise the press has no
                        // effect.
                        if (on_off_flag != 0) {
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x05;
                            cmd[5] = (byte) 0x10;
                            cmd[6] = 0x00;
                            cmd[7] = 0x00;
                            cmd[8] = 0x00;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = 0x00;
                            ayx_send(cmd);

                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }

                    } else if (v == btnWhiteLight2) {
                        // The mode label returns to the colour-mode text even when the light is
                        // off and no frame is sent.
                        ayx_mode.setText(getString(R.string.ayx_color_mode));
                        if (on_off_flag != 0) {
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x06;
                            cmd[5] = (byte) 0x06;
                            cmd[6] = 0x00;
                            cmd[7] = 0x00;
                            cmd[8] = 0x00;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = 0x00;
                            ayx_send(cmd);

                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Unlike a move, release always cancels any pending send and queues the final
                    // value, so the last position reaches the device cirleSendData ms later.
                    if (v == touchView) {
                        moveView.setVisibility(View.INVISIBLE);
                        setViewFullScreen(v, x);
                        ldseekbarData = progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);

                        bnt_add_view.setVisibility(View.INVISIBLE);
                    } else if (v == btn_on_off) {
                        // The UI and on_off_flag flip only on release, and then the bit set on
                        // press is cleared. A press from off set 0x04; after the flip the flag is
                        // 1, so the else branch clears 0x04.
                        if (on_delay_ms) {
                            if (on_off_flag == 0) {
                                settingOnOffUi(true);
                                on_off_flag = 1;
                            } else {
                                settingOnOffUi(false);
                                on_off_flag = 0;
                            }

                            if (on_off_flag == 0) {
                                longKeyMode &= ~0x08;
                            } else {
                                longKeyMode &= ~0x04;
                            }

                            // Clearing on_delay_ms through the queue, one millisecond later, keeps
                            // new presses blocked until then.
                            myHandler.removeMessages(on_offEvent);
                            myHandler.sendEmptyMessageDelayed(on_offEvent, 1);
                        }
                    } else if (v == ayx_mode) {
                        // Opens MultModeDialog anchored on this view; the chosen index comes back
                        // through ayxBackMode.
                        ayx_mode.setBackgroundColor(Color.TRANSPARENT);
                        MultModeDialog dialog = new MultModeDialog(LedControlLD.this, v);
                        dialog.setayxOnMode(LedControlLD.this);
                        dialog.show();
                    } else if (v == speed_add) {
                        // Clearing the bit makes the next run of the repeat loop send nothing and
                        // stop re-posting.
                        longKeyMode &= ~0x02;
                        speed_add.setBackgroundColor(Color.TRANSPARENT);
                    } else if (v == speed_dec) {
                        longKeyMode &= ~0x01;
                        speed_dec.setBackgroundColor(Color.TRANSPARENT);
                    } else if (v == btnWhiteLight) {

                        // Restores the normal colour only while on; while off, settingOnOffUi has
                        // already set the off colour.
                        if (on_off_flag != 0) {
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }

                    } else if (v == btnWhiteLight2) {
                        if (on_off_flag != 0) {
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // While a send is queued the flag is seek_bar_send, so a move only updates
                    // progress and ldseekbarData, and the pending ldEvent later sends the newest
                    // value.
                    if (v == touchView) {
                        setViewFullScreen(v, x);
                        ldseekbarData = progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }
                    }

                    break;

            }
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_led_control_ld);


        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        touchView.setOnTouchListener(OntouchMove);
        // Layout width at creation; ayx_LDValue and ayx_setLDValue replace it with the measured
        // width.
        LongWidth = touchView.getLayoutParams().width;

        mult_ld_value = (TextView) findViewById(R.id.mult_ld);
        myHandler.sendEmptyMessageDelayed(1, 100);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);

        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        ayx_mode = (TextView) findViewById(R.id.mult_mode);
        speed_dec = (TextView) findViewById(R.id.mult_dec);
        speed_add = (TextView) findViewById(R.id.mult_add);

        ayx_mode.setOnTouchListener(OntouchMove);
        speed_dec.setOnTouchListener(OntouchMove);
        speed_add.setOnTouchListener(OntouchMove);

        btn_timer = (Button) findViewById(R.id.btn_timer);

        // ayx_bg and btnWhiteLight are both looked up from R.id.btn_white_light, so they are one
        // view, and settingOnOffUi's colour on ayx_bg is the same background the white-light
        // handler changes.
        ayx_bg = (Button) findViewById(R.id.btn_white_light);
        ayx_bg.setOnTouchListener(OntouchMove);

        btn_timer.setOnClickListener(Onclick);

        btn_on_off = (ImageView) findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);

        mult_logo = (ImageView) findViewById(R.id.logo_bg);
        mult_mode_veiw = (LinearLayout) findViewById(R.id.mult_mode_veiw);
        mult_slide = (RelativeLayout) findViewById(R.id.mult_slide);

        btnWhiteLight = (Button) findViewById(R.id.btn_white_light);
        btnWhiteLight.setOnTouchListener(OntouchMove);

        // Without a device, mTuyaDevice stays null and the title keeps R.string.mult_title. Type
        // "1" shows the device's own name; any other type shows the group's main device name.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);

            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            } else {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }

        // Alpha 128 of 255 makes the mode bar background about half transparent.
        mult_mode_veiw.setBackgroundColor(Color.argb(128, 0xb2, 0xd7, 0xff));
        moveView.setVisibility(View.INVISIBLE);

        // The logo path is stored under the group key with suffix "ld" and is written after a crop
        // in onActivityResult; null or empty means the default logo stays.
        String filePath = MyApp.ayxGetData(MyApp.group_table + "ld");
        if (filePath != null && filePath.length() > 0) {
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(filePath)));
        }

        // Shown only while the slider is touched.
        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = (Button) findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);


        //第一次进入后的页面状态通信
        mult_ld_value.setText(MyApp.ayx_data3 + "%");
        // ayx_comd 0 hides the slider, logo and mode bar; any other value shows them and sets the
        // mode label.
        if (MyApp.ayx_comd == 0) {
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);

            if (MyApp.ayx_comd >= 3) {
                String[] color_mode = getResources().getStringArray(R.array.ayx_mode_string);
                ayx_mode.setText(color_mode[MyApp.ayx_comd - 3]);
            } else {
                ayx_mode.setText(getString(R.string.ayx_color_mode));
            }
        }

    }


    @Override
    protected void onResume() {
        // The listener is added on every resume and removed only in onDestroy.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }


    /**
     * Changes views only; callers keep on_off_flag in step themselves. Off uses INVISIBLE, so the
     * hidden views keep their layout space.
     */
    private void settingOnOffUi(boolean isOn) {
        int on_off_color;

        if (isOn) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);

            on_off_color = getResources().getColor(R.color.header_bg);
            ayx_bg.setBackgroundColor(on_off_color);
            btnWhiteLight2.setBackgroundColor(on_off_color);
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_on);
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);

            on_off_color = getResources().getColor(R.color.bg_while_light);
            ayx_bg.setBackgroundColor(on_off_color);
            btnWhiteLight2.setBackgroundColor(on_off_color);
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_off);
        }
    }

    /**
     * movex is the horizontal touch position. The overlay is first set to that raw width, and
     * ayx_LDValue may then override it.
     */
    private void setViewFullScreen(View downView, int movex) {
        // The overlay width follows the finger directly before ayx_LDValue computes the percent.
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = movex;

        moveView.setLayoutParams(layoutParams);
        ayx_LDValue(movex);
    }

    /**
     * Maps x to a percent of the slider. With a 401-px view, LongWidth is 400 and x 200 gives 50.
     * Any x at 0 or left of the view gives 1, and x past the right edge is clamped to 100.
     */
    private void ayx_LDValue(int movex) {
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        // The int cast truncates, so x 199 with LongWidth 400 gives 49 rather than 49.75.
        int newProgress = (int) (100.0 / LongWidth * movex);
        if (newProgress <= 0) {
            // the bar is redrawn with the previous value, the new value is clamped to 1
            ayx_setLDValue(progress);
            newProgress = 1;
        }
        if (newProgress >= 100) {
            newProgress = 100;
        }
        progress = newProgress;
        mult_ld_value.setText(progress + "%");

    }

    /**
     * Reverse of ayx_LDValue: with LongWidth 400, value 30 gives an overlay 120 px wide. It also
     * rewrites the percent label.
     */
    private void ayx_setLDValue(int value) {
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;

        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();

        layoutParams.width = (int) (1.0 * LongWidth / 100.0 * value);
        moveView.setLayoutParams(layoutParams);

        mult_ld_value.setText(value + "%");

    }

    @Override
    public void onpic(String pic_num) {
        Log.d("debug", "sel pic = " + pic_num);
        if (pic_num.equals("1")) {
            openGallery();
        } else if (pic_num.equals("2")) {
            openCamera();
        }
    }


    /**
     * The output file is created first; if that throws, the camera is never started. The file Uri
     * is kept in the static imgUriOri for onActivityResult.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定照片存储位置
        File imgFileOri = null;
        //创建用来保存照片的文件
        try {
            imgFileOri = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imgFileOri != null) {
            //4.3及以上通过FileProvider将File转化为Uri
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imgUriOri = Uri.fromFile(imgFileOri);
            } else {
                // getUriForFile needs a FileProvider whose authority is the package name plus
                // ".provider" and whose paths cover the OriPicture folder.
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFileOri);
                //添加权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            //指定照片保存路径

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);

            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }

    }


    /**
     * The picked image's Uri comes back through data.getData() under REQUEST_OPEN_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent();
        //android 7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }


    /**
     * With return-data false, the result lands in imgUriCrop rather than in the result extras.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // createCropImageFile stores the new file's path in imgPathCrop, which onActivityResult
        // later decodes.
        File imgFileCrop = null;
        try {
            imgFileCrop = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imgFileCrop != null) {
            // The crop output uses a plain file Uri, unlike the camera output, which goes through
            // FileProvider.
            imgUriCrop = Uri.fromFile(imgFileCrop);

            intent.setDataAndType(uri, "image/*");
            //开启剪裁
            intent.putExtra("crop", true);
            //裁剪框比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(intent, REQUEST_CROP_PHOTO);

            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop);
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        int sdk_version = Build.VERSION.SDK_INT;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case REQUEST_OPEN_CAMERA://打开相机进行裁剪
                    // Below API 23 the crop activity returns the bitmap in the result through
                    // startPhotoZoom; from 23 the photo is scanned into the gallery and cropped
                    // into a file.
                    if (sdk_version < 23) {
                        startPhotoZoom(imgUriOri);

                    } else {
                        //通知系统图库更新：刷新media里面的图片为未选择时的图片文件（原始图）
                        addPicToGallery(imgPathOri);
                        cropPhoto(imgUriOri);

                        Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);
                        Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                    }

                    break;
                case REQUEST_OPEN_GALLERY://从本地相册选取图片进行裁剪
                    // From API 18 the picked Uri is turned into a file path by ayx_UriUtils and
                    // wrapped again as a FileProvider Uri before cropping.
                    if (data != null) {
                        uri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            String Kit_sel_path = ayx_UriUtils.formatUri(this, uri);
                            File file = new File(Kit_sel_path);
                            cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider", file));
                            Log.d("debug", "Kit_sel_path:" + Kit_sel_path);
                            Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(file));
                        } else {
                            startPhotoZoom(uri);
                        }
                        Log.d("debug", "openGalleryResult_imgUriSel:" + uri);
                    }
                    break;

                case REQUEST_CROP_PHOTO:
                    if (sdk_version < Build.VERSION_CODES.N) {
                        // This branch reads the bitmap returned by startPhotoZoom and writes it to
                        // a fresh crop file. copyImage replaces imgPathCrop with the new file's
                        // path. On API 23 cropPhoto wrote imgPathCrop itself and may return no
                        // intent; the bitmap is then null and that file is used.
                        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                        if (bitmap == null) {
                            Log.d("debug", "photo null:" + imgPathCrop);

                        } else {
                            try {
                                copyImage(bitmap, getCacheDir());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            addPicToGallery(imgPathCrop);
                        }
                        Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                    } else {
                        //通知系统图库更新：刷新media里面的图片为未选择时的图片文件（裁切图）
                        addPicToGallery(imgPathCrop);
                        revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                        Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                    }

                    // Every crop branch ends here: the file at imgPathCrop becomes the logo, and
                    // its path is saved under the key onCreate reads.
                    mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                    MyApp.ayxSaveData(MyApp.group_table + "ld", imgPathCrop);
                    break;
            }
        }


    }


    //将bitmap保存到新建的裁切图文件
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + file);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file.getPath();
    }


    /**
     * Resolves a Uri to a file path. No scheme or the file scheme returns the Uri path; the
     * content scheme returns the first row's DATA column, or null if there is no row; a null Uri
     * or any other scheme returns null.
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
     * Asks the crop activity to return the cropped bitmap inline under "data", which the
     * REQUEST_CROP_PHOTO branch below API 24 reads.
     */
    private void startPhotoZoom(Uri uri) {
        //调用系统中自带的图片剪裁
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("return-data", true);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
    }

    //创建用来保存照片的文件(原始图)
    private File createOriImageFile() throws IOException {
        // createTempFile adds a random part after the Home_ plus timestamp prefix, so two shots in
        // the same second still get different files.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + time;
        // Lives in the app's own pictures directory, in an OriPicture subfolder that is created on
        // first use.
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File imgFileOri = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathOri = imgFileOri.getAbsolutePath();
        return imgFileOri;
    }

    //创建用来保存照片的文件(裁切图)
    private File createCropImageFile() throws IOException {
        // Same naming as the original-image file, but in CropPicture; the path is also stored in
        // imgPathCrop as a side effect.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + time;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imgFileCrop = File.createTempFile(imageFileName, ".jpg", storageDir);//创建用来保存照片的文件
        imgPathCrop = imgFileCrop.getAbsolutePath();//获取到图片的路径，该路径用户裁切过后的图片的存储
        return imgFileCrop;
    }


    //通知系统图库更新，拍照或裁剪后刷新media里面的图片为未选择时的图片文件
    private void addPicToGallery(String path) {
        //扫描指定文件，更新媒体库,发出广播
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }


    /**
     * Only CAMERA is checked, but all three permissions are requested together. If the user
     * refused before, only a toast is shown and no request is made, so the avatar dialog does not
     * open.
     */
    private void requestCameraPermission() {
        // 权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] params = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE

            };
            if (ContextCompat.checkSelfPermission(LedControlLD.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(LedControlLD.this,
                        Manifest.permission.CAMERA)) {
                    /*用户曾拒绝此权限*/
                    Toast.makeText(LedControlLD.this,
                            getText(R.string.ayx_carme_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    /*申请权限*/
                    ActivityCompat.requestPermissions(LedControlLD.this,
                            params, REQUEST_PERMISSIONS);
                }
            } else {
                /*权限处理完成*/
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }

    }

    //请求权限回调处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            /*获得权限后的逻辑*/
            showAvatarDialog();

        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    /**
     * Builds the dialog and registers this activity as its listener; the choice returns through
     * onpic.
     */
    public void showAvatarDialog() {
        SetAvatarDialog dialog = new SetAvatarDialog(LedControlLD.this);
        dialog.setOnResultListenayx(LedControlLD.this);
    }

    @Override
    public void ayxBackMode(int mode) {
        set_Mode_Text(mode);
    }

    /**
     * The array lookup runs before the switch, so mode must be a valid index of mult_mode_string.
     * The default branch, which sends code 0, can only be reached if that array has more than 8
     * entries.
     */
    private void set_Mode_Text(int mode) {
        int mode_code = 0;
        String[] mult_mode_string = getResources().getStringArray(R.array.mult_mode_string);
        ayx_mode.setText(mult_mode_string[mode]);

        // For example mode 2 sends cmd[5] 0x09 with cmd[4] 0x05; modes 3 to 7 map to 0x0b through
        // 0x0f.
        switch (mode) {
            case 0:
                mode_code = 0x04;
                break;
            case 1:
                mode_code = 0x08;
                break;
            case 2:
                mode_code = 0x09;
                break;
            case 3:
                mode_code = 0x0b;
                break;
            case 4:
                mode_code = 0x0c;
                break;
            case 5:
                mode_code = 0x0d;
                break;
            case 6:
                mode_code = 0x0e;
                break;
            case 7:
                mode_code = 0x0f;
                break;
            default:
                mode_code = 0;
                break;
        }

        byte cmd[] = new byte[12];
        cmd[0] = 0x41;
        cmd[3] = (byte) 0x80;
        cmd[4] = (byte) 0x05;
        cmd[5] = (byte) mode_code;
        cmd[6] = 0x00;
        cmd[7] = 0x00;
        cmd[8] = 0x00;
        cmd[9] = (byte) 0x80;
        cmd[10] = (byte) 0x80;
        cmd[11] = 0x00;

        ayx_send(cmd);
    }

    @Override
    public void ayxBackMult(String content) {
        Log.d("debug", "led control mode = " + content);
        byte cmd[] = new byte[12];
        cmd[0] = 0x48;
        cmd[1] = 0;
        cmd[2] = 0;
        cmd[3] = 7;
        cmd[4] = 0;
        cmd[5] = 0;
        cmd[6] = 0;
        cmd[7] = 0;
        cmd[8] = 0;
        cmd[9] = 0;  //myhome type add
        cmd[10] = (byte) 0x80;
        cmd[11] = 0;

        if (content.equals("1")) {
            dialogname.ayx_dismiss();
        } else if (content.equals("2")) {
            cmd[9] = 2;
            ayx_send(cmd);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (content.equals("3") || content.equals("5")) {
            // content was just matched to "3" or "5", so parseInt yields exactly that type.
            cmd[9] = (byte) Integer.parseInt(content);
            ayx_send(cmd);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (content.equals("4")) {
            cmd[9] = 4;
            ayx_send(cmd);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the listener registration that onResume made.
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }


    /**
     * devid is the devId passed by onDpUpdate and must equal MyApp.controlDevice.mac. Only 12-byte
     * frames are handled: 0x48 answers a type change, 0x47 sets time_login, and 0x42 is a status
     * report.
     */
    private void data_done(final String devid, byte[] pipeData) {
        this.pipeData = pipeData;
        // Reports for any other device are ignored, and so is any frame whose length is not 12.
        if (MyApp.controlDevice.mac.equals(devid)) {
            if (pipeData.length == 12) {
                if (pipeData[0] == 0x48) {
                    // A 0x48 reply counts only when byte 3 equals the device's ayx_remo. Byte 9 is
                    // the type, and it is stored in ayx_remo2 even when no change was requested.
                    if (pipeData[3] == MyApp.controlDevice.ayx_remo) {
                        MyApp.controlDevice.ayx_remo2 = pipeData[9];
                        if (login_flag) {
                            login_flag = false;
                            dialogname.ayx_dismiss();

                            if (pipeData[9] == 1) {
                                // Type 1 restarts this same screen. A type outside 1 to 5 still
                                // finishes this screen without opening another.
                                startActivity(new Intent(LedControlLD.this, LedControlLD.class));
                            } else if (pipeData[9] == 2) {
                                startActivity(new Intent(LedControlLD.this, LedControlSW.class));
                            } else if (pipeData[9] == 3 || pipeData[9] == 5) {
                                startActivity(new Intent(LedControlLD.this, DeviceController_RGB.class));
                            } else if (pipeData[9] == 4) {
                                startActivity(new Intent(LedControlLD.this, DeviceController_RGBW.class));
                            }
                            finish();

                        }
                    }
                } else if (pipeData[0] == 0x47) //find 0x47 add
                {
                    time_login = true;
                } else if (pipeData[0] == 0x42) {

                    // Bytes are stored signed, except ayx_remo2, which is masked to 0..255;
                    // ayx_data3 is the value the UI shows as the brightness percent.
                    MyApp.ayx_comd = pipeData[4];
                    MyApp.ayx_data1 = pipeData[5];
                    MyApp.ayx_data2 = pipeData[6];
                    MyApp.ayx_data3 = pipeData[7];
                    MyApp.ayx_data4 = pipeData[8];
                    MyApp.ayx_remo = pipeData[9];
                    MyApp.ayx_remo2 = pipeData[10] & 0xff;


                    // No refresh is scheduled while the on/off image is held (bit 0x04 or 0x08
                    // set). Otherwise reports arriving within 100 ms of each other collapse into
                    // one refresh.
                    if ((longKeyMode & 0x08) != 0x08 && (longKeyMode & 0x04) != 0x04) {
                        myHandler.removeMessages(1101);
                        myHandler.sendEmptyMessageDelayed(1101, 100);
                    }


                }
            }


        }
    }

    /**
     * Single exit point for every frame this screen sends.
     */
    public void ayx_send(byte[] cmd) {
        MyApp.sendCommand(mTuyaDevice, cmd);
    }

    /**
     * These IDevListener callbacks are empty; only data-point updates change this screen.
     */
    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        String dataVal = jsonObject.getString("101");  //get dp data
        if (dataVal != null) {
            data_done(devId, MyApp.hexString2Bytes(dataVal)); //get dp 0x0065 data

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


}
