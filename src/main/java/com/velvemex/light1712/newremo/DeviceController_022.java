/*
 * Drives a remote-style light control screen. Two touch sliders set colour temperature and
 * brightness, and buttons send on, off and three preset keys. Every command is a 12-byte frame
 * passed to MyApp.sendCommand for the Tuya device bound in MyApp.controlDevice. myHandler
 * throttles slider sends and repeats the on and off frames while those buttons are held. Frames
 * the device reports on dp 101 go through onDpUpdate into data_done, which records the remote type
 * and may replace this screen with the controller for that type. A camera or gallery image can be
 * cropped and kept as the logo background, its path saved under a group key and reloaded in
 * onCreate.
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

/**
 * Serves as the callback target for the mode dialog (ayxBackMult), the avatar dialog (onpic), the
 * remote selection dialog (ayxBackRemoSel) and the Tuya device listener (onDpUpdate and the status
 * callbacks).
 */
public class DeviceController_022 extends Activity implements ShowDialogSelControl.ayxOnMult, SetAvatarDialog.OnResultListenayx, IDevListener, ShowDialogSelControlRemo.ayxOnRemoSel {
    /**
     * touchView and touchView_ld take the finger for the temperature and brightness sliders;
     * moveView and moveView_ld are the filled bars whose width follows the touch x.
     */
    private View touchView, moveView;
    private View touchView_ld, moveView_ld;

    private ImageView iv_left;
    private TextView ayx_title;
    private TextView tv_right;
    private Button btn_timer;
    private Button btnWhiteLight2;

    /**
     * Track width minus one, recomputed from the measured width on each touch; progress holds the
     * last slider value computed from it and is shared by both sliders.
     */
    private int LongWidth;
    private int progress;
    private LinearLayout mult_slide;

    private LinearLayout mult_mode_veiw;
    private TextView mult_ld_value;
    private TextView mult_ld_value_ld;
    private View bnt_add_view;
    private View bnt_add_view2;
    private ImageView mult_logo;
    ShowDialogSelControl dialogname;

    /**
     * Latest value and send state for each slider: the sw pair belongs to temperature, the ld pair
     * to brightness, and the plain pair is read only by the processEvent case.
     */
    private int seekbarData, swseekbarData, ldseekbarData;
    private int sendSeekFlag, swsendSeekFlag, ldsendSeekFlag;
    /**
     * 0 when MyApp.ayx_comd is 0, otherwise 1; set together with the on/off layout.
     */
    private int on_off_flag = 0;
    private static final int REQUEST_FINE_LOCATION = 0;
    private static final int REQUEST_PERMISSIONS = 0x44;

    private static final int cirleTime = 40;
    private static final int cirleEvent = 0x1102;
    private static final int cirleSend = 0x1104;

    /**
     * Delay in milliseconds between a slider change and its frame. seek_bar_begin marks a slider
     * free to schedule a send, and seek_bar_send marks one whose send is already scheduled.
     */
    private static final int cirleSendData = 165;
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    private static final int seek_bar_setting = 99999;

    private static final int delayLongTime_on_off = 1;
    /**
     * A held on or off button first repeats after delayLongTime (400 ms), then every delayTime
     * (200 ms).
     */
    private static final int delayTime = 200;
    private static final int delayLongTime = 400;
    private static final int buttonKeyEvent = 0x1101;
    private static final int processEvent = 0x1103;
    private static final int swEvent = 0x1109;

