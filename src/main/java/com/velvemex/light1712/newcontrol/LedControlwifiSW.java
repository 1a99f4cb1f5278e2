/*
 * Drives one Tuya light device or group by sending 12-byte command frames from two sliders, a
 * power button, speed down and up buttons with hold-to-repeat, a mode list, a remote-type choice
 * and a custom logo image. One touch listener and one click listener update shared fields (slider
 * values, send flags and the longKeyMode bit set) and post delayed messages. myHandler turns those
 * messages into frames and passes them to ayx_send, which forwards them with MyApp.sendCommand.
 * Device reports arrive through onDpUpdate, are decoded in data_done into MyApp status fields, and
 * trigger a delayed UI refresh through message 1101. The logo is picked from the gallery or
 * camera, cropped, shown, and its path is stored under MyApp.group_table + "wifisw", the same key
 * onCreate reads back.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx_UriUtils;
import com.velvemex.light1712.ayxtimer.ayxtime_list;
import com.velvemex.light1712.newremo.DeviceController_096;
import com.velvemex.light1712.newremo.DeviceController_FUT089;
import com.velvemex.light1712.util.ShowDialogSelControlNew;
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
 * Acts as the listener for the remote-type dialog (ayxBackMult), the avatar dialog (onpic), the
 * mode dialog (ayxBackMode) and the Tuya device (the IDevListener callbacks).
 */
