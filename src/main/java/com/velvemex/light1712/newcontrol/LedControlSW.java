/*
 * Drives a light controller screen that sends 12-byte command frames to a device through
 * MyApp.sendCommand and redraws itself from the status frames the device sends back. Touch
 * handlers on two sliders, the on/off button and the plus/minus buttons build frames and post
 * delayed messages to myHandler. The handler throttles slider sends, repeats frames while a button
 * is held, and refreshes the UI. Incoming datapoint "101" is decoded in data_done, which copies
 * status bytes into shared MyApp fields or switches to another control screen after a mode change.
 * A second path lets the user pick or shoot a photo, crop it and keep its file path as this
 * screen's logo background.
 */
package com.velvemex.light1712.newcontrol;

import android.Manifest;
import android.annotation.SuppressLint;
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
 * Activity that also receives callbacks from the mode-select dialog (ayxBackMult), the avatar
 * dialog (onpic), the effect-mode dialog (ayxBackMode) and the device listener (onDpUpdate); every
 * callback runs on this activity and shares its fields.
 */
public class LedControlSW extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, MultModeDialog.ayxOnMode, IDevListener {

    private ImageView iv_left,btn_on_off;
    private TextView ayx_title,mult_ld_value_ld,mult_ld_value,tv_right,speed_dec,speed_add,ayx_mode;
    private Button btn_timer, btnWhiteLight,btnWhiteLight2,ayx_bg;
    private View moveView;
    private View touchView;
    private View moveView_ld;
    private View touchView_ld;
    /**
     * Slider track width minus one pixel; each value calculation reloads it from the track's
     * current width, so it always matches the slider being handled.
     */
    private int LongWidth;
    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_PERMISSIONS = 68;
    private LinearLayout mult_mode_veiw,mult_slide;
    private ImageView mult_logo;
    private View bnt_add_view,bnt_add_2view;

    /**
     * Null when MyApp.controlDevice.device is null at creation; every frame still goes through
     * ayx_send with whatever this holds.
     */
    private ITuyaDevice mTuyaDevice;
    /**
     * Last 12-byte frame received in data_done.
     */
    byte[] pipeData;
    /**
     * Result of the most recent slider calculation, shared by both sliders; each touch branch
     * reads it right after recalculating, so it holds that slider's value.
     */
    private int progress;
    ShowDialogSelControl dialogname;

    /**
     * Static path fields are set as side effects of createOriImageFile and createCropImageFile and
     * read later in onActivityResult.
     */
    private static String imgPathCrop;
    private static String imgPathOri;
    public static Uri imgUriOri;
    private static final int REQUEST_OPEN_GALLERY = 0x22;
    private static final int REQUEST_CROP_PHOTO = 0x33;
    private static final int REQUEST_OPEN_CAMERA = 0x11;
    private static Uri imgUriCrop;

    /**
     * Message codes for myHandler; the trailing numbers are their decimal values, and they are not
     * the same as the decimal 1101 used for the page refresh.
     */
    private static final int buttonKeyEvent = 0x1101;//4353
    private static final int cirleEvent = 0x1102;//4354
    private static final int processEvent = 0x1103;//4355
    private static final int cirleSend = 0x1104;//4356
    private static final int swEvent = 0x1109;//4361
    private static final int ldEvent = 0x1119;//4377
    private static final int on_offEvent = 0x1120;//4384
    /**
     * Delays in milliseconds: 165 for slider throttling, 40 as the base of the 200 ms repeat
     * period, 200 and 400 before a held button starts repeating, 1 before the on/off button is
     * re-armed.
     */
    private static final int cirleSendData = 0xA5;//165
    private static final int cirleTime = 0x28;//40
    private static final int delayTime = 0xC8;//200
    private static final int delayLongTime = 0x190;//400
    private static final int delayLongTime_on_off = 0x1;
    /**
     * True from an on/off press until 1 ms after its release; a second press-down during that time
     * is ignored.
     */
    private boolean on_delay_ms=false;
    private boolean time_login=false;
    /**
     * 0 when the light is shown as off, 1 when on; it decides which frame the on/off button sends
     * and whether the white-light buttons react.
     */
    private int on_off_flag = 0;
    /**
     * Bit set of held buttons: 0x01 minus, 0x02 plus, 0x04 on/off pressed while off, 0x08 on/off
     * pressed while on. The starting 0x80 bit matches none of the handler's checks and is never
     * cleared.
     */
    private int longKeyMode = 0x80;

