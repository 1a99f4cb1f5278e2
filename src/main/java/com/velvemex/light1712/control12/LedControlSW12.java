/*
 * Drives a single light or a light group from one screen: a colour-temperature slider, a
 * brightness slider, a power button, speed keys, a mode picker and a custom logo image. Each
 * action becomes a 12-byte frame that ayx_send passes to MyApp.sendCommand, for the one device or
 * for every group member. Device reports arrive through onDpUpdate as a hex string and go to
 * data_done, which copies them into MyApp fields and asks myHandler to refresh the labels.
 * myHandler also sends slider values at a throttled rate and repeats frames while a key is held.
 * The logo comes from the camera or gallery, goes through a crop activity, and its file path is
 * stored so onCreate can reload it.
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
 * Implements five callback interfaces. Dialog choices come back through ayxBackMult,
 * ayxBackMultGroup, ayxBackMode and onpic, and device data comes back through the IDevListener
 * methods.
 */
public class LedControlSW12 extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, MultModeDialog.ayxOnMode, IDevListener, ShowDialogSelControlGroup.ayxOnMultgroup {

    /**
     * Created in onCreate only when MyApp.controlDevice.device is non-null. It is used for
     * listener registration and for single-device sends in ayx_send.
     */
    private ITuyaDevice mTuyaDevice;
    private TextView ayx_title;
    private ImageView iv_left;
    private TextView tv_right;
    private Button ayx_bg;
    private TextView ayx_mode;
    private TextView speed_dec;
    private TextView speed_add;
    private Button btn_timer;
    private ImageView mult_logo;
    private View bnt_add_view;
    private View bnt_add_view2;
    /**
     * Assigned only when tv_right is tapped on a non-group device. ayxBackMult and data_done later
     * dismiss it.
     */
    ShowDialogSelControl dialogname;
    /**
     * Holds the last frame handed to data_done.
     */
    byte[] pipeData;


    /**
     * Message codes for myHandler. buttonKeyEvent is 0x1101, which is 4353 decimal, so it is a
     * different code from the decimal 1101 label that data_done posts for UI refreshes.
     */
    private static final int buttonKeyEvent = 0x1101;
    private static final int cirleEvent     = 0x1102;
    private static final int processEvent   = 0x1103;
    private static final int cirleSend      = 0x1104;
    private static final int swEvent        = 0x1109;
    private static final int ldEvent        = 0x1119;

    private static final int on_offEvent = 0x1120;
    private static final int cirleTime = 40;
    /**
     * Delays in milliseconds. A held speed key first repeats after delayLongTime (400) and then
     * every delayTime (200). Slider frames are throttled to one per cirleSendData (165).
     * on_offEvent fires 1 ms after the power button is released.
     */
    private static final int delayLongTime = 400;
    private static final int delayLongTime_on_off = 1;
    private static final int delayTime = 200;
    private static final int cirleSendData = 165;

    /**
     * Two-state flag values for each slider. seek_bar_begin means no send is queued; seek_bar_send
     * means a send message is pending in myHandler.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;

    /**
     * Seeded from the layout params in onCreate. Each value calculation overwrites it with the
     * measured width minus one before using it.
     */
    private int LongWidth;
    /**
     * The three send flags are independent, one each for processEvent, the colour slider and the
     * brightness slider, so the two sliders never block each other's sends.
     */
    private int sendSeekFlag;
    private int swsendSeekFlag;
    private int ldsendSeekFlag;

    private int seekbarData;
    private int swseekbarData;
    private int ldseekbarData;
    /**
     * Shared by both sliders: ayx_LDValue stores a 0..38 step here and ayx_LDValueLD stores a
     * 1..100 percent. Each touch branch reads it right after the call that sets it.
     */
    private int progress;
    /**
     * 0 while the UI shows the light as off, 1 while it shows it as on. It decides which power
     * frame is sent and whether the white-light buttons react.
     */
    private int on_off_flag = 0;
    /**
     * True from a power-button press until on_offEvent clears it after release. While it is true,
     * further power presses send nothing.
     */
    private boolean on_delay_ms = false;
    private boolean time_login = false;
    /**
     * Bit mask of held keys: 0x01 speed down, 0x02 speed up, 0x04 and 0x08 the power button in its
     * two directions. It starts at 0x80, which none of the repeat checks test, so nothing repeats
     * until a key sets a low bit.
     */
    private int longKeyMode = 0x80;
    /**
     * Set when a type choice is sent from the selection dialog. data_done acts on the next
     * matching 'H' reply only while this is true.
     */
    private boolean login_flag = false;