    private static final int ldEvent = 0x1119;
    private static final int on_offEvent = 0x1120;
    private ShowDialogSelControlRemo ayx_sel;
    private static final int REQUEST_OPEN_GALLERY = 0x22;
    private static final int REQUEST_OPEN_CAMERA = 0x11;
    private static final int REQUEST_CROP_PHOTO = 0x33;
    /**
     * Camera output URI and the paths of the last created original and crop files;
     * createOriImageFile and createCropImageFile overwrite the paths on each call.
     */
    public static Uri imgUriOri;
    private Uri imgUriCrop;
    private static String imgPathOri, imgPathCrop;
    private ITuyaDevice mTuyaDevice;
    private boolean on_delay_ms = false;
    private boolean time_login = false;
    /**
     * Bit set of held keys checked by the buttonKeyEvent case: 0x04 while the on button is down,
     * 0x08 while off is down; 0x01 and 0x02 are tested there too.
     */
    private int longKeyMode = 0x80;
    private boolean login_flag = false;
    /**
     * Last raw frame handed to data_done, stored before any of its checks.
     */
    byte[] pipeData;
    private TextView ayx_bnt_on;
    private TextView ayx_bnt_off;
    private Button btn1, btn2, btn3;
    private LinearLayout btn1_l, btn2_l, btn3_l;
    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_left) {
                CacheActivity.finishActivity();
            } else if (view == tv_right) {
                // A new dialog is built on each tap, and this activity is registered so a pick
                // comes back through ayxBackRemoSel; data_done also dismisses ayx_sel when the
                // device reports its remote type.
                ayx_sel = new ShowDialogSelControlRemo();
                ayx_sel.showEditDialog(DeviceController_022.this);
                ayx_sel.SetayxOnRemoSel(DeviceController_022.this);
            } else if (view == btn_timer) {
                // Opens the timer list for zone 0.
                Intent intent = new Intent(DeviceController_022.this, ayxremotime_liset.class);
                intent.putExtra("zone", 0);
                startActivity(intent);
            } else if (view == remo_box_btn) {
                // Reached only while the box button is visible, which onResume and data_done tie
                // to bit 0x80 of ayx_remo2.
                Intent intent = new Intent(DeviceController_022.this, com.velvemex.light1712.newcontrol.LedControlwifiSW.class);
                startActivity(intent);
            }
        }
    };

    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int x = (int) motionEvent.getX();
            Log.d("debug", "touch x = " + x);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On finger down the flag goes to seek_bar_begin and straight to
                    // seek_bar_send, so the first frame always leaves 165 ms after the finger
                    // lands, carrying whatever value swseekbarData holds by then.
                    if (view == touchView) {
                        bnt_add_view.setVisibility(View.VISIBLE);
                        moveView.setVisibility(View.VISIBLE);
                        setViewFullScreen(view, x);
                        swseekbarData = progress;
                        swsendSeekFlag = seek_bar_begin;
                        if (swsendSeekFlag == seek_bar_begin) {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        }
                    } else if (view == touchView_ld) {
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
                        Intent intent = new Intent(DeviceController_022.this, ayx_dm.class);
                        intent.putExtra("zone", 0);
                        startActivity(intent);
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move schedules a frame only after the previous one has fired and reset the
                    // flag to seek_bar_begin. Between frames only swseekbarData is updated, and
                    // the pending frame picks up the newest value, so a 500 ms drag gives frames
                    // near 165, 330 and 495 ms plus the release frame.
                    if (view == touchView) {
                        setViewFullScreen(view, x);
                        swseekbarData = progress;
                        if (swsendSeekFlag == seek_bar_begin) {
                            swsendSeekFlag = seek_bar_send;
                            myHandler.removeMessages(swEvent);
                            myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                        }
                    } else if (view == touchView_ld) {
                        setViewFullScreenLD(view, x);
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
                    // Release always cancels any pending frame and schedules a fresh one, so the
                    // final position is sent even if a frame was already waiting; the filled bar
                    // and marker are hidden again.
                    if (view == touchView) {
                        bnt_add_view.setVisibility(View.INVISIBLE);
                        setViewFullScreen(view, x);
                        moveView.setVisibility(View.INVISIBLE);
                        swseekbarData = progress;
                        swsendSeekFlag = seek_bar_send;
                        myHandler.removeMessages(swEvent);
                        myHandler.sendEmptyMessageDelayed(swEvent, cirleSendData);
                    } else if (view == touchView_ld) {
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
            // Returning true keeps the following MOVE and UP events coming to this listener.
            return true;
        }
    };

    /**
     * Binds views and listeners, creates the Tuya device instance from MyApp.controlDevice,
     * restores the saved logo image and fills the slider labels from MyApp state before the user
     * touches anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        setContentView(R.layout.activity_device_controller_022);
        touchView = findViewById(R.id.slide_touch);
        moveView = findViewById(R.id.slide_touch_move);
        touchView.setOnTouchListener(OntouchMove);
        touchView_ld = findViewById(R.id.slide_touch_ld);
        moveView_ld = findViewById(R.id.slide_touch_move_ld);
        touchView_ld.setOnTouchListener(OntouchMove);
        // This is the declared layout width, which may be a MATCH_PARENT or WRAP_CONTENT constant;
        // the touch handlers replace it with the measured width.
        LongWidth = touchView.getLayoutParams().width;
        mult_ld_value = findViewById(R.id.mult_ld);
        mult_ld_value_ld = findViewById(R.id.mult_ld_ld);
        myHandler.sendEmptyMessageDelayed(1, 100);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        ayx_title = findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);

        tv_right.setOnClickListener(Onclick);
        btn_timer = findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        mult_logo = findViewById(R.id.logo_bg);
        mult_mode_veiw = findViewById(R.id.mult_mode_veiw);
        mult_slide = findViewById(R.id.mult_slide);
        // Without a bound device mTuyaDevice stays null, so onResume and onDestroy skip the
        // listener. Type "1" titles the screen with the device name; any other type uses the
        // group's main device name.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            if (MyApp.controlDevice.type.equals("1"))
                ayx_title.setText(MyApp.controlDevice.name);
            else
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
        }
        // Half-transparent (alpha 0x80) light blue behind the mode area.
        mult_mode_veiw.setBackgroundColor(Color.argb(0x80, 0xb2, 0xd7, 0xff));
        moveView.setVisibility(View.INVISIBLE);
        moveView_ld.setVisibility(View.INVISIBLE);
        // Logo path saved by the crop result under the same key; an absent or empty value keeps
        // the layout's own background.
        String bg_logo = MyApp.ayxGetData(MyApp.group_table + "sw");
        if (bg_logo != null && bg_logo.length() > 0) {
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(bg_logo)));
        }
        bnt_add_view = findViewById(R.id.bnt_add_view);
        bnt_add_view.setVisibility(View.INVISIBLE);
        bnt_add_view2 = findViewById(R.id.bnt_add_2view);
        bnt_add_view2.setVisibility(View.INVISIBLE);
        btnWhiteLight2 = findViewById(R.id.btn_white_light_w);

        btnWhiteLight2.setOnTouchListener(OntouchMove);

        // ayx_data2 counts 100 K steps above 2700 K, matching the slider mapping, so 10 shows
        // 3700K.
        int temper = (MyApp.ayx_data2 * 100) + 2700;
        mult_ld_value.setText(temper + "K");
        mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");
        if (MyApp.ayx_comd == 0x00) {
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);
        }
        settingOnOffUi(true);
        ayx_bnt_on = findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off = findViewById(R.id.ayx_bnt_off);
        ayx_bnt_off.setOnTouchListener(touchListener);
        ayx_bnt_on.setOnTouchListener(touchListener);
        remo_box_btn = findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);
        btn1_l = findViewById(R.id.ayx_btn1_l);
        btn2_l = findViewById(R.id.ayx_btn2_l);
        btn3_l = findViewById(R.id.ayx_btn3_l);

        btn1 = findViewById(R.id.ayx_btn1);
        btn2 = findViewById(R.id.ayx_btn2);
        btn3 = findViewById(R.id.ayx_btn3);
        btn1.setOnTouchListener(touchListener);
        btn2.setOnTouchListener(touchListener);
        btn3.setOnTouchListener(touchListener);
        btn1_l.setOnTouchListener(touchListener);
        btn2_l.setOnTouchListener(touchListener);
        btn3_l.setOnTouchListener(touchListener);
        // Registers once so CacheActivity.finishActivity and finishSingleActivityByClass can close
        // this screen.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
    }

    private Button remo_box_btn;

    @Override
    protected void onResume() {
        // The box button is shown only while bit 0x80 of MyApp.ayx_remo2 is set. The device
        // listener is registered on every resume so dp updates reach data_done, when a device is
        // bound.
        if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
            remo_box_btn.setVisibility(View.VISIBLE);
        } else {
            remo_box_btn.setVisibility(View.INVISIBLE);
        }
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    // 开关灯界面响应显示
    private void settingOnOffUi(boolean ison) {
        // true shows the logo, mode area and sliders and gives the white-light button the header
        // colour; false hides them with INVISIBLE, which keeps their space in the layout.
        if (ison) {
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

    private void setViewFullScreen(View view, int x) {
        // 获得视图的LayoutParams对象
        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        params.width = x;
        // 将修改后的参数设置给视图
        moveView.setLayoutParams(params);
        ayx_LDValue(x);
    }

    private void ayx_LDValue(int x) {
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        // Maps x onto 0..38 steps of 100 K. With a measured width of 381, LongWidth is 380 and x =
        // 190 gives 38.0 / 380 * 190 = 19, shown as 4600K; a touch past either end clamps to 2700K
        // or 6500K. The int cast truncates, so x = 199 still gives 19.
        progress = (int) (38.0 / LongWidth * x);
        if (progress <= 0) {
            progress = 0;
        }
        if (progress >= 38) {
            progress = 38;
        }
        int temper = (progress * 100) + 2700;
        mult_ld_value.setText(temper + "K");
    }

    /**
     * Sets the temperature bar from a 0..100 percentage: a width of 201 and progress 50 give 200 /
     * 100.0 * 50 = 100 px.
     */
    private void ayx_setLDValue(int progress) {
        LongWidth = touchView.getWidth();
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        params.width = (int) (LongWidth / 100.0 * progress);
        moveView.setLayoutParams(params);
        mult_ld_value.setText(progress + "%");
    }

    private void setViewFullScreenLD(View view, int x) {
        // 获得视图的LayoutParams对象
        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();
        params.width = x;
        // 将修改后的参数设置给视图
        moveView_ld.setLayoutParams(params);
        ayx_LDValueLD(x);
    }

    private void ayx_LDValueLD(int x) {
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        Log.d("debug", "LongWidth = " + LongWidth);
        // Maps x onto 1..100 percent: a width of 201 gives LongWidth 200, and x = 50 gives 25%. At
        // or below zero the value becomes 1 and the bar is redrawn for 1% through
        // ayx_setLDValueLD, so the lowest brightness sent is 1, not 0.
        progress = (int) (100.0 / LongWidth * x);
        if (progress <= 0) {
            progress = 1;
            ayx_setLDValueLD(progress);
        }
        if (progress >= 100) {
            progress = 100;
        }

        mult_ld_value_ld.setText(progress + "%");
    }

    /**
     * Redraws the brightness bar for a given percentage; 1% of a 200 px track is 2 px.
     */
    private void ayx_setLDValueLD(int progress) {
        LongWidth = touchView_ld.getWidth();
        LongWidth = LongWidth - 1;
        ViewGroup.LayoutParams params = moveView_ld.getLayoutParams();
        params.width = (int) (LongWidth / 100.0 * progress);
        moveView_ld.setLayoutParams(params);
        mult_ld_value_ld.setText(progress + "%");
    }

    @Override
    public void onpic(String mode) {
        // "1" opens the gallery and "2" the camera; other values do nothing. Both paths end in
        // onActivityResult.
        Log.d("debug", "sel pic = " + mode);
        if (mode.equals("1"))
            openGallery();
        else if (mode.equals("2"))
            openCamera();
    }

    // 打开系统相机进行拍摄，并把拍摄后的照片存放在指定位置
    private void openCamera() {
        // The capture app writes the full image into the file made by createOriImageFile; if that
        // file cannot be created nothing is launched. From API 18 the file is exposed through the
        // FileProvider authority package name plus ".provider" with read and write grants, and
        // below that as a file URI.
        Intent imgCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imgFile = null;
        try {
            imgFile = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imgFile != null) {
            if (Build.VERSION.SDK_INT < 18) {
                imgUriOri = Uri.fromFile(imgFile);
                imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
                startActivityForResult(imgCaptureIntent, REQUEST_OPEN_CAMERA);
            } else {
                imgUriOri = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFile);
                imgCaptureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
                startActivityForResult(imgCaptureIntent, REQUEST_OPEN_CAMERA);
            }
            Log.i("debug", "openCamera_imgPathOri:" + imgPathOri);//拍摄照片存放的绝对路径
            Log.i("debug", "openCamera_imgUriOri:" + imgUriOri.toString());
        }
    }

    // 打开系统相册读取照片
    private void openGallery() {
        Intent openAlbumIntent = new Intent();
        // ACTION_OPEN_DOCUMENT is used from API 24 and ACTION_GET_CONTENT below it; the chosen
        // image comes back under REQUEST_OPEN_GALLERY.
        if (Build.VERSION.SDK_INT >= 24) {
            openAlbumIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, REQUEST_OPEN_GALLERY);
    }

    // 裁剪图片，将裁剪图片保存到指定位置
    public void cropPhoto(Uri oriUri) {
        // Asks the crop activity for a 1:1 crop written to a new file under CropPicture rather
        // than returned as data, so the result handler can decode imgPathCrop. The grant flags let
        // the crop app read the source and write the output.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        File cropFile = null;
        try {
            cropFile = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cropFile != null) {
            imgUriCrop = Uri.fromFile(cropFile);
            cropIntent.setDataAndType(oriUri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);//输出是X方向的比例
            cropIntent.putExtra("aspectY", 1);//输出是Y方向的比例
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriCrop);
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
            Log.i("debug", "cropPhoto_imgPathCrop:" + imgPathCrop.toString());//裁剪照片存放的绝对路径
            Log.i("debug", "cropPhoto_imgUriCrop:" + imgUriCrop.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // Cancelled or failed results return here, leaving the logo unchanged.
        if (resultCode != DeviceController_022.this.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_OPEN_GALLERY://打开相册处理返回
                if (data != null) {
                    Uri imgUriSel = data.getData();
                    // From API 18 the picked URI is turned into a file path by
                    // ayx_UriUtils.formatUri and wrapped again as a FileProvider URI before
                    // cropping; older versions pass the URI straight to startPhotoZoom, which
                    // returns the bitmap as data.
                    if (Build.VERSION.SDK_INT >= 18) {
                        String path = ayx_UriUtils.formatUri(this, imgUriSel);
                        cropPhoto(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path)));
                        Log.d("debug", "Kit_sel_path:" + path);
                        Log.d("debug", "Kit_sel_uri:" + Uri.fromFile(new File(path)));
                    } else {
                        startPhotoZoom(imgUriSel);
                    }
                    Log.d("debug", "openGalleryResult_imgUriSel:" + imgUriSel);
                }
                break;
            case REQUEST_OPEN_CAMERA://打开拍照处理返回
                // Below API 23 startPhotoZoom crops with return-data; from 23 the photo is first
                // handed to the media scanner and then cropped into a file by cropPhoto.
                if (currentApiVersion < 23) {
                    startPhotoZoom(imgUriOri);
                } else {
                    addPicToGallery(imgPathOri);
                    cropPhoto(imgUriOri);
                    Log.d("debug", "openCameraResult_imgPathOri:" + imgPathOri);//拍摄后照片在本地存放的绝对路径
                    Log.d("debug", "openCameraResult_imgUriOri:" + imgUriOri.toString());
                }
                break;
            case REQUEST_CROP_PHOTO:
                // Below API 24 the cropped bitmap is read from the "data" extra and copied into a
                // new crop file. copyImage creates that file, which overwrites imgPathCrop, so it
                // must run before the decode below. From API 24 the crop activity has already
                // written to imgUriCrop, so only the gallery scan and the URI grant revoke are
                // needed. Below 24 a crop from cropPhoto also writes imgPathCrop and may return no
                // intent, which is read as no bitmap.
                if (currentApiVersion < 24) {
                    Bitmap photo = data == null ? null : data.getParcelableExtra("data");
                    if (photo == null) {
                        Log.d("debug", "photo null:" + imgPathCrop);
                    } else {
                        try {
                            copyImage(photo, getCacheDir());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        addPicToGallery(imgPathCrop);
                    }
                    Log.d("debug", "24cropPhotoResult_imgPathCrop:" + imgPathCrop);
                } else {
                    addPicToGallery(imgPathCrop);
                    revokeUriPermission(imgUriCrop, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("debug", "cropPhotoResult_imgPathCrop:" + imgPathCrop);//裁剪者修改后的图片在本地存放的绝对路径，即修改后照片的存放路径
                    Log.d("debug", "cropPhotoResult_imgUriCrop:" + imgUriCrop.toString());
                }
                // Both branches end here: the file at imgPathCrop is decoded as the new logo, and
                // its path is stored under the group key that onCreate reads.
                mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(imgPathCrop)));
                MyApp.ayxSaveData(MyApp.group_table + "sw", imgPathCrop);
                break;
        }
    }

    /**
     * 保存到指定路径
     */
    private String copyImage(Bitmap bitmap, File cacheDir) throws IOException {
        // Writes the bitmap as a JPEG at quality 100 into a fresh file from createCropImageFile,
        // which also points imgPathCrop at it, and returns that path. A failure to create the file
        // is rethrown to the caller.
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("debug", "filename = " + file);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return file.getPath();
    }

    public String getRealFilePath(final Context context, final Uri uri) {
        // Returns null for a null URI or an unknown scheme. A missing or file scheme gives the URI
        // path; a content URI gives the DATA column of the first row queried, or null when the
        // query yields no row.
        String filePath = null;
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        if (scheme == null)
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            filePath = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return filePath;
    }

    private void startPhotoZoom(Uri uri) {
        // Unlike cropPhoto, this requests a 1:1 crop returned as a bitmap in the result's "data"
        // extra, which the REQUEST_CROP_PHOTO case copies to a file below API 24.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }


    // 创建用于保存原图的文件
    private File createOriImageFile() throws IOException {
        // File.createTempFile adds a generated suffix to the "Home_" plus timestamp prefix, so two
        // photos in the same second still get separate files; the path is kept in imgPathOri for
        // the scan after capture.
        String imageFileName = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(DeviceController_022.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathOri = imageFile.getAbsolutePath();
        return imageFile;
    }

    // 创建用于保存裁剪图片的文件
    private File createCropImageFile() throws IOException {
        // Named like the original file but placed under CropPicture; imgPathCrop is replaced on
        // every call, so the result handler reads the most recently created crop file.
        String imageFileName = "Home_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = new File(DeviceController_022.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imgPathCrop = imageFile.getAbsolutePath();
        return imageFile;
    }


    // 将照片添加到相册并刷新相册
    private void addPicToGallery(String imgFilePath) {
        // Broadcasts a media scanner request for the file URI so the image appears in gallery
        // apps.
        Intent galleryAddPicIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File picFile = new File(imgFilePath);
        Uri picUri = Uri.fromFile(picFile);
        galleryAddPicIntent.setData(picUri);
        DeviceController_022.this.sendBroadcast(galleryAddPicIntent);
    }

    private void requestCameraPermission() {
        // From API 23 the camera and storage permissions are requested together unless camera is
        // already granted. When the system reports that a rationale is due, only a toast is shown
        // and no request is made. Devices where camera is granted, and versions below 23, go
        // straight to the avatar dialog.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,};
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getText(R.string.ayx_carme_tip), Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
                }
            } else
                showAvatarDialog();
        } else {
            showAvatarDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("debug", "test requestCode = " + requestCode);
        Log.d("debug", "test grantResults = " + grantResults);
        // Only the first result is checked, which is CAMERA in the requested array, so the storage
        // results do not decide whether the dialog opens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("debug", "test can scanf device");
            showAvatarDialog();
        } else {
            Log.d("debug", "test can not scanf device");
        }
    }

    public void showAvatarDialog() {
        SetAvatarDialog dialog = new SetAvatarDialog(DeviceController_022.this);
        // Setting this activity as listener routes the user's choice to onpic.
        dialog.setOnResultListenayx(this);
    }

    @Override
    public void ayxBackMult(String mode) {
        Log.d("debug", "led control mode = " + mode);
        // Mode frames are 12 bytes starting with 0x48, with byte 3 = 0x07 and byte 10 = 0x80, and
        // byte 9 carries the chosen mode number, so "3" and "5" parse straight to 3 and 5. Mode
        // "2" sends nothing and only closes the dialog.
        byte send[] = new byte[12];
        send[0] = (byte) 0x48;
        send[1] = 00;
        send[2] = 00;
        send[3] = (byte) 0x07;
        send[4] = 00;
        send[5] = 00;
        send[6] = 00;
        send[7] = 00;
        send[8] = 00;
        send[10] = (byte) 0x80;
        send[11] = 00;
        if (mode.equals("1")) {
            send[9] = 0x01;
            login_flag = true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (mode.equals("2")) {
            dialogname.ayx_dismiss();
        } else if (mode.equals("3") || mode.equals("5")) {
            send[9] = (byte) Integer.parseInt(mode);
            login_flag = true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        } else if (mode.equals("4")) {
            send[9] = 0x04;
            login_flag = true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    private void data_done(String deviceID, byte[] data) {
        // Frames are kept in pipeData and then ignored unless they come from the controlled
        // device's MAC, are 12 bytes long, start with 0x48 and carry the stored ayx_remo in byte
        // 3.
        pipeData = data;
        Log.d("debug", "089 mac get");
        if (MyApp.controlDevice.mac.equals(deviceID)) {
            Log.d("debug", "mac same");
            if (data.length == 12 && data[0] == 0x48 && data[3] == MyApp.controlDevice.ayx_remo) {
                // Byte 10 is read unsigned: its low seven bits give the remote type and bit 0x80
                // controls the box button. For 0x83, ayx_remo2 becomes 131 and remo becomes 3.
                MyApp.controlDevice.ayx_remo2 = data[10] & 0xff;
                MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;
                int remo = (MyApp.ayx_remo2 & 0x7f);
                if (ayx_sel != null)
                    ayx_sel.ayx_dismiss();
                // Each type maps to one controller screen and one disp_remo number. The screen
                // switches only when disp_remo differs, so repeated reports of the same type do
                // not restart it, and this screen is closed before the new one starts. Type 13
                // stays here and only updates the box button; other values change nothing beyond
                // ayx_remo2.
                if (remo == 1 || remo == 2 || remo == 5) {
                    if (MyApp.disp_remo != 1) {
                        MyApp.disp_remo = 1;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_FUT089.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 3) {
                    if (MyApp.disp_remo != 2) {
                        MyApp.disp_remo = 2;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_096.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 4) {
                    if (MyApp.disp_remo != 3) {
                        MyApp.disp_remo = 3;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_091.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 7 || remo == 8) {
                    if (MyApp.disp_remo != 4) {
                        MyApp.disp_remo = 4;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_B1T1.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 6) {
                    if (MyApp.disp_remo != 5) {
                        MyApp.disp_remo = 5;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_007.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 9) {
                    if (MyApp.disp_remo != 6) {
                        MyApp.disp_remo = 6;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_028.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                } else if (remo == 10) {
                    if (MyApp.disp_remo != 7) {
                        MyApp.disp_remo = 7;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_098.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                }else if (remo == 11) {
                    if (MyApp.disp_remo != 8) {
                        MyApp.disp_remo = 8;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_020.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                }else if (remo == 12) {
                    if (MyApp.disp_remo != 9) {
                        MyApp.disp_remo = 9;
                        Intent intent = new Intent(DeviceController_022.this, DeviceController_021.class);
                        CacheActivity.finishSingleActivityByClass(DeviceController_022.class);
                        startActivity(intent);
                    }
                }else if (remo == 13) {
                    if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
                        remo_box_btn.setVisibility(View.VISIBLE);
                    } else {
                        remo_box_btn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    public void ayx_send(byte[] data) {
        // Every frame goes through MyApp.sendCommand with mTuyaDevice, which stays null when no
        // device was bound in onCreate.
        MyApp.sendCommand(mTuyaDevice, data);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        // Only dp "101" is used: its hex string is turned into bytes and passed to data_done, and
        // updates without that key are dropped.
        JSONObject json_data = JSONObject.parseObject(dpStr);
        String data = json_data.getString("101");
        if (data != null) {
            data_done(devId, MyApp.hexString2Bytes(data));
        }
    }

    @Override
    public void ayxBackRemoSel(int sel) {
        // Sends the picked remote index in byte 10 of a 0x48 frame with byte 3 = 0x09; the int is
        // cut to its low 8 bits, so 130 goes out as 0x82.
        byte send[] = new byte[12];
        send[0] = (byte) 0x48;
        send[1] = 00;
        send[2] = 00;
        send[3] = (byte) 0x09;
        send[4] = 00;
        send[5] = 00;
        send[6] = 00;
        send[7] = 00;
        send[8] = 00;
        send[10] = 00;
        send[11] = 00;
        send[10] = (byte) sel;
        ayx_send(send);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }

    /**
     * Each key sends its 0x41 frame once on finger down, with byte 10 carrying the low seven bits
     * of ayx_remo2. Moves are ignored, and release only restores colours and clears held bits.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    byte send[] = new byte[12];
                    if (view == ayx_bnt_on) {
                        send[0] = (byte) 0x41;
                        send[1] = 00;
                        send[2] = 00;
                        send[3] = (byte) 0x09;
                        send[4] = 0x06;
                        send[5] = 0x01;
                        send[6] = 00;
                        send[7] = 00;
                        send[8] = 00;
                        send[9] = 00;
                        send[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        send[11] = 00;
                        ayx_send(send);
                        // Marks on as held and arms the first repeat 400 ms later. Holding just
                        // over one second sends frames at 0, 400, 600, 800 and 1000 ms; the
                        // repeats come from the buttonKeyEvent case with byte 4 = 0x86.
                        longKeyMode = longKeyMode | 0x04;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (view == ayx_bnt_off) {
                        send[0] = (byte) 0x41;
                        send[1] = 00;
                        send[2] = 00;
                        send[3] = (byte) 0x09;
                        send[4] = 0x06;
                        send[5] = 0x02;
                        send[6] = 00;
                        send[7] = 00;
                        send[8] = 00;
                        send[9] = 00;
                        send[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        send[11] = 00;
                        ayx_send(send);
                        longKeyMode = longKeyMode | 0x08;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (view == btn1 || view == btn1_l) {
                        Log.d("debug", "ayx_btn1");
                        send[0] = (byte) 0x41;
                        send[1] = 00;
                        send[2] = 00;
                        send[3] = (byte) 0x09;
                        send[4] = 0x06;
                        send[5] = 0x09;
                        send[6] = 00;
                        send[7] = 00;
                        send[8] = 00;
                        send[9] = 00;
                        send[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        send[11] = 00;
                        ayx_send(send);
                        btn1_l.setBackgroundColor(0xff888888);
                    } else if (view == btn2 || view == btn2_l) {
                        send[0] = (byte) 0x41;
                        send[1] = 00;
                        send[2] = 00;
                        send[3] = (byte) 0x09;
                        send[4] = 0x06;
                        send[5] = 0x08;
                        send[6] = 00;
                        send[7] = 00;
                        send[8] = 00;
                        send[9] = 00;
                        send[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        send[11] = 00;
                        ayx_send(send);
                        Log.d("debug", "ayx_btn2");
                        btn2_l.setBackgroundColor(0xff888888);
                    } else if (view == btn3 || view == btn3_l) {
                        send[0] = (byte) 0x41;
                        send[1] = 00;
                        send[2] = 00;
                        send[3] = (byte) 0x09;
                        send[4] = 0x06;
                        send[5] = 0x07;
                        send[6] = 00;
                        send[7] = 00;
                        send[8] = 00;
                        send[9] = 00;
                        send[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        send[11] = 00;
                        ayx_send(send);
                        Log.d("debug", "ayx_btn3");
                        btn3_l.setBackgroundColor(0xff888888);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing the bit stops the repeat: the next queued buttonKeyEvent finds no
                    // held bit, so it neither sends nor reschedules.
                    if (view == ayx_bnt_on) {
                        longKeyMode = longKeyMode & ~0x04;
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.green));
                    } else if (view == ayx_bnt_off) {
                        longKeyMode = longKeyMode & ~0x08;
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.red));
                    } else if (view == btn1 || view == btn1_l) {
                        Log.d("debug", "ayx_btn1");
                        btn1_l.setBackgroundColor(0xff5a6c81);
                    } else if (view == btn2 || view == btn2_l) {
                        Log.d("debug", "ayx_btn2");
                        btn2_l.setBackgroundColor(0xff5a6c81);
                    } else if (view == btn3 || view == btn3_l) {
                        Log.d("debug", "ayx_btn3");
                        btn3_l.setBackgroundColor(0xff5a6c81);
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume so the device no longer calls into a destroyed
        // screen.
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that builds the activity, so handler work is serialised
     * with touch handling. Each message gets a fresh zeroed 12-byte buffer.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            byte[] ldsend = new byte[12];
            switch (msg.what) {
                case 1101:
                    // Refreshes both slider labels and the on/off layout from MyApp state, as
                    // onCreate does.
                    int temper = (MyApp.ayx_data2 * 100) + 2700;
                    mult_ld_value.setText(temper + "K");
                    mult_ld_value_ld.setText(MyApp.ayx_data3 + "%");
                    if (MyApp.ayx_comd == 0x00) {
                        on_off_flag = 0;
                        settingOnOffUi(false);

                    } else {
                        on_off_flag = 1;
                        settingOnOffUi(true);
                    }
                    break;
                case processEvent:
                    if (sendSeekFlag == seek_bar_send) {
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 00;
                        ldsend[2] = 00;
                        ldsend[3] = (byte) 0x09;
                        ldsend[4] = 0x04;
                        ldsend[5] = (byte) seekbarData;
                        ldsend[6] = 00;
                        ldsend[7] = 00;
                        ldsend[8] = 00;
                        ldsend[9] = 00;
                        ldsend[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                    }
                    sendSeekFlag = seek_bar_begin;
                    break;
                case swEvent:
                    // Sends the pending temperature step (0..38) in byte 5 with byte 4 = 0x03,
                    // then frees the slider to schedule again. If the flag is not seek_bar_send,
                    // nothing is sent, but the flag is still reset.
                    if (swsendSeekFlag == seek_bar_send) {
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 00;
                        ldsend[2] = 00;
                        ldsend[3] = (byte) 0x09;
                        ldsend[4] = 0x03;
                        ldsend[5] = (byte) swseekbarData;
                        ldsend[6] = 0;
                        ldsend[7] = 0;
                        ldsend[8] = 0;
                        ldsend[9] = 00;
                        ldsend[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                    }
                    swsendSeekFlag = seek_bar_begin;
                    break;

                case ldEvent:
                    // Brightness works the same way with byte 4 = 0x02 and a value of 1..100 in
                    // byte 5.
                    if (ldsendSeekFlag == seek_bar_send) {
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 00;
                        ldsend[2] = 00;
                        ldsend[3] = (byte) 0x09;
                        ldsend[4] = 0x02;
                        ldsend[5] = (byte) ldseekbarData;
                        ldsend[6] = 0;
                        ldsend[7] = 0;
                        ldsend[8] = 0;
                        ldsend[9] = 00;
                        ldsend[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                    break;
                case buttonKeyEvent:
                    // Sends one repeat for the first held bit, checked in the order 0x01, 0x02,
                    // 0x04, 0x08, and reschedules itself 200 ms later; with both on and off held,
                    // only the on repeat is sent.
                    if ((longKeyMode & 0x01) == 0x01) {
                        Log.d("debug", "long key s-");
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 00;
                        ldsend[2] = 00;
                        ldsend[3] = (byte) 0x80;
                        ldsend[4] = (byte) 0x86;
                        ldsend[5] = 0x03;
                        ldsend[6] = 00;
                        ldsend[7] = 00;
                        ldsend[8] = 00;
                        ldsend[9] = (byte) 0x80;
                        ldsend[10] = (byte) 0x80;
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        Log.d("debug", "long key s+");
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 00;
                        ldsend[2] = 00;
                        ldsend[3] = (byte) 0x80;
                        ldsend[4] = (byte) 0x86;
                        ldsend[5] = 0x04;
                        ldsend[6] = 00;
                        ldsend[7] = 00;
                        ldsend[8] = 00;
                        ldsend[9] = (byte) 0x80;
                        ldsend[10] = (byte) 0x80;
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x04) == 0x04) {
                        Log.d("debug", "long key tvOn");
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 0x00;
                        ldsend[2] = 0x00;
                        ldsend[3] = (byte) 0x09;
                        ldsend[4] = (byte) 0x86;
                        ldsend[5] = 0x01;
                        ldsend[6] = 00;
                        ldsend[7] = 00;
                        ldsend[8] = 00;
                        ldsend[9] = (byte) 0x00;
                        ldsend[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x08) == 0x08) {
                        Log.d("debug", "long key tvOff");
                        ldsend[0] = (byte) 0x41;
                        ldsend[1] = 0x00;
                        ldsend[2] = 0x00;
                        ldsend[3] = (byte) 0x09;
                        ldsend[4] = (byte) 0x86;
                        ldsend[5] = 0x02;
                        ldsend[6] = 00;
                        ldsend[7] = 00;
                        ldsend[8] = 00;
                        ldsend[9] = (byte) 0x00;
                        ldsend[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        ldsend[11] = 00;
                        ayx_send(ldsend);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }
                    break;
                case on_offEvent:
                    on_delay_ms = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through CacheActivity instead of the default handling, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CacheActivity.finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The remaining device callbacks are empty: device info, removal and online status changes
     * have no effect on this screen.
     */
    @Override
    public void onDevInfoUpdate(String devId) {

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
