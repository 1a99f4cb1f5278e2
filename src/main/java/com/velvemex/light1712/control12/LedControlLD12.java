/*
 * Drives a brightness-only LED control screen. Touches on the slider, power, speed and white-light
 * buttons are turned into 12-byte command frames, and ayx_send passes them to one device or to
 * each non-null device of a group, depending on MyApp.controlDevice.type. Repeated and throttled
 * sends go through one Handler: its delayed messages give key auto-repeat and a 165 ms brightness
 * send window, with longKeyMode and the seek flags as the shared state. Frames arrive through
 * onDpUpdate once onResume has registered the listener, and data_done handles them: status frames
 * are copied into MyApp fields and the screen is redrawn, and after a type change the matching
 * controller activity is opened. A second path lets the user pick or shoot a photo, crop it and
 * keep its path as the logo background, chained by request codes through onActivityResult.
 */
package com.velvemex.light1712.control12;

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
import android.widget.RelativeLayout;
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
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.velvemex.light1712.util.ShowDialogSelControlGroup;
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
 * The implemented interfaces are the callbacks this screen receives: device and group selection
 * from the two selection dialogs, photo source from SetAvatarDialog, mode index from
 * MultModeDialog, and data point updates from the Tuya device listener.
 */
public class LedControlLD12 extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx,
        MultModeDialog.ayxOnMode, IDevListener, ShowDialogSelControlGroup.ayxOnMultgroup {
    /**
     * Holds the last frame given to data_done; the frame is read through this field while it is
     * parsed.
     */
    byte[] pipeData;
    // 定义REQUEST_CODE常量
    private static final int REQUEST_PERMISSIONS = 68;
    /**
     * The request codes are distinct, so onActivityResult can tell camera, gallery and crop
     * results apart.
     */
    private static final int REQUEST_OPEN_CAMERA = 17;
    private static final int REQUEST_OPEN_GALLERY = 34;
    private static final int REQUEST_CROP_PHOTO = 51;
    private static final int REQUEST_FINE_LOCATION = 0;
    // 图片路径
    private static String imgPathOri;
    /**
     * The path and Uri fields are static, so they outlive this activity instance while the camera,
     * gallery or crop app is in front. createOriImageFile sets imgPathOri and createCropImageFile
     * sets imgPathCrop, and both are read again in onActivityResult.
     */
    private static String imgPathCrop;
    // 定义拍摄图片的Uri
    public static Uri imgUriOri;
    private static Uri imgUriCrop;
    /**
     * The Handler message codes below are derived from this base, for example ldEvent = 4353 + 24
     * = 4377 and swEvent = 4353 + 8 = 4361. Each code is different from the others, so
     * removeMessages cancels only the pending message of one kind.
     */
    private static final int buttonKeyEvent = 4353;
    /**
     * The two-state flags used by the seek handlers: seek_bar_send means a frame should go out
     * when the delayed message fires, and seek_bar_begin means nothing is pending and the next
     * move may schedule a new message.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;

    /**
     * on_offEvent is a separate code, 4384, with no link to the base value above.
     */
    private static final int on_offEvent = 4384;
    private static final int ldEvent = buttonKeyEvent+24;
    private static final int swEvent = buttonKeyEvent+8;
    private static final int cirleEvent = buttonKeyEvent+1;
    private static final int processEvent = buttonKeyEvent+2;
    private static final int cirleSend = cirleEvent+2;
    private TextView ayx_mode;

    private TextView mult_ld_value;

    private int sendSeekFlag;

    private ImageView iv_left;
    private TextView tv_title;
    private TextView tv_right;

    /**
     * delayTime is the 200 ms gap between auto-repeat frames; delayLongTime, 400 ms, is the wait
     * after a press before repeating starts.
     */
    private static final int delayTime = 200;
    private static final int delayLongTime = delayTime*2;
    private int seekbarData;
    private final static int  cirleTime = 40;
    /**
     * Used as a delay in milliseconds: the brightness slider sends at most one frame per 165 ms
     * window while dragging.
     */
    private static final int cirleSendData = 165;

    private TextView speed_dec;
    private TextView speed_add;
    private int swsendSeekFlag;
    private int swseekbarData;
    private int ldsendSeekFlag;
    private int ldseekbarData;

    private Button btn_timer;
    private Button ayx_bg;
    private ImageView btn_on_off;
    private Button btnWhiteLight,btnWhiteLight2;
    /**
     * 0 means the light is shown as off and 1 as on. It is set from MyApp.ayx_comd when the screen
     * is drawn, and the power button flips it on release.
     */
    private int on_off_flag = 0;
    /**
     * True from the power button's ACTION_DOWN until the on_offEvent message runs. While it is
     * true, another press sends no frame.
     */
    private boolean on_delay_ms = false;
    private boolean time_login = false;
    private ShowDialogSelControl dialogname;
    //New Layout
    private ITuyaDevice mTuyaDevice;
    /**
     * A bit set of held keys: 0x01 speed down, 0x02 speed up, 0x04 power-on press, 0x08 power-off
     * press. It starts at 128, a bit none of the four repeat checks test, so nothing repeats until
     * a press sets one of the low bits.
     */
    private int longKeyMode = 128;

    private View moveView,touchView;
    /**
     * LongWidth is recomputed from the slider's width minus one before each conversion. progress
     * is the last brightness percent, from 1 to 100, that the slider produced.
     */
    private int LongWidth,progress;

    private ImageView mult_logo;
    private RelativeLayout mult_slide;
    private View bnt_add_view;
    /**
     * Set once a type-change frame has been sent from ayxBackMult; data_done then treats the next
     * matching type reply as the answer and switches screens.
     */
    private boolean login_flag = false;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, the
     * main thread, and handleMessage may touch views. Message 1101 redraws from MyApp state, and
     * the other codes send pending frames or clear flags.
     */
    private Handler myHandler = new Handler(){
        //在主线程中处理从子线程发送过来的消息
        @Override
        public void handleMessage(Message msg) {
            byte []data = new byte[12];
            switch (msg.what){
                case 1101:
                    // Redraws from the MyApp fields that data_done filled from the last status
                    // frame: the percent comes from ayx_data3, and ayx_comd 0 means off.
                    mult_ld_value.setText(MyApp.ayx_data3+"%");
                    if(MyApp.ayx_comd == 0){
                        on_off_flag = 0;
                        settingOnOffUi(false);
                    }else{
                        on_off_flag = 1;
                        settingOnOffUi(true);
                        if(MyApp.ayx_comd >= 3){
                            String []mode = getResources().getStringArray(R.array.ayx_mode_string);
                            // Mode names start at command value 3, so ayx_comd 3 shows entry 0 and
                            // ayx_comd 5 shows entry 2. ayx_comd minus 3 must lie within the
                            // ayx_mode_string array.
                            ayx_mode.setText(mode[MyApp.ayx_comd-3]);
                        }else{
                            ayx_mode.setText(getString(R.string.ayx_color_mode));
                        }
                    }
                    break;
                case buttonKeyEvent:
                    // Auto-repeat: each branch sends one frame and posts buttonKeyEvent again 200
                    // ms later, so the frame repeats until the key's bit is cleared on ACTION_UP.
                    // The bits are tested in order 0x01, 0x02, 0x04, 0x08, and only the first set
                    // bit sends. When no bit is set, nothing is reposted and the chain ends.
                    if((longKeyMode & 0x01) == 0x01){
                        Log.d("debug","long key s-");
                        // Frames are 12 bytes from a new zeroed array; bytes 1 and 2 are never set
                        // here and stay 0. Byte 5 carries the same value as the press frame for
                        // this key.
                        data[0] = 65;
                        data[3] = -128;
                        // Repeat frames carry -122 in byte 4, where the first frame sent on
                        // ACTION_DOWN carries 6.
                        data[4] = -122;
                        data[5] = 3;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);

                        //延迟执行，提供了超时功能
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if((longKeyMode & 0x02) == 0x02){
                        Log.d("debug","long key s+");
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = -122;
                        data[5] = 4;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);

                        //延迟执行，提供了超时功能
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if((longKeyMode & 0x04) == 0x04){
                        Log.d("debug","long key tvOn");
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = -122;
                        data[5] = 1;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);

                        //延迟执行，提供了超时功能
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if((longKeyMode & 0x08) == 0x08){
                        Log.d("debug","long key tvOff");
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = -122;
                        data[5] = 2;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);

                        //延迟执行，提供了超时功能
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }
                    break;
                case swEvent:
                    // Only sends when the flag is seek_bar_send, and it always resets the flag
                    // afterwards, so a stale message fires once at most.
                    if(swsendSeekFlag == seek_bar_send){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 3;
                        data[5] = (byte) swseekbarData;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;
                case ldEvent:
                    // Sends ldseekbarData as read when the message fires, not when it was posted,
                    // so the latest slider position during the 165 ms window is the one that goes
                    // out. For example, a drag that passes 40 and then 55 within the window sends
                    // 55.
                    if(ldsendSeekFlag == seek_bar_send){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 2;
                        data[5] = (byte) ldseekbarData;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);
                    }
                    // Resetting to seek_bar_begin lets the next ACTION_MOVE schedule the following
                    // window.
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                case processEvent:
                    if(sendSeekFlag == seek_bar_send){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 4;
                        data[5] = (byte) seekbarData;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                case on_offEvent:
                    // Posted 1 ms after the power button's ACTION_UP. Only then is a new power
                    // press accepted.
                    on_delay_ms = false;
                    break;
                default:
                    break;

            }

            super.handleMessage(msg);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_led_control_ld12);

        touchView=findViewById(R.id.slide_touch);
        moveView=findViewById(R.id.slide_touch_move);
        touchView.setOnTouchListener(OntouchMove);
        // Only a first value, taken from the layout params; ayx_LDValue and ayx_setLDValue replace
        // it with the measured width minus one.
        LongWidth=touchView.getLayoutParams().width;

        mult_ld_value = findViewById(R.id.mult_ld);
        myHandler.sendEmptyMessageDelayed(1,100);

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.mult_title);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        ayx_mode = findViewById(R.id.mult_mode);
        speed_dec = findViewById(R.id.mult_dec);
        speed_add = findViewById(R.id.mult_add);
        ayx_mode.setOnTouchListener(OntouchMove);
        speed_dec.setOnTouchListener(OntouchMove);
        speed_add.setOnTouchListener(OntouchMove);

        btn_timer = findViewById(R.id.btn_timer);
        // ayx_bg and btnWhiteLight are looked up by the same id, so both fields refer to one view,
        // and that view gets the same touch listener twice.
        ayx_bg = findViewById(R.id.btn_white_light);
        ayx_bg.setOnTouchListener(OntouchMove);
        btn_timer.setOnClickListener(Onclick);
        btn_on_off = findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);
        mult_logo = findViewById(R.id.logo_bg);
        mult_slide = findViewById(R.id.mult_slide);
        btnWhiteLight = findViewById(R.id.btn_white_light);
        btnWhiteLight.setOnTouchListener(OntouchMove);
        //New Layout
        if(MyApp.controlDevice.device != null){
            // The device handle is only created when a device is bound. For type "1" the title is
            // the device name, and otherwise it is the name of the group's main device.
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if(MyApp.controlDevice.type.equals("1"))
                tv_title.setText(MyApp.controlDevice.name);
            else
                tv_title.setText(MyApp.controlGroup.groupMainDevice.name);
        }
        //调整LDUI
        moveView.setVisibility(View.INVISIBLE);
        //调整bgUI
        String photoPath = MyApp.ayxGetData(MyApp.group_table+"ld");
        // The logo path is the one stored by onActivityResult under the same group_table + "ld"
        // key, so a cropped photo stays the background on later visits.
        if((photoPath != null) && (photoPath.length() > 0)){
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(photoPath)));
        }
        //add round
        bnt_add_view = findViewById(R.id.bnt_add_view);
        // bnt_add_view is shown only while a finger is on the brightness slider.
        bnt_add_view.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);
        // Same first drawing as message 1101, so the screen matches the last known status before
        // any new frame arrives.
        mult_ld_value.setText(MyApp.ayx_data3+"%");
        if(MyApp.ayx_comd == 0){
            on_off_flag = 0;
            settingOnOffUi(false);
        }else{
            on_off_flag = 1;
            settingOnOffUi(true);
            if(MyApp.ayx_comd >= 3){
                String []mode = getResources().getStringArray(R.array.ayx_mode_string);
                ayx_mode.setText(mode[MyApp.ayx_comd-3]);
            }else{
                ayx_mode.setText(getString(R.string.ayx_color_mode));
            }
        }

        // The right-hand button is hidden when ayx_remo is 13. The type "2" check runs after it,
        // so for a group the button is shown again.
        if(MyApp.controlDevice.ayx_remo == 13)
            tv_right.setVisibility(View.INVISIBLE);

        if(MyApp.controlDevice.type.equals("2"))
            tv_right.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        // The listener is registered here and removed in onDestroy; data_done only gets frames
        // while it is registered.
        if(mTuyaDevice != null){
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    /**
     * Switches the on and off looks: when off, the logo and slider are hidden and the white-light
     * buttons take the light background colour.
     */
    private void settingOnOffUi(boolean isOn){
        if(isOn){
            mult_logo.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_on);
        }else{
            mult_logo.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_off);
        }
    }

    /**
     * Stretches the fill view to the raw touch x in pixels, with no clamp, and then turns that x
     * into a percent for the label and progress.
     */
    private void setViewFullScreen(View v, int position)
    {
        ViewGroup.LayoutParams params=moveView.getLayoutParams();
        params.width=position;
        moveView.setLayoutParams(params);

        ayx_LDValue(position);
    }
    /**
     * The percent is 100 / (width - 1) * x, cut to an int. For example, with a measured width of
     * 501, LongWidth is 500, and x = 250 gives 50. With x = 600 the value is 120, which is clamped
     * to 100 below.
     */
    private void ayx_LDValue(int x){
        LongWidth = touchView.getWidth();
        LongWidth--;
        Log.d("debug","LongWidth = "+LongWidth);

        int value = (int)(100.0/LongWidth*x);

        // x at or left of the slider start gives 0 or less. The fill is then redrawn at the
        // previous progress, and progress becomes 1, so the light is never commanded to 0 from the
        // slider.
        if(value <= 0){
            ayx_setLDValue(progress);
            value = 1;
        }
        progress = value;

        if(progress > 100){
            progress = 100;
        }
        mult_ld_value.setText(progress+"%");
    }
    /**
     * Sets the fill width from a percent: LongWidth * value / 100. For example, width 501 gives
     * LongWidth 500, and 40 percent gives a 200-pixel fill.
     */
    private void ayx_setLDValue(int value){
        LongWidth = touchView.getWidth();
        LongWidth--;
        ViewGroup.LayoutParams params=moveView.getLayoutParams();
        params.width=(int)(LongWidth*1.0/100.0*value);
        moveView.setLayoutParams(params);

        mult_ld_value.setText(value+"%");
    }
    /**
     * One listener serves the slider and all buttons, told apart by view identity. It returns true
     * for every event, which the view system needs after ACTION_DOWN to keep delivering the MOVE
     * and UP events of the same gesture.
     */
    private View.OnTouchListener OntouchMove =new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x=(int) event.getX();
            byte []data = new byte[12];
            Log.d("debug","touch x = "+x);
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // A press on the slider shows the fill, jumps it to the finger, and schedules
                    // the first brightness frame 165 ms later.
                    if(v == touchView){
                        bnt_add_view.setVisibility(View.VISIBLE);
                        ldsendSeekFlag = seek_bar_begin;
                        moveView.setVisibility(View.VISIBLE);
                        setViewFullScreen(v, x);
                        ldseekbarData = progress;
                        // The flag was set to seek_bar_begin just above, so this branch is always
                        // taken on ACTION_DOWN.
                        if(ldsendSeekFlag == seek_bar_begin){
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData);
                        }
                    }else if(v == btn_on_off){
                        // The first frame is sent at once; holding the button past 400 ms starts
                        // the auto-repeat through the 0x04 or 0x08 bit. The view is not toggled
                        // until ACTION_UP.
                        if(!on_delay_ms){
                            on_delay_ms = true;
                            //命令
                            if(on_off_flag == 0){
                                data[0] = 65;
                                data[3] = -128;
                                data[4] = 6;
                                data[5] = 1;
                                data[6] = 0;
                                data[7] = 0;
                                data[8] = 0;
                                data[9] = -128;
                                data[10] = -128;
                                data[11] = 0;
                                ayx_send(data);
                                // Marks the power-on press as held, so the Handler repeats it and
                                // data_done skips redraws while it is held.
                                longKeyMode |= 0x04;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                            }else{
                                data[0] = 65;
                                data[3] = -128;
                                data[4] = 6;
                                data[5] = 2;
                                data[6] = 0;
                                data[7] = 0;
                                data[8] = 0;
                                data[9] = -128;
                                data[10] = -128;
                                data[11] = 0;
                                ayx_send(data);
                                longKeyMode |= 0x08;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                            }
                        }
                    }else if(v == ayx_mode){
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    }else if(v == speed_add){
                        // Speed up and speed down each send one frame at once, set their held bit
                        // and arm auto-repeat after 400 ms. The darkened background stays until
                        // release.
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 6;
                        data[5] = 4;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);
                        longKeyMode |= 0x02;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);

                        speed_add.setBackgroundResource(R.color.black_50);
                    }else if(v == speed_dec){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 6;
                        data[5] = 3;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        ayx_send(data);
                        longKeyMode |= 0x01;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);

                        speed_dec.setBackgroundResource(R.color.black_50);
                    }else if(v == btnWhiteLight){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 6;
                        data[5] = 5;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        // The white-light frame is built in all cases but is sent, and the button
                        // shows pressed, only while the light is on.
                        if(on_off_flag != 0){
                            ayx_send(data);
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));

                        }
                    }else if(v == btnWhiteLight2){
                        data[0] = 65;
                        data[3] = -128;
                        data[4] = 6;
                        data[5] = 6;
                        data[6] = 0;
                        data[7] = 0;
                        data[8] = 0;
                        data[9] = -128;
                        data[10] = -128;
                        data[11] = 0;
                        // The mode label is reset to the colour-mode text even when the light is
                        // off and no frame is sent.
                        ayx_mode.setText(getString(R.string.ayx_color_mode));

                        if(on_off_flag != 0){
                            ayx_send(data);
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:{
                    // Release sets the flag to seek_bar_send and restarts the 165 ms timer, so the
                    // final position is always sent once, even if no window was open.
                    if(v == touchView){
                        moveView.setVisibility(View.INVISIBLE);
                        setViewFullScreen(v, x);
                        ldseekbarData = progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData);
                        bnt_add_view.setVisibility(View.INVISIBLE);
                    }else if(v == btn_on_off){
                        // Only a press that was accepted on ACTION_DOWN flips the view, so
                        // on_off_flag tracks the frames that were really sent.
                        if(on_delay_ms){
                            if(on_off_flag == 0){
                                settingOnOffUi(true);
                                on_off_flag = 1;
                            }else{
                                settingOnOffUi(false);
                                on_off_flag = 0;
                            }
                            // After the flip, a new state of 0 means the off frame was sent, so
                            // bit 0x08 is cleared; otherwise bit 0x04 is cleared. Clearing it
                            // stops the repeat chain.
                            if(on_off_flag == 0)
                                longKeyMode &= 0xf7;
                            else
                                longKeyMode &= 0xfb;

                            myHandler.removeMessages(on_offEvent);
                            myHandler.sendEmptyMessageDelayed(on_offEvent,1);
                        }

                    }else if(v == ayx_mode){
                        ayx_mode.setBackgroundColor(Color.TRANSPARENT);
                        // The mode dialog opens on release, not on press. Its choice comes back
                        // through ayxBackMode.
                        MultModeDialog dialog = new MultModeDialog(LedControlLD12.this, v);
                        dialog.setayxOnMode(LedControlLD12.this);
                        dialog.show();
                    }else if(v == speed_add){
                        // 0xfd clears only bit 0x02 and 0xfe clears only bit 0x01, so a release
                        // ends the repeat of just that key.
                        longKeyMode &= 0xfd;
                        speed_add.setBackgroundColor(Color.TRANSPARENT);
                    }else if(v == speed_dec){
                        longKeyMode &= 0xfe;
                        speed_dec.setBackgroundColor(Color.TRANSPARENT);
                    }else if(v == btnWhiteLight){
                        if(on_off_flag != 0){
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }else if(v == btnWhiteLight2){
                        if(on_off_flag != 0)
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:{
                    if(v == touchView){
                        setViewFullScreen(v, x);
                        ldseekbarData = progress;
                        // A new send is scheduled only when no window is pending, that is after
                        // the last ldEvent reset the flag. A fast drag therefore sends about one
                        // frame per 165 ms and not one per move event.
                        if(ldsendSeekFlag == seek_bar_begin){
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
            //true, 本地处理
            return true;
        }
    };
    /**
     * Back closes the screen, the right-hand button opens the type selection dialog, and the timer
     * button opens the timer list.
     */
    private View.OnClickListener Onclick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == iv_left){
                finish();
            } else if(v == tv_right){
                //选择框
                if(MyApp.controlDevice.type.equals("2")){
                    // Groups use the group dialog, whose choice returns through ayxBackMultGroup.
                    ShowDialogSelControlGroup dialogNamegroup = new ShowDialogSelControlGroup();
                    dialogNamegroup.showEditDialog(LedControlLD12.this);
                    dialogNamegroup.setayxOnMultgroup(LedControlLD12.this);
                }else{
                    // Kept in a field because ayxBackMult and data_done later dismiss this same
                    // dialog.
                    dialogname = new ShowDialogSelControl();
                    dialogname.showEditDialog(LedControlLD12.this);
                    dialogname.setayxOnMult(LedControlLD12.this);
                }
            } else if (v == btn_timer){
                //进入定时界面
                Intent intent = new Intent(LedControlLD12.this, ayxtime_list.class);
                startActivity(intent);
            }
        }
    };
    /**
     * Called from SetAvatarDialog: "1" opens the gallery, "2" the camera, and any other value does
     * nothing.
     */
    @Override
    public void onpic(String which) {
        Log.d("debug","sel pic = "+which);
        if(which.equals("1")){
            openGallery();
        }else if(which.equals("2")){
            openCamera();
        }
    }
    /**
     * The photo is written to a file made in advance, so onActivityResult gets it through
     * imgUriOri and not through the result intent. If the file cannot be created, the camera is
     * not started.
     */
    private void openCamera() {
        // 创建拍照的意图
        Intent intentOriCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 为拍摄的照片制作原始图片文件
        File fileOri = null; // 定义一个文件
        try {
            fileOri = createOriImageFile(); // 获取文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileOri != null) { // 如果文件顺利创建
            if (Build.VERSION.SDK_INT < 18) { // Android 4.3以下版本
                imgUriOri = Uri.fromFile(fileOri); // 获取文件的Uri
                intentOriCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri); // 指定用于保存照片的Uri
            } else { // Android 4.3及以上版本
                // 获取文件的Uri
                imgUriOri = FileProvider.getUriForFile(LedControlLD12.this, getPackageName() + ".provider", fileOri);
                // setFlags replaces any flags already on the intent with the read and write grants
                // for the content Uri.
                intentOriCamera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加Uri读写权限
                intentOriCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri); // 指定用于保存照片的Uri
            }
            // 启动拍照；带返回值的的Activity跳转
            startActivityForResult(intentOriCamera,REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }
    // 从相册获取图片的方法
    private void openGallery() {
        // 创建跳转到相册的意图
        // 跳转到相册选择照片，再由onActivityResult方法调用图片裁剪
        Intent intentOpenAlbum = new Intent();
        // The chosen image's Uri comes back under REQUEST_OPEN_GALLERY and is sent to cropping
        // from onActivityResult.
        if (Build.VERSION.SDK_INT >= 24) { // 如果Android版本从7.0开始
            // 开启ACTION_OPEN_DOCUMENT选择文件的界面
            intentOpenAlbum.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intentOpenAlbum.setAction(Intent.ACTION_GET_CONTENT);
        }
        intentOpenAlbum.setType("image/*"); // 文件类型为图像类型*
        // 带返回值的的Activity跳转
        startActivityForResult(intentOpenAlbum, REQUEST_OPEN_GALLERY);
    }
    /**
     * Starts the system crop action with a 1:1 frame and writes the result to a new crop file
     * whose path is kept in imgPathCrop. The REQUEST_CROP_PHOTO result then reads that file. No
     * crop is started if the file cannot be created.
     */
    public void cropPhoto(Uri uri){
        //打开系统自带的剪切图片的intent
        Intent intentCrop = new Intent("com.android.camera.action.CROP");
        // 创建请求调用相机的裁剪Intent所需的File和Uri对象
        File fileCrop = null; // 定义一个文件
        try {
            fileCrop = createCropImageFile(); // 获取文件
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileCrop != null) { // 如果文件顺利创建
            //调用Uri.fromFile方法将File转化为Uri
            imgUriCrop = Uri.fromFile(fileCrop); // 获取文件的Uri
            // setDataAndType sets the source image and its type together; calling setData and
            // setType separately would clear each other.
            intentCrop.setDataAndType(uri, "image/*");
            //设置裁剪
            intentCrop.putExtra("crop", true);
            // aspectX,aspectY 是裁剪框宽高的比例
            intentCrop.putExtra("aspectX", 1);
            intentCrop.putExtra("aspectY", 1);

            /*不能和return-data一起使用，这是直接把结果写入到了output指定的Uri里面。
            同时return-data就不再返回data了，而是返回null。*/
            intentCrop.putExtra("return-data", false);
            intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop); // 指定用于保存照片的Uri
            intentCrop.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加Uri读写权限
            // 启动裁剪；带返回值的的Activity跳转
            startActivityForResult(intentCrop, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }
    /**
     * Cancelled or failed results return early, so only RESULT_OK moves the photo chain on: camera
     * or gallery to crop, then crop to the logo and the saved path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int version = Build.VERSION.SDK_INT; // 获取手机系统版本号
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA: // 打开相机（拍摄照片）的结果
                // Below API 23 the crop returns a bitmap in the intent through startPhotoZoom.
                // From API 23 the photo is added to the gallery and cropped into a file.
                if (version < 23) { // Android 6以下版本
                    //对相机拍摄的照片进行剪切
                    /*
                     * 不要直接使用data获取Uri， 因为此data非彼Uri。
                     * 此处直接用已经保存照片的Uri进行裁剪
                     * */
                    startPhotoZoom(imgUriOri);
                } else { // Android 6及以上版本
                    // 添加到相册
                    addPicToGallery(imgPathOri);
                    //对相机拍摄的照片进行剪切
                    cropPhoto(imgUriOri);
                    Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);
                    Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                }
                break;
            case REQUEST_OPEN_GALLERY: // 打开相册的结果
                // 通过上面获取到的Intent对象（data），用getData()方法获取选中图片的Uri
                if (data != null) {
                    // From API 18 the selected Uri is turned into a file path and then into a
                    // content Uri of this app's provider before cropping, so the crop app reads it
                    // through a granted Uri.
                    Uri imgUriSel = data.getData(); // 获取选中图片的Uri
                    // API 18以上，解析方法根据Uri的不同而不同，需要分类处理
                    if (Build.VERSION.SDK_INT >= 18) { // 如果Android版本是在4.3（API level 18）及以上
                        String path = ayx_UriUtils.formatUri(this,imgUriSel);
                        cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider",new File(path)));
                        Log.d("debug","Kit_sel_path:"+path);
                        Log.d("debug","Kit_sel_uri:"+ Uri.fromFile(new File(path)));
                    } else {
                        //对相册获取的的照片进行剪切
                        startPhotoZoom(imgUriSel);
                    }
                    Log.d("debug", "openGalleryResult_imgUriSel:" + imgUriSel);
                }
                break;
            case REQUEST_CROP_PHOTO: // 裁剪图片的结果
                // Below API 24 a bitmap in the result is written to a new JPEG, which resets
                // imgPathCrop. From API 24 the file named in cropPhoto is used, and the temporary
                // Uri grant is revoked.
                if (version < 24) { // Android 7以下版本
                    // 获取裁剪返回的Bitmap对象
                    // On API 23 cropPhoto wrote imgPathCrop itself and may return no intent; the
                    // photo is then null and that file is used.
                    Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (photo == null) {
                        Log.d("debug", "photo null:" + imgPathCrop);
                    }else {
                        try {
                            copyImage(photo, getCacheDir()); // 将图片保存为新的裁剪图片文件
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 将图片添加到相册
                        addPicToGallery(imgPathCrop);
                    }
                    Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                } else { // Android 7及以上版本
                    addPicToGallery(imgPathCrop);
                    revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            |Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 取消Uri临时读写权限
                    Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                    Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                }
                // In every branch the logo is decoded from imgPathCrop, and the path is saved
                // under group_table + "ld" for onCreate to load later.
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                MyApp.ayxSaveData(MyApp.group_table+"ld",imgPathCrop);
                break;
            default:
                break;
        }
    }
    // 将Bitmap以jpg格式保存到应用图片目录下
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        // A failure to create the file is rethrown to the caller after it is logged.
        File file = null; // 定义一个文件
        try {
            file = createCropImageFile(); // 获取文件
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug","filename = "+file);


        FileOutputStream out = new FileOutputStream (file);

        // JPEG at quality 100; the stream is flushed and closed before the path is returned.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush ();

        out.close ();

        return file.getPath ();

    }
    /**
     * Returns a file path: null for a null Uri, the Uri path for a file Uri or one with no scheme,
     * and for a content Uri the DATA column of the first row of the query. It returns null when
     * that query finds nothing or the scheme is anything else.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri){
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The cursor is closed whether or not it had a row.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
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
     * Older crop path: with return-data true, the cropped bitmap comes back inside the result
     * intent. The REQUEST_CROP_PHOTO branch below API 24 reads it from the "data" extra.
     */
    private void startPhotoZoom(Uri uri) {
        //因为需要裁剪，不建议直接使用 intent.setType("image/*")
        Intent intent = new Intent("com.android.camera.action.CROP");
        //在有的手机上，Url类型需和type一致，否则手机不裁剪
        //在有的手机上，执行setData会失败，需要直接使用setDataAndType
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // 去除人脸识别
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 添加Uri读写权限
        // 启动裁剪；带返回值的的Activity跳转
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
    /**
     * Makes an empty JPEG file under the app's external Pictures/OriPicture folder and stores its
     * path in imgPathOri. The name is "Home_", the time stamp and a number that createTempFile
     * adds, so two photos in the same second still get different files.
     */
    private File createOriImageFile() throws IOException { // 创建拍摄的原始照片文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); // 获取照片拍摄时间
        String imageFileName = "Home_" + timeStamp; // 照片命名
        File fileDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        File imgFile = File.createTempFile(imageFileName, ".jpg", fileDirectory); // 根据命名创建照片文件，格式为xxx.jpg
        imgPathOri = imgFile.getAbsolutePath(); // 获取照片绝对路径
        return imgFile;
    }
    /**
     * Same as createOriImageFile but in the CropPicture folder, and it sets imgPathCrop. Each call
     * makes a new file and replaces the stored path.
     */
    private File createCropImageFile() throws IOException { // 创建裁剪后的照片文件
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); // 获取当前时间
        String imageFileName = "Home_" + timeStamp; // 照片命名
        File fileDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        File imgFile = File.createTempFile(imageFileName, ".jpg", fileDirectory); // 根据命名创建照片文件，格式为xxx.jpg
        imgPathCrop = imgFile.getAbsolutePath(); // 获取照片绝对路径
        return imgFile;
    }
    // 发送广播，通知系统扫描该图片文件并刷新相册
    private void addPicToGallery(String path) {
        // 生成Intent对象
        Intent intentMediaScanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan request carries a file Uri built from the stored path.
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        intentMediaScanner.setData(uri); // 指定需要处理的Uri
        // 发送广播，通知刷新图库的显示
        sendBroadcast(intentMediaScanner);
    }
    /**
     * From API 23, when the camera permission is missing, it either shows the explanation toast or
     * requests camera and storage access, and the result arrives in onRequestPermissionsResult.
     * With the permission granted, or below API 23, the photo source dialog opens at once.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /*
             * 判断Android版本是否大于等于23
             */
            String[] permissions={Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            int cameraPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this,getText(R.string.ayx_carme_tip),Toast.LENGTH_SHORT).show();
                } else {
                    //请求权限
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
            } else {
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }
    }
    /*
     * 结果的回调方法
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug","test requestCode = "+requestCode);
        Log.d("debug","test grantResults = "+grantResults);
        // Only the first entry of the grant results is checked, which is the camera permission
        // because it comes first in the request array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //用户同意，执行操作
            Log.d("debug","test can scanf device");
            showAvatarDialog();
        } else {
            //用户不同意
            Log.d("debug","test can not scanf device");
        }
    }
    /**
     * The dialog's choice comes back through onpic.
     */
    public void showAvatarDialog()
    {
        //显示Dialog对话框
        SetAvatarDialog setAvatarDialog = new SetAvatarDialog(this);
        //设置结果侦听
        setAvatarDialog.setOnResultListenayx(this); // 这个this -> 要设置结果侦听器的类能实现OnResultListener接口
    }
    // 模式选择后的回调方法
    @Override
    public void ayxBackMode(int mode) {
        set_Mode_Text(mode);//mode表示选择了哪种模式，调用设置模式，传入mode
    }
    /**
     * mode indexes mult_mode_string before the switch, so it must lie inside that array. Index 0
     * maps to code 0x04, 1 to 0x08, 2 to 0x09, and 3 to 7 to 0x0b to 0x0f; any other index sends
     * 0. For example, mode 2 sends a frame with byte 4 = 5 and byte 5 = 0x09.
     */
    private void set_Mode_Text(int mode){
        String []mode_string = getResources().getStringArray(R.array.mult_mode_string);
        ayx_mode.setText(mode_string[mode]);

        byte data[] = new byte[12];
        int code = 0;
        switch (mode){
            case 0:
                code = 0x04;
                break;
            case 1:
                code = 0x08;
                break;
            case 2:
                code = 0x09;
                break;
            case 3:
                code = 0x0b;
                break;
            case 4:
                code = 0x0c;
                break;
            case 5:
                code = 0x0d;
                break;
            case 6:
                code = 0x0e;
                break;
            case 7:
                code = 0x0f;
                break;
            default:
                code = 0;
                break;
        }

        data[0] = 65;
        data[3] = -128;
        data[4] = 5;
        data[5] = (byte) code;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = -128;
        data[10] = -128;
        data[11] = 0;

        ayx_send(data);
    }
    /**
     * Handles the type choice for a single device. "1" only closes the dialog; "2" to "5" send a
     * frame with 72 in byte 0, 12 in byte 3 and the choice in byte 9, then set login_flag so
     * data_done acts on the reply. Any other string does nothing.
     */
    @Override
    public void ayxBackMult(String type) {
        Log.d("debug","led control mode = "+type);
        byte data[] = new byte[12];
        data[0] = 72;
        data[1] = 0;
        data[2] = 0;
        data[3] = 12;
        data[4] = 0;
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[10] = -128;
        data[11] = 0;

        if(type.equals("1")){
            dialogname.ayx_dismiss();
        }
        else if(type.equals("2")){
            data[9] = 2;
            ayx_send(data);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
        else if(type.equals("3") || type.equals("5")){
            // The type is only "3" or "5" here, so the parsed value fits in a byte.
            data[9] = (byte) Integer.parseInt(type);
            ayx_send(data);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("4")){
            data[9] = 4;
            ayx_send(data);
            login_flag = true;
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }
    /**
     * Removes the listener registered in onResume, so no frame reaches data_done after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        if(mTuyaDevice != null){
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }
    private void data_done(String devid,byte []data){

        pipeData = data;
        // Frames count only when devid equals the MAC of the controlled device and the frame is
        // exactly 12 bytes. Byte 0 picks the kind of frame: 72 for a type reply, 71 for time, 66
        // for status.
        if(MyApp.controlDevice.mac.equals(devid)){
            if(data.length==12){
                if(pipeData[0] == 72) {
                    // A type reply counts only when its byte 3 matches the device's ayx_remo, and
                    // its byte 9 is always stored in ayx_remo2.
                    if(pipeData[3] == MyApp.controlDevice.ayx_remo){
                        MyApp.controlDevice.ayx_remo2 = pipeData[9];

                        // Only a reply to a change sent from this screen switches screens, and
                        // login_flag is cleared first so a second reply does nothing. Byte 9 picks
                        // the next activity: 1 reopens this one, 2 opens the SW screen, 3 or 5 the
                        // RGB screen and 4 the RGBW screen.
                        if(login_flag){
                            login_flag = false;
                            dialogname.ayx_dismiss();
                            if(pipeData[9] == 1){
                                startActivity(new Intent(this, LedControlLD12.class));
                            }else if(pipeData[9] == 2){
                                startActivity(new Intent(this, LedControlSW12.class));
                            }else if((pipeData[9] == 3) || pipeData[9] == 5){
                                startActivity(new Intent(this, DeviceController_RGB12.class));
                            }else if(pipeData[9] == 4){
                                startActivity(new Intent(this, DeviceController_RGBW12.class));
                            }
                            // finish runs whatever byte 9 holds, so an unlisted value closes this
                            // screen without opening another.
                            finish();
                        }
                    }
                }else if(pipeData[0] == 71) {
                    time_login = true;
                }else if(pipeData[0] == 66) {
                    // Status bytes 4 to 9 go straight into the shared MyApp fields as signed
                    // bytes, and message 1101 redraws from them.
                    MyApp.ayx_comd = pipeData[4];
                    MyApp.ayx_data1 = pipeData[5];
                    MyApp.ayx_data2 = pipeData[6];
                    MyApp.ayx_data3 = pipeData[7];
                    MyApp.ayx_data4 = pipeData[8];
                    MyApp.ayx_remo = pipeData[9];
                    // The byte is masked to 0..255 before it goes into ayx_remo2, so negative
                    // bytes don't sign-extend.
                    MyApp.ayx_remo2 = pipeData[10] & 0xff;
                    // While a power press is held, with bit 0x04 or 0x08 set, the redraw is
                    // skipped, so incoming status does not overwrite the toggled view. Otherwise a
                    // pending redraw is replaced, so a burst of frames within 100 ms gives one
                    // redraw.
                    if((longKeyMode & 0x08) == 0x08 || (longKeyMode & 0x04) == 0x04){

                    }else{
                        myHandler.removeMessages(1101);
                        myHandler.sendEmptyMessageDelayed(1101, 100);
                    }
                }
            }
        }
    }

    /**
     * For type "1" the frame goes to this screen's device handle. For any other type the same
     * array is passed to each non-null member of the group in list order.
     */
    public void ayx_send(byte []cmd){
        if(MyApp.controlDevice.type.equals("1")){
            MyApp.sendCommand(mTuyaDevice, cmd);
        }else{
            for(int i=0; i<MyApp.controlGroup.list.size(); i++){
                LedDevice lg = MyApp.controlGroup.list.get(i);
                if(lg != null){
                    MyApp.sendCommand(lg.mTuyaDevice, cmd);
                }
            }
        }
    }

    /**
     * Only the data point with key "101" is used: its hex string becomes bytes for data_done. An
     * update without that key is ignored.
     */
    @Override
    public void onDpUpdate(String devId, String data) {
        Log.d("debug","dp rbg = "+devId);
        Log.d("debug","value rgb= "+data);

        JSONObject jsonData = JSONObject.parseObject(data);
        String value = jsonData.getString("101");
        if(value != null)
            data_done(devId, MyApp.hexString2Bytes(value));
    }
    /**
     * Removal, online, network and info changes are received but change nothing on this screen.
     */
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
     * A non-numeric sel makes Integer.parseInt throw. Choice 1 keeps this screen; 2 to 5 open the
     * matching controller and finish.
     */
    @Override
    public void ayxBackMultGroup(String sel) {
        int type = Integer.parseInt(sel);
        switch (type){
            case 1:
                break;
            case 2:
                startActivity(new Intent(this, LedControlSW12.class));
                finish();
                break;
            case 3:
            case 5:
                startActivity(new Intent(this, DeviceController_RGB12.class));
                finish();
                break;
            case 4:
                startActivity(new Intent(this, DeviceController_RGBW12.class));
                finish();
                break;
        }
        // The choice is saved under the group's id for every numeric sel, including 1 and values
        // no case handles.
        MyApp.ayxSaveData(MyApp.controlGroup.groupBean.getId()+"",sel);
    }
}