    /**
     * seek_bar_begin marks a slider as idle; seek_bar_send marks a pending send. Each slider keeps
     * its own flag and value pair.
     */
    private static final int seek_bar_begin = 0x3e7;
    private static final int seek_bar_send = 0x270f;
    private static final int seek_bar_setting = 0x1869f;
    private int sendSeekFlag,swsendSeekFlag,ldsendSeekFlag;
    private int seekbarData,swseekbarData,ldseekbarData;
    /**
     * Set when a mode-change frame is sent from ayxBackMult; the next matching 0x48 reply clears
     * it and switches screens.
     */
    private boolean login_flag=false;


    /**
     * Runs on the main thread, so the touch listener and device callbacks share these fields
     * without locking.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fresh zeroed frame per message; bytes 1 and 2 stay 0 unless set.
            byte[] cmd = new byte[12];
            switch (msg.what) {

                // Repeats the frame for the held button every 200 ms (40 × 5). Releasing the
                // button clears its bit in longKeyMode, so the next run matches nothing, sends
                // nothing and stops rescheduling. When several bits are set, the lowest one is
                // checked first and wins.
                case buttonKeyEvent://长按按钮
                    if ((longKeyMode&0x01)==0x1) {
                        Log.d("debug", "long key s-");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x3;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, cirleTime * 5);
                    } else if ((longKeyMode&0x02)==0x2) {
                        Log.d("debug", "long key s+");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x4;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, cirleTime * 5);
                    }else if ((longKeyMode&0x04)==0x4) {
                        Log.d("debug", "long key tvOn");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x1;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, cirleTime * 5);
                    } else if ((longKeyMode&0x08)==0x8) {
                        Log.d("debug", "long key tvOff");
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x86;
                        cmd[5] = (byte) 0x2;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, cirleTime * 5);
                    }

                    break;
                // Only sends if the flag was still pending, then returns the flag to idle.
                case processEvent:
                    if(sendSeekFlag==seek_bar_send){
                        cmd[0] = 0x41;
                        cmd[1] = 0;
                        cmd[2] = 0;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x4;
                        cmd[5] = (byte) seekbarData;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                    }
                    sendSeekFlag=seek_bar_begin;
                    break;
                // Sends the newest temperature value once, then marks the slider idle so the next
                // move can schedule another send. Dragging therefore produces at most one frame
                // per 165 ms, each with the latest value.
                case swEvent:
                    if(swsendSeekFlag==seek_bar_send){
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x3;
                        cmd[5] = (byte) swseekbarData;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                    }
                    swsendSeekFlag=seek_bar_begin;
                    break;
                // The same throttled send for the brightness slider, using its own flag and value.
                case ldEvent:
                    if(ldsendSeekFlag==seek_bar_send){
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x2;
                        cmd[5] = (byte) ldseekbarData;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                    }
                    ldsendSeekFlag=seek_bar_begin;
                    break;
                // Re-arms the on/off button 1 ms after release.
                case on_offEvent:
                    on_delay_ms=false;
                    break;
                // Decimal 1101, posted from data_done after a status frame. Example: ayx_data2 =
                // 10 gives 10 × 100 + 2700 = 3700K.
                case 1101://刷新页面
                    int kelvin = MyApp.ayx_data2*100+2700;
                    mult_ld_value.setText(""+kelvin+"K");
                    mult_ld_value_ld.setText(MyApp.ayx_data3+"%");
                    // Command 0 shows the off state. A command of 3 or more picks entry (command −
                    // 3) from ayx_mode_string, so 3 shows entry 0. Commands 1 and 2 show the plain
                    // color-mode text.
                    if(MyApp.ayx_comd==0){
                        on_off_flag=0;
                        settingOnOffUi(false);
                    }else {
                        on_off_flag=1;
                        settingOnOffUi(true);
                        if (MyApp.ayx_comd>=0x03){
                            String[] color_mode = getResources().getStringArray(R.array.ayx_mode_string);
                            ayx_mode.setText(color_mode[MyApp.ayx_comd-0x03]);
                        }else {
                            ayx_mode.setText(getString(R.string.ayx_color_mode));
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_led_control_sw);
        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        // The temperature and brightness tracks share one touch listener, which tells them apart
        // by the view it is given.
        touchView.setOnTouchListener(OntouchMove);
        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);
        touchView_ld.setOnTouchListener(OntouchMove);

        // Layout params width can be a MATCH_PARENT or WRAP_CONTENT constant; the slider math
        // overwrites this with getWidth() before using it.
        LongWidth  = touchView.getLayoutParams().width;
        mult_ld_value = findViewById(R.id.mult_ld);
        mult_ld_value_ld = findViewById(R.id.mult_ld_ld);

        myHandler.sendEmptyMessageDelayed(1, 100);

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        ayx_title = (TextView)findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);//设置标题名称
        tv_right = (TextView)findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);
        //button listener
        ayx_mode = (TextView)findViewById(R.id.mult_mode);
        speed_dec  = (TextView)findViewById(R.id.mult_dec);
        speed_add  = (TextView)findViewById(R.id.mult_add);
        ayx_mode.setOnTouchListener(OntouchMove);
        speed_dec.setOnTouchListener(OntouchMove);// + -
        speed_add.setOnTouchListener(OntouchMove);
        btn_timer = (Button)findViewById(R.id.btn_timer);
        // ayx_bg and btnWhiteLight both come from R.id.btn_white_light, so they are the same
        // button. settingOnOffUi's recolor and the btnWhiteLight touch branch therefore act on one
        // view.
        ayx_bg = (Button)findViewById(R.id.btn_white_light);
        ayx_bg.setOnTouchListener(OntouchMove);
        btn_timer.setOnClickListener(Onclick);
        btn_on_off = (ImageView)findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);

        mult_logo = (ImageView)findViewById(R.id.logo_bg);
        mult_mode_veiw = (LinearLayout)findViewById(R.id.mult_mode_veiw);
        mult_slide = (LinearLayout)findViewById(R.id.mult_slide);
        btnWhiteLight = (Button)findViewById(R.id.btn_white_light);
        btnWhiteLight.setOnTouchListener(OntouchMove);

        // Type "1" titles the screen with the single device's name; any other type uses the
        // group's main device name.
        if(MyApp.controlDevice.device != null){
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if(MyApp.controlDevice.type.equals("1")){
                ayx_title.setText(MyApp.controlDevice.name);
            } else{
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }

        }

        //更新视图
        mult_mode_veiw.setBackgroundColor(Color.argb(128, 178, 215, 255));
        moveView.setVisibility(View.INVISIBLE);
        moveView_ld.setVisibility(View.INVISIBLE);
        //获取本地资源
        String sw_path = MyApp.ayxGetData(MyApp.group_table+"sw");
        if(sw_path!=null&&sw_path.length()>0){
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(sw_path)));
        }

        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);
        bnt_add_2view = findViewById(R.id.bnt_add_2view);
        bnt_add_2view.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = (Button)findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);

        // Same refresh as handler message 1101, applied once from the values MyApp already holds
        // when the screen opens.
        int kelvin = MyApp.ayx_data2*100+2700;
        mult_ld_value.setText(""+kelvin+"K");
        mult_ld_value_ld.setText(MyApp.ayx_data3+"%");
        if(MyApp.ayx_comd==0){
            on_off_flag=0;
            settingOnOffUi(false);
        }else {
            on_off_flag=1;
            settingOnOffUi(true);
            if (MyApp.ayx_comd>=0x03){
                String[] color_mode = getResources().getStringArray(R.array.ayx_mode_string);
                ayx_mode.setText(color_mode[MyApp.ayx_comd-0x03]);
            }else {
                ayx_mode.setText(getString(R.string.ayx_color_mode));
            }
        }
    }

    @Override
    protected void onResume() {
        // Device frames reach onDpUpdate only while this listener is registered; onDestroy
        // releases it.
        if(mTuyaDevice != null){
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    /**
     * Shows or hides the logo, mode row and sliders together, and sets both white-light buttons
     * and the on/off icon to match.
     */
    private void settingOnOffUi(boolean isOn) {
        if(isOn) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_on);
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_off);
        }
    }

    /** 滑动条 */
    private void setViewFullScreen(View v,int movex){
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = movex;
        moveView.setLayoutParams(layoutParams);
        //设置数值
        ayx_LDValue(movex);
    }
    /**
     * Maps x across the track to 0..38 steps of 100K from 2700K, clamped at both ends. Example:
     * track width 381 gives LongWidth 380; x = 190 gives 38 / 380 × 190 = 19, shown as 4600K and
     * stored in progress. x at or past the end gives 38 (6500K); a negative x gives 0 (2700K).
     */
    private void ayx_LDValue(int movex){
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = "+LongWidth);
        int value = (int)(38.0/(LongWidth)*movex);
        if(value <= 0){
            value = 0;
        }
        if(value >= 38){
            value = 38;
        }
        int kelvin = value*100+2700;
        mult_ld_value.setText(""+kelvin+"K");
        progress = value;
    }
    private void ayx_setLDValue(int movex_int){
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = (int)(LongWidth*1.0/100.0*movex_int);
        moveView.setLayoutParams(layoutParams);
        mult_ld_value.setText(""+movex_int+"%");
    }

    /**
     * Brightness version of setViewFullScreen, driving moveView_ld and the percent label.
     */
    private void setViewFullScreenLD(View v,int movex){
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = movex;
        moveView_ld.setLayoutParams(layoutParams);
        //设置数值
        ayx_LDValueLD(movex);
    }
    /**
     * Maps x to 1..100 percent. Example: LongWidth 380 and x = 95 give 100 / 380 × 95 = 25%. A
     * result of 0 or below becomes 1 and also redraws the bar at 1% width, so brightness never
     * reaches 0 from the slider.
     */
    private void ayx_LDValueLD(int movex){
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = "+LongWidth);
        int value = (int)(100.0/(LongWidth)*movex);
        if(value <= 0){
            value = 1;
            ayx_setLDValueLD(value);
        }
        if(value >= 100){
            value = 100;
        }
        progress = value;
        mult_ld_value_ld.setText(""+value+"%");
    }
    /**
     * Sets the brightness bar width to movex_int percent of the track and writes that percent to
     * the label.
     */
    private void ayx_setLDValueLD(int movex_int){
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = (int)(LongWidth*1.0/100*movex_int);
        moveView_ld.setLayoutParams(layoutParams);
        mult_ld_value_ld.setText(""+movex_int+"%");
    }

    //短按监听类     ****************************
    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == iv_left){
                finish();
            } else if(v == tv_right){
                dialogname = new ShowDialogSelControl();
                dialogname.showEditDialog(LedControlSW.this);
                dialogname.setayxOnMult(LedControlSW.this);
            } else if(v == ayx_mode){

            } else if(v == btn_timer){
                Intent intent = new Intent(LedControlSW.this, ayxtime_list.class);
                startActivity(intent);
            }
        }
    };
    //*****************长按类  ******************************
    private View.OnTouchListener OntouchMove = new View.OnTouchListener(){
        public boolean onTouch(View v, MotionEvent e){
            int x = (int) e.getX();
            byte[] cmd = new byte[12];
            Log.d("debug", "touch x = "+ x);
            switch(e.getAction()){
                case MotionEvent.ACTION_DOWN:
                {
                    // Pressing the temperature track resets the mode label, shows the bar at the
                    // finger, and schedules one send 165 ms later.
                    if(v== touchView){
                        ayx_mode.setText(getString(R.string.ayx_color_mode));
                        bnt_add_view.setVisibility(View.VISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                        setViewFullScreen(v,x);
                        swseekbarData=progress;
                        swsendSeekFlag=seek_bar_begin;
                        if(swsendSeekFlag==seek_bar_begin){
                            swsendSeekFlag=seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent,cirleSendData );
                        }
                    }else if(v==btn_on_off){
                        // The press sends the on or off frame at once and sets the hold bit. The
                        // handler starts repeating after 200 ms only if the button is still held;
                        // a shorter tap clears the bit before then.
                        if(on_delay_ms==false){
                            on_delay_ms=true;
                            if(on_off_flag==0){
                                cmd[0] = 0x41;
                                cmd[3] = (byte) 0x80;
                                cmd[4] = (byte) 0x6;
                                cmd[5] = (byte) 0x1;
                                cmd[6] = (byte) 0x0;
                                cmd[7] = (byte) 0x00;
                                cmd[8] = (byte) 0x0;
                                cmd[9] = (byte) 0x80;
                                cmd[10] = (byte) 0x80;
                                cmd[11] = (byte) 0x00;
                                ayx_send(cmd);
                                // Bit 0x04 also stops status frames from refreshing the page in
                                // data_done while the button is held.
                                longKeyMode |= 0x4;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                            }else {
                                cmd[0] = 0x41;
                                cmd[3] = (byte) 0x80;
                                cmd[4] = (byte) 0x6;
                                cmd[5] = (byte) 0x2;
                                cmd[6] = (byte) 0x0;
                                cmd[7] = (byte) 0x00;
                                cmd[8] = (byte) 0x0;
                                cmd[9] = (byte) 0x80;
                                cmd[10] = (byte) 0x80;
                                cmd[11] = (byte) 0x00;
                                ayx_send(cmd);
                                longKeyMode |= 0x8;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                            }
                        }
                    }else if(v==touchView_ld){
                        moveView_ld.setVisibility(View.VISIBLE);
                        setViewFullScreenLD(v,x);
                        bnt_add_2view.setVisibility(View.VISIBLE);
                        ldsendSeekFlag=seek_bar_begin;
                        ldseekbarData=progress;
                        if(ldsendSeekFlag==seek_bar_begin){
                            ldsendSeekFlag=seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData );
                        }
                    }else if(v==speed_add){
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x6;
                        cmd[5] = (byte) 0x4;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        longKeyMode |= 0x2;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                        speed_add.setBackgroundResource(R.color.black_50);
                    }else if(v==speed_dec){
                        cmd[0] = 0x41;
                        cmd[3] = (byte) 0x80;
                        cmd[4] = (byte) 0x6;
                        cmd[5] = (byte) 0x3;
                        cmd[6] = (byte) 0x0;
                        cmd[7] = (byte) 0x00;
                        cmd[8] = (byte) 0x0;
                        cmd[9] = (byte) 0x80;
                        cmd[10] = (byte) 0x80;
                        cmd[11] = (byte) 0x00;
                        ayx_send(cmd);
                        longKeyMode |= 0x1;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                        speed_dec.setBackgroundResource(R.color.black_50);
                    }else if(v==ayx_mode){
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    }else if(v==btnWhiteLight){
                        if(on_off_flag!=0){
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x5;
                            cmd[5] = (byte) 0x10;
                            cmd[6] = (byte) 0x0;
                            cmd[7] = (byte) 0x00;
                            cmd[8] = (byte) 0x0;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = (byte) 0x00;
                            ayx_send(cmd);
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }else if(v==btnWhiteLight2){
                        ayx_mode.setText(getString(R.string.ayx_color_mode));
                        if(on_off_flag!=0){
                            cmd[0] = 0x41;
                            cmd[3] = (byte) 0x80;
                            cmd[4] = (byte) 0x6;
                            cmd[5] = (byte) 0x06;
                            cmd[6] = (byte) 0x0;
                            cmd[7] = (byte) 0x00;
                            cmd[8] = (byte) 0x0;
                            cmd[9] = (byte) 0x80;
                            cmd[10] = (byte) 0x80;
                            cmd[11] = (byte) 0x00;
                            ayx_send(cmd);
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Lifting the finger sets the final value from the release x and forces one
                    // last send 165 ms later, replacing any pending one, so the stored value
                    // matches where the finger stopped.
                    if(v== touchView){
                        bnt_add_view.setVisibility(View.INVISIBLE);
                        setViewFullScreen(v,x);
                        moveView.setVisibility(View.INVISIBLE);
                        swseekbarData=progress;
                        swsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(swEvent);
                        myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                    }else if(v==btn_on_off){
                        // The UI toggles on release, not on press. The bit cleared here is the one
                        // the press set: pressing while off set 0x04 and leaves on_off_flag 1,
                        // pressing while on set 0x08 and leaves it 0.
                        if(on_delay_ms==true){
                            if(on_off_flag==0){
                                settingOnOffUi(true);
                                on_off_flag=1;
                            }else {
                                settingOnOffUi(false);
                                on_off_flag=0;
                            }
                            if(on_off_flag==0){
                                longKeyMode &= ~0x08;
                            }else {
                                longKeyMode &= ~0x04;
                            }
                            myHandler.removeMessages(on_offEvent);
                            myHandler.sendEmptyMessageDelayed(on_offEvent,delayLongTime_on_off);
                        }
                    }else if(v==touchView_ld){
                        bnt_add_2view.setVisibility(View.INVISIBLE);
                        setViewFullScreenLD(v,x);
                        moveView_ld.setVisibility(View.INVISIBLE);
                        ldseekbarData=progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                    }else if(v==speed_add){
                        longKeyMode &= ~0x02;
                        speed_add.setBackgroundColor(0);
                    }else if(v==speed_dec){
                        longKeyMode &= ~0x01;
                        speed_dec.setBackgroundColor(0);
                    }else if(v==ayx_mode){
                        // The effect-mode dialog opens on release; the chosen index returns
                        // through ayxBackMode.
                        MultModeDialog multdialog = new MultModeDialog(LedControlSW.this,v);
                        multdialog.setayxOnMode(LedControlSW.this);
                        multdialog.show();
                        ayx_mode.setBackgroundColor(0);
                    }else if(v==btnWhiteLight){
                        if(on_off_flag!=0){
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }else if(v==btnWhiteLight2){
                        if(on_off_flag!=0){
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    // While dragging, the value and bar follow the finger on every move, but a
                    // frame is only scheduled when the slider is idle, which limits sends to one
                    // per 165 ms.
                    if(v==touchView){
                        setViewFullScreen(v,x);
                        swseekbarData=progress;
                        if(swsendSeekFlag==seek_bar_begin){
                            swsendSeekFlag=seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent,cirleSendData );
                        }
                    }else if(v==touchView_ld){
                        setViewFullScreenLD(v,x);
                        ldseekbarData=progress;
                        if(ldsendSeekFlag==seek_bar_begin){
                            ldsendSeekFlag=seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData );
                        }
                    }
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Callback from SetAvatarDialog: "1" opens the gallery, "2" the camera, and any other value
     * does nothing.
     */
    @Override
    public void onpic(String type){
        Log.d("debug", "sel pic = "+type);
        if(type.equals("1")){//本地图库
            openGallery();
        }else if(type.equals("2")){//相机
            openCamera();
        }
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        // Creates the output file first. If that fails, the camera is not launched and imgUriOri
        // keeps its previous value.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFileOri = null;
        try {
            imgFileOri = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgFileOri != null) {
            // Before API 18 a file URI is passed; otherwise a FileProvider URI under the
            // "<package>.provider" authority with read and write grants, so the camera app can
            // write to it.
            if (Build.VERSION.SDK_INT < 18) {
                imgUriOri = Uri.fromFile(imgFileOri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFileOri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }

    /**
     * 打开系统相册
     */
    private void openGallery() {
        Intent intent = new Intent();
        //ACTION_OPEN_DOCUMENT，使用户可以跨应用浏览文件
        if (Build.VERSION.SDK_INT < 24) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    /**
     * Starts the system crop action on pictUri with a 1:1 frame. The result goes to a new crop
     * file rather than back in the intent, and createCropImageFile sets imgPathCrop to that file
     * as a side effect.
     */
    public void cropPhoto(Uri pictUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        File imgFileCrop = null;
        try {
            imgFileCrop = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgFileCrop != null) {
            imgUriCrop = Uri.fromFile(imgFileCrop);
            intent.setDataAndType(pictUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    /**
     * Any non-OK result, including the user cancelling, is ignored, so a cancelled pick or crop
     * leaves the logo unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA: //如果是调用相机拍照时
                // Below API 23 the photo goes to startPhotoZoom, which returns the bitmap in the
                // intent. Otherwise the photo is announced to the media scanner and cropped into a
                // file by cropPhoto.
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
                //如果是直接从相册获取
                if (data != null) {
                    Uri imgUriSel = data.getData();
                    // From API 18 the picked URI is turned into a file path by ayx_UriUtils and
                    // wrapped again as a FileProvider URI before cropping.
                    if (Build.VERSION.SDK_INT >= 18) {
                        String Kit_sel_path = ayx_UriUtils.formatUri(this, imgUriSel);
                        File Kit_sel_file = new File(Kit_sel_path);
                        Uri Kit_sel_uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", Kit_sel_file);
                        cropPhoto(Kit_sel_uri);
                        Log.d("debug", "Kit_sel_path:" + Kit_sel_path);
                        Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(Kit_sel_file));
                    } else {
                        startPhotoZoom(imgUriSel);
                    }
                    Log.d("debug", "openGalleryResult_imgUriSel:" + imgUriSel);
                }
                break;
            case REQUEST_CROP_PHOTO: //调用剪裁后返回的数据
                // This branch expects the bitmap from startPhotoZoom in the "data" extra.
                // copyImage writes it into a new crop file and reassigns imgPathCrop, so the
                // decode below reads that file. On SDK 23 cropPhoto wrote imgPathCrop itself and
                // may return no intent; the bitmap is then null and that file is used.
                if (Build.VERSION.SDK_INT < 24) {
                    Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");

                    if (bitmap != null) {
                        try {
                            copyImage(bitmap, getCacheDir());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        addPicToGallery(imgPathCrop);
                    } else {
                        Log.d("debug", "photo null:" + imgPathCrop);
                    }
                    Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                } else {
                    addPicToGallery(imgPathCrop);
                    // From API 24 the crop already wrote imgPathCrop, so only the media scan and
                    // the release of the grants given in cropPhoto remain.
                    revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    //撤销Uri权限
                    Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                    Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                }
                // Whichever branch ran, imgPathCrop names the image to show. Saving it under
                // group_table + "sw" lets onCreate restore the logo next time.
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                MyApp.ayxSaveData(MyApp.group_table+"sw", imgPathCrop);
                break;
        }
    }
    /**
     * 图片写入文件
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = "+ file);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return file.getPath();
    }

    /**
     * Returns the URI path directly for a missing or "file" scheme. For "content" it reads the
     * first row's DATA column, and gives null if the query has no rows.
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
     * 裁切照片
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
        intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
        intent.putExtra("aspectY", 1);// x:y=1:1
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO); // 启动裁剪程序
    }

    /**
     * 新建原始图片文件
     */
    private File createOriImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName = "Home_" + timeStamp;

        // getExternalFilesDir is the app's own external folder, so writing there needs no storage
        // permission on API 19 and up.
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // createTempFile adds random characters after the "Home_" + timestamp prefix, so two files
        // made in the same second get different names.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathOri = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * 新建剪切图片文件
     */
    private File createCropImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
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
     * 添加图片到图库
     */
    private void addPicToGallery(String imgPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * From Android 6.0, asks for camera and storage access if the camera is not yet granted, and
     * shows a hint instead when a rationale should be shown. With access, or on older versions, it
     * goes straight to the avatar dialog.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
//                检查当前 Android 版本是否大于等于 6.0  Build.VERSION_CODES.M 表示 6.0
            String[] mPermission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}; // 建立字符串数组
            if (ContextCompat.checkSelfPermission(LedControlSW.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(LedControlSW.this, mPermission, REQUEST_PERMISSIONS);
                }
            } else {
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }
    }

    /**
     * Only the first entry of grantResults decides. That is CAMERA, the first permission
     * requested, and requestCode is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//如果授权

            Log.d("debug", "test can scanf device");
            showAvatarDialog();

        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    /**
     * Creates the photo-source dialog and registers this activity for its onpic callback.
     */
    public void showAvatarDialog() {
        SetAvatarDialog setAvatarDialog = new SetAvatarDialog(LedControlSW.this);
        setAvatarDialog.setOnResultListenayx(LedControlSW.this);
    }

    @Override
    public void ayxBackMode(int value) {
        set_Mode_Text(value);
    }

    /**
     * Maps the dialog index to a command byte: 0→0x04, 1→0x08, 2→0x09, 3→0x0B, 4→0x0C, 5→0x0D,
     * 6→0x0E, 7→0x0F, anything else 0. Example: index 3 sends a frame with byte 5 = 0x0B.
     */
    private void set_Mode_Text(int new_mode){
        String[] color_mode = getResources().getStringArray(R.array.mult_mode_string);
        ayx_mode.setText(color_mode[new_mode]);
        int command;
        switch (new_mode){
            case 0:
                command = 0x04;
                break;
            case 1:
                command = 0x08;
                break;
            case 2:
                command = 0x09;
                break;
            case 3:
                command = 0x0B;
                break;

            case 4:
                command = 0x0C;
                break;
            case 5:
                command = 0x0D;
                break;
            case 6:
                command = 0x0E;
                break;
            case 7:
                command = 0x0F;
                break;
            default:
                command = 0;
                break;
        }
        byte cmd[] = new byte[12];

        cmd[0] = 0x41;
        cmd[3] = (byte) 0x80;
        cmd[4] = (byte) 0x5;
        cmd[5] = (byte) command;
        cmd[6] = (byte) 0x0;
        cmd[7] = (byte) 0x00;
        cmd[8] = (byte) 0x0;
        cmd[9] = (byte) 0x80;
        cmd[10] = (byte) 0x80;
        cmd[11] = (byte) 0x00;
        ayx_send(cmd);
    }

    /**
     * Builds a 0x48 frame with byte 3 = 7 and puts the chosen type number in byte 9. Types "1",
     * "3", "4" and "5" send it and set login_flag so that data_done acts on the reply. "2" only
     * dismisses the dialog, and other values do nothing.
     */
    @Override
    public void ayxBackMult(String type){
        Log.d("debug", "led control mode = "+ type);
        byte[] cmd = new byte[12];
        cmd[0] = (byte)0x48;
        cmd[1] = (byte)0x00;
        cmd[2] = (byte)0x00;
        cmd[3] = (byte) 7;
        cmd[4] = (byte) 0x00;
        cmd[5] = (byte) 0x0;
        cmd[6] = (byte) 0x0;
        cmd[7] = (byte) 0x00;
        cmd[8] = (byte) 0x0;
        cmd[10] = (byte) 0x80;
        cmd[11] = (byte) 0x00;
        if(type.equals("1")){
            cmd[9] = (byte) 0x1;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("2")){//取消设置
            dialogname.ayx_dismiss();
        }else if(type.equals("3")||type.equals("5")){
            // parseInt turns "3" or "5" into 3 or 5 for byte 9.
            cmd[9] = (byte) Integer.parseInt(type);
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("4")){
            cmd[9] = (byte) 0x4;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    @Override
    protected void onDestroy() {
        if(mTuyaDevice != null){
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }

    /**
     * Only frames from the controlled device (devid equal to controlDevice.mac) and exactly 12
     * bytes long are handled; anything else is ignored.
     */
    private void data_done(String devid, byte[] data){
        pipeData = data;
        if(MyApp.controlDevice.mac.equals(devid)&&data.length==12){//数据处理
            if(pipeData[0]==0x48){//设置
                // A 0x48 reply counts only when byte 3 matches the stored remote number. Byte 9
                // then picks the next screen: 1 LedControlLD, 2 a fresh LedControlSW, 3 or 5 RGB,
                // 4 RGBW. This screen is closed after any of these, and also when byte 9 is
                // another value.
                if(pipeData[3]==MyApp.controlDevice.ayx_remo){
                    MyApp.controlDevice.ayx_remo2 = pipeData[9];
                    if (login_flag){
                        login_flag=false;
                        dialogname.ayx_dismiss();
                        if(pipeData[9]==1){//跳转
                            startActivity(new Intent(LedControlSW.this, LedControlLD.class));
                        }else if (pipeData[9]==2){
                            startActivity(new Intent(LedControlSW.this, LedControlSW.class));
                        }else if (pipeData[9]==3||pipeData[9]==5){
                            startActivity(new Intent(LedControlSW.this, DeviceController_RGB.class));
                        }else if (pipeData[9]==4){
                            startActivity(new Intent(LedControlSW.this, DeviceController_RGBW.class));
                        }
                        finish();
                    }
                }
            }else if(pipeData[0]==0x47){
                time_login=true;
            }else if(pipeData[0]==0x42){
                // Status frame: bytes 4 to 9 are stored as signed Java bytes, so a byte such as
                // 0x80 becomes −128. Byte 10 is masked with 0xff to give 0..255.
                MyApp.ayx_comd = pipeData[4];
                MyApp.ayx_data1 = pipeData[5];
                MyApp.ayx_data2 = pipeData[6];
                MyApp.ayx_data3 = pipeData[7];
                MyApp.ayx_data4 = pipeData[8];
                MyApp.ayx_remo = pipeData[9];
                MyApp.ayx_remo2 = pipeData[10] & 0xff;
                // Refreshes the page only when no on/off hold is active, so a status frame cannot
                // undo the toggle shown on the button. Removing any pending refresh first
                // collapses a burst of frames into one redraw 100 ms after the last.
                if(((longKeyMode&0x08)!=0x8)&&((longKeyMode&0x04)!=0x4)){//开关长按未进行时刷新页面
                    myHandler.removeMessages(1101);
                    myHandler.sendEmptyMessageDelayed(1101, 100);
                }
            }
        }
    }

    /**
     * Every outgoing frame passes through here to MyApp.sendCommand with this screen's device
     * instance.
     */
    public void ayx_send(byte[] cmd){
        MyApp.sendCommand(mTuyaDevice,cmd);
    }

    /**
     * Required by IDevListener; device info, removal, online and network changes are not acted on
     * by this screen.
     */
    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * 设备功能点更新
     * @param devId 设备id
     * @param value 功能点集合
     */
    @Override
    public void onDpUpdate(String devId, String value) {
        Log.d("debug", "dp rbg = "+ devId);
        Log.d("debug", "value rgb= "+ value);
        // The value is a JSON object of datapoints. Only key "101", a hex string, is decoded into
        // bytes for data_done, and updates without it are ignored.
        JSONObject jsonValue = JSONObject.parseObject(value);
        String value101 = jsonValue.getString("101");
        if(value101 != null) {
            data_done(devId, MyApp.hexString2Bytes(value101));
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
