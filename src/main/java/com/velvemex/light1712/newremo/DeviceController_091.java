/*
 * Drives a light through a bound Tuya device from one screen. Two sliders, a mode button, held on
 * and off buttons and a zone picker each build a 12-byte frame and send it through ayx_send.
 * myHandler paces slider frames, repeats held keys and reacts to remote-type reports: remote type
 * 4 refreshes this screen, other known types open another controller and finish this one. Reports
 * arrive through onDpUpdate, which parses datapoint "101" and hands the bytes to data_done. A
 * second path lets the user take or pick a photo, crop it and keep it as the logo. State lives in
 * MyApp statics: ayx_remo2, ayx_data2, ayx_data3, ayx_comd and a saved zone for each remote value.
 */
package com.velvemex.light1712.newremo;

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
 * One Activity serves as the listener for four callbacks: the multi-mode dialog (ayxBackMult), the
 * photo-source dialog (onpic), device updates (onDpUpdate and the other IDevListener methods) and
 * the remote-selection dialog (ayxBackRemoSel).
 */
public class DeviceController_091 extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, IDevListener, ShowDialogSelControlRemo.ayxOnRemoSel {

    //gallery camera
    private static final int REQUEST_OPEN_CAMERA = 0x11;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on these and
     * REQUEST_OPEN_CAMERA to continue the camera → crop or gallery → crop chain.
     */
    private static final int REQUEST_OPEN_GALLERY = 0x22;
    private static final int REQUEST_CROP_PHOTO = 0x33;
    /**
     * Content or file Uri that the camera writes into. openCamera sets it, and the camera result
     * hands it to cropPhoto or startPhotoZoom.
     */
    public static Uri imgUriOri;
    /**
     * File Uri the crop activity writes to. cropPhoto sets it, and on API 24 and up the crop
     * result revokes the permissions granted on it.
     */
    private Uri imgUriCrop;
    /**
     * Absolute path of the newest crop file. Each createCropImageFile call overwrites it,
     * including the one inside copyImage, so it always names the file that was written last.
     */
    private static String imgPathCrop;
    /**
     * Absolute path of the camera output file, set by createOriImageFile and passed to the media
     * scanner after a camera result.
     */
    private static String imgPathOri;
    /**
     * Multi-mode dialog that ayxBackMult dismisses when the selection is "2".
     */
    ShowDialogSelControl dialogname;

    /**
     * Handle to the bound device, created in onCreate only when MyApp.controlDevice.device is set.
     * onResume registers the listener on it, onDestroy unregisters it, and every outgoing frame is
     * passed with it.
     */
    private ITuyaDevice mTuyaDevice;

    /**
     * Last 12-byte frame handed to data_done, stored before the MAC check, so it holds the newest
     * frame from any device.
     */
    byte[] pipeData;

    /**
     * Track of the colour-temperature slider; its touch x sets the width of moveView, the filled
     * part.
     */
    private View touchView;

    private View moveView;
    /**
     * Track and fill bar of the percentage slider, handled by the same touch listener and told
     * apart by view identity.
     */
    private View touchView_ld;
    private View moveView_ld;
    /**
     * Labels showing the current Kelvin value and the current percentage.
     */
    private TextView mult_ld_value;
    private TextView mult_ld_value_ld;
    private ImageView mult_logo;
    private LinearLayout mult_mode_veiw;
    private LinearLayout mult_slide;

    /**
     * Usable slider width in pixels. The mapping methods recompute it as view width minus 1 before
     * each use, so the rightmost pixel maps exactly to the top step.
     */
    private int LongWidth;
    /**
     * Step computed by the last mapping call, shared by both sliders. Callers copy it right after
     * setViewFullScreen or setViewFullScreenLD, so that call must run first.
     */
    private int progress;

    /**
     * 1 while MyApp.ayx_comd is non-zero (controls shown), 0 when it is zero.
     */
    private int on_off_flag = 0;

    /**
     * Gap in milliseconds between repeated frames while an on or off button stays held.
     */
    private static final int delayTime = 200;
    /**
     * Wait in milliseconds between pressing an on or off button and its first repeat.
     */
    private static final int delayLongTime = 400;
    private static final int delayLongTime_on_off = 1;
    /**
     * Cleared when an on_offEvent message arrives.
     */
    private boolean on_delay_ms = false;


    /**
     * Message codes for myHandler. Each slider send and the key repeat has its own code, so
     * removeMessages can cancel one without touching the others.
     */
    private static final int buttonKeyEvent = 0x1101;
    private static final int cirleEvent = 0x1102;
    private static final int processEvent = 0x1103;
    private static final int cirleSend = 0x1104;
    private static final int swEvent = 0x1109;
    private static final int ldEvent = 0x1119;
    private static final int on_offEvent = 0x1120;
    /**
     * Delay in milliseconds before a scheduled slider frame is sent. It sets the throttle window:
     * at most one frame per slider in each 165 ms while the finger moves.
     */
    private static final int cirleSendData = 165;
    private static final int cirleTime = 40;
    private boolean time_login = false;
    /**
     * Bit set of held keys: 0x04 marks the on button, 0x08 the off button, and 0x01 and 0x02 are
     * tested by the repeat handler. The start value 0x80 has none of these bits, so no repeat
     * happens until a press sets one.
     */
    private int longKeyMode = 0x80;
    private TextView ayx_bnt_on;
    private TextView ayx_bnt_off;
    private View bnt_add_view;
    private View bnt_add_view2;