    /**
     * Created with no Looper argument while the activity is built, so it runs on the main thread
     * and its cases may touch views directly.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fresh array for every message is all zeros. Bytes the slider cases leave unset,
            // such as 1 and 2, are therefore sent as 0.
            byte []sendbyte = new byte[12];

            switch (msg.what)
            {
                // Decimal 1101, posted by data_done after a 'B' status frame; it redraws the
                // labels from the MyApp fields. Example: ayx_data2 = 19 gives 2700 + 100 × 19 =
                // 4600K.
                case 1101:
                    int kelvin = (int)(2700.0+100.0* MyApp.ayx_data2);
                    mult_ld_value.setText( ""+kelvin+"K");
                    mult_ld_value_ld.setText(""+MyApp.ayx_data3+"%");
                    // A command of 0 means off. A value of 3 or more indexes ayx_mode_string at
                    // comd − 3, so comd 5 picks entry 2. Values of 1 or 2, and negative byte
                    // values, show the colour-mode text.
                    if(MyApp.ayx_comd==0)
                    {
                        on_off_flag=0;
                        settingOnOffUi(false);
                    }
                    else {
                        on_off_flag=1;
                        settingOnOffUi(true);
                        if(MyApp.ayx_comd>=3)
                        {
                            String [] ayx_mode_string = getResources().getStringArray(R.array.ayx_mode_string);
                            ayx_mode.setText(""+ayx_mode_string[MyApp.ayx_comd-3]);
                        }
                        else
                        {
                            ayx_mode.setText(""+getString(R.string.ayx_color_mode));
                        }
                    }
                    break;
                // Sends only when a send was queued, then returns the flag to idle.
                case processEvent:
                    if(sendSeekFlag == seek_bar_send) {
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = 4;
                        sendbyte[5] = (byte) seekbarData;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                // Sends swseekbarData as it is when the message fires, not as it was when
                // scheduled. Resetting the flag to begin lets the next ACTION_MOVE queue another
                // send, so a drag produces at most one frame per 165 ms.
                case swEvent:
                    if(swsendSeekFlag == seek_bar_send) {
                        sendbyte[0] = 'A';
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = 3;
                        sendbyte[5] = (byte) swseekbarData;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;
                // Same throttle as swEvent, for the brightness slider, with byte 4 = 2 and byte 5
                // = the 1..100 percent.
                case ldEvent:
                    if(ldsendSeekFlag == seek_bar_send) {
                        sendbyte[0] = 'A';
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = 2;
                        sendbyte[5] = (byte) ldseekbarData;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                // Repeats a frame with byte 4 = 0x86 for the first held bit, tested in the order
                // 0x01, 0x02, 0x04, 0x08. Each branch reposts this message after 200 ms, so
                // sending continues until ACTION_UP clears the bit. When no bit is set the chain
                // stops.
                case buttonKeyEvent:
                    if((longKeyMode&0x01) == 0x01)
                    {
                        Log.d("debug","long key s-");
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x86;
                        sendbyte[5] = 3;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);

                    }
                    else if((longKeyMode&0x02) == 0x02) {
                        Log.d("debug","long key s+");
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x86;
                        sendbyte[5] = 4;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);

                    }
                    else if((longKeyMode&0x04) == 0x04) {
                        Log.d("debug","long key tvOn");
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x86;
                        sendbyte[5] = 1;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);

                    }
                    else if((longKeyMode&0x08) == 0x08) {
                        Log.d("debug","long key tvOff");
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x86;
                        sendbyte[5] = 2;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);

                    }
                    break;
                // Re-enables the power button once the release has been processed.
                case on_offEvent :
                    on_delay_ms = false;
                    break;
                }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_led_control_sw12);
        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        touchView.setOnTouchListener(OntouchMove);
        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);
        touchView_ld.setOnTouchListener(OntouchMove);
        // Layout params give the declared width, because the view is not measured yet during
        // onCreate.
        LongWidth = touchView.getLayoutParams().width;
        mult_ld_value = findViewById(R.id.mult_ld);
        mult_ld_value_ld = findViewById(R.id.mult_ld_ld);
        myHandler.sendEmptyMessageDelayed(1,100);

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);

        ayx_title = findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);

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
        // ayx_bg and btnWhiteLight use the same id, so both fields refer to the same button. The
        // second setOnTouchListener replaces the first with the same listener.
        ayx_bg =findViewById(R.id.btn_white_light);
        ayx_bg.setOnTouchListener(OntouchMove);
        btn_timer.setOnClickListener(Onclick);

        btn_on_off = findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);
        mult_logo = findViewById(R.id.logo_bg);
        mult_slide = findViewById(R.id.mult_slide);

        btnWhiteLight = findViewById(R.id.btn_white_light);
        btnWhiteLight.setOnTouchListener(OntouchMove);

        // Without a bound device, mTuyaDevice stays null and onResume registers no listener. A
        // title from the device is used for type "1", otherwise the group's main device name.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1"))
            {
                ayx_title.setText(MyApp.controlDevice.name);
            }
            else
            {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }

        // The fill bars stay hidden until a slider is touched.
        moveView.setVisibility(View.INVISIBLE);
        moveView_ld.setVisibility(View.INVISIBLE);
        //保存的LOG
        String photoPath = MyApp.ayxGetData(MyApp.group_table+"sw");
        if (photoPath != null) {
            if (photoPath.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                mult_logo.setBackground(new BitmapDrawable(bitmap));
            }
        }

        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);
        bnt_add_view2 = findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);

        {
            int kelvin = (int)(2700.0+100.0*MyApp.ayx_data2);
            mult_ld_value.setText( ""+kelvin+"K");
            mult_ld_value_ld.setText(""+MyApp.ayx_data3+"%");
        }

        if(MyApp.ayx_comd==0)
        {
            on_off_flag=0;
            settingOnOffUi(false);
        }
        else {
            on_off_flag=1;
            settingOnOffUi(true);
            if(MyApp.ayx_comd>=3)
            {
                String [] ayx_mode_string = getResources().getStringArray(R.array.ayx_mode_string);
                ayx_mode.setText(""+ayx_mode_string[MyApp.ayx_comd-3]);
            }
            else
            {
                ayx_mode.setText(""+getString(R.string.ayx_color_mode));
            }
        }

        // A remote type of 13 hides tv_right, but the group check that follows shows it again.
        // Groups therefore always keep the button, and the two checks must stay in this order.
        if(MyApp.controlDevice.ayx_remo==13)
        {
            tv_right.setVisibility(View.INVISIBLE);
        }
        if(MyApp.controlDevice.type.equals("2"))
        {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Registers this activity on every resume, so onDpUpdate starts receiving device reports.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    /**
     * Switches the screen between on and off looks. When off, the logo and slider panel are hidden
     * and the white-light buttons get the off colour.
     */
    private void settingOnOffUi(boolean on){
        if (on) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_on);
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            ayx_bg.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
            btn_on_off.setBackgroundResource(R.drawable.ayx_mult_off);
        }

    }

    /**
     * Back finishes the activity. tv_right opens the group or the single-device type dialog, whose
     * choice returns through ayxBackMultGroup or ayxBackMult. The timer button opens the timer
     * list.
     */
    private View.OnClickListener Onclick  = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(view==iv_left){
                finish();

            }else if(view==tv_right){
                if(MyApp.controlDevice.type.equals("2"))
                {
                    ShowDialogSelControlGroup sel = new ShowDialogSelControlGroup();
                    sel.showEditDialog(LedControlSW12.this);
                    sel.setayxOnMultgroup(LedControlSW12.this);
                }
                else {
                    dialogname = new ShowDialogSelControl();
                    dialogname.showEditDialog(LedControlSW12.this);
                    dialogname.setayxOnMult(LedControlSW12.this);
                }
            }else if(view==ayx_mode){
            }else if(view==btn_timer){
                Intent intent = new Intent(LedControlSW12.this, ayxtime_list.class);
                startActivity(intent);
            }
        }
    };

    /**
     * A single listener serves every touchable view and returns true for each event. Consuming
     * ACTION_DOWN this way makes Android deliver the following MOVE and UP events to the same
     * view. x is relative to the touched view.
     */
    private  View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            byte []sendbyte = new byte[12];
            int x = (int) event.getX();

            Log.d("debug","touch x = "+x);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The flag is set to begin and tested at once, so a press always drops any
                    // pending colour send and queues a new one 165 ms later.
                    if (v == touchView) {
                        ayx_mode.setText(""+getString(R.string.ayx_color_mode));
                        bnt_add_view.setVisibility(View.VISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                        setViewFullScreen(v, x);
                        swseekbarData = progress;
                        swsendSeekFlag = seek_bar_begin;
                        if(swsendSeekFlag == seek_bar_begin)
                        {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent,cirleSendData);
                        }
                    }
                    else if(v== btn_on_off) {
                        // Example: the light is off (flag 0). Press sends 0x06/0x01, sets bit 0x04
                        // so the handler repeats 0x86/0x01 every 200 ms while held, and blocks
                        // data_done's UI refresh through the 0x0c mask. If the light is on, byte 5
                        // is 2 and bit 0x08 is used.
                        if(on_delay_ms == false) {
                            on_delay_ms = true;
                            if (on_off_flag == 0) {
                                sendbyte[0] = 'A';
                                sendbyte[1] = 0x00;
                                sendbyte[2] = 0x00;
                                sendbyte[3] = (byte) 0x80;
                                sendbyte[4] = (byte) 0x06;
                                sendbyte[5] = 0x01;
                                sendbyte[6] = 0x00;
                                sendbyte[7] = 0x00;
                                sendbyte[8] = 0x00;
                                sendbyte[9] = (byte) 0x80;
                                sendbyte[10] = (byte) 0x80;
                                sendbyte[11] = 0x00;
                                ayx_send(sendbyte);
                                longKeyMode |= 0x04;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                            }
                            else {
                                sendbyte[0] = 'A';
                                sendbyte[1] = 0x00;
                                sendbyte[2] = 0x00;
                                sendbyte[3] = (byte) 0x80;
                                sendbyte[4] = (byte) 0x06;
                                sendbyte[5] = 0x02;
                                sendbyte[6] = 0x00;
                                sendbyte[7] = 0x00;
                                sendbyte[8] = 0x00;
                                sendbyte[9] = (byte) 0x80;
                                sendbyte[10] = (byte) 0x80;
                                sendbyte[11] = 0x00;
                                ayx_send(sendbyte);
                                longKeyMode |= 0x08;
                                myHandler.removeMessages(buttonKeyEvent);
                                myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);

                            }
                        }
                    }
                    else if (v == touchView_ld) {
                        // Mirrors the colour slider: a press always queues a brightness send after
                        // 165 ms.
                        moveView_ld.setVisibility(View.VISIBLE);
                        setViewFullScreenLD(v, x);
                        bnt_add_view2.setVisibility(View.VISIBLE);
                        ldsendSeekFlag = seek_bar_begin;
                        ldseekbarData = progress;
                        if(ldsendSeekFlag == seek_bar_begin)
                        {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData);
                        }

                    }
                    else if (v == ayx_mode){
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    }
                    else if (v == speed_add) {
                        // Sends one 0x06/0x04 frame at once. Bit 0x02 makes the handler repeat
                        // after 400 ms and then every 200 ms until release. speed_dec below does
                        // the same with byte 5 = 3 and bit 0x01.
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x06;
                        sendbyte[5] = 0x04;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        longKeyMode |= 0x02;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                        speed_add.setBackgroundResource(R.color.black_50);
                    }
                    else if (v == speed_dec){
                        sendbyte[0] = 'A';
                        sendbyte[1] = 0x00;
                        sendbyte[2] = 0x00;
                        sendbyte[3] = (byte) 0x80;
                        sendbyte[4] = (byte) 0x06;
                        sendbyte[5] = 0x03;
                        sendbyte[6] = 0x00;
                        sendbyte[7] = 0x00;
                        sendbyte[8] = 0x00;
                        sendbyte[9] = (byte) 0x80;
                        sendbyte[10] = (byte) 0x80;
                        sendbyte[11] = 0x00;
                        ayx_send(sendbyte);
                        longKeyMode |= 0x01;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                        speed_dec.setBackgroundResource(R.color.black_50);
                    }
                    else if (v == btnWhiteLight){
                        // Works only while the UI shows the light as on. The press colour set here
                        // is restored on release.
                        if(on_off_flag != 0) {
                            sendbyte[0] = 'A';
                            sendbyte[1] = 0x00;
                            sendbyte[2] = 0x00;
                            sendbyte[3] = (byte) 0x80;
                            sendbyte[4] = (byte) 0x06;
                            sendbyte[5] = 0x05;
                            sendbyte[6] = 0x00;
                            sendbyte[7] = 0x00;
                            sendbyte[8] = 0x00;
                            sendbyte[9] = (byte) 0x80;
                            sendbyte[10] = (byte) 0x80;
                            sendbyte[11] = 0x00;
                            ayx_send(sendbyte);
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }
                    else if (v == btnWhiteLight2){
                        // The mode label changes even when the light is off and no frame is sent.
                        ayx_mode.setText(""+getString(R.string.ayx_color_mode));
                        if(on_off_flag != 0) {
                            sendbyte[0] = 'A';
                            sendbyte[1] = 0x00;
                            sendbyte[2] = 0x00;
                            sendbyte[3] = (byte) 0x80;
                            sendbyte[4] = (byte) 0x06;
                            sendbyte[5] = 0x06;
                            sendbyte[6] = 0x00;
                            sendbyte[7] = 0x00;
                            sendbyte[8] = 0x00;
                            sendbyte[9] = (byte) 0x80;
                            sendbyte[10] = (byte) 0x80;
                            sendbyte[11] = 0x00;
                            ayx_send(sendbyte);
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release always cancels any queued colour send and queues the final value,
                    // whatever the flag holds. The last position is therefore sent even if a
                    // throttled send was already pending.
                    if (v == touchView) {
                        bnt_add_view.setVisibility(View.INVISIBLE);
                        setViewFullScreen(v, x);
                        moveView.setVisibility(View.INVISIBLE);
                        swseekbarData = progress;
                        swsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(swEvent);
                        myHandler.sendEmptyMessageDelayed(swEvent,cirleSendData);
                    }
                    else if(v== btn_on_off) {
                        // The flag is toggled first and then tested. Example: flag 0 when pressed,
                        // so down set 0x04; here the flag becomes 1, the else branch clears 0x04,
                        // and exactly the bit set on press is removed.
                        if (on_delay_ms == true) {
                            if (on_off_flag == 0) {
                                settingOnOffUi(true);
                                on_off_flag = 1;
                            } else {
                                settingOnOffUi(false);
                                on_off_flag = 0;
                            }

                            if(on_off_flag == 0 )
                            {
                                longKeyMode &= (~0x08);
                            }
                            else
                            {
                                longKeyMode &= (~0x04);
                            }

                            myHandler.removeMessages(on_offEvent);
                            myHandler.sendEmptyMessageDelayed(on_offEvent, delayLongTime_on_off);
                        }
                    } else if (v == touchView_ld) {
                        bnt_add_view2.setVisibility(View.INVISIBLE);
                        setViewFullScreenLD(v, x);
                        moveView_ld.setVisibility(View.INVISIBLE);
                        ldseekbarData = progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent,cirleSendData);

                    }else if (v == ayx_mode){
                        // The dialog is opened on release, not on press. The chosen mode returns
                        // through ayxBackMode.
                        MultModeDialog dialog = new MultModeDialog(LedControlSW12.this, v);
                        dialog.setayxOnMode(LedControlSW12.this);
                        dialog.show();
                        ayx_mode.setBackgroundColor(0);
                    }
                    else if (v == speed_add) {
                        longKeyMode &= (~0x02);
                        speed_add.setBackgroundColor(0);

                    } else if (v == speed_dec) {
                        longKeyMode &= (~0x01);
                        speed_dec.setBackgroundColor(0);

                    }else if (v == btnWhiteLight) {
                        if(on_off_flag != 0) {
                            btnWhiteLight.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }
                    else if ( v == btnWhiteLight2){
                        if(on_off_flag != 0) {
                            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // During a drag, a send is queued only when none is pending. The pending send
                    // picks up the newest value when it fires.
                    if (v == touchView) {
                        setViewFullScreen(v, x);
                        swseekbarData = progress;
                        if (swsendSeekFlag == seek_bar_begin) {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        }
                    }
                    else if (v == touchView_ld) {
                        setViewFullScreenLD(v, x);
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
    private Button btnWhiteLight;
    private Button btnWhiteLight2;
    private LinearLayout mult_slide;
    private ImageView btn_on_off;
    private View touchView;
    private View moveView;
    private View touchView_ld;
    private View moveView_ld;

    /**
     * The fill width follows the raw finger x, which is not clamped. Only the value computed by
     * ayx_LDValue is clamped.
     */
    private void setViewFullScreen(View view,int movex){
        //得到当前layout的参数对象
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();

        //设置宽度
        layoutParams.width = movex;
        moveView.setLayoutParams(layoutParams);
        ayx_LDValue(movex);
    }


    /**
     * Maps the finger position to a step from 0 to 38, then to kelvin as 2700 + 100 × step, which
     * gives 2700K to 6500K. Example: width 381 makes LongWidth 380, and x = 190 gives step 19,
     * which is 4600K.
     */
    private void ayx_LDValue(int movex){
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth-1;
        Log.d("debug","LongWidth = "+LongWidth);
        int step = (int)((38.0/LongWidth)*movex);
        if(step<=0)
        {
            step = 0;
        }
        if(step>=38)
        {
            step = 38;
        }
        int kelvin = (int)(2700.0+100.0*step);
        progress = step;
        mult_ld_value.setText( ""+kelvin+"K");

    }
    private void ayx_setLDValue(int value)
    {
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth-1;
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = (int)(LongWidth*1.0/100.0*value);
        moveView.setLayoutParams(layoutParams);
        mult_ld_value.setText(""+value+"%");
    }

    private void setViewFullScreenLD(View view,int movex){
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = movex;
        moveView_ld.setLayoutParams(layoutParams);
        ayx_LDValueLD(movex);
    }

    /**
     * Maps the finger position to a percent. Example: width 201 makes LongWidth 200, and x = 50
     * gives 25%. When the value falls to zero or below, the fill is also redrawn at 1% of the
     * width, replacing the raw-x width just set.
     */
    private void ayx_LDValueLD(int movex){
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth-1;
        Log.d("debug","LongWidth = "+LongWidth);
        int ldvalue = (int)((100.0/LongWidth)*movex);
        // the brightness never drops below 1%
        if(ldvalue<=0)
        {
            ayx_setLDValueLD(1);
            ldvalue = 1;
        }
        if(ldvalue>=100)
        {
            ldvalue = 100;
        }
        progress = ldvalue;
        mult_ld_value_ld.setText(""+progress+"%");
    }

    /**
     * Sets the fill to value percent of the usable width. Example: width 201 and value 1 give
     * (int)(200 / 100 × 1) = 2 px.
     */
    private void ayx_setLDValueLD(int value)
    {
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth-1;
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = (int)(LongWidth*1.0/100.0*value);
        moveView_ld.setLayoutParams(layoutParams);
        mult_ld_value_ld.setText(""+value+"%");
    }
    private TextView mult_ld_value;
    private TextView mult_ld_value_ld;


    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private final static int REQUEST_OPEN_GALLERY = 0x22;
    private final static int REQUEST_OPEN_CAMERA = 0x11;
    private final static int REQUEST_CROP_PHOTO = 0x33;
    /**
     * Static, so the paths and URIs are shared by every instance of this class in the process. The
     * create*ImageFile methods and openCamera write them before the matching result is read.
     */
    public static Uri imgUriOri;
    private static Uri imgUriCrop;
    private static String imgPathOri;
    private static String imgPathCrop;
    private static final int REQUEST_PERMISSIONS = 68;

    @Override
    public void onpic(String sel) {
        Log.d("debug","sel pic = "+sel);
        if(sel.equals("1"))
        {
            openGallery();
        }
        else if(sel.equals("2"))
        {
            openCamera();
        }
    }

    private void openCamera()
    {
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (file != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imgUriOri = Uri.fromFile(file);
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent_camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else { // 7.0以上
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                intent_camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intent_camera, REQUEST_OPEN_CAMERA);
            Log.i("debug","openCamera_imgPathOri:"+imgPathOri);
            Log.i("debug","openCamera_imgUriOri:"+imgUriOri.toString());
        }
    }
    private void openGallery(){
        // ACTION_OPEN_DOCUMENT is used from Android N, ACTION_GET_CONTENT below it. Both are
        // limited to image types.
        Intent intent_gallery = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent_gallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent_gallery.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent_gallery.setType("image/*");
        startActivityForResult(intent_gallery, REQUEST_OPEN_GALLERY);
    }

    /**
     * Writes the crop to a new file. createCropImageFile sets imgPathCrop as a side effect, and
     * the REQUEST_CROP_PHOTO branch later decodes that path. "return-data" false makes the crop
     * activity write the file instead of returning a bitmap.
     */
    public void cropPhoto(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            imgUriCrop = Uri.fromFile(file);
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", true);
            // 裁剪框的比例，1：1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 是否将数据保留在Bitmap中返回
            intent.putExtra("return-data", false);
            // 将剪切的图片保存到目标Uri中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
            Log.i("debug","cropPhoto_imgPathCrop:"+imgPathCrop.toString());
            Log.i("debug","cropPhoto_imgUriCrop:"+imgUriCrop.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_CAMERA:
                // Below M, the camera image goes to startPhotoZoom, which returns a bitmap. From M
                // it is added to the gallery and cropped into a file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startPhotoZoom(imgUriOri);
                } else {
                    addPicToGallery(imgPathOri);//添加到图库
                    cropPhoto(imgUriOri);
                    Log.d("debug","openCameraResult_imgPathOri:"+imgPathOri);
                    Log.d("debug","openCameraResult_imgUriOri:"+imgUriOri.toString());
                }
                break;
            case REQUEST_OPEN_GALLERY:
                // From API 18 the picked URI is turned into a file path and wrapped in a
                // FileProvider URI for the crop activity. A null path from formatUri would make
                // new File throw.
                if (data != null) {
                    Uri imgUriSel = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        String Kit_sel_path = ayx_UriUtils.formatUri(this, imgUriSel);
                        cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(Kit_sel_path)));
                        Log.d("debug","Kit_sel_path:"+Kit_sel_path);
                        Log.d("debug","Kit_sel_uri:"+Uri.fromFile(new File(Kit_sel_path)));
                    } else {
                        startPhotoZoom(imgUriSel);
                    }
                    Log.d("debug","openGalleryResult_imgUriSel:"+imgUriSel);
                }
                break;
            case REQUEST_CROP_PHOTO:
                // Below N the bitmap is read from the "data" extra. copyImage creates a new crop
                // file, which updates imgPathCrop, so the lines after this block use the copied
                // image. On M cropPhoto wrote imgPathCrop itself and may return no intent; the
                // bitmap is then null and that file is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)//7.0以下
                {
                    Bitmap bmp = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                    if (bmp == null) {
                        Log.d("debug","photo null:"+imgPathCrop);
                    } else {
                        try {
                            copyImage(bmp, getCacheDir());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        addPicToGallery(imgPathCrop);//添加到图库
                    }
                    Log.d("debug","24cropPhotoResult_imgPathCrop:"+imgPathCrop);
                }
                else {//7.0以上
                    addPicToGallery(imgPathCrop); // 添加到图库
                    revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 取消读写权限
                    Log.d("debug","cropPhotoResult_imgPathCrop:"+imgPathCrop);
                    Log.d("debug","cropPhotoResult_imgUriCrop:"+imgUriCrop.toString());
                }
                // Both branches end here: the crop file is decoded into the logo and its path is
                // saved under the key onCreate reads.
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                MyApp.ayxSaveData(MyApp.group_table+"sw",imgPathCrop);
                break;
            default:
                break;
        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into a new crop file. That call also moves
     * imgPathCrop to this file, and the same path is returned. A failure to create the file is
     * rethrown to the caller.
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug","filename = " + file);
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        os.flush();
        os.close();
        return file.getPath();
    }

    /**
     * 根据Uri获取照片的绝对路径
     */
    public String getRealFilePath(Context context, final Uri uri) {
        if (null == uri)
            return null;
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


    // 裁剪图片
    private void startPhotoZoom(Uri photoUri) {
        // 启动系统图片裁剪程序
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        // Asks the crop app to return the bitmap in the result ("return-data" true) instead of
        // writing a file; the REQUEST_CROP_PHOTO branch below N reads it there.
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * 创建原图片的存储路径
     *
     * @return 原图的文件
     */
    private File createOriImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File cameraFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathOri = cameraFile.getAbsolutePath();
        return cameraFile;
    }

    /**
     * 创建剪切图片的存储路径
     *
     * @return 剪切图的文件
     */
    private File createCropImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Home_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File cameraFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathCrop = cameraFile.getAbsolutePath();
        return cameraFile;
    }

    /**
     * 图片添加到图库
     *
     * @param filename 文件名
     */
    private void addPicToGallery(String filename) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filename));
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Below API 23, or when the camera is already granted, the dialog opens at once. If a
     * rationale should be shown, only a toast appears and nothing is requested. Otherwise camera
     * and storage access are requested and the answer arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
            }else {
                showAvatarDialog();
            }
        }else {
            showAvatarDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug","test requestCode = "+requestCode);
        Log.d("debug","test grantResults = "+grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            Log.d("debug","test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug","test can not scanf device");
        }

    }

    /**
     * Only builds the dialog and registers this activity for its result. The choice comes back
     * through onpic.
     */
    public void showAvatarDialog() {
        SetAvatarDialog dialog = new SetAvatarDialog(this);
        dialog.setOnResultListenayx(this);
    }





    @Override
    public void ayxBackMode(int mode) {
        set_Mode_Text(mode);
    }

    /**
     * Example: mode 3 shows mult_mode_string[3] and sends code 0x0b. A mode past the string
     * array's end throws before any send; a mode without a case sends code 0.
     */
    private void set_Mode_Text(int mode){
        String [] mult_mode_string = getResources().getStringArray(R.array.mult_mode_string);
        ayx_mode.setText(""+mult_mode_string[mode]);
        int mode_code = 0;
        switch (mode) {

            case 0:
                mode_code =0x04;
                break;
            case 1:
                mode_code =0x08;
                break;
            case 2:
                mode_code =0x09;
                break;
            case 3:
                mode_code =0xb;
                break;

            case 4:
                mode_code =0xc;
                break;
            case 5:
                mode_code =13;
                break;
            case 6:
                mode_code =14;
                break;
            case 7:
                mode_code =15;
                break;
        }
        setModeWithParams(mode_code);

    }

    /**
     * The mode frame: byte 4 = 0x05 and byte 5 = the mode code. Other bytes follow the same layout
     * as the key frames.
     */
    private void setModeWithParams(int mode_code) {
        byte[] sendbytes = new byte[12];
        sendbytes[0] = 'A';
        sendbytes[1] = 0x00;
        sendbytes[2] = 0x00;
        sendbytes[3] = (byte) 0x80;
        sendbytes[4] = 0x05;
        sendbytes[5] = (byte) mode_code;
        sendbytes[6] = 0;
        sendbytes[7] = 0;
        sendbytes[8] = 0;
        sendbytes[9] = (byte) 0x80;
        sendbytes[10] = (byte) 0x80;
        sendbytes[11] = 0;
        ayx_send(sendbytes);
    }

    @Override
    public void ayxBackMult(String sel) {
        Log.d("debug","led control mode = "+sel);
        byte[] sendbyte = {'H',0,0,0x0c,0,0,0,0,0,0,(byte)0x80,0};
        if (sel.equals("1")) {
            sendbyte[9] = 0x01;
            login_flag = true;
            ayx_send(sendbyte);
            MyApp.ayxToast(""+getString(R.string.mult_setting_tip));
        } else if (sel.equals("2")) {
            dialogname.ayx_dismiss();
        } else if (sel.equals("3") ||sel.equals("5")) {
            sendbyte[9] = (byte)Integer.parseInt(sel);
            login_flag = true;
            ayx_send(sendbyte);
            MyApp.ayxToast(""+getString(R.string.mult_setting_tip));
        } else if (sel.equals("4")) {
            sendbyte[9] = 0x04;
            login_flag = true;
            ayx_send(sendbyte);
            MyApp.ayxToast(""+getString(R.string.mult_setting_tip));
        }
    }

    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();

    }


    /**
     * Ignores frames from other devices and any length other than 12, then dispatches on the first
     * byte.
     */
    private void data_done(String devid,byte[] pak)
    {
        pipeData = pak;
        if( MyApp.controlDevice.mac.equals(devid))
        {
            if(pipeData.length ==12) {
                if (pipeData[0] == 'H') {
                    // Byte 3 must match the stored remote type. Example: byte 9 = 3 while
                    // login_flag is set closes the dialog, opens DeviceController_RGB12 and
                    // finishes this screen. Byte 9 = 2 opens a new instance of this same class
                    // before finishing this one.
                    if (pipeData[3] == MyApp.controlDevice.ayx_remo) {
                        MyApp.controlDevice.ayx_remo2 = pipeData[9];
                        if(login_flag==true) {

                            login_flag = false;
                            dialogname.ayx_dismiss();
                            if (pipeData[9] == 1) {
                                Intent intent = new Intent(LedControlSW12.this, LedControlLD12.class);
                                startActivity(intent);
                            }else if (pipeData[9] == 2) {
                                Intent intent = new Intent(LedControlSW12.this, LedControlSW12.class);
                                startActivity(intent);
                            } else if (pipeData[9] == 3 || pipeData[9] == 5) {
                                Intent intent = new Intent(LedControlSW12.this, DeviceController_RGB12.class);
                                startActivity(intent);
                            } else if (pipeData[9] == 4) {
                                Intent intent = new Intent(LedControlSW12.this, DeviceController_RGBW12.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                }
                else if (pipeData[0] == 'G') {
                    time_login = true;
                }
                else if (pipeData[0] == 'B') {
                    // Status frame: bytes 4 to 10 are copied into MyApp. Byte 10 is masked to
                    // 0..255, so negative bytes are not sign-extended.
                    MyApp.ayx_comd = pipeData[4];
                    MyApp.ayx_data1 = pipeData[5];
                    MyApp.ayx_data2 = pipeData[6];
                    MyApp.ayx_data3 = pipeData[7];
                    MyApp.ayx_data4 = pipeData[8];
                    MyApp.ayx_remo = pipeData[9];
                    MyApp.ayx_remo2 = pipeData[10] & 0xFF;
                    // The 0x0c mask skips the refresh while a power bit is held, so status frames
                    // cannot undo the on/off UI mid-press. Otherwise a burst of frames collapses
                    // into one refresh 100 ms after the last.
                    if((longKeyMode&0x0c)==0)
                    {
                        myHandler.removeMessages(1101);
                        myHandler.sendEmptyMessageDelayed(1101,100);
                    }
                }
            }
        }

    }

    /**
     * Type "1" sends to the single bound device. Any other type sends the same frame to each
     * non-null member of MyApp.controlGroup.
     */
    public void ayx_send(byte[] cmd)
    {
        if(MyApp.controlDevice.type.equals("1"))
        {
            MyApp.sendCommand(mTuyaDevice, cmd);
        }
        else {
            for (int i = 0; i < MyApp.controlGroup.list.size(); i++)
            {
                LedDevice lg = MyApp.controlGroup.list.get(i);
                if(lg!=null)
                {
                    MyApp.sendCommand(lg.mTuyaDevice, cmd);
                }
            }
        }
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }


    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug","dp rbg = "+devId);
        Log.d("debug","value rgb= "+dpStr);
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        String dp = jsonObject.getString("101");
        if(dp!=null) {
            data_done(devId,MyApp.hexString2Bytes(dp));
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
    public void ayxBackMultGroup(String sel) {
        int type = Integer.parseInt(sel);
        switch(type)
        {
            case 1:
                Intent intent = new Intent(LedControlSW12.this, LedControlLD12.class);
                startActivity(intent);
                finish();
                break;
            case 2:

                break;
            case 3:
            case 5:
                intent = new Intent(LedControlSW12.this, DeviceController_RGB12.class);
                startActivity(intent);
                finish();
                break;
            case 4:
                intent = new Intent(LedControlSW12.this, DeviceController_RGBW12.class);
                startActivity(intent);
                finish();
                break;
        }

        MyApp.ayxSaveData(""+MyApp.controlGroup.groupBean.getId(), sel);

    }
}
