/*
 * Drives a remote-style light controller screen for a Tuya device. Touches on the on/off keys, two
 * pairs of plus/minus keys and a mode key become 12-byte frames. Each frame carries the chosen
 * zone and the low seven bits of MyApp.ayx_remo2, and ayx_send passes it to MyApp.sendCommand. A
 * press sends one frame at once and arms myHandler, which repeats a variant frame every 200 ms
 * after a 400 ms hold until the key is released. The zone (0 for ALL, 1 to 4) is saved per remote
 * value and passed to the timer and dimming pages. Device replies arrive through onDpUpdate and
 * data_done, which update the remote value and, for remote types 1 to 5 and 7 to 13, replace this
 * page with the matching controller.
 */
package com.velvemex.light1712.newremo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.newcontrol.ayx_dm;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.velvemex.light1712.util.ShowDialogSelControlRemo;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * Implements IDevListener so device data-point updates reach onDpUpdate, and ayxOnRemoSel so the
 * remote picker dialog can report its choice back to ayxBackRemoSel.
 */
public class DeviceController_007 extends Activity implements IDevListener, ShowDialogSelControlRemo.ayxOnRemoSel {
    private static final int REQUEST_PERMISSIONS = 0x44;
    private ITuyaDevice mTuyaDevice;
    private static final int seek_bar_begin = 999;
    private static final int seek_bar_send = 9999;
    /**
     * Message code of the repeating held-key event; each press removes any pending one before
     * queueing a new one, so at most one repeat chain is queued at a time.
     */
    private static final int buttonKeyEvent = 0x1101;
    private static final int ldEvent = 0x1119;
    private static final int swEvent = 0x1109;
    private static final int processEvent = 0x1103;
    private static final int on_offEvent = 0x1120;
    private static final int cirleSend = 0x1104;
    private static final int cirleSendData = 0xa5;
    private static final int cirleEvent = 0x1102;
    private static final int cirleTime = 40;
    /**
     * Interval in ms between repeated frames while a key stays held.
     */
    private static final int delayTime = 200;
    /**
     * Delay in ms before the first repeat, so a tap released sooner sends only the single press
     * frame.
     */
    private static final int delayLongTime = 400;
    private static final int delayLongTime_on_off = 1;
    //change on off
    private int on_off_flag = 0;
    /**
     * Cleared by the on_offEvent message in myHandler.
     */
    private boolean on_delay_ms = false;
    private boolean time_login = false;

    private static final int REQUEST_OPEN_GALLERY = 0x22;//打开相册
    private static final int REQUEST_OPEN_CAMERA = 0x11;//打开相机
    private static final int REQUEST_CROP_PHOTO = 0x33;
    private static String imgPathOri;
    private static String imgPathCrop;
    public static Uri imgUriOri;
    private Uri imgUriCrop;


    private ImageView mult_logo;

    private ImageView iv_left;
    private int LongWidth;
    private boolean login_flag = false;
    private Button btn_timer;
    private TextView ayx_bnt_on, ayx_bnt_off, ayx_title, ayx_mode;
    private Button btnWhiteLight2;
    private Button remo_box_btn;
    private LinearLayout zonemode2;
    /**
     * Bit set of held keys: 0x01 on, 0x02 off, 0x04 sw_add, 0x08 sw_dec, 0x10 ld_add, 0x20 ld_dec.
     * A bit is set on ACTION_DOWN, cleared on ACTION_UP or ACTION_CANCEL, and read by the
     * buttonKeyEvent case.
     */
    private int longKeyMode = 0x80;
    private TextView ayx_ld_add, ayx_ld_dec, ayx_sw_add, ayx_sw_dec;
    private Button btn_zone;
    private View btn_zone_view;
    private TextView zone5, zone6, zone7, zone8, zone9a;
    /**
     * Zone written to byte 9 of every key frame and passed to the timer and dimming pages: 0 means
     * ALL, 1 to 4 a single zone. onResume reloads it from storage.
     */
    private int zone_sel = 0;
    private LinearLayout mult_mode_veiw, mult_slide;

    /**
     * Seek-bar send flags compared with seek_bar_send by the processEvent, ldEvent and swEvent
     * cases, which reset them to seek_bar_begin after each check.
     */
    private int sendSeekFlag, ldsendSeekFlag, swsendSeekFlag;
    private int progress;

    ShowDialogSelControl dialogname;