    /**
     * Send flags for three sliders. Each holds seek_bar_begin or seek_bar_send; the handler sends
     * only while the flag is seek_bar_send and then returns it to seek_bar_begin.
     */
    private int sendSeekFlag;
    private int ldsendSeekFlag;
    private int swsendSeekFlag;
    /**
     * Values the handler puts in byte 5 when the matching send fires. They are read at send time,
     * so the newest finger position goes out, not the one seen when the send was scheduled.
     */
    private int seekbarData;
    private int ldseekbarData;
    private int swseekbarData;

    /**
     * These are the slider send-flag states: 999 means idle and 9999 means a frame is scheduled.
     */
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;



    private ImageView iv_left;
    private TextView tv_title;
    private TextView tv_right;
    private TextView ayx_mode;
    private Button btn_timer;
    private Button remo_box_btn;
    private Button btn_zone;
    private LinearLayout zonemode2;
    private View btn_zone_view;
    private TextView zone5;
    private TextView zone6;
    private TextView zone7;
    private TextView zone8;
    private TextView zone9a;
    /**
     * Selected zone: 0 is ALL and 1 to 4 are single zones. It is masked with 0x7f into byte 9 of
     * every zone-aware frame and passed as the "zone" extra to the timer and ayx_dm screens.
     */
    private int zone_sel = 0;

    /**
     * Remote-selection dialog opened from tv_right; the remote-type handler dismisses it once a
     * new type has been reported.
     */
    private ShowDialogSelControlRemo ayx_sel;

    /**
     * Set once ayxBackMult has sent a mode frame.
     */
    private boolean login_flag = false;


    private Button btnWhiteLight2;
    private static final int REQUEST_FINE_LOCATION = 0;
    /**
     * Request code for the camera and storage permission request; onRequestPermissionsResult does
     * not compare it.
     */
    private static final int REQUEST_PERMISSIONS = 0x44;

    /**
     * Gets camera access before showing the photo-source dialog. On API 23 and up, a granted
     * CAMERA goes straight to the dialog; if the system wants a rationale, only a toast is shown
     * and nothing is requested; otherwise all three permissions are requested and the answer
     * arrives in onRequestPermissionsResult. Below API 23, permissions are granted at install, so
     * the dialog opens directly.
     */
    private  void  requestCameraPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            // Only the CAMERA grant chooses the branch; the storage permissions ride along in the
            // same request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }





