/*
 * Runs a controller screen for one bound device: a brightness slider, on and off buttons that
 * repeat while held, a mode button, a zone picker and a chosen background image. Every command is
 * a 12-byte frame passed to ayx_send, which hands it to MyApp.sendCommand with mTuyaDevice. Slider
 * drags and held keys do not send directly: the touch listeners set flag fields and post delayed
 * messages to myHandler, and handleMessage builds and sends the frame. Device reports arrive in
 * onDpUpdate, which decodes key "101" and passes the bytes to data_done; that updates the shared
 * remote type in MyApp and either refreshes this screen through Init_ayx or closes it and opens
 * another controller activity. Picking an image runs from onpic through the camera or gallery, a
 * crop step and onActivityResult, and the chosen path is saved under MyApp.group_table+"sw".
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
import android.graphics.drawable.Drawable;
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

/**
 * Implements callbacks from two selection dialogs, from the avatar dialog (onpic) and from the
 * device SDK listener (onDpUpdate and the empty status methods); each arrives on this one
 * activity.
 */
public class DeviceController_B1T1 extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, IDevListener, ShowDialogSelControlRemo.ayxOnRemoSel {
    ShowDialogSelControl dialogname;

    private ITuyaDevice mTuyaDevice;
    private int on_off_flag=0;
    private ImageView iv_left;
    private TextView tv_right;
    private TextView ayx_title;
    /**
     * seek_bar_begin and seek_bar_send are the two states of the send flags below: begin means no
     * send is waiting, send means a message is posted and will send the latest value.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;
    private static final int REQUEST_PERMISSIONS= 0x44;
    /**
     * Latest values waiting to be sent by handleMessage; ldseekbarData holds the slider percentage
     * from 1 to 100.
     */
    private int seekbarData=0;
    private int swseekbarData=0;
    private int ldseekbarData=0;

    private View touchView_ld;
    private View moveView_ld;
    private int LongWidth;
    private TextView mult_ld_value_ld;
    private int progress;
    private TextView ayx_mode;
    private boolean on_delay_ms=false;
    private LinearLayout mult_mode_veiw;
    private LinearLayout mult_slide;
    private View bnt_add_view2;
    private ImageView mult_logo;
    private boolean time_login=false;
    private ShowDialogSelControlRemo ayx_sel;
    private Button btn_timer;
    private Button btnWhiteLight2;
    private Button remo_box_btn;
    private TextView zone5,zone6,zone7,zone8,zone9a;
    private Button btn_zone;
    private View btn_zone_view;
    private LinearLayout zonemode2;
    private int zone_sel=0;
    private TextView tv_remo_name;
    private TextView ayx_bnt_off,ayx_bnt_on;
    /**
     * Bit set of held keys read by the buttonKeyEvent repeat: 0x04 is set while the on key is held
     * and 0x08 while the off key is held. The starting 0x80 matches none of the bits handleMessage
     * tests, so no repeat runs until a key is pressed.
     */
    private int longKeyMode=0x80;

    /**
     * Each flag pairs with one message code below. A touch handler posts only when its flag is
     * begin and then sets it to send; handleMessage sends and sets it back to begin.
     */
    private int sendSeekFlag;
    private int swsendSeekFlag;
    private int ldsendSeekFlag;

    /**
     * Message codes for myHandler; each one selects a case in handleMessage.
     */
    private static final int processEvent=0x1103;
    private static final int swEvent = 0x1109;
    private static final int ldEvent = 0x1119;
    private static final int on_offEvent = 0x1120;
    private static final int buttonKeyEvent = 0x1101;
    private static final int cirleEvent = 0x1102;
    private static final int cirleSend = 0x1104;
    /**
     * Delays in milliseconds: delayTime spaces the repeats of a held key, delayLongTime is the
     * wait before the first repeat, and cirleSendData is the wait before a slider value is sent.
     */
    private static final int delayTime = 200;
    private static final int delayLongTime_on_off = 1;
    private static final int delayLongTime = 400;
    private static final int cirleTime=40;
    private static final int cirleSendData=165;



    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * activity, the main thread, and shares the view fields with the touch listeners without
     * locking.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new zeroed array for every message, so any byte a case does not set, such as bytes
            // 1 and 2, goes out as 0.
            byte[] data_send= new byte[12];