public class LedControlwifiSW  extends Activity implements ShowDialogSelControlNew.ayxOnMult,SetAvatarDialog.OnResultListenayx
        ,MultModeDialog.ayxOnMode ,IDevListener{
    /**
     * Message what codes for myHandler. buttonKeyEvent drives hold-to-repeat, ldEvent and swEvent
     * carry the two sliders, and on_offEvent ends the power-button lock. They are hex and differ
     * from the decimal 1101 status-refresh code (0x1101 is 4353).
     */
    private static final int buttonKeyEvent = 0x1101;
    private static final int ldEvent = 0x1119;
    private static final int swEvent = 0x1109;
    private static final int on_offEvent = 0x1120;
    /**
     * Delays in milliseconds: 1 ms before the power button is accepted again after release, 400 ms
     * before the first repeat of a held speed button, and 200 ms between repeats, which is also
     * the first repeat delay for the power button.
     */
    private static final int delayLongTime_on_off = 1;
    private static final int delayLongTime = 400;
    private static final int delayTime = 200;
    /**
     * Bit set of held buttons: 0x01 speed down, 0x02 speed up, 0x04 power held while shown off,
     * 0x08 power held while shown on. The 0x80 base bit survives every clearing mask (0xfe, 0xfd,
     * 0xfb, 0xf7). While 0x04 or 0x08 is set, incoming status frames do not refresh the UI.
     */
    private int longKeyMode = 0x80;
    /**
     * 0 while the light is shown as off, 1 while it is shown as on; it chooses which power frame
     * goes out on press and is flipped on release.
     */
    private int on_off_flag = 0;
    /**
     * True from a power-button press until the on_offEvent message after release; while it is
     * true, a further ACTION_DOWN on that button sends nothing.
     */
    private boolean on_delay_ms = false;

    private static final int cirleTime = 0x28;
    /**
     * cirleSendData serves as the slider send delay, 0xa5 = 165 ms.
     */
    private static final int cirleSendData = 0xa5;
    private static final int processEvent = 0x1103;
    private static final int cirleEvent = 0x1102;
    private static final int cirleSend = 0x1104;
    /**
     * Send-flag states shared by the slider channels: seek_bar_begin means no send is pending and
     * the next move may schedule one; seek_bar_send means a message is queued and should send the
     * stored value.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;
    /**
     * Value and send-flag pairs per channel: sw* for the first slider (steps 0..38), ld* for the
     * second (1..100), and the unprefixed pair read by processEvent.
     */
    private int seekbarData;
    private int sendSeekFlag;
    private int ldseekbarData;
    private int ldsendSeekFlag;
    private int swseekbarData;
    private int swsendSeekFlag;
    /**
     * Slider bar width minus one, recomputed from the measured view width before each mapping;
     * both sliders share it, so it holds the value for whichever bar was last used.
     */
    private int LongWidth;
    /**
     * Latest mapped value of whichever slider was touched last, written by ayx_LDValue or
     * ayx_LDValueLD and copied at once into swseekbarData or ldseekbarData.
     */
    private int progress;


    ShowDialogSelControlNew dialogname;
    private View moveView,moveView_ld,touchView_ld;
    private View bnt_add_view,touchView,bnt_add_view2;
    private View.OnTouchListener OntouchMove;
    private ImageView iv_left,btn_on_off;
    private View.OnClickListener Onclick;
    private TextView ayx_title;
    private TextView tv_right;
    private Button btn_timer,btn_dm;
    private LinearLayout mult_slide,mult_mode_veiw;
    private ImageView mult_logo;
    private TextView mult_ld_value,mult_ld_value_ld;
    private TextView speed_dec,speed_add;


    /**
     * Static, so the paths and URIs of the pending camera and crop files are shared by all
     * instances of this activity in the process; createOriImageFile and createCropImageFile set
     * the paths, openCamera and cropPhoto set the URIs.
     */
    private static String imgPathOri = null;
    private static String imgPathCrop = null;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_OPEN_CAMERA = 17;
    private static final int REQUEST_OPEN_GALLERY = 34;
    private static final int REQUEST_CROP_PHOTO = 51;
    public static Uri imgUriOri;
    private static Uri imgUriCrop;

    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_PERMISSIONS = 0x44;
    /**
     * Tuya handle for MyApp.controlDevice.device; it stays null when no device is selected, and
     * then no listener is registered.
     */
    private ITuyaDevice mTuyaDevice;
    /**
     * login_flag is set when a remote type is sent and is consumed by the next matching 0x48 reply
     * in data_done; time_login is set by a 0x47 frame.
     */
    private boolean login_flag = false;
    private boolean time_login = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);				// disable title
        setContentView(R.layout.activity_led_control_wifisw);

        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        // One listener serves both slider bars, the power button and the two speed buttons, and
        // tells them apart by comparing v with the stored views.
        OntouchMove = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // x is relative to the touched view, so on a slider it is the fill width in
                // pixels; it can drop below 0 or go past the width when the finger leaves the bar,
                // and the mapping methods clamp it.
                int x = (int) event.getX();
                // A fresh zeroed frame is made per event, so bytes 1 and 2, which the branches
                // leave unset, are always 0.
                byte[] cmd = new byte[12];

                Log.d("debug","touch x = "+x);
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if (v == touchView) {
                            bnt_add_view.setVisibility(View.VISIBLE);
                            moveView.setVisibility(View.VISIBLE);
                            setViewFullScreen(v,x);
                            // setViewFullScreen has just written progress; it is copied now
                            // because the other slider reuses the same field.
                            swseekbarData = progress;
                            // Setting begin and then testing it always passes, so a press always
                            // cancels any pending swEvent and schedules a new send 165 ms later.
                            swsendSeekFlag = seek_bar_begin;
                            if (swsendSeekFlag == seek_bar_begin) {
                                swsendSeekFlag = seek_bar_send;

                                // Removes any pending posts of messages with code 'what' that are in the message queue.
                                // Params:what of messages to be removed
                                myHandler.removeMessages(swEvent);
                                // sends a Message containing only the what value, to be delivered
                                // after the specified amount of time elapses.
                                // Params:1. what value for the message, as defined by the Handler implementation.
                                //        2. delayMillis amount of time in milliseconds to wait before sending the message
                                myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                            }
                        }else if(v == btn_on_off){
                            // A press on the power button sends one frame (byte 5 = 1 when shown
                            // off, 2 when shown on) and sets hold bit 0x04 or 0x08. It then starts
                            // buttonKeyEvent repeats after 200 ms, which go on until release
                            // clears the bit.
                            if(!on_delay_ms) {
                                on_delay_ms = true;     //long press flag start
                                if (on_off_flag == 0) {
                                    cmd[0] = 0x41;
                                    cmd[3] = (byte) 0x80;
                                    cmd[4] = 6;
                                    cmd[5] = 1;
                                    cmd[6] = 0;
                                    cmd[7] = 0;
                                    cmd[8] = 0;
                                    cmd[9] = (byte) 0x80;
                                    cmd[10] = (byte) (0x80);
                                    cmd[11] = 0;
                                    ayx_send(cmd);
                                    longKeyMode = longKeyMode | 4;
                                    myHandler.removeMessages(buttonKeyEvent);
                                    myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                                }else{
                                    cmd[0] = 0x41;
                                    cmd[3] = (byte) 0x80;
                                    cmd[4] = 6;
                                    cmd[5] = 2;
                                    cmd[6] = 0;
                                    cmd[7] = 0;
                                    cmd[8] = 0;
                                    cmd[9] = (byte) 0x80;
                                    cmd[10] = (byte) (0x80);
                                    cmd[11] = 0;
                                    ayx_send(cmd);
                                    longKeyMode = longKeyMode | 8;
                                    myHandler.removeMessages(buttonKeyEvent);
                                    myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                                }
                            }
                        }else if (v == touchView_ld) {
                            bnt_add_view2.setVisibility(View.VISIBLE);
                            moveView_ld.setVisibility(View.VISIBLE);
                            setViewFullScreenLD(v,x);
                            ldseekbarData = progress;
                            ldsendSeekFlag = seek_bar_begin;

                            // Same always-true pattern as the first slider: a press schedules an
                            // ldEvent 165 ms later carrying the 1..100 value.
                            if (ldsendSeekFlag == seek_bar_begin) {
                                ldsendSeekFlag = seek_bar_send;
                                myHandler.removeMessages(ldEvent);
                                myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                            }

                        }else if(v == speed_dec){
                            // Speed down sends byte 4 = 5, byte 5 = 0x10 once at press. Bit 0x01
                            // then makes buttonKeyEvent repeat a frame after 400 ms and every 200
                            // ms until release, and the black_50 background marks the held state.
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = 5;
                            cmd[5] = (byte) (0x10);
                            cmd[6] = 0;
                            cmd[7] = 0;
                            cmd[8] = 0;
                            cmd[9] = (byte)0x80;
                            cmd[10] =(byte) (0x80);
                            cmd[11] = 0;
                            ayx_send(cmd);
                            longKeyMode = longKeyMode | 1;
                            myHandler.removeMessages(buttonKeyEvent);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                            speed_dec.setBackgroundResource(R.color.black_50);
                        }else if(v == speed_add){
                            // Speed up works like speed down but sends byte 4 = 6, byte 5 = 5 at
                            // press and holds bit 0x02.
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = 6;
                            cmd[5] = 5;
                            cmd[6] = 0;
                            cmd[7] = 0;
                            cmd[8] = 0;
                            cmd[9] = (byte)0x80;
                            cmd[10] =(byte) (0x80);
                            cmd[11] = 0;
                            ayx_send(cmd);
                            longKeyMode = longKeyMode | 2;
                            myHandler.removeMessages(buttonKeyEvent);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                            speed_add.setBackgroundResource(R.color.black_50);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (v == touchView) {
                            setViewFullScreen(v,x);
                            swseekbarData = progress;
                            // Throttle: a new send is scheduled only after the previous swEvent
                            // has run and put the flag back to seek_bar_begin. Moves in between
                            // just update swseekbarData, so the device gets at most one frame per
                            // cirleSendData delay (0xa5 = 165 ms) with the latest value.
                            if (swsendSeekFlag == seek_bar_begin) {
                                swsendSeekFlag = seek_bar_send;
                                myHandler.removeMessages(swEvent);
                                myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                            }
                        }else if (v == touchView_ld) {
                            // Same throttle as the first slider, using ldsendSeekFlag and ldEvent.
                            setViewFullScreenLD(v,x);
                            ldseekbarData = progress;
                            if (ldsendSeekFlag == seek_bar_begin) {
                                ldsendSeekFlag = seek_bar_send;
                                myHandler.removeMessages(ldEvent);
                                myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Release forces a send: the flag is set to send and any queued swEvent is
                        // replaced, so the value at lift-off reaches the device 165 ms later even
                        // if a move-triggered send was pending.
                        if (v == touchView) {
                            bnt_add_view.setVisibility(View.INVISIBLE);
                            setViewFullScreen(v,x);
                            moveView.setVisibility(View.INVISIBLE);
                            swseekbarData = progress;
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        } else if(v == btn_on_off){
                            // Release flips the shown power state, then clears the hold bit set at
                            // press: 0x08 when the state was on (now 0), 0x04 when it was off (now
                            // 1). Example: when shown off, the press sets 0x04, and release shows
                            // on and masks with 0xfb. on_delay_ms is cleared 1 ms later by
                            // on_offEvent.
                            if (on_delay_ms){
                                if (on_off_flag == 0) {
                                    settingOnOffUi(true);
                                    on_off_flag = 1;
                                } else {
                                    settingOnOffUi(false);
                                    on_off_flag = 0;
                                }
                                if (on_off_flag == 0) {
                                    longKeyMode = longKeyMode & 0xf7;
                                } else {
                                    longKeyMode = longKeyMode & 0xfb;
                                }
                                myHandler.removeMessages(on_offEvent);
                                myHandler.sendEmptyMessageDelayed(on_offEvent, delayLongTime_on_off);
                            }
                        }else if (v == touchView_ld) {
                            // Release of the second slider forces a final ldEvent send with the
                            // lift-off value, in the same way as the first slider's release.
                            bnt_add_view2.setVisibility(View.INVISIBLE);
                            setViewFullScreenLD(v,x);
                            moveView_ld.setVisibility(View.INVISIBLE);
                            ldseekbarData = progress;
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        } else if(v == speed_dec){
                            // Clearing the hold bit stops the buttonKeyEvent chain at its next
                            // run, because that run finds no bit set and does not reschedule.
                            longKeyMode = longKeyMode & 0xfe;
                            speed_dec.setBackgroundColor(Color.TRANSPARENT);
                        } else if(v == speed_add){
                            longKeyMode = longKeyMode & 0xfd;
                            speed_add.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the view keeps receiving MOVE and UP for
                // the gesture.
                return true;
            }
        };

        touchView.setOnTouchListener(OntouchMove);

        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);

        touchView_ld.setOnTouchListener(OntouchMove);
        // Layout params width, which may be a fixed size or a negative constant; the mapping
        // methods replace LongWidth with the measured getWidth() before each use.
        LongWidth = touchView.getLayoutParams().width;
        mult_ld_value = findViewById(R.id.mult_ld);
        mult_ld_value_ld = findViewById(R.id.mult_ld_ld);


        myHandler.sendEmptyMessageDelayed(1, 100);


        // Click handling: back closes the screen, the right title button opens the remote-type
        // dialog whose choice returns in ayxBackMult, and the other two buttons start ayx_dm and
        // the timer list.
        Onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == iv_left) {
                    finish();
                }
                else if (v == tv_right) {
                    dialogname = new ShowDialogSelControlNew();
                    dialogname.showEditDialog(LedControlwifiSW.this);
                    dialogname.setayxOnMult(LedControlwifiSW.this);
                }
                else if(v == btn_dm){
                    Intent intent = new Intent(LedControlwifiSW.this, ayx_dm.class);
                    startActivity(intent);
                }
                else if(v == btn_timer){
                    Intent intent = new Intent(LedControlwifiSW.this, ayxtime_list.class);
                    startActivity(intent);
                }
            }
        };

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);

        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        speed_dec = findViewById(R.id.mult_dec);
        speed_add = findViewById(R.id.mult_add);
        // The speed buttons and the power button use the touch listener rather than click, so
        // press and release can start and stop repeats.
        speed_dec.setOnTouchListener(OntouchMove);
        speed_add.setOnTouchListener(OntouchMove);
        //get ui
        btn_timer = findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        // on off button setting
        btn_on_off = (ImageView) findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);


        mult_logo =findViewById(R.id.logo_bg);
        mult_mode_veiw = findViewById(R.id.mult_mode_veiw);
        mult_slide = findViewById(R.id.mult_slide);

        // With a selected device, the Tuya handle is created and the title shows the device name
        // for type "1", otherwise the main device name of MyApp.controlGroup.
        if(MyApp.controlDevice.device != null){
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1"))
                ayx_title.setText(MyApp.controlDevice.name);
            else
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
        }
        mult_mode_veiw.setBackgroundColor(Color.argb(0x80,0xb2,0xd7,0xff));
        moveView.setVisibility(View.INVISIBLE);
        moveView_ld.setVisibility(View.INVISIBLE);
        // Restores the logo saved by onActivityResult under the same key; a missing or empty value
        // keeps the layout's default background.
        String pic = MyApp.ayxGetData( MyApp.group_table + "wifisw");
        if (pic != null && pic.length() > 0) {
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(pic)));
        }

        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);

        bnt_add_view2 = findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);


        btn_dm = findViewById(R.id.btn_dm);
        btn_dm.setOnClickListener(Onclick);

        // Stored colour-temperature step to label: 2700 + 100 × step, so step 0 shows 2700K and
        // step 38 shows 6500K.
        int kelvin = 2700 + 100 * MyApp.ayx_data2;
        mult_ld_value.setText(kelvin + "K");
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");

        // status inital according to device comd
        if(MyApp.ayx_comd == 0){    // set off status
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);
            if (MyApp.ayx_comd >= 3){
                getResources().getStringArray(R.array.ayx_mode_string);
            }
        }
    }

    /**
     * Shows or hides the logo, mode area and slider area together and swaps the power icon;
     * INVISIBLE keeps their layout space, so the screen does not reflow when toggled.
     */
    private void settingOnOffUi(boolean on){
        if (on) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_on);
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_off);
        }
    }

    /**
     * Sets the first slider's fill width to the raw touch x, then maps x to a step and a label
     * through ayx_LDValue.
     */
    private void setViewFullScreen(View view,int x){
        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        params.width = x;
        moveView.setLayoutParams(params);
            ayx_LDValue(x);
    }

    /**
     * Maps a touch x to one of 39 steps: step = (int)(38.0 / (width − 1) × x), clamped to 0..38.
     * Example: width 381 gives LongWidth 380, and x = 190 gives 19, so progress = 19 and the label
     * reads 2700 + 1900 = 4600K.
     */
    private void ayx_LDValue(int x){
        LongWidth = touchView.getWidth();   //get slider ui length

        // x from 0 to touch view width, mapped to 0..38 steps of 100K
        LongWidth = LongWidth -1;   //prevent full screen
        Log.d("debug","LongWidth = "+LongWidth);
        int step = (int) (38.0/LongWidth * x);
        // Drags left of the bar or past it give values outside 0..38; clamping keeps the frame
        // byte and the label in range. For example, x = 500 on that bar gives 50, then 38, then
        // 6500K.
        if(step <= 0)
            step = 0;
        else if(step >= 38)
            step = 38;
        int kelvin = 2700 + 100 * step;
        progress = step;
        mult_ld_value.setText(kelvin + "K");
    }

    /**
     * Sets the first slider's fill to myLD percent of (width − 1) and writes myLD% into the first
     * label; for example, width 201 and myLD 50 give a 100 px fill.
     */
    private void ayx_setLDValue(int myLD){
        LongWidth = touchView.getWidth();

        LongWidth = LongWidth -1;
        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        params.width = (int) (1.0*LongWidth/100*myLD);
        moveView.setLayoutParams(params);
        mult_ld_value.setText(myLD + "%");
    }
    /**
     * Second-slider counterpart of setViewFullScreen: it sets the fill width from raw x, then maps
     * to a percentage through ayx_LDValueLD.
     */
    private void setViewFullScreenLD(View view,int x){
        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();
        params.width = x;
        moveView_ld.setLayoutParams(params);
        ayx_LDValueLD(x);
    }
    /**
     * Maps a touch x to a percentage: (int)(100.0 / (width − 1) × x), raised to at least 1 and
     * capped at 100. Example: width 201 and x = 50 give 25%; x = 300 gives 150, which is capped to
     * 100.
     */
    private void ayx_LDValueLD(int x){
        LongWidth = touchView_ld.getWidth();

        LongWidth = LongWidth -1;
        Log.d("debug","LongWidth = "+LongWidth);
        int myLD = (int) (100.0/LongWidth * x);
        // At or below 0 the value becomes 1 and the fill is reset to 1% of the bar, replacing the
        // raw-x width set by setViewFullScreenLD just before; the smallest value sent is therefore
        // 1, never 0.
        if(myLD <= 0) {
            ayx_setLDValueLD(1);
            myLD = 1;
        }
        progress = myLD >= 100 ? 100 : myLD;
        mult_ld_value_ld.setText(progress + "%");
    }
    /**
     * Sets the second slider's fill to myLD percent of (width − 1) and writes the label; for
     * example, width 201 and myLD 1 give a 2 px fill.
     */
    private void ayx_setLDValueLD(int myLD){
        LongWidth = touchView_ld.getWidth();

        LongWidth = LongWidth -1;
        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();
        params.width = (int) (1.0*LongWidth/100*myLD);
        moveView_ld.setLayoutParams(params);
        mult_ld_value_ld.setText(myLD + "%");
    }

    /**
     * The listener is registered on each resume and removed only in onDestroy, so device reports
     * keep arriving while the screen is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mTuyaDevice != null){
            mTuyaDevice.registerDevListener(this);
        }
    }

    /************************* key processing  *******************************/

    private Handler myHandler = new Handler() {
        // override the parent's message handling method
        public void handleMessage(Message msg) {
            // A zeroed frame is made per message; each sending branch fills byte 0 and bytes 3..11
            // and relies on the zero default wherever it leaves bytes 1 and 2 unset.
            byte[] cmd = new byte[12];
            switch (msg.what) {
                // Hold-to-repeat: while a hold bit is set, this sends a frame with byte 4 = 0x86
                // and byte 5 naming the held button (3 speed down, 4 speed up, 1 or 2 power), then
                // reschedules itself after 200 ms. Bits are checked in the order 0x01, 0x02, 0x04,
                // 0x08, so only the first held one repeats; with none set the chain ends.
                case buttonKeyEvent:
                    if((longKeyMode & 0x01) == 0x01){
                        Log.d("debug","long key s-");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte)0x86;
                        cmd[5] = 3;
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }else if((longKeyMode & 0x02) == 0x02){
                        Log.d("debug","long key s+");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte)0x86;
                        cmd[5] = 4;
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }else if((longKeyMode & 0x04) == 0x04){
                        Log.d("debug","long key tvOn");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte)0x86;
                        cmd[5] = 1;
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }else if((longKeyMode & 0x08) == 0x08){
                        Log.d("debug","long key tvOff");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte)0x86;
                        cmd[5] = 2;
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }

                    break;
                // Ends the power-button lock 1 ms after release, once ACTION_UP has flipped the UI
                // and cleared the hold bit.
                case on_offEvent:
                    on_delay_ms = false;        //long press flag end
                    break;
                // Sends seekbarData with byte 4 = 4 only when sendSeekFlag is seek_bar_send, then
                // resets the flag in either case.
                case processEvent:
                    if(sendSeekFlag == seek_bar_send){
                        sendSeekFlag = seek_bar_begin;
                        cmd[0] = 0x41;
                        cmd[1] = 0;
                        cmd[2] = 0;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 4;
                        cmd[5] = (byte)(seekbarData);
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                    }
                    sendSeekFlag =seek_bar_begin;
                    break;
                // Sends the first slider's step (0..38) in byte 5 with byte 4 = 3. The flag goes
                // back to seek_bar_begin in every case, which lets the next move schedule a send.
                case swEvent:
                    if(swsendSeekFlag == seek_bar_send){
                        swsendSeekFlag = seek_bar_begin;
                        cmd[0] = 0x41;
                        cmd[1] = 0;
                        cmd[2] = 0;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 3;     //sw
                        cmd[5] = (byte)(swseekbarData);
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                    }
                    swsendSeekFlag =seek_bar_begin;
                    break;
                // Second slider send: byte 4 = 2, byte 5 = ldseekbarData (1..100). The flag then
                // returns to seek_bar_begin so a later move can queue the next frame.
                case ldEvent:
                    if(ldsendSeekFlag == seek_bar_send){
                        ldsendSeekFlag = seek_bar_begin;
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = 2;
                        cmd[5] = (byte)(ldseekbarData);
                        cmd[6] = 0;
                        cmd[7] = 0;
                        cmd[8] = 0;
                        cmd[9] = (byte)0x80;
                        cmd[10] =(byte) (0x80);
                        cmd[11] = 0;
                        ayx_send(cmd);
                    }
                    ldsendSeekFlag =seek_bar_begin;
                    break;

                    // Status refresh posted by data_done; the label 1101 is decimal, distinct from
                    // buttonKeyEvent (0x1101 = 4353). It repeats the onCreate initialisation from
                    // the MyApp fields: for example, ayx_data2 = 10 shows 3700K, and ayx_comd 0
                    // shows the off state.
                    case 1101:
                        int kelvin = 2700+MyApp.ayx_data2*100;
                        mult_ld_value.setText(kelvin + "K");
                        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");
                        if(MyApp.ayx_comd == 0){    // set off status
                            on_off_flag = 0;
                            settingOnOffUi(false);
                        } else {
                            on_off_flag = 1;
                            settingOnOffUi(true);
                            if (MyApp.ayx_comd >= 3){
                                getResources().getStringArray(R.array.ayx_mode_string);
                            }
                        }
                        break;
            }
            super.handleMessage(msg);
        }
    };

    /*********************************************IMAGE PICK *******************/

    @Override
    public void onpic(String pic){
        // Choice from SetAvatarDialog: "1" opens the gallery and "2" the camera; any other value
        // does nothing.
        Log.d("debug","sel pic = "+pic);
        if(pic.equals("1"))    openGallery();
        else if(pic.equals("2"))  openCamera();
    }

    private void openCamera() {
        Intent intentOri = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFileOri = null;
        try {
            imgFileOri = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imgFileOri != null) {
            int currentApiVersion = Build.VERSION.SDK_INT;

            if (currentApiVersion < 18) {
                imgUriOri = Uri.fromFile(imgFileOri);
                intentOri.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);

            } else {
                imgUriOri = FileProvider.getUriForFile(LedControlwifiSW.this,getPackageName() + ".provider", imgFileOri);
                intentOri.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intentOri.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intentOri, REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }

    /**
     * From API 24 the document picker (ACTION_OPEN_DOCUMENT) is used, below it ACTION_GET_CONTENT;
     * both are limited to image types and return under REQUEST_OPEN_GALLERY.
     */
    private void openGallery() {
        Intent intent = new Intent();
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    public void cropPhoto(Uri sourceUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        File imgFileCrop = null;
        try {
            imgFileCrop = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgFileCrop != null) {
            imgUriCrop = Uri.fromFile(imgFileCrop);
            cropIntent.setDataAndType(sourceUri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int currentApiVersion = Build.VERSION.SDK_INT;
        // Only RESULT_OK is handled; cancelled or failed results leave the logo and the stored
        // path as they were.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Below API 23 the photo goes to startPhotoZoom, which returns the crop as a
                    // bitmap extra. From API 23 the file at imgPathOri is sent to the media
                    // scanner and cropped into a file through cropPhoto.
                    case REQUEST_OPEN_CAMERA:
                        if (currentApiVersion < Build.VERSION_CODES.M) {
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
                            Uri imgUriSel = data.getData();
                            // From API 18 the picked URI is turned into a file path by
                            // ayx_UriUtils.formatUri and rewrapped as a FileProvider URI before
                            // cropping; below 18 the original URI goes to startPhotoZoom.
                            if (currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                String Kit_sel_path = ayx_UriUtils.formatUri(LedControlwifiSW.this, imgUriSel);
                                Uri Kit_sel_uri = FileProvider.getUriForFile(LedControlwifiSW.this,getPackageName () + ".provider", new File(Kit_sel_path));
                                cropPhoto(Kit_sel_uri);
                                Log.d("debug", "Kit_sel_path:" + Kit_sel_path);
                                Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(new File(Kit_sel_path)));
                            } else {
                                startPhotoZoom(imgUriSel);
                            }
                            Log.d("debug", "openGalleryResult_imgUriSel:" + imgUriSel);
                        }
                        break;
                    case REQUEST_CROP_PHOTO:
                        // Below API 24 the cropped bitmap comes back as the "data" extra and is
                        // written to a new crop file. copyImage calls createCropImageFile, which
                        // also updates imgPathCrop, so the lines after this read the new file. On
                        // API 23 cropPhoto wrote imgPathCrop itself and may return no intent; the
                        // bitmap is then null and that file is used.
                        if (currentApiVersion < Build.VERSION_CODES.N) {
                            Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                            if (photo == null) {
                                Log.d("debug", "photo null:"+imgPathCrop );
                            } else {
                                try {
                                    copyImage(photo, getCacheDir());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                addPicToGallery(imgPathCrop);
                            }

                            Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop );
                        } else {
                            addPicToGallery(imgPathCrop);
                            revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop );
                            Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                        }

                        // Both branches end with imgPathCrop naming the crop file. That file is
                        // decoded into the logo and saved under the key onCreate reads, so the
                        // image is shown again when the screen is reopened.
                        mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                        MyApp.ayxSaveData(MyApp.group_table+"wifisw",imgPathCrop);
                        break;
                }
                break;
        }
    }

    /**
     * cacheDir is not used. The file always goes to the CropPicture folder via createCropImageFile.
     * Writes JPEG at quality 100 and returns the path.
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {

        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        Log.d("debug","filename = "+file);

        FileOutputStream fileOutputStream = new FileOutputStream(file);// 创建文件输出流对象用来向文件中写入数据

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

        fileOutputStream.flush();// 将缓存区中的数据全部写出到文件
        fileOutputStream.close();// 关闭文件输出流对象

         return file.getPath();

    }
    /**
     * Resolves a URI to a file path. A null URI gives null; a missing or file scheme returns the
     * path part. A content scheme reads the MediaStore DATA column of the first row, giving null
     * when there is no cursor or no row; any other scheme gives null.
     */
    public String getRealFilePath(Context context, Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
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
     * Crop path that asks the crop activity to return the result as a bitmap in the "data" extra
     * (return-data true), which the below-API-24 branch of REQUEST_CROP_PHOTO reads.
     */
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);//去除人脸识别
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * Makes an empty .jpg under the app's external Pictures/OriPicture folder, creating the folder
     * if needed, and records its absolute path in imgPathOri. createTempFile adds a generated part
     * after the "Home_" + timestamp prefix, so two calls in the same second still get distinct
     * files.
     */
    private File createOriImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathOri = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Same as createOriImageFile but in CropPicture, recording the path in imgPathCrop; each call
     * replaces the previous imgPathCrop.
     */
    private File createCropImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathCrop = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Broadcasts a media scan request for the file so gallery apps can list it.
     */
    private void addPicToGallery(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    /**
     * From API 23, with CAMERA granted the avatar dialog opens at once. When the system says a
     * rationale should be shown, only a toast appears and nothing is requested; otherwise CAMERA
     * and both storage permissions are requested, with the answer arriving in
     * onRequestPermissionsResult. Below 23 the dialog opens directly.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission[] = {Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
            };
                int result = ContextCompat.checkSelfPermission(LedControlwifiSW.this, Manifest.permission.CAMERA);
            if(result == PackageManager.PERMISSION_GRANTED){
                showAvatarDialog();
            }else{
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
                    Toast.makeText(LedControlwifiSW.this, getText(R.string.ayx_carme_tip),
                            Toast.LENGTH_SHORT).show();
                }else{
                    ActivityCompat.requestPermissions(LedControlwifiSW.this,  permission, REQUEST_PERMISSIONS);
                }
            }
        } else {
            showAvatarDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        // Only the first result, the CAMERA entry of the requested array, decides whether the
        // dialog opens; requestCode is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }
    /**
     * Builds the avatar dialog and registers this activity, so the user's choice comes back
     * through onpic.
     */
    public void showAvatarDialog(){
        SetAvatarDialog setAvatarDialog = new SetAvatarDialog(LedControlwifiSW.this);
        setAvatarDialog.setOnResultListenayx(this);
    }

    /*************************onmode change*******************************/
    @Override
    public void ayxBackMode(int mode) {
        set_Mode_Text(mode);
    }
    /**
     * Maps the dialog index to a mode byte: 0 → 0x4, 1 → 0x8, 2..7 → 0x9 and 0xb..0xf (0xa is
     * skipped), anything else → 0. It then sends the byte in byte 5 with byte 4 = 5; for example,
     * mode 3 sends 0x0b.
     */
    private void set_Mode_Text(int mode){
        getResources().getStringArray(R.array.mult_mode_string);
        {
            int mode_value = 0;
            switch (mode){
                case 0:
                    mode_value = 0x4;
                    break;
                case 1:
                    mode_value = 0x8;
                    break;
                case 2:
                    mode_value = 0x9;
                    break;
                case 3:
                    mode_value = 0xb;
                    break;
                case 4:
                    mode_value = 0xc;
                    break;
                case 5:
                    mode_value = 0xd;
                    break;
                case 6:
                    mode_value = 0xe;
                    break;
                case 7:
                    mode_value = 0xf;
                    break;
                default:
                    mode_value = 0;
                    break;
            }
            byte[] cmd_send = new byte[12];
            cmd_send[0] = 0x41;
            cmd_send[1] = 0x00;
            cmd_send[2] = 0x00;
            cmd_send[3] = (byte)0x80;
            cmd_send[4] = 5;
            cmd_send[5] = (byte)(mode_value);
            cmd_send[6] = 0;
            cmd_send[7] = 0;
            cmd_send[8] = 0x00;
            cmd_send[9] = (byte) 0x80;
            cmd_send[10] = (byte) 0x80;
            cmd_send[11] = 0;
            ayx_send(cmd_send);
        }
    }

    /**
     * Remote-type choice "1", "2" or "3" sends a 0x48 frame with byte 3 = 9 and the type in byte
     * 10, and sets login_flag so the matching reply in data_done switches screens; "4" only closes
     * the dialog. Byte 9 is never assigned and stays 0.
     */
    @Override
    public void ayxBackMult(String type) {
        Log.d("debug", "led control mode = " + type);
            byte[] cmd_send = new byte[12];
            cmd_send[0] = 0x48;
            cmd_send[1] = 0;
            cmd_send[2] = 0;
            cmd_send[3] = 9;
            cmd_send[4] = 0;
            cmd_send[5] = 0;
            cmd_send[6] = 0;
            cmd_send[7] = 0;
            cmd_send[8] = 0;
            cmd_send[10] = 0;
            cmd_send[11] = 0;

            if (type.equals("1")) {
                cmd_send[10] = 1;
                login_flag = true;
                ayx_send(cmd_send);
                MyApp.ayxToast(getString(R.string.mult_setting_tip));
            } else if (type.equals("2")) {
                cmd_send[10] = 2;
                login_flag = true;
                ayx_send(cmd_send);
                MyApp.ayxToast(getString(R.string.mult_setting_tip));
            } else if (type.equals("3")) {
                cmd_send[10] = 3;
                login_flag = true;
                ayx_send(cmd_send);
                MyApp.ayxToast(getString(R.string.mult_setting_tip));
            } else if (type.equals("4")) {
                dialogname.ayx_dismiss();
            }
    }

    /**
     * Removes the device listener registered in onResume before the activity is torn down, so no
     * callbacks reach a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        if(mTuyaDevice != null){
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }


    /************************* device hardware callback  *******************************/
    byte[] pipeData;
    /**
     * Dispatches one frame from the device; frames for another MAC or of a length other than 12
     * are ignored. pipeData keeps the last frame received, including an ignored one.
     */
    private void data_done(String devid, byte[] rec){
        pipeData = rec;
        if((MyApp.controlDevice.mac.equals(devid)) && (rec.length == 12)){
            if(rec[0] == 0x48) {
                // A 0x48 reply counts only when byte 3 equals the stored ayx_remo, and byte 10
                // becomes ayx_remo2. With a remote-type request pending, the dialog closes; values
                // 1 or 2 open DeviceController_FUT089 and 3 opens DeviceController_096, each
                // finishing this screen, while other values leave it open.
                if(rec[3] == MyApp.controlDevice.ayx_remo){
                    MyApp.controlDevice.ayx_remo2 = rec[10];
                    if (login_flag) {
                        login_flag = false;
                        dialogname.ayx_dismiss();
                        if(rec[10] == 1){
                            startActivity(new Intent(LedControlwifiSW.this, DeviceController_FUT089.class));
                            finish();
                        }
                        else if(rec[10] == 2){
                            startActivity(new Intent(LedControlwifiSW.this, DeviceController_FUT089.class));
                            finish();
                        }
                        else if(rec[10] == 3)
                        {
                            startActivity(new Intent(LedControlwifiSW.this, DeviceController_096.class));
                            finish();
                        }
                    }
                }
            }
            else if(rec[0] == 0x47) {
                time_login = true;
            }
            else if (rec[0] == 0x42) {
                // Fields are copied by position: bytes 4 to 10 go to comd, data1 to data4, remo
                // and remo2. remo2 is masked with 0xff so values above 127 are kept unsigned in
                // ayx_remo2.
                MyApp.ayx_comd = pipeData[4];
                MyApp.ayx_data1 = pipeData[5];
                MyApp.ayx_data2 = pipeData[6];
                MyApp.ayx_data3 = pipeData[7];
                MyApp.ayx_data4 = pipeData[8];
                MyApp.ayx_remo = pipeData[9];
                MyApp.ayx_remo2 = pipeData[10] & 0xff;
                // While the power button is held (bit 0x04 or 0x08), status frames update MyApp
                // but not the UI, so the shown power state is left alone during the press.
                // Removing and reposting 1101 with a 100 ms delay merges a burst of frames into
                // one refresh on myHandler's thread.
                if (((longKeyMode & 0x08) != 0x08) && ((longKeyMode & 0x04) != 0x04)){
                    // refresh the ui from the received status
                    myHandler.removeMessages(1101);
                    myHandler.sendEmptyMessageDelayed(1101, 100);
                }
            }
        }
    }

    /**
     * Tuya data-point update: dpStr is a JSON object, and the value under key "101" is a hex
     * string turned into bytes by MyApp.hexString2Bytes and handed to data_done. Updates without
     * that key are dropped.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        JSONObject data = JSONObject.parseObject(dpStr);
        String result = data.getString("101");
        if (result != null)
            data_done(devId, MyApp.hexString2Bytes(result));
    }

    //callback of device status changed
    @Override
    public void onRemoved(String devId) {
    }

    /**
     * onRemoved, onStatusChanged, onNetworkStatusChanged and onDevInfoUpdate have empty bodies;
     * among the device callbacks, only onDpUpdate acts.
     */
    @Override
    public void onStatusChanged(String devId, boolean online) {

    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /* ************************************************ command *********************************/
    public void ayx_send(byte[] cmd){      // send command and data
        // Every outgoing frame passes through here to MyApp.sendCommand with the current Tuya
        // handle, which is null when no device was selected in onCreate.
        MyApp.sendCommand(mTuyaDevice,cmd);
    }

}