    /**
     * Creates the photo-source dialog and registers this activity to receive the choice in onpic.
     */
    public void showAvatarDialog() {
        final SetAvatarDialog dialog = new SetAvatarDialog(this);
        dialog.setOnResultListenayx(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_controller_091);

        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        // touchView and touchView_ld share OntouchMove, which tells them apart by reference
        // equality, so both must keep distinct view objects.
        touchView.setOnTouchListener(OntouchMove);
        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);
        touchView_ld.setOnTouchListener(OntouchMove);
        // Taken from the layout params before layout; the mapping methods replace it with the
        // measured width before they use it.
        LongWidth = touchView.getLayoutParams().width;
        mult_ld_value = (TextView) findViewById(R.id.mult_ld);
        mult_ld_value_ld = (TextView) findViewById(R.id.mult_ld_ld);
        myHandler.sendEmptyMessageDelayed(1, 100);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.mult_title);

        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);

        ayx_mode = (TextView) findViewById(R.id.mult_mode);
        ayx_mode.setOnTouchListener(OntouchMove);

        btn_timer = (Button) findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        mult_logo = (ImageView) findViewById(R.id.logo_bg);

        mult_mode_veiw = (LinearLayout) findViewById(R.id.mult_mode_veiw);
        mult_slide = (LinearLayout) findViewById(R.id.mult_slide);
        // Without a bound device, mTuyaDevice stays null and no title is set. Type "1" shows the
        // device's own name; any other type shows the name of the group's main device.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1")) {
                tv_title.setText(MyApp.controlDevice.name);
            } else {
                tv_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }

        // Alpha 128 of 255, about half transparent.
        mult_mode_veiw.setBackgroundColor(Color.argb(128, 178, 215, 255));


        // The fill bars stay hidden until a finger goes down on their track.
        moveView.setVisibility(View.INVISIBLE);
        moveView_ld.setVisibility(View.INVISIBLE);
        // Path saved by the crop result under the same key; a stored, non-empty path is decoded
        // and shown as the logo.
        String cropImageFile = MyApp.ayxGetData(MyApp.group_table + "sw");
        if (cropImageFile != null && cropImageFile.length() > 0) {
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(cropImageFile)));
        }
        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);
        bnt_add_view2 = findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = (Button) findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);

        // Same scale the slider uses: 2700 K plus 100 K per step, so ayx_data2 = 10 shows 3700K.
        int ayx_sw_v = (MyApp.ayx_data2 * 100) + 2700;
        mult_ld_value.setText(ayx_sw_v + "K");
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");

        // ayx_comd of 0 means off: controls hidden and on_off_flag 0. Any other value means on.
        if (MyApp.ayx_comd == 0) {
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);
        }



        settingOnOffUi(true);
        ayx_mode.setText(getString(R.string.mult_text_xyd));


        ayx_bnt_on = (TextView) findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off = (TextView) findViewById(R.id.ayx_bnt_off);
        ayx_bnt_off.setOnTouchListener(touchListener);
        ayx_bnt_on.setOnTouchListener(touchListener);




        // Box button; onResume and the remote-type handler show it only when bit 0x80 of
        // MyApp.ayx_remo2 is set.
        remo_box_btn = (Button) findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);

        // Zone menu, hidden until btn_zone is tapped.
        zonemode2 = (LinearLayout) findViewById(R.id.zonedown);
        zonemode2.setVisibility(View.INVISIBLE);
        btn_zone = (Button) findViewById(R.id.btn_zone);
        btn_zone_view = findViewById(R.id.btn_zone_view);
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


        // Registering with CacheActivity lets finishActivity and finishSingleActivityByClass close
        // this screen; the contains check keeps a single entry after re-creation.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
        Log.d("debug", "ayx_setting onCreate 091");
    }

    /**
     * Created while the activity is built on the UI thread, so every case runs there and may
     * update views directly. All delayed sends and screen switches go through this one Handler,
     * and onDestroy clears it.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A fresh zeroed frame for each message, so any byte a case leaves unset goes out as
            // 0.
            byte[] ayx_send_data = new byte[12];
            switch (msg.what) {
                case buttonKeyEvent:
                    // repeat the held key while its bit stays set in longKeyMode
                    if ((longKeyMode & 0x01) == 0x01) {
                        Log.d("debug", "long key s-");
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = (byte) 0x80;
                        ayx_send_data[4] = (byte) 0x86;
                        ayx_send_data[5] = 0x03;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) 0x80;
                        ayx_send_data[10] = (byte) 0x80;
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        // Re-posting keeps the repeat chain alive. When the button is released its
                        // bit is cleared, the next tick matches no branch, and the chain ends with
                        // no extra frame.
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        Log.d("debug", "long key s+");
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = (byte) 0x80;
                        ayx_send_data[4] = (byte) 0x86;
                        ayx_send_data[5] = 0x04;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) 0x80;
                        ayx_send_data[10] = (byte) 0x80;
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x04) == 0x04) {
                        Log.d("debug", "long key tvOn");
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = (byte) 0x86;
                        ayx_send_data[5] = 0x01;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        // Byte 9 carries the zone and byte 10 the remote type without its 0x80
                        // flag, the same layout every zone-aware frame here uses.
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x08) == 0x08) {
                        Log.d("debug", "long key tvOff");
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = (byte) 0x86;
                        ayx_send_data[5] = 0x02;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }
                    break;
                // Used here as a message code that data_done posts one second after the last
                // remote-type report. The low 7 bits of MyApp.ayx_remo2 pick the screen: 4 stays
                // here, and other known types set MyApp.disp_remo and open their controller. The
                // disp_remo check keeps repeated reports from opening the same screen again; for
                // example 0x03 opens DeviceController_096 once.
                case seek_bar_send:
                    int remo = MyApp.ayx_remo2 & 0x7f;
                    // The selection dialog is closed before any screen change so that it does not
                    // outlive this activity.
                    if (ayx_sel != null) {
                        ayx_sel.ayx_dismiss();
                    }
                    // For every type except 4, this activity is finished through CacheActivity
                    // before the next controller starts, so only one controller stays in the
                    // stack.
                    if (remo == 1 || remo == 2 || remo == 5) {
                        if (MyApp.disp_remo != 1) {
                            MyApp.disp_remo = 1;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_FUT089.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 3) {
                        if (MyApp.disp_remo != 2) {
                            MyApp.disp_remo = 2;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_096.class);
                            mTuyaDevice.unRegisterDevListener();
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                            Log.d("debug", "ayx_setting intent 096");
                        }
                    } else if (remo == 4) {
                        Log.d("debug", "ayx_setting nor 091");
                        if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
                            remo_box_btn.setVisibility(View.VISIBLE);
                        } else {
                            remo_box_btn.setVisibility(View.INVISIBLE);
                        }
                        btn_zone_view.setVisibility(View.VISIBLE);
                        btn_zone.setVisibility(View.VISIBLE);
                        // The key uses the full ayx_remo2 value, flag bit included, so 0x84 reads
                        // "zone132" while 0x04 reads "zone4"; each stores its own zone. A missing
                        // entry becomes zone 1 and is saved.
                        String zone_data = MyApp.ayxGetData("zone" + MyApp.ayx_remo2);
                        if (zone_data == null) {
                            btn_zone.setText("zone1");
                            zone_sel = 1;
                            MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "1");
                        } else {
                            // A stored "0" is ALL; any other number is shown as "zone" followed by
                            // that number.
                            if (Integer.parseInt(zone_data) == 0) {
                                btn_zone.setText("ALL");
                            } else {
                                btn_zone.setText("zone" + zone_data);
                            }
                            zone_sel = Integer.parseInt(zone_data);
                        }
                    } else if (remo == 7 || remo == 8) {
                        if (MyApp.disp_remo != 4) {
                            MyApp.disp_remo = 4;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_B1T1.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 6) {
                        if (MyApp.disp_remo != 5) {
                            MyApp.disp_remo = 5;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_007.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 9) {
                        if (MyApp.disp_remo != 6) {
                            MyApp.disp_remo = 6;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_028.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 10) {
                        if (MyApp.disp_remo != 7) {
                            MyApp.disp_remo = 7;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_098.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 11) {
                        if (MyApp.disp_remo != 8) {
                            MyApp.disp_remo = 8;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_020.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 12) {
                        if (MyApp.disp_remo != 9) {
                            MyApp.disp_remo = 9;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_021.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    } else if (remo == 13) {
                        if (MyApp.disp_remo != 10) {
                            MyApp.disp_remo = 10;
                            Intent intent = new Intent(DeviceController_091.this, DeviceController_022.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_091.class);
                            startActivity(intent);
                        }
                    }
                    break;
                // Sends seekbarData as byte 5 with 0x04 in byte 4 if the flag still marks a
                // pending send, then returns the flag to seek_bar_begin.
                case processEvent:
                    if (sendSeekFlag == seek_bar_send) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[1] = 0x00;
                        ayx_send_data[2] = 0x00;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = 0x04;
                        ayx_send_data[5] = (byte) (seekbarData);
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                case swEvent:
                    // The frame goes out only if a send is still pending. Afterwards the flag
                    // returns to seek_bar_begin, so the next MOVE may schedule another send.
                    if (swsendSeekFlag == seek_bar_send) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        // Byte 4 0x03 marks the colour-temperature slider frame, with byte 5 its
                        // step from 0 to 38.
                        ayx_send_data[4] = 0x03;
                        ayx_send_data[5] = (byte) (swseekbarData);
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;
                // Same throttle pattern as swEvent for the percentage slider: byte 4 0x02, with
                // byte 5 a value from 1 to 100.
                case ldEvent:
                    if (ldsendSeekFlag == seek_bar_send) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = 0x02;
                        ayx_send_data[5] = (byte) (ldseekbarData);
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                // Closes the window during which on_delay_ms holds.
                case on_offEvent:
                    on_delay_ms = false;
                    break;
                // Decimal 1101, a different code from buttonKeyEvent (0x1101, 4353). It redraws
                // the labels and on/off state from MyApp; when ayx_comd is 3 or more it shows
                // entry ayx_comd minus 3 of ayx_mode_string (5 shows entry 2), and 1 or 2 shows
                // the colour-mode text.
                case 1101:
                    int set_kelvin = (int) ((MyApp.ayx_data2 * 100.0 + 2700.0));
                    mult_ld_value.setText(set_kelvin + "K");
                    mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");

                    if (MyApp.ayx_comd == 0) {
                        on_off_flag = 0;
                        settingOnOffUi(false);
                    } else {
                        on_off_flag = 1;
                        settingOnOffUi(true);
                        if (MyApp.ayx_comd >= 3) {
                            String ayx_mode_string[] = getResources().getStringArray(R.array.ayx_mode_string);
                            ayx_mode.setText(ayx_mode_string[MyApp.ayx_comd - 3]);
                        } else {
                            ayx_mode.setText(getString(R.string.ayx_color_mode));
                        }
                    }
                    break;
                default:
                    break;
            }
            // Unhandled codes, including the message onCreate posts, fall through to the base
            // Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * One listener for every clickable view here; branches are chosen by reference equality with
     * the stored fields.
     */
    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                // Closing goes through CacheActivity so that its list of activities stays
                // consistent.
                CacheActivity.finishActivity();
            } else if (v == tv_right) {
                // The remote chosen in this dialog comes back through ayxBackRemoSel.
                ayx_sel = new ShowDialogSelControlRemo();
                ayx_sel.showEditDialog(DeviceController_091.this);
                ayx_sel.SetayxOnRemoSel(DeviceController_091.this);
            } else if (v == btn_timer) {
                Intent intent = new Intent(DeviceController_091.this, ayxremotime_liset.class);
                intent.putExtra("zone", zone_sel);
                startActivity(intent);
            } else if (v == remo_box_btn) {
                Intent intent = new Intent(DeviceController_091.this, com.velvemex.light1712.newcontrol.LedControlwifiSW.class);
                startActivity(intent);
            } else if (v == btn_zone) {
                // Toggles the zone menu. On opening it resets all five labels to the normal
                // colour, then highlights the stored zone: 0 marks ALL and 1 to 4 mark Zone1 to
                // Zone4.
                btn_zone.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.ayx_zone_btn_bg));
                if (zonemode2.getVisibility() == View.INVISIBLE) {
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

                    // Needs a stored zone for the current remote; onResume saves "1" when none
                    // exists, because parseInt would throw on null.
                    int which_zone = Integer.parseInt(MyApp.ayxGetData("zone" + MyApp.ayx_remo2));
                    if (which_zone == 0) {
                        zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    } else if (which_zone == 1) {
                        zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    } else if (which_zone == 2) {
                        zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    } else if (which_zone == 3) {
                        zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    } else if (which_zone == 4) {
                        zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                    }
                } else {
                    zonemode2.setVisibility(View.INVISIBLE);
                }
            } else if (v == zone5) {
                // Each zone item hides the menu, saves its number under the current remote's key,
                // restores the button colours and sets zone_sel, which every later frame and the
                // timer and ayx_dm screens use.
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "1");
                btn_zone.setText("Zone1");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel = 1;
            } else if (v == zone6) {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "2");
                btn_zone.setText("Zone2");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel = 2;
            } else if (v == zone7) {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "3");
                btn_zone.setText("Zone3");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel = 3;
            } else if (v == zone8) {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "4");
                btn_zone.setText("Zone4");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel = 4;
            } else if (v == zone9a) {
                zonemode2.setVisibility(View.INVISIBLE);
                MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "0");
                btn_zone.setText("ALL");
                btn_zone.setTextColor(getResources().getColor(R.color.white));
                btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
                zone_sel = 0;
            }
        }
    };



    /**
     * Zone and box-button state is reloaded on every return because ayx_remo2 can change while
     * another screen is in front. The device listener is registered here when onCreate created
     * mTuyaDevice, that is when a device is bound.
     */
    @Override
    protected void onResume() {

        // Uses the same 0x80 rule as the remote-type handler: the flag bit shows the box button.
        if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
            remo_box_btn.setVisibility(View.VISIBLE);
        } else {
            remo_box_btn.setVisibility(View.INVISIBLE);
        }
        btn_zone_view.setVisibility(View.VISIBLE);
        btn_zone.setVisibility(View.VISIBLE);
        String zone_data = MyApp.ayxGetData("zone" + MyApp.ayx_remo2);
        if (zone_data == null) {
            btn_zone.setText("zone1");
            this.zone_sel = 1;
            MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "1");
        } else {
            if (Integer.parseInt(zone_data) == 0) {
                btn_zone.setText("ALL");
            } else {
                btn_zone.setText("zone"  + zone_data);
            }
            this.zone_sel = Integer.parseInt(zone_data);
        }
        // Registers for device updates only when onCreate bound a device. Without a registration,
        // onDpUpdate never runs and this screen never follows remote-type changes.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    /**
     * true shows the logo, mode row and sliders and gives the white-light button its header
     * colour; false hides those controls and uses the off colour.
     */
    private void settingOnOffUi(boolean sw) {
        if (sw) {
            mult_logo.setVisibility(View.VISIBLE);
            mult_mode_veiw.setVisibility(View.VISIBLE);
            mult_slide.setVisibility(View.VISIBLE);
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
        } else {
            mult_logo.setVisibility(View.INVISIBLE);
            mult_mode_veiw.setVisibility(View.INVISIBLE);
            mult_slide.setVisibility(View.INVISIBLE);
            btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_light));
        }
    }

    /**
     * Touch handler shared by both sliders, the mode button and the white-light button. Sliders
     * move their fill bars and throttle their frames through myHandler, while the two buttons act
     * on ACTION_DOWN.
     */
    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // x is relative to the touched view and can fall below 0 or past its width when the
            // finger slides off; the mapping methods clamp the step, while the fill width follows
            // x as it is.
            int x = (int) event.getX();
            byte[] ayx_send_data = new byte[12];
            Log.d("debug", "touch x = " + x);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == touchView) {
                        bnt_add_view.setVisibility(View.VISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                        // Updates the bar and progress before progress is copied into
                        // swseekbarData.
                        setViewFullScreen(v, x);
                        swseekbarData = progress;
                        // A press always schedules one send 165 ms later, and removeMessages
                        // cancels any pending one, so a single tap still sends its value.
                        swsendSeekFlag = seek_bar_begin;
                        if (swsendSeekFlag == seek_bar_begin) {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        }
                    } else if (v == touchView_ld) {
                        moveView_ld.setVisibility(View.VISIBLE);
                        setViewFullScreenLD(v, x);
                        bnt_add_view2.setVisibility(View.VISIBLE);

                        ldsendSeekFlag = seek_bar_begin;
                        ldseekbarData = progress;
                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        }
                    } else if (v == ayx_mode) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = 0x06;
                        ayx_send_data[5] = 0x05;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    } else if (v == btnWhiteLight2) {
                        // Opens ayx_dm with the current zone on press, not on release.
                        Intent intent = new Intent(DeviceController_091.this, ayx_dm.class);
                        intent.putExtra("zone", zone_sel);
                        startActivity(intent);
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                    }
                    break;
                // On release or cancel the final position is always scheduled, whatever the flag
                // says, so the last value reaches the device even when it falls inside a throttle
                // window.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == touchView) {
                        bnt_add_view.setVisibility(View.INVISIBLE);
                        setViewFullScreen(v, x);
                        moveView.setVisibility(View.INVISIBLE);
                        swseekbarData = progress;
                        swsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(swEvent);
                        myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                    } else if (v == touchView_ld) {
                        bnt_add_view2.setVisibility(View.INVISIBLE);
                        setViewFullScreenLD(v, x);
                        moveView_ld.setVisibility(View.INVISIBLE);
                        ldseekbarData = progress;
                        ldsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(ldEvent);
                        myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                    }
                    // Restores the pressed look of the two buttons that change it on ACTION_DOWN.
                    if (v == ayx_mode) {
                        ayx_mode.setBackgroundColor(0x00000000);
                    } else if (v == btnWhiteLight2) {
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While a send is pending, new positions only update swseekbarData. The
                    // handler sends whatever value is there when it fires, so the device gets at
                    // most one frame per 165 ms carrying the newest step.
                    if (v == touchView) {
                        setViewFullScreen(v, x);
                        swseekbarData = progress;
                        if (swsendSeekFlag == seek_bar_begin) {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        }
                        return true;
                    } else if (v == touchView_ld) {
                        setViewFullScreenLD(v, x);
                        ldseekbarData = progress;

                        if (ldsendSeekFlag == seek_bar_begin) {
                            ldsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(ldEvent);
                            myHandler.sendEmptyMessageDelayed(ldEvent, cirleSendData);
                        } else {
                            return true;
                        }
                    }
                    return true;
            }
            // Consuming every event keeps MOVE and UP events coming to this listener for the same
            // gesture.
            return true;
        }
    };

    /**
     * Sets the colour-temperature fill bar to the finger position in pixels, then updates progress
     * and the Kelvin label from it.
     */
    private void setViewFullScreen(View v, int width) {
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = width;
        moveView.setLayoutParams(layoutParams);
        ayx_LDValue(width);
    }

    /**
     * Maps a pixel position to one of 39 steps from 0 to 38 and shows 2700 plus 100 per step in
     * Kelvin. With a view width of 381, LongWidth is 380 and x = 190 gives 38/380*190 = 19, which
     * shows 4600K. Negative x clamps to 0 and anything past the end clamps to 38.
     */
    private void ayx_LDValue(int ayx_move_x) {
        LongWidth = touchView.getWidth();
        //将最大的位置刻度吧长度-1
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        int ayx_xyd_k = (int) ((38.0 / LongWidth) * ayx_move_x);
        if (ayx_xyd_k <= 0) {
            ayx_xyd_k = 0;
        }
        if (ayx_xyd_k >= 38) {
            ayx_xyd_k = 38;
        }
        int ayx_xyd_hw = 2700 + 100 * ayx_xyd_k;
        progress = ayx_xyd_k;
        mult_ld_value.setText(ayx_xyd_hw + "K");
    }

    /**
     * Sets the colour-temperature fill width from a percentage: with LongWidth 380, a value of 50
     * gives 190 pixels. The label shows the value with a "%" suffix.
     */
    private void ayx_setLDValue(int ayx_ld_set) {
        LongWidth = touchView.getWidth();
        //将最大的位置刻度吧长度-1
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams layoutParams = moveView.getLayoutParams();
        layoutParams.width = (int) ((LongWidth / 100.0) * ayx_ld_set);
        moveView.setLayoutParams(layoutParams);
        mult_ld_value.setText(ayx_ld_set + "%");
    }

    /**
     * Same as setViewFullScreen for the percentage slider, ending in ayx_LDValueLD.
     */
    private void setViewFullScreenLD(View v, int width) {
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = width;
        moveView_ld.setLayoutParams(layoutParams);
        ayx_LDValueLD(width);
    }

    /**
     * Maps a pixel position to 1 to 100 percent. With a view width of 381, x = 95 gives 100/380*95
     * = 25, shown as 25%. A result of 0 or less becomes 1 and the fill bar is redrawn at 1%, so
     * the slider never sends or shows 0.
     */
    private void ayx_LDValueLD(int ayx_move_x) {
        LongWidth = touchView_ld.getWidth();
        //将最大的位置刻度吧长度-1
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        int ayx_xyd_k = (int) ((100.0 / LongWidth) * ayx_move_x);
        if (ayx_xyd_k <= 0) {
            ayx_setLDValueLD(1);
            ayx_xyd_k = 1;
        }
        if (ayx_xyd_k >= 100) {
            ayx_xyd_k = 100;
        }
        progress = ayx_xyd_k;
        mult_ld_value_ld.setText(progress + "%");
    }

    /**
     * Sets the percentage fill width to LongWidth/100 times the value; 1 on a 380-pixel track
     * gives 3 pixels after truncation.
     */
    private void ayx_setLDValueLD(int ayx_ld_set) {
        LongWidth = touchView_ld.getWidth();
        //将最大的位置刻度吧长度-1
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams layoutParams = moveView_ld.getLayoutParams();
        layoutParams.width = (int) ((LongWidth / 100.0) * ayx_ld_set);
        moveView_ld.setLayoutParams(layoutParams);
        mult_ld_value_ld.setText(ayx_ld_set + "%");
    }



    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void onpic(String status) {
        Log.d("debug", "sel pic = " + status);
        if (status.equals("1")) {
            openGallery();
        } else if (status.equals("2")) {
            openCamera();
        }
    }

    /**
     * Creates the output file first; if that fails, the camera is not launched. Below API 18 it
     * passes a plain file Uri; otherwise it passes a FileProvider Uri under authority package name
     * + ".provider", with read and write grants so the camera app can write to it.
     */
    private void openCamera() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgOri = null;
        try {
            imgOri = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgOri != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                imgUriOri = Uri.fromFile(imgOri);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgOri);
                intentCamera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
            }
            startActivityForResult(intentCamera, REQUEST_OPEN_CAMERA);
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }

    /**
     * API 24 and up use ACTION_OPEN_DOCUMENT, older versions ACTION_GET_CONTENT. Both return a Uri
     * in the result's data.
     */
    private void openGallery() {
        Intent intentGallery = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intentGallery.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        }
        intentGallery.setType("image/*");
        startActivityForResult(intentGallery, REQUEST_OPEN_GALLERY);
    }

    /**
     * Starts the system crop action at a 1:1 ratio with return-data false, so the cropped image is
     * written to a new file in CropPicture and not returned as a bitmap. If the crop file cannot
     * be created, nothing starts.
     */
    public void cropPhoto(Uri photoUri) {
        Intent intentCrop = new Intent("com.android.camera.action.CROP");
        File imgCrop = null;
        try {
            imgCrop = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgCrop != null) {
            imgUriCrop = Uri.fromFile(imgCrop);
            intentCrop.setDataAndType(photoUri, "image/*");
            intentCrop.putExtra("crop", true);
            intentCrop.putExtra("aspectX", 1);
            intentCrop.putExtra("aspectY", 1);
            intentCrop.putExtra("return-data", false);
            intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            intentCrop.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intentCrop, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int sysVerCode = Build.VERSION.SDK_INT;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPEN_CAMERA:
                    if (sysVerCode < Build.VERSION_CODES.M) {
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
                        Uri photoUri = data.getData();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // The picked Uri is resolved to a file path so it can be re-exposed
                            // under this app's own provider authority with the grants set in
                            // cropPhoto.
                            String Kit_sel_path = ayx_UriUtils.formatUri(this, photoUri);
                            File Kit_sel_file = new File(Kit_sel_path);
                            Uri Kit_sel_uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", Kit_sel_file);
                            cropPhoto(Kit_sel_uri);
                            Log.d("debug", "Kit_sel_path:" + Kit_sel_path);
                            Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(Kit_sel_file));
                        } else {
                            startPhotoZoom(photoUri);
                        }
                        Log.d("debug", "openGalleryResult_imgUriSel:" + photoUri);
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    // Below API 24 the bitmap comes back in the "data" extra. copyImage writes it
                    // into a new crop file, which also moves imgPathCrop to that file. A crop from
                    // cropPhoto (API 18 to 23) has written imgPathCrop already and may return no
                    // intent.
                    if (sysVerCode < Build.VERSION_CODES.N) {
                        Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
                        if (bitmap != null) {
                            try {
                                copyImage(bitmap, this.getCacheDir());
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
                        revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);
                        Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                    }
                    // decodeFile reads whatever imgPathCrop names at this point, either the crop
                    // output or the file copyImage just wrote.
                    mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                    MyApp.ayxSaveData(MyApp.group_table + "sw", imgPathCrop);
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a new CropPicture file and returns its path.
     * Because createCropImageFile updates imgPathCrop, callers can read the new path from there as
     * well. A failure to create the file is rethrown to the caller.
     */
    private String copyImage(Bitmap bitmap, File destDir) throws IOException {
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
     * Returns a filesystem path for a Uri: null for a null Uri, the Uri's path for no scheme or a
     * file scheme, and for content the DATA column of the first query row. Any other scheme, an
     * empty cursor or a failed query gives null.
     */
    public String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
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
     * Crop request that asks for the bitmap in the "data" extra (return-data true) and not in a
     * file; the crop-result branch below API 24 reads that extra.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * Names the file "Home_" plus a timestamp down to the second. createTempFile appends its own
     * unique part, so two shots in the same second get different files. The path is kept in
     * imgPathOri, and the directory is created when missing.
     */
    private File createOriImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String imgName = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File oriDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/OriPicture");
        if (!oriDir.exists()) {
            oriDir.mkdirs();
        }
        File imgFile = File.createTempFile(imgName, ".jpg", oriDir);
        imgPathOri = imgFile.getAbsolutePath();
        return imgFile;
    }

    /**
     * Same scheme as createOriImageFile, in CropPicture, recording the path in imgPathCrop.
     */
    private File createCropImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") String imgName = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File cropDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath() + "/CropPicture");
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        File imgFile = File.createTempFile(imgName, ".jpg", cropDir);
        imgPathCrop = imgFile.getAbsolutePath();
        return imgFile;
    }

    /**
     * Sends a media-scanner broadcast for the file so that gallery apps can list it.
     */
    private void addPicToGallery(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Handles the on and off buttons. A press sends one frame at once (byte 5 0x01 for on, 0x02
     * for off), sets the key's bit and schedules the first repeat after 400 ms. Repeats then
     * follow every 200 ms until release, so a 900 ms hold sends frames at 0, 400, 600 and 800 ms.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            byte[] ayx_send_data = new byte[12];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == ayx_bnt_on) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = 0x06;
                        ayx_send_data[5] = 0x01;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        longKeyMode = longKeyMode | 0x04;
                        // Removing pending repeats first keeps a single repeat chain even when
                        // both buttons are pressed.
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (v == ayx_bnt_off) {
                        ayx_send_data[0] = 0x41;
                        ayx_send_data[3] = 0x09;
                        ayx_send_data[4] = 0x06;
                        ayx_send_data[5] = 0x02;
                        ayx_send_data[6] = 0x00;
                        ayx_send_data[7] = 0x00;
                        ayx_send_data[8] = 0x00;
                        ayx_send_data[9] = (byte) (zone_sel & 0x7f);
                        ayx_send_data[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ayx_send_data[11] = (byte) 0x00;
                        ayx_send(ayx_send_data);
                        longKeyMode = longKeyMode | 0x08;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.black_50));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == ayx_bnt_on) {
                        // Only this key's bit is cleared, so a second held button keeps repeating.
                        longKeyMode = longKeyMode & ~0x04;
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.green));
                    } else if (v == ayx_bnt_off) {
                        longKeyMode = longKeyMode & ~0x08;
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.red));
                    }
                    break;
            }
            return true;
        }
    };


    /**
     * Accepts only 12-byte frames from the controlled device's MAC with 0x48 in byte 0 and 0x09 in
     * byte 3. Byte 10 becomes the new remote type in controlDevice and MyApp. The screen decision
     * is debounced: each report resets a one-second timer, so a burst of reports triggers the
     * seek_bar_send case once.
     */
    private void data_done(String mac, byte[] pipedata) {
        pipeData = pipedata;
        Log.d("debug", "089 mac get");
        if (MyApp.controlDevice.mac.equals(mac)) {
            Log.d("debug", "mac same");
            if (pipedata.length == 12) {
                if (pipedata[0] == 0x48 && pipedata[3] == 0x09) {
                    // Masking with 0xff keeps the value from 0 to 255: byte 0x84 becomes 132, not
                    // -124.
                    MyApp.controlDevice.ayx_remo2 = pipedata[10] & 0xff;
                    MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;
                    myHandler.removeMessages(seek_bar_send);
                    myHandler.sendEmptyMessageDelayed(seek_bar_send, 1000);
                }
            }
        }
    }

    /**
     * Single exit for every frame on this screen; MyApp.sendCommand receives the device handle
     * created in onCreate.
     */
    public void ayx_send(byte[] ayx_cmd) {
        MyApp.sendCommand(mTuyaDevice, ayx_cmd);
    }


    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        JSONObject jsonobject = JSONObject.parseObject(dpStr);
        String value = jsonobject.getString("101");

        if (value != null) {
            data_done(devId, MyApp.hexString2Bytes(value));
        }
    }

    /**
     * Removal, online and network status changes and info updates are not acted on by this screen.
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

    @Override
    public void ayxBackRemoSel(int data) {
        byte[] ayx_send_data = new byte[12];
        ayx_send_data[0] = 0x48;
        ayx_send_data[1] = 0x00;
        ayx_send_data[2] = 0x00;
        ayx_send_data[3] = 0x09;
        ayx_send_data[4] = 0x00;
        ayx_send_data[5] = 0x00;
        ayx_send_data[6] = 0x00;
        ayx_send_data[7] = 0x00;
        ayx_send_data[8] = 0x00;
        ayx_send_data[10] = 0x00;
        ayx_send_data[11] = 0x00;
        ayx_send_data[10] = (byte) data;
        ayx_send(ayx_send_data);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }

    @Override
    public void ayxBackMult(String data) {
        Log.d("debug", "led control mode = " + data);
        byte[] ayx_send_data = new byte[12];
        ayx_send_data[0] = 'H';
        ayx_send_data[1] = 0x00;
        ayx_send_data[2] = 0x00;
        ayx_send_data[3] = 0x07;
        ayx_send_data[4] = 0x00;
        ayx_send_data[5] = 0x00;
        ayx_send_data[6] = 0x00;
        ayx_send_data[7] = 0x00;
        ayx_send_data[8] = 0x00;
        ayx_send_data[9] = 0x00;
        ayx_send_data[10] = (byte) 0x80;
        ayx_send_data[11] = 0x00;
        if (data.equals("1")) {
            ayx_send_data[9] = (byte) 0x01;
            login_flag = true;
            ayx_send(ayx_send_data);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (data.equals("2")) {
            dialogname.ayx_dismiss();
        } else if (data.equals("3")) {
            ayx_send_data[9] = (byte) Integer.parseInt(data);
            login_flag = true;
            ayx_send(ayx_send_data);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (data.equals("4")) {
            ayx_send_data[9] = 0x04;
            login_flag = true;
            ayx_send(ayx_send_data);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (data.equals("5")) {
            ayx_send_data[9] = (byte) Integer.parseInt(data);
            login_flag = true;
            ayx_send(ayx_send_data);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivity.finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