            switch (msg.what) {
                // Repeat for a held key. The bits are tested in order 0x01, 0x02, 0x04, 0x08 and
                // only the first one set sends a frame and posts this message again after
                // delayTime. When no tested bit is set, nothing is posted and the chain ends.
                // Example: hold the on key from 0 ms and release at 700 ms; touchListener sends at
                // 0, this case sends at 400 and 600, and at 800 the bit is clear, so it stops.
                case buttonKeyEvent:
                    if ((longKeyMode&0x01)==0x01){
                        Log.d("debug", "long key s-");
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x80;
                        data_send[4] = (byte) 0x86;
                        data_send[5] = 3;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) 0x80;
                        data_send[10] = (byte) 0x80;
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if ((longKeyMode&0x02)==0x02){
                        Log.d("debug", "long key s+");
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x80;
                        data_send[4] = (byte) 0x86;
                        data_send[5] = 4;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) 0x80;
                        data_send[10] = (byte) 0x80;
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if ((longKeyMode&0x04)==0x04){
                        Log.d("debug", "long key tvOn");
                        data_send[0] = 'A';
                        // Matches the press frame in touchListener except for byte 4, which is
                        // 0x86 here and 0x06 there.
                        data_send[3] = (byte) 0x09;
                        data_send[4] = (byte)0x86;
                        data_send[5] = 1;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        // Zone and remote type are masked to seven bits. With ayx_remo2 = 0x87 the
                        // byte is 7, and the 0x80 bit that Init_ayx reads for the box button is
                        // dropped.
                        data_send[9] = (byte) (zone_sel & 0x7F);
                        data_send[10] = (byte) (MyApp.ayx_remo2 &0x7F);
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }else if ((longKeyMode&0x08)==0x08){
                        Log.d("debug", "long key tvOff");
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x09;
                        data_send[4] = (byte) 0x86;
                        data_send[5] = 2;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) (zone_sel & 0x7F);
                        data_send[10] = (byte) (MyApp.ayx_remo2 &0x7F);
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayTime);
                    }
                    break;
                // Sends only when the flag still says send, then resets it to begin whether or not
                // a frame went out, so the next touch can post again.
                case processEvent:
                    if (sendSeekFlag == seek_bar_send) {
                        data_send[0] = 'A';
                        data_send[1] = 0x00;
                        data_send[2] = 0x00;
                        data_send[3] = (byte) 0x80;
                        data_send[4] = 0x04;
                        data_send[5] = (byte) seekbarData;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) 0x80;
                        data_send[10] = (byte) 0x80;
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                case swEvent:
                    if (swsendSeekFlag == seek_bar_send) {
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x80;
                        data_send[4] = 0x03;
                        data_send[5] = (byte) swseekbarData;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) 0x80;
                        data_send[10] = (byte) 0x80;
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;
                // Sends the brightness frame with the latest ldseekbarData. During a drag, moves
                // made while this message waits only update ldseekbarData, so at most one frame
                // goes out per cirleSendData window (165 ms), and it carries the newest value.
                case ldEvent:
                    if (ldsendSeekFlag == seek_bar_send) {
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x09;
                        data_send[4] = 0x02;
                        data_send[5] = (byte) ldseekbarData;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) (zone_sel&0x7F);
                        data_send[10] = (byte) (MyApp.ayx_remo2&0x7F);
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                // Clears on_delay_ms when its message arrives.
                case on_offEvent:
                    on_delay_ms=false;
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int REQUEST_OPEN_CAMERA = 0X11;
    private static final int REQUEST_OPEN_GALLERY = 0X22;
    private static final int REQUEST_CROP_PHOTO = 0X33;
    private static final int REQUEST_FINE_LOCATION = 0x00;
    /**
     * Paths of the newest original and cropped files, set as a side effect of createOriImageFile
     * and createCropImageFile. They are static, so every instance of this class shares them.
     */
    private static String imgPathOri;
    private static String imgPathCrop;
    public static Uri imgUriOri;
    private Uri imgUriCrop;

    /**
     * One click listener for the header, timer, box, zone button and zone items; it tells them
     * apart by view identity.
     */
    private View.OnClickListener Onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                CacheActivity.finishActivity();
            }else if (v==tv_right){
                // The remote-type dialog reports back through ayxBackRemoSel. The reference is
                // kept so data_done can dismiss the dialog when the device answers.
                ayx_sel = new ShowDialogSelControlRemo();
                ayx_sel.showEditDialog(DeviceController_B1T1.this);
                ayx_sel.SetayxOnRemoSel(DeviceController_B1T1.this);
            }else if (v==btn_timer){
                // The timer list gets the current zone as the int extra "zone", using 0 for ALL
                // and 1 to 4 for a single zone.
                Intent intent = new Intent(DeviceController_B1T1.this, ayxremotime_liset.class);
                intent.putExtra("zone", zone_sel);
                startActivity(intent);
            }else if (v==remo_box_btn){
                // This button is visible only when bit 0x80 of MyApp.ayx_remo2 is set, as decided
                // in Init_ayx.
                Intent intent = new Intent(DeviceController_B1T1.this, com.velvemex.light1712.newcontrol.LedControlwifiSW.class);
                startActivity(intent);
            }else if (v==btn_zone){
                btn_zone.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.ayx_zone_btn_bg));
                if (zonemode2.getVisibility()== View.INVISIBLE){
                    zonemode2.setVisibility(View.VISIBLE);
                    zone5.setText("Zone1");
                    zone6.setText("Zone2");
                    zone7.setText("Zone3");
                    zone8.setText("Zone4");
                    zone9a.setText("ALL");
                    zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
                    zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
                    zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
                    zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
                    zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
                    // parseInt needs a stored value for this key. Init_ayx writes "1" when the key
                    // is missing and runs in onResume, before any click can arrive.
                    int which_zone=Integer.parseInt(MyApp.ayxGetData("zone"+ MyApp.ayx_remo2));
                    if (which_zone==0){
                        zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }else if (which_zone==1){
                        zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }else if (which_zone==2){
                        zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }else if (which_zone==3){
                        zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }else if (which_zone==4){
                        zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }
                }else{
                    zonemode2.setVisibility(View.INVISIBLE);
                }
            }else if (v==zone5)  {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"1");
                btn_zone.setText("Zone1");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel=1;
            }else if (v==zone6)  {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"2");
                btn_zone.setText("Zone2");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel=2;
            }else if (v==zone7)  {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"3");
                btn_zone.setText("Zone3");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel=3;
            }
            else if (v==zone8)  {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"4");
                btn_zone.setText("Zone4");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel=4;
            }
            else if (v==zone9a)  {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"0");
                btn_zone.setText("ALL");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel=0;
            }
        }
    };
    /**
     * Press handling for the slider, the mode button and btnWhiteLight2. It returns true for every
     * event so the view keeps receiving MOVE and UP after DOWN.
     */
    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // x is relative to the touched view, so on the slider it runs from 0 at the left edge
            // toward the view width.
            int x = (int) event.getX();
            byte[] data_send= new byte[12];

            Log.d("debug", "touch x = " + x);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On DOWN the flag is set to begin and then tested, so the test always passes.
                    // Any pending ldEvent is removed and a new one is posted, which sends the
                    // touched value 165 ms later.
                    if (v==touchView_ld) {
                        moveView_ld.setVisibility(View.VISIBLE);
                        setViewFullScreenLD(v, x);
                        bnt_add_view2.setVisibility(View.VISIBLE);
                        ldsendSeekFlag = seek_bar_begin;
                        ldseekbarData=progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }
                    }else if (v==ayx_mode) {
                        data_send[0] = 'A';
                        data_send[3] = (byte) 0x09;
                        data_send[4] = 0x06;
                        data_send[5] = 5;
                        data_send[6] = 0;
                        data_send[7] = 0;
                        data_send[8] = 0;
                        data_send[9] = (byte) (zone_sel&0x7F);
                        data_send[10] = (byte) (MyApp.ayx_remo2&0x7F);
                        data_send[11] = 0x00;
                        ayx_send(data_send);
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    }else if (v==btnWhiteLight2){
                        Intent intent = new Intent(DeviceController_B1T1.this, ayx_dm.class);
                        intent.putExtra("zone", zone_sel);
                        startActivity(intent);
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                    }
                    break;

                // MOVE posts only when nothing is pending. Otherwise the new progress waits in
                // ldseekbarData for the message already queued.
                case MotionEvent.ACTION_MOVE:
                    if (v==touchView_ld) {
                        setViewFullScreenLD(v, x);
                        ldseekbarData=progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }
                    }
                    break;

                // Release always replaces any pending message and schedules one more send, so the
                // value under the finger on release reaches the device even if a send was already
                // waiting.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (v==touchView_ld) {
                        bnt_add_view2.setVisibility(View.INVISIBLE);
                        setViewFullScreenLD(v, x);
                        moveView_ld.setVisibility(View.INVISIBLE);
                        ldseekbarData=progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);

                    }else if (v==ayx_mode){
                        // Color 0 is fully transparent and clears the pressed shade set on DOWN.
                        ayx_mode.setBackgroundColor(0);

                    }else if (v==btnWhiteLight2){
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));

                    }
                    break;
            }
            return true;
        }
    };


    /**
     * Views are looked up before the listeners and settingOnOffUi use them. The LongWidth read
     * from layout params here is replaced in ayx_LDValueLD by the measured width once the slider
     * is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_controller_b1t1);
        touchView_ld = (View) findViewById(R.id.slide_touch_ld);
        moveView_ld = (View) findViewById(R.id.slide_touch_move_ld);
        touchView_ld.setOnTouchListener(OntouchMove);
        LongWidth = touchView_ld.getLayoutParams().width;
        mult_ld_value_ld = (TextView) findViewById(R.id.mult_ld_ld);

        myHandler.sendEmptyMessageDelayed(1,100);


        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);

        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        tv_right=(TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        ayx_mode=(TextView) findViewById(R.id.mult_mode);
        ayx_mode.setOnTouchListener(OntouchMove);

        btn_timer=(Button)findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);

        mult_logo = (ImageView) findViewById(R.id.logo_bg);
        mult_mode_veiw= (LinearLayout) findViewById(R.id.mult_mode_veiw);
        mult_slide= (LinearLayout) findViewById(R.id.mult_slide);

        // mTuyaDevice is only created here, when a device is bound. onResume registers on it only
        // then, and every ayx_send call relies on it.
        if (MyApp.controlDevice.device!=null){
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            }else{
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }

        // Alpha 128 of 255 makes the mode panel about half transparent.
        mult_mode_veiw.setBackgroundColor(Color.argb(128,178,215,255));
        moveView_ld.setVisibility(View.INVISIBLE);
        // Restores the image chosen earlier through onActivityResult, which stores its path under
        // this key. An empty or missing value keeps the layout's own background.
        String img_nm = MyApp.ayxGetData(MyApp.group_table+"sw");
        if (img_nm != null) {
            if (img_nm.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(img_nm);
                Drawable drawable = new BitmapDrawable(bitmap);
                mult_logo.setBackground(drawable);
            }
        }
        bnt_add_view2 = (View) findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = (Button) findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);

        // Only the text is restored from MyApp.ayx_data3. The fill view stays hidden until the
        // first touch sets its width.
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");
        // on_off_flag records MyApp.ayx_comd. The settingOnOffUi(true) call that follows runs
        // last, so the controls end up visible in both cases.
        if (MyApp.ayx_comd==0) {
            on_off_flag = 0;
            settingOnOffUi(false);
        }else{
            on_off_flag = 1;
            settingOnOffUi(true);
        }
        settingOnOffUi(true);

        ayx_mode.setText(getString(R.string.mult_text_xyd));

        ayx_bnt_on=(TextView)findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off=(TextView)findViewById(R.id.ayx_bnt_off);
        // The on and off keys use touchListener instead of Onclick because they act on press and
        // repeat while held.
        ayx_bnt_off.setOnTouchListener(touchListener);
        ayx_bnt_on.setOnTouchListener(touchListener);

        remo_box_btn=(Button)findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);

        zonemode2=(LinearLayout) findViewById(R.id.zonedown);
        zonemode2.setVisibility(View.INVISIBLE);

        btn_zone=(Button)findViewById(R.id.btn_zone);
        btn_zone_view =  findViewById(R.id.btn_zone_view);
        btn_zone.setOnClickListener(Onclick);


        zone5 = (TextView) findViewById(R.id.zone5);
        zone6 = (TextView) findViewById(R.id.zone6);
        zone7 = (TextView) findViewById(R.id.zone7);
        zone8 = (TextView) findViewById(R.id.zone8);
        zone9a = (TextView) findViewById(R.id.zone9a);

        zone5.setOnClickListener(Onclick);
        zone6.setOnClickListener(Onclick);
        zone7.setOnClickListener(Onclick);
        zone8.setOnClickListener(Onclick);
        zone9a.setOnClickListener(Onclick);

        tv_remo_name=(TextView) findViewById(R.id.tv_remo_name);

        // Adds this activity to CacheActivity's list only once, even if onCreate runs again for
        // the same object.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
    }
    /**
     * Init_ayx runs on every resume, so a remote type or zone changed on another screen is shown
     * again here. The device listener is registered only when onCreate created a device; onDestroy
     * removes it.
     */
    @Override
    protected void onResume() {
        Init_ayx();
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }
    /**
     * Applies MyApp.ayx_remo2 to the screen. Bit 0x80 shows the box button and the low seven bits
     * choose the label and whether the zone button shows. Example: 0x87 shows the box button with
     * type 7; 0x08 hides the box button and removes the zone button with GONE, so it takes no
     * space. The saved zone is loaded into zone_sel, with "1" saved when none exists.
     */
    private void Init_ayx(){
        if ((MyApp.ayx_remo2 &0x80)==0x80){
            remo_box_btn.setVisibility(View.VISIBLE);
        }else{
            remo_box_btn.setVisibility(View.INVISIBLE);
        }
        // Both views are made visible first, so every type except 8 keeps the zone button.
        btn_zone_view.setVisibility(View.VISIBLE);
        btn_zone.setVisibility(View.VISIBLE);
        String zone_data=MyApp.ayxGetData("zone"+ MyApp.ayx_remo2);
        if (zone_data==null){
            btn_zone.setText("zone1");
            zone_sel=1;
            MyApp.ayxSaveData("zone"+ MyApp.ayx_remo2,"1");
        }else{
            // Only "0" to "4" are written by this class; "0" shows ALL and any other value shows
            // "zone" followed by the number.
            if (Integer.parseInt(zone_data)==0){
                btn_zone.setText("ALL");
            }else{
                btn_zone.setText("zone"+zone_data);
            }
            zone_sel=Integer.parseInt(zone_data);
        }
        int ayx_remo=MyApp.ayx_remo2 &0x7F;
        if(ayx_remo==7){
            tv_remo_name.setText("B1 / T1");
            btn_zone.setVisibility(View.VISIBLE);
        }else if(ayx_remo==8){
            tv_remo_name.setText("FUT087");
            btn_zone.setVisibility(View.GONE);
        }

    }
    /**
     * true shows the logo, mode panel and slider; false hides them with INVISIBLE, which keeps
     * their space. Each case also sets a different background on btnWhiteLight2.
     */
    private void settingOnOffUi(boolean falg){
        if(falg){
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
        }else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
        }
    }
    /**
     * The fill width is set straight to the touch x, and then the percentage is worked out from
     * the same x.
     */
    private void setViewFullScreenLD(View v, int x) {
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = x;
        moveView_ld.setLayoutParams(layoutParams);
        ayx_LDValueLD(x);
    }


    /**
     * Maps a touch position to 1..100 against the measured width minus one, cutting off the
     * fraction. Example: width 501 gives LongWidth 500; x = 250 gives 50, x = 0 or less gives 1,
     * and x = 500 or more gives 100. For the low case ayx_setLDValueLD also resets the fill to the
     * 1% width.
     */
    private void ayx_LDValueLD(int x) {
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        // Integer truncation: x = 3 with LongWidth 500 is 0.6, which becomes 0, so the floor case
        // below applies.
        int value = (int) (100.0 / LongWidth * x);
        if (value <= 0) {
            value = 1;
            ayx_setLDValueLD(value);
        }
        if (value >= 100) {
            value = 100;
        }
        progress=value;
        mult_ld_value_ld.setText(progress + "%");
    }
    /**
     * The inverse of ayx_LDValueLD: width = (measured width minus one) / 100 * value. With
     * LongWidth 500, value 1 gives a 5 px fill and value 50 gives 250 px.
     */
    private void ayx_setLDValueLD(int valule) {
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = (int) (LongWidth / 100.0 * valule);

        moveView_ld.setLayoutParams(layoutParams);
        mult_ld_value_ld.setText(valule + "%");
    }

    /**
     * Called by SetAvatarDialog: "1" opens the gallery, "2" opens the camera, and any other value
     * is ignored.
     */
    @Override
    public void onpic(String sel) {
        Log.d("debug", "sel pic = " + sel);
        if (sel.equals("1")) {
            openGallery();
        } else if (sel.equals("2")) {
            openCamera();
        }

    }

    /**
     * The photo goes to a new file under the app's external Pictures/OriPicture directory. Below
     * API 18 a file URI is passed; from API 18 a FileProvider URI with authority package name +
     * ".provider" is passed, and read and write grants let the camera app write it. If the file
     * cannot be created, the camera is not started.
     */
    private void openCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;
        try {
            imageFile = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageFile != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imgUriOri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intent, REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }


    private void openGallery() {
        final Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_OPEN_GALLERY);
    }

    /**
     * Starts the system crop action with a 1:1 box. With return-data false the crop is written to
     * a new file under CropPicture, given as a file URI, and onActivityResult later reads that
     * file through imgPathCrop.
     */
    public void cropPhoto(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        File imageFile = null;
        try {
            imageFile = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageFile != null) {
            imgUriCrop = Uri.fromFile(imageFile);
            intent.setDataAndType(uri, "image/*");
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
     * Cancelled or failed results are ignored. Camera results are cropped with startPhotoZoom
     * below API 23 and with cropPhoto from API 23. Gallery results from API 18 go through a file
     * path and a FileProvider URI first. Crop results end in the same step: imgPathCrop is
     * decoded, shown as the logo and saved for onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final int sdkInt = Build.VERSION.SDK_INT;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_OPEN_CAMERA) {
            // startPhotoZoom sets return-data to true, so that crop comes back as a bitmap in the
            // "data" extra rather than in a file.
            if (sdkInt < Build.VERSION_CODES.M) {
                startPhotoZoom(imgUriOri);
            } else {
                addPicToGallery(imgPathOri);
                cropPhoto(imgUriOri);
                Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);
                Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
            }

        } else if (requestCode == REQUEST_OPEN_GALLERY) {
            if (data != null) {
                final Uri uri = data.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // ayx_UriUtils.formatUri turns the picked URI into a file path, and the path
                    // is wrapped in this app's FileProvider URI before it goes to the crop action.
                    String kit_path = ayx_UriUtils.formatUri(this, uri);
                    File file = new File(kit_path);
                    Uri content = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    cropPhoto(content);
                    Log.d("debug", "Kit_sel_path:" + kit_path);
                    Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(file));
                } else {
                    startPhotoZoom(uri);
                }
                Log.d("debug", "openGalleryResult_imgUriSel:" + uri);
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {

            // A crop from cropPhoto (API 18 to 23) has written imgPathCrop and may return no
            // intent, which is read as no bitmap.
            if (sdkInt < Build.VERSION_CODES.N) {
                Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
                if (bitmap == null) {
                    Log.d("debug", "photo null:" + imgPathCrop);
                } else {
                    try {
                        // copyImage calls createCropImageFile, which sets imgPathCrop to the new
                        // file. The decode below therefore reads this copy of the returned bitmap.
                        copyImage(bitmap, getCacheDir());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    addPicToGallery(imgPathCrop);
                }
                Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
            } else {
                // From API 24 the crop was written to imgPathCrop by cropPhoto, and the read and
                // write grants on its URI are revoked now that the crop is finished.
                addPicToGallery(imgPathCrop);
                revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());

            }
            // Runs for every successful crop result. The saved path is what onCreate reads under
            // MyApp.group_table+"sw" on the next visit.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPathCrop);
            Drawable drawable = new BitmapDrawable(bitmap);
            mult_logo.setBackground(drawable);
            MyApp.ayxSaveData(MyApp.group_table+"sw",imgPathCrop);
        }
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to a new CropPicture file and returns its path.
     * imgPathCrop is updated as a side effect. If creating the file fails, the IOException is
     * logged and thrown again to the caller.
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        File filename = null;
        try {
            filename = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + filename);
        FileOutputStream out = new FileOutputStream(filename);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return filename.getPath();
    }

    /**
     * Returns null for a null URI. A URI with no scheme or with the file scheme gives its path; a
     * content URI gives the DATA column of the first row of a query, or null if there is no row.
     * Any other scheme returns null, and the cursor is closed after the read.
     */
    public String getRealFilePath(Context context, Uri uri) {
        if (uri == null)
            return null;
        final String scheme = uri.getScheme();
        String path = null;
        if (scheme == null)
            path = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }


    /**
     * The older crop route: return-data true sends the cropped bitmap back in the "data" extra,
     * which onActivityResult reads below API 24.
     */
    private void startPhotoZoom(Uri uri) {

        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);


    }

    /**
     * Creates a new file named "Home_" plus the time to the second, in Pictures/OriPicture. The
     * directory is made when missing. createTempFile adds characters to the name, so two files
     * made in the same second still differ.
     */
    private File createOriImageFile() throws IOException {
        String timeStamp = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/OriPicture");
        if (!path.exists()) {
            path.mkdirs();
        }
        File image = File.createTempFile(timeStamp, ".jpg", path);
        imgPathOri = image.getAbsolutePath();
        return image;
    }
    /**
     * Same as createOriImageFile but in CropPicture, and it records the path in imgPathCrop.
     */
    private File createCropImageFile() throws IOException {
        String timeStamp = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/CropPicture");
        if (!path.exists()) {
            path.mkdirs();
        }
        File image = File.createTempFile(timeStamp, ".jpg", path);
        imgPathCrop = image.getAbsolutePath();
        //历史头像生成规则:Home_年月日_时分秒.jpg
        return image;
    }

    /**
     * Broadcasts a media scan for the file so the system's media index picks it up.
     */
    private void addPicToGallery(String imgPath) {
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgPath);
        final Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    /**
     * From API 23 only the CAMERA grant is checked, though all three permissions are requested
     * together. When Android says a rationale should be shown, only a toast appears and no request
     * is made. Below API 23 the dialog opens at once.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
            } else {
                showAvatarDialog();
            }
        } else {
            showAvatarDialog();
        }
    }

    /**
     * Only the first result is checked. That is CAMERA, the first entry of the array
     * requestCameraPermission sends, so the other grants do not affect whether the dialog opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    /**
     * The dialog's choice returns through onpic.
     */
    public void showAvatarDialog() {
        new SetAvatarDialog(this).setOnResultListenayx(this);

    }


    /**
     * Handles the choice from ShowDialogSelControl. "2" dismisses the dialog. "1", "3", "4" and
     * "5" send an 'H' frame with byte 3 = 0x07 and byte 10 = 0x80, with the choice in byte 9; for
     * example "3" gives send[9] = 3. Any other value does nothing.
     */
    @Override
    public void ayxBackMult(String sel) {

        Log.d("debug", "led control mode = " + sel);
        byte[] send={'H',0,0,(byte) (0x07),0,0,0,0,0,0,(byte) (0x80),0};
        if (sel.equals("1")){
            send[9]=1;
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(sel.equals("2")){
            dialogname.ayx_dismiss();
        }else if (sel.equals("3")||sel.equals("5")){
            send[9]=(byte) Integer.parseInt(sel);
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if (sel.equals("4")){
            send[9]=4;
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }
    private boolean login_flag=false;


    /**
     * Removes the listener registered in onResume, so no updates reach this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();

    }

    /**
     * Every command in this class goes through here, and mTuyaDevice is passed to
     * MyApp.sendCommand as it is.
     */
    public void ayx_send(byte[] bytes){
        MyApp.sendCommand(mTuyaDevice,bytes);
    }

    /**
     * Holds the most recent 12-byte or other report that data_done received.
     */
    byte[] pipeData;
    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * The dp payload is JSON, read with fastjson. Only key "101" is used, as a hex string that
     * MyApp.hexString2Bytes turns into bytes; reports without that key are dropped.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {

        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        String value=jsonObject.getString("101");
        if (value==null) return;
        data_done(devId, MyApp.hexString2Bytes(value));

    }
    /**
     * Acts only on a report that matches the bound device's mac, is 12 bytes long, starts with 'H'
     * and has byte 3 equal to MyApp.controlDevice.ayx_remo. Byte 10 becomes the new remote type.
     * Its low seven bits pick the screen: types 7 and 8 stay here and rerun Init_ayx, types 1 to 6
     * and 9 to 13 open their own controller, and any other value only updates the stored type.
     */
    private void data_done(String devId,byte[] pipe) {
        pipeData = pipe;
        Log.d("debug", "089 mac get");
        if (MyApp.controlDevice.mac.equals(devId)) {
            Log.d("debug", "mac same");
            if (pipeData.length == 12) {
                if (pipeData[0] == 'H') {
                    if (pipeData[3]==MyApp.controlDevice.ayx_remo){

                        // Masked with 0xff so a negative byte becomes 0..255 before it is stored.
                        // Bit 0x80 is kept for Init_ayx.
                        MyApp.controlDevice.ayx_remo2=pipeData[10]&0xff;
                        MyApp.ayx_remo2=MyApp.controlDevice.ayx_remo2;
                        // Example: byte 10 = 0x83 gives 3, which opens DeviceController_096 unless
                        // MyApp.disp_remo is already 2.
                        int ayx_remo=MyApp.ayx_remo2 &0x7F;

                        // A matching reply closes any open remote-type dialog, whichever screen
                        // follows.
                        if(ayx_sel!=null){
                            ayx_sel.ayx_dismiss();
                        }
                        Intent intent;
                        // The MyApp.disp_remo check stops the same screen from being opened again
                        // when repeated reports carry an unchanged type.
                        if (ayx_remo==1||ayx_remo==2||ayx_remo==5) {
                            if (MyApp.disp_remo!=1) {
                                MyApp.disp_remo=1;
                                intent = new Intent(this, DeviceController_FUT089.class);
                                // This screen is closed through CacheActivity before the next one
                                // starts, so only the new controller is left.
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==3){
                            if (MyApp.disp_remo!=2) {
                                MyApp.disp_remo=2;
                                intent = new Intent(this, DeviceController_096.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==4){
                            if (MyApp.disp_remo!=3) {
                                MyApp.disp_remo=3;
                                intent = new Intent(this, DeviceController_091.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==7||ayx_remo==8){
                            Init_ayx();
                        }else if(ayx_remo==6){
                            if (MyApp.disp_remo!=5) {
                                MyApp.disp_remo=5;
                                intent = new Intent(this, DeviceController_007.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==9){
                            if (MyApp.disp_remo!=6) {
                                MyApp.disp_remo=6;
                                intent = new Intent(this, DeviceController_028.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==10) {
                            if (MyApp.disp_remo!=7) {
                                MyApp.disp_remo=7;
                                intent = new Intent(this, DeviceController_098.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==11) {
                            if (MyApp.disp_remo!=8) {
                                MyApp.disp_remo=8;
                                intent = new Intent(this, DeviceController_020.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==12) {
                            if (MyApp.disp_remo!=9) {
                                MyApp.disp_remo=9;
                                intent = new Intent(this, DeviceController_021.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }else if(ayx_remo==13) {
                            if (MyApp.disp_remo!=10) {
                                MyApp.disp_remo=10;
                                intent = new Intent(this, DeviceController_022.class);
                                CacheActivity.finishSingleActivityByClass(DeviceController_B1T1.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Removal, status and network changes are not acted on here.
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
    /**
     * Asks the device to switch remote type, with sel cut to one byte in byte 10. The screen does
     * not change here; it changes when the device's 'H' reply reaches data_done.
     */
    @Override
    public void ayxBackRemoSel(int sel) {
        byte[] send={'H',0,0,(byte) (0x09),0,0,0,0,0,0,0,0};
        send[10]=(byte) sel;
        ayx_send(send);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }
    /**
     * The back key is consumed, so the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivity.finishActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Press and hold for the on and off keys. DOWN sends one frame at once, sets the key's bit in
     * longKeyMode and schedules the first repeat after delayLongTime (400 ms); UP or CANCEL clears
     * the bit and restores the text color. Returning true keeps this view receiving the later
     * events of the touch.
     */
    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
    public boolean onTouch(View v, MotionEvent event) {
        byte[] data_send= new byte[12];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v == btnWhiteLight2) {
                    Intent intent = new Intent(DeviceController_B1T1.this, ayx_dm.class);
                    intent.putExtra("zone", zone_sel);
                    startActivity(intent);
                    btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                }else if (v == ayx_bnt_on) {
                    data_send[0] = 'A';
                    data_send[3] = (byte) 0x09;
                    data_send[4] = 0x06;
                    data_send[5] = 1;
                    data_send[6] = 0;
                    data_send[7] = 0;
                    data_send[8] = 0;
                    data_send[9] = (byte) (zone_sel & 0x7F);
                    data_send[10] = (byte) (MyApp.ayx_remo2 & 0x7F);
                    data_send[11] = 0x00;
                    ayx_send(data_send);
                    // If both keys are held, bit 0x04 is tested first in handleMessage, so the
                    // repeats send the on frame.
                    longKeyMode|=0x04;
                    // Pending repeats are removed before posting, so only one repeat chain is ever
                    // queued.
                    myHandler.removeMessages(buttonKeyEvent);
                    myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                    ayx_bnt_on.setTextColor(getResources().getColor(R.color.black_50));
                }else if (v == ayx_bnt_off) {
                    data_send[0] = 'A';
                    data_send[3] = (byte) 0x09;
                    data_send[4] = 0x06;
                    data_send[5] = 2;
                    data_send[6] = 0;
                    data_send[7] = 0;
                    data_send[8] = 0;
                    data_send[9] = (byte) (zone_sel & 0x7F);
                    data_send[10] = (byte) (MyApp.ayx_remo2 & 0x7F);
                    data_send[11] = 0x00;
                    ayx_send(data_send);
                    longKeyMode|=0x08;
                    myHandler.removeMessages(buttonKeyEvent);
                    myHandler.sendEmptyMessageDelayed(buttonKeyEvent,delayLongTime);
                    ayx_bnt_off.setTextColor(getResources().getColor(R.color.black_50));
                }
                break;

            // Moving the finger neither stops nor changes the hold; only UP or CANCEL does.
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (v == ayx_bnt_on) {
                    // Clearing only this key's bit leaves the other key's hold running if it is
                    // still pressed.
                    longKeyMode&=~0x04;
                    ayx_bnt_on.setTextColor(getResources().getColor(R.color.green));
                }else if (v == ayx_bnt_off) {
                    longKeyMode&=~0x08;
                    ayx_bnt_off.setTextColor(getResources().getColor(R.color.red));
                }
                break;
        }
        return true;
    }
};
}