    /**
     * Last byte array passed to data_done, stored before any of its checks run.
     */
    byte[] pipeData;


    /**
     * Binds views and listeners, then binds mTuyaDevice only when MyApp.controlDevice.device is
     * set. Otherwise mTuyaDevice stays null, the title keeps mult_title, and onResume and
     * onDestroy skip the device listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_controller_007);
        myHandler.sendEmptyMessageDelayed(1, 100);
        iv_left = this.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        ayx_title = this.findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        tv_right = this.findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);
        ayx_mode = this.findViewById(R.id.mult_mode);
        ayx_mode.setOnTouchListener(OntouchMove);
        btn_timer = this.findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        mult_logo = this.findViewById(R.id.logo_bg);
        mult_mode_veiw = this.findViewById(R.id.mult_mode_veiw);
        mult_slide = this.findViewById(R.id.mult_slide);

        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            // Type "1" shows the single device's own name; any other type shows the name of the
            // group's main device from MyApp.controlGroup.
            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            } else {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }

        }

        // Alpha 128 of 255 makes the mode panel about half transparent over the logo background.
        mult_mode_veiw.setBackgroundColor(Color.argb(128, 178, 215, 255));
        // A picture path may be stored under the group table key plus "sw"; only a non-empty path
        // is decoded and set as the logo background.
        String get_picture = MyApp.ayxGetData(MyApp.group_table + "sw");
        if (get_picture != null && get_picture.length() > 0) {
            mult_logo.setBackground(new BitmapDrawable(BitmapFactory.decodeFile(get_picture)));
        }


        btnWhiteLight2 = this.findViewById(R.id.btn_white_light_w);
        btnWhiteLight2.setOnTouchListener(OntouchMove);
        // Starts in the on layout: logo, mode panel and slider shown and the dimming button in the
        // header colour.
        settingOnOffUi(true);

        ayx_mode.setText(getString(R.string.mult_text_xyd));
        ayx_bnt_on = this.findViewById(R.id.ayx_bnt_on);
        ayx_bnt_off = this.findViewById(R.id.ayx_bnt_off);
        ayx_bnt_off.setOnTouchListener(touchListener);
        ayx_bnt_on.setOnTouchListener(touchListener);
        remo_box_btn = this.findViewById(R.id.box);
        remo_box_btn.setOnClickListener(Onclick);
        zonemode2 = this.findViewById(R.id.zonedown);
        // The zone list stays hidden until btn_zone toggles it open.
        zonemode2.setVisibility(View.INVISIBLE);
        btn_zone = this.findViewById(R.id.btn_zone);
        btn_zone_view = this.findViewById(R.id.btn_zone_view);

        btn_zone.setOnClickListener(Onclick);
        zone5 = this.findViewById(R.id.zone5);
        zone6 = this.findViewById(R.id.zone6);
        zone7 = this.findViewById(R.id.zone7);
        zone8 = this.findViewById(R.id.zone8);
        zone9a = this.findViewById(R.id.zone9a);
        zone5.setOnClickListener(Onclick);
        zone6.setOnClickListener(Onclick);
        zone7.setOnClickListener(Onclick);
        zone8.setOnClickListener(Onclick);
        zone9a.setOnClickListener(Onclick);

        ayx_sw_dec = this.findViewById(R.id.sw_dec);
        ayx_sw_add = this.findViewById(R.id.sw_add);
        ayx_ld_dec = this.findViewById(R.id.ld_dec);
        ayx_ld_add = this.findViewById(R.id.ld_add);

        ayx_sw_dec.setOnTouchListener(touchListener);
        ayx_sw_add.setOnTouchListener(touchListener);
        ayx_ld_dec.setOnTouchListener(touchListener);
        ayx_ld_add.setOnTouchListener(touchListener);

        // The contains check keeps this instance from being added to CacheActivity.activityList
        // twice.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
    }

    /**
     * Refreshes state that may have changed while the page was hidden. The box button follows the
     * 0x80 bit of MyApp.ayx_remo2, and zone_sel is reloaded from the entry stored for the current
     * remote value.
     */
    @Override
    protected void onResume() {
        // For example, ayx_remo2 = 0x86 keeps the 0x80 bit, so the box button shows, while 0x06
        // hides it.
        if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
            remo_box_btn.setVisibility(View.VISIBLE);
        } else {
            remo_box_btn.setVisibility(View.INVISIBLE);
        }
        btn_zone_view.setVisibility(View.VISIBLE);
        btn_zone.setVisibility(View.VISIBLE);
        String which_zone_s;
        // The key uses the whole ayx_remo2, high bit included, so 0x86 reads "zone134" and 0x06
        // reads "zone6"; each remote value keeps its own zone.
        which_zone_s = MyApp.ayxGetData("zone" + MyApp.ayx_remo2);
        // With no entry yet, zone 1 is chosen and saved at once so later reads find a value.
        if (which_zone_s == null) {
            btn_zone.setText("zone1");
            zone_sel = 1;
            MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "1");
        } else {
            // parseInt expects the decimal text this page writes, "0" to "4"; 0 is shown as ALL.
            if (Integer.parseInt(which_zone_s) == 0) {
                btn_zone.setText("ALL");
            } else {
                btn_zone.setText("zone" + which_zone_s);
            }
            zone_sel = Integer.parseInt(which_zone_s);
        }

        // The listener is registered on every resume, so onDpUpdate reaches data_done while the
        // page is visible; with no device bound there is nothing to listen to.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    //控制区域
    private void settingOnOffUi(boolean isOn) {
        // The off state uses INVISIBLE rather than GONE, so the hidden panels keep their space and
        // the layout does not shift.
        if (isOn) {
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
     * One click handler for the header, timer, box and zone views, matched by identity against the
     * view fields; clicks from any other view do nothing.
     */
    private View.OnClickListener Onclick = v -> {
        if (v == iv_left) {
            // The left header icon closes through CacheActivity, the same call the back key makes
            // in onKeyDown.
            CacheActivity.finishActivity();
        } else if (v == DeviceController_007.this.tv_right) {
            // A new picker dialog is made on each tap and kept in ayx_sel so data_done can dismiss
            // it when a reply arrives. Registering this page as the callback makes ayxBackRemoSel
            // receive the choice.
            DeviceController_007.this.ayx_sel = new ShowDialogSelControlRemo();
            DeviceController_007.this.ayx_sel.showEditDialog(DeviceController_007.this);
            DeviceController_007.this.ayx_sel.SetayxOnRemoSel(DeviceController_007.this);
        } else if (v == btn_timer) {
            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.ayxremotime_liset.class);
            // The timer list receives the current zone under the "zone" extra.
            intent.putExtra("zone", zone_sel);
            startActivity(intent);
        } else if (v == remo_box_btn) {
            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newcontrol.LedControlwifiSW.class);
            startActivity(intent);
        } else if (v == btn_zone) {
            // The zone button takes its pressed colours while the list is open. It gets white on
            // the header colour back only when a zone is picked, so closing the list by tapping
            // the button again leaves the pressed colours.
            btn_zone.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            btn_zone.setBackgroundColor(getResources().getColor(R.color.ayx_zone_btn_bg));
            // Each opening resets every entry to the normal colour and then marks the entry that
            // matches zone_sel.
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
                // zone_sel holds the zone in use: the entry onResume read or the last zone chosen.
                // A type 6 reply may change ayx_remo2 while the page stays open, and nothing is
                // stored under the new key until a zone is chosen.
                if (zone_sel == 0) {
                    zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                } else if (zone_sel == 1) {
                    zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                } else if (zone_sel == 2) {
                    zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                } else if (zone_sel == 3) {
                    zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                } else if (zone_sel == 4) {
                    zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
                }
            } else {
                zonemode2.setVisibility(View.INVISIBLE);
            }
        } else if (v == zone5) {
            // Each entry hides the list, saves its number under the current remote's key, updates
            // the button and sets zone_sel, so the next frame carries the new zone at once. zone5
            // to zone8 hold zones 1 to 4.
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
            // ALL is stored and sent as zone 0.
            MyApp.ayxSaveData("zone" + MyApp.ayx_remo2, "0");
            btn_zone.setText("ALL");
            btn_zone.setTextColor(getResources().getColor(R.color.white));
            btn_zone.setBackgroundColor(getResources().getColor(R.color.header_bg));
            zone_sel = 0;
        }
    };


    /**
     * Handles the mode text and the dimming button. Returning true claims the whole gesture, so
     * ACTION_UP or ACTION_CANCEL reaches this listener and restores the unpressed look.
     */
    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // x is read only for the debug log.
            int x = (int) event.getX();
            byte[] buffer = new byte[12];
            Log.d("debug", "touch x = " + x);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The mode key sends one frame on press, with byte 5 set to 5, and never
                    // repeats because it sets no longKeyMode bit.
                    if (v == ayx_mode) {

                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 5;
                        // Zone and remote value are masked with 0x7f, so the remote's 0x80 bit
                        // never reaches the frame: 0x86 goes out as 0x06.
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    } else if (v == btnWhiteLight2) {
                        // The dimming page opens on touch down, not on release, and receives the
                        // current zone.
                        Intent intent = new Intent(DeviceController_007.this, ayx_dm.class);
                        intent.putExtra("zone", zone_sel);
                        startActivity(intent);
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // UP and CANCEL share one branch, so a gesture taken over by the system still
                    // clears the pressed look.
                    if (v == ayx_mode) {

                        ayx_mode.setBackgroundColor(0);
                    } else if (v == btnWhiteLight2) {
                        btnWhiteLight2.setBackgroundColor(getResources().getColor(R.color.header_bg));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Drives the six repeating keys. Their frames share bytes 0, 3, 4, 9, 10 and 11 and differ
     * only in byte 5: 1 on, 2 off, 15 sw_add, 14 sw_dec, 11 ld_add, 10 ld_dec.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A fresh zeroed buffer is made on each event, so bytes 1, 2 and 6 to 8 stay 0.
            byte[] buffer = new byte[12];
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == ayx_bnt_on) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 1;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        // Press sequence: send the single frame, set this key's bit, drop any
                        // pending repeat message and queue one for 400 ms later. Removing first
                        // keeps only one chain alive; without it two quick presses would run two
                        // chains and double the repeat rate.
                        longKeyMode |= 0x01;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (v == ayx_bnt_off) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 2;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        longKeyMode |= 0x02;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.black_50));
                    } else if (v == ayx_sw_add) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 15;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        longKeyMode |= 0x04;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_sw_add.setBackgroundResource(R.drawable.ayx_new_btn_add_down);
                    } else if (v == ayx_sw_dec) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 14;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        longKeyMode |= 0x08;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_sw_dec.setBackgroundResource(R.drawable.ayx_new_btn_dec_down);
                    } else if (v == ayx_ld_add) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 11;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        longKeyMode |= 0x10;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_ld_add.setBackgroundResource(R.drawable.ayx_new_btn_add_down);
                    } else if (v == ayx_ld_dec) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = 6;
                        buffer[5] = 10;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        longKeyMode |= 0x20;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        ayx_ld_dec.setBackgroundResource(R.drawable.ayx_new_btn_dec_down);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // Clearing the bit is what stops repeating: the next buttonKeyEvent finds no
                    // bit set and does not requeue itself. CANCEL shares this branch, so a
                    // cancelled gesture cannot leave a key repeating.
                    if (v == ayx_bnt_on) {
                        longKeyMode &= (~0x01);
                        // Released colours are fixed here: green for on, red for off, and the
                        // normal drawables for the plus and minus keys.
                        ayx_bnt_on.setTextColor(getResources().getColor(R.color.green));
                    } else if (v == ayx_bnt_off) {
                        longKeyMode &= (~0x02);
                        ayx_bnt_off.setTextColor(getResources().getColor(R.color.red));
                    } else if (v == ayx_sw_add) {
                        longKeyMode &= (~0x04);
                        ayx_sw_add.setBackgroundResource(R.drawable.ayx_new_btn_add);
                    } else if (v == ayx_sw_dec) {
                        longKeyMode &= (~0x08);
                        ayx_sw_dec.setBackgroundResource(R.drawable.ayx_new_btn_dec);
                    } else if (v == ayx_ld_add) {
                        longKeyMode &= (~0x10);
                        ayx_ld_add.setBackgroundResource(R.drawable.ayx_new_btn_add);
                    } else if (v == ayx_ld_dec) {
                        longKeyMode &= (~0x20);
                        ayx_ld_dec.setBackgroundResource(R.drawable.ayx_new_btn_dec);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                default:
                    break;
            }
            // Returning true on ACTION_DOWN keeps the view sending the later ACTION_UP to this
            // listener; without it the held bit would never be cleared.
            return true;
        }
    };


    // repeats held-key commands and sends pending seek-bar commands
    private Handler myHandler = new Handler() {
        //重写消息处理函数
        public void handleMessage(Message msg) {

            // Every message builds its own zeroed 12-byte buffer.
            byte[] buffer = new byte[12];

            switch (msg.what) {
                // Timeline for holding on: the press sends byte 4 = 6 at 0 ms, then this case
                // sends byte 4 = 0x86 at 400, 600, 800 ms and so on until release. If several bits
                // are set, the if chain picks the first in the order 0x01, 0x02, 0x04, 0x08, 0x10,
                // 0x20, so only one key repeats.
                case buttonKeyEvent: {
                    if ((longKeyMode & 0x01) == 0x01) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        // Repeat frames are the press frame with the 0x80 bit added to byte 4: 6
                        // becomes 0x86.
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 1;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        // Each branch requeues only while its bit is set, so the chain ends by
                        // itself once the key is released.
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x02) == 0x02) {
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 2;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x04) == 0x04) {//sw_add
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 15;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x08) == 0x08) {//sw_dec
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 14;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x10) == 0x10) {//ld_add
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 11;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    } else if ((longKeyMode & 0x20) == 0x20) {//ld_dec
                        buffer[0] = 'A';
                        buffer[3] = 9;
                        buffer[4] = (byte) 0x86;
                        buffer[5] = 10;
                        buffer[9] = (byte) (zone_sel & 0x7f);
                        buffer[10] = (byte) (MyApp.ayx_remo2 & 0x7f);
                        buffer[11] = 0;
                        ayx_send(buffer);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                    }
                }
                break;
                case ldEvent: {
                    // A frame is sent only when the flag equals seek_bar_send. The flag is then
                    // reset to seek_bar_begin either way, so each arming sends at most one frame.
                    // Unlike key frames, bytes 9 and 10 are fixed at 0x80 instead of carrying zone
                    // and remote.
                    if (ldsendSeekFlag == seek_bar_send) {
                        buffer[0] = 'A';
                        buffer[3] = (byte) 0x80;
                        buffer[4] = 2;
                        buffer[5] = 0;
                        buffer[6] = 0;
                        buffer[7] = 0;
                        buffer[8] = 0;
                        buffer[9] = (byte) 0x80;
                        buffer[10] = (byte) 0x80;
                        buffer[11] = 0;
                        ayx_send(buffer);
                    }
                    ldsendSeekFlag = seek_bar_begin;
                }
                break;
                case swEvent: {
                    // Same pattern as ldEvent, with byte 4 = 3 and its own flag.
                    if (swsendSeekFlag == seek_bar_send) {
                        buffer[0] = 'A';
                        buffer[3] = (byte) 0x80;
                        buffer[4] = 3;
                        buffer[5] = 0;
                        buffer[6] = 0;
                        buffer[7] = 0;
                        buffer[8] = 0;
                        buffer[9] = (byte) 0x80;
                        buffer[10] = (byte) 0x80;
                        buffer[11] = 0;
                        ayx_send(buffer);
                    }
                    swsendSeekFlag = seek_bar_begin;
                }
                break;
                case on_offEvent: {
                    // Only clears on_delay_ms; no frame is sent.
                    on_delay_ms = false;
                }
                break;
                case processEvent: {
                    // Same pattern with byte 4 = 4 and sendSeekFlag. Bytes 1 and 2 are set to 0
                    // explicitly but are already 0 in the new buffer.
                    if (sendSeekFlag == seek_bar_send) {
                        buffer[0] = 'A';
                        buffer[1] = 0;
                        buffer[2] = 0;
                        buffer[3] = (byte) 0x80;
                        buffer[4] = 4;
                        buffer[5] = 0;
                        buffer[6] = 0;
                        buffer[7] = 0;
                        buffer[8] = 0;
                        buffer[9] = (byte) 0x80;
                        buffer[10] = (byte) 0x80;
                        buffer[11] = 0;
                        ayx_send(buffer);
                    }
                    sendSeekFlag = seek_bar_begin;
                }
                break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };


    /**
     * Accepts a reply only when all of these hold: the device id equals MyApp.controlDevice.mac,
     * the array has exactly 12 bytes, byte 0 is 'H' and byte 3 equals
     * MyApp.controlDevice.ayx_remo. Any other input is ignored after being stored in pipeData.
     */
    private void data_done(String device_id, byte[] data) {
        this.pipeData = data;
        Log.d("debug", "089 mac get");
        if (MyApp.controlDevice.mac.equals(device_id)) {
            Log.d("debug", "mac same");
            if ((data.length == 12)) {
                if ((data[0] == 'H') && (data[3] == MyApp.controlDevice.ayx_remo)) {

                    // & 0xff turns the signed byte into 0 to 255: byte 0x86 reads as -122 and
                    // becomes 134. The value goes both to the device and to MyApp.ayx_remo2, so
                    // zone keys and frames use it from now on.
                    MyApp.controlDevice.ayx_remo2 = data[10] & 0xff;
                    MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;
                    // The low seven bits select the remote type: 134 & 0x7f = 6, which keeps this
                    // page open and only updates the box button.
                    byte remo = (byte) (MyApp.ayx_remo2 & 0x7f);
                    // Any open picker dialog is dismissed once a matching reply arrives.
                    if (ayx_sel != null) {
                        ayx_sel.ayx_dismiss();
                    }
                    // switch to the controller page that matches the reported remote type
                    if ((remo == 1) || (remo == 2) || (remo == 5)) {
                        // Each type sets MyApp.disp_remo to its page's number and starts that page
                        // only if disp_remo held another value, so repeated replies of one type
                        // start it once. This page is finished before the new one starts.
                        if (MyApp.disp_remo != 1) {
                            MyApp.disp_remo = 1;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_FUT089.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 3) {
                        if (MyApp.disp_remo != 2) {
                            MyApp.disp_remo = 2;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_096.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 4) {
                        if (MyApp.disp_remo != 3) {
                            MyApp.disp_remo = 3;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_091.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if ((remo == 7) || (remo == 8)) {
                        if (MyApp.disp_remo != 4) {
                            MyApp.disp_remo = 4;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_B1T1.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 6) {
                        // Type 6 keeps this page open; as in onResume, only the box button follows
                        // the 0x80 bit.
                        if ((MyApp.ayx_remo2 & 0x80) == 0x80) {
                            remo_box_btn.setVisibility(View.VISIBLE);
                        } else {
                            remo_box_btn.setVisibility(View.INVISIBLE);
                        }
                    } else if (remo == 9) {
                        if (MyApp.disp_remo != 6) {
                            MyApp.disp_remo = 6;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_028.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 10) {
                        if (MyApp.disp_remo != 7) {
                            MyApp.disp_remo = 7;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_098.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 11) {
                        if (MyApp.disp_remo != 8) {
                            MyApp.disp_remo = 8;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_020.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 12) {
                        if (MyApp.disp_remo != 9) {
                            MyApp.disp_remo = 9;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_021.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    } else if (remo == 13) {
                        if (MyApp.disp_remo != 10) {
                            MyApp.disp_remo = 10;
                            Intent intent = new Intent(DeviceController_007.this, com.velvemex.light1712.newremo.DeviceController_022.class);
                            CacheActivity.finishSingleActivityByClass(DeviceController_007.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }


    /**
     * Every frame this page sends leaves through here together with mTuyaDevice, which stays null
     * when onCreate found no device to bind.
     */
    public void ayx_send(byte[] buffer) {
        MyApp.sendCommand(mTuyaDevice, buffer);
    }


    /**
     * Only onDpUpdate does work; the other listener callbacks are empty.
     */
    @Override
    public void onDevInfoUpdate(String devId) {
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        // dpStr is a JSON map of data points. Only point "101" is read, as a hex string that is
        // converted to bytes. If the point is absent, the update is ignored.
        JSONObject jsonobjc = JSONObject.parseObject(dpStr);
        String value_represent = jsonobjc.getString("101");
        if (value_represent != null) {
            data_done(devId, MyApp.hexString2Bytes(value_represent));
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


    /**
     * Last picker dialog opened from the right header text, or null before the first opening.
     */
    private ShowDialogSelControlRemo ayx_sel;
    private TextView tv_right;

    /**
     * Sends the picked remote value as an 'H' frame with byte 3 = 9 and byte 10 = remo2, cast to a
     * byte so only its low eight bits go out, then shows a tip. The page itself does not change
     * here; MyApp.ayx_remo2 and any page switch follow only when data_done accepts a reply.
     */
    @Override
    public void ayxBackRemoSel(int remo2) {
        byte buffer[] = new byte[12];
        buffer[0] = 'H';
        buffer[3] = (byte) 0x09;
        buffer[10] = (byte) remo2;

        ayx_send(buffer);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }


    /**
     * Unregisters the device listener and drops every queued handler message, so a held-key repeat
     * or seek message cannot fire and send a frame after the page is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The back key makes the same CacheActivity.finishActivity call as the left header icon.
     * Returning true stops the default back handling from also running; other keys fall through to
     * the superclass.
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
