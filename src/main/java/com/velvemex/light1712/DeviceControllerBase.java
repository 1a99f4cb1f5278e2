/*
 * Turns touches on a device or group control screen into 12-byte command frames, and redraws the
 * screen from the state the device reports back. Subclasses give only the layout and the family.
 * onCreate wires whichever optional views and slider bars that layout holds, then showState paints
 * them from the shared MyApp fields. Outgoing frames go through ayx_command and ayx_send, to one
 * device or to each group member. Incoming dp "101" hex strings reach data_done, which stores
 * state frames (0x42) and handles type replies (0x48). One Handler carries all the timing:
 * held-key repeats, throttled slider sends, the on/off lockout and delayed redraws.
 */
package com.velvemex.light1712;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.ayxtimer.ayxtime_list;
import com.velvemex.light1712.control12.DeviceController_RGB12;
import com.velvemex.light1712.control12.DeviceController_RGBW12;
import com.velvemex.light1712.control12.LedControlLD12;
import com.velvemex.light1712.control12.LedControlSW12;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.newcontrol.LedControlLD;
import com.velvemex.light1712.newcontrol.LedControlSW;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.velvemex.light1712.util.ShowDialogSelControlGroup;
import com.velvemex.light1712.view.MultModeDialog;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * The skeleton of LedControlSW / LedControlSW12 shared by the RGB, RGBW, mini, FUT433 and generic
 * control screens. Every frame is addressed to the device's own output:
 * 41 00 00 80 b4 b5 00 00 00 80 80 cs. A screen offers the controls its layout holds: the colour,
 * colour temperature and brightness bars (bar_rgb, bar_sw, bar_ld), the mode row and the white
 * keys; the on/off toggle and the timer button are always there.
 * family is byte 3 of the type request: 7 for the root screens, 0x0C for control12, 0 where the
 * device class has no type routing (the type chooser is hidden).
 */
public abstract class DeviceControllerBase extends Activity implements ShowDialogSelControl.ayxOnMult, ShowDialogSelControlGroup.ayxOnMultgroup, MultModeDialog.ayxOnMode, IDevListener {

    /**
     * Message codes for myHandler. The redraw message is the decimal 1101, a different value from
     * buttonKeyEvent's 0x1101.
     */
    private static final int buttonKeyEvent = 0x1101;
    private static final int processEvent = 0x1103;
    private static final int swEvent = 0x1109;
    private static final int ldEvent = 0x1119;
    private static final int on_offEvent = 0x1120;
    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: 165 for the slider throttle, 200 for the
     * key repeat, 400 before the first repeat of the mode keys, and 1 for the on/off unlock.
     */
    private static final int cirleSendData = 0xA5;//165
    private static final int delayTime = 0xC8;//200
    private static final int delayLongTime = 0x190;//400
    private static final int delayLongTime_on_off = 0x1;
    /**
     * Two marker values of Bar.sendSeekFlag: begin means no send is pending, and send means the
     * next throttled tick must transmit.
     */
    private static final int seek_bar_begin = 0x3e7;
    private static final int seek_bar_send = 0x270f;
    /** MultModeDialog index 0..7 to the mode byte. */
    private static final int[] MODE_CODES = {0x04, 0x08, 0x09, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};
    /** Key byte repeated as 0x86 for the held-key bits 0x01 s-, 0x02 s+, 0x04 on, 0x08 off. */
    private static final int[] REPEAT_KEYS = {3, 4, 1, 2};

    /**
     * Fixed per subclass through the constructor. family also becomes byte 3 of the type request
     * and picks the root or the control12 screens in screenFor.
     */
    private final int layout;
    private final int family;

    private View iv_left, btn_on_off, btn_timer, mult_mode_veiw, mult_slide, btnWhiteLight, btnWhiteLight2;
    private TextView tv_right, ayx_mode;
    private Bar rgbBar, swBar, ldBar;
    private ITuyaDevice mTuyaDevice;
    /**
     * Kept so that ayxBackMult and data_done can dismiss the chooser later; it stays null until
     * tv_right is first tapped.
     */
    ShowDialogSelControl dialogname;
    /**
     * True from an on/off press until on_offEvent arrives after the release, so a second
     * ACTION_DOWN in that window sends nothing.
     */
    private boolean on_delay_ms = false;
    /**
     * Set when a new type is requested. The next 0x48 reply for this device's class then opens the
     * matching screen and closes this one.
     */
    private boolean login_flag = false;
    /**
     * 0 is off and 1 is on, as the screen shows it. showState sets it from MyApp.ayx_comd, and
     * each on/off release flips it.
     */
    private int on_off_flag = 0;
    /**
     * The low four bits mark held keys in the order REPEAT_KEYS lists them. The initial 0x80 is
     * bit 7, which the repeat loop never tests, so nothing repeats until a key sets a low bit.
     */
    private int longKeyMode = 0x80;

    protected DeviceControllerBase(int layout, int family) {
        this.layout = layout;
        this.family = family;
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // All timed work runs here on the main thread, so key repeats, slider sends and
            // redraws never overlap.
            switch (msg.what) {
                case buttonKeyEvent://长按按钮
                    // Only the first held bit, lowest first, repeats on each tick. With
                    // longKeyMode 0x86 (bits 0x04 and 0x02), i = 1 matches first and 41 00 00 80
                    // 86 04 goes out. The repeat reposts itself every delayTime while a bit stays
                    // set; once releases clear all four bits, the loop finds none and the chain
                    // ends.
                    for (int i = 0; i < REPEAT_KEYS.length; i++) {
                        if ((longKeyMode & (1 << i)) != 0) {
                            ayx_command(0x86, REPEAT_KEYS[i]);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                            break;
                        }
                    }
                    break;
                case processEvent:
                    // Only rgbBar posts processEvent, so it is non-null here; the same holds for
                    // swEvent and ldEvent with their bars.
                    rgbBar.send();
                    break;
                case swEvent:
                    swBar.send();
                    break;
                case ldEvent:
                    ldBar.send();
                    break;
                case on_offEvent:
                    // Ends the lockout that the on/off press set.
                    on_delay_ms = false;
                    break;
                case 1101://刷新页面
                    showState();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(Onclick);
        TextView ayx_title = findViewById(R.id.tv_title);
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(Onclick);
        btn_timer = findViewById(R.id.btn_timer);
        btn_timer.setOnClickListener(Onclick);
        btn_on_off = findViewById(R.id.btn_on_off);
        btn_on_off.setOnTouchListener(OntouchMove);
        mult_slide = findViewById(R.id.mult_slide);
        mult_mode_veiw = findViewById(R.id.mult_mode_veiw);
        // The mode row and the white keys exist only in some layouts, so their listeners are set
        // only when the view was found.
        if (mult_mode_veiw != null) {
            ayx_mode = findViewById(R.id.mult_mode);
            ayx_mode.setOnTouchListener(OntouchMove);
            findViewById(R.id.mult_dec).setOnTouchListener(OntouchMove);
            findViewById(R.id.mult_add).setOnTouchListener(OntouchMove);
        }
        btnWhiteLight = findViewById(R.id.btn_white_light);
        if (btnWhiteLight != null) {
            btnWhiteLight.setOnTouchListener(OntouchMove);
            btnWhiteLight2 = findViewById(R.id.btn_white_light_w);
            btnWhiteLight2.setOnTouchListener(OntouchMove);
        }
        // Bar.find returns null when the layout lacks that bar. Each bar's b4 byte (4 colour, 3
        // CCT, 2 brightness) and its range (0..255, 0..38, 1..100) drive both the frames and
        // show().
        rgbBar = Bar.find(this, R.id.bar_rgb, R.string.dc_colour, processEvent, 4, 0, 255);
        swBar = Bar.find(this, R.id.bar_sw, R.string.dc_colour_temp, swEvent, 3, 0, 38);
        ldBar = Bar.find(this, R.id.bar_ld, R.string.dc_brightness, ldEvent, 2, 1, 100);
        if (rgbBar != null) {
            // Seven stops at 0, 60, ..., 360 degrees, so the strip runs from red to red, like the
            // hue that show() derives from the value.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            rgbBar.touch.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hues));
        }
        // Colour temperature only where the type has white: 5 = RGB with white (RGBCW).
        if (swBar != null && ledType() != 5) {
            findViewById(R.id.bar_sw).setVisibility(View.GONE);
        }

        // Without a device no ITuyaDevice is made, so onResume registers no listener and no state
        // reports arrive.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            // Type "1" sends to the single device in ayx_send; any other type goes to the group
            // list and is titled by the group's main device.
            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            } else {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }
        // No type chooser where the device class has no type routing; control12 hides it for a
        // single class 13 device, as LedControlSW12 does.
        if (family == 0 || (family == 0x0C && MyApp.controlDevice.ayx_remo == 13 && !MyApp.controlDevice.type.equals("2"))) {
            tv_right.setVisibility(View.INVISIBLE);
        }
        // The first paint uses the state already held in MyApp, before any new report arrives.
        showState();
    }

    @Override
    protected void onResume() {
        // Only controlDevice's own dp updates reach data_done, even when a group is open.
        if (mTuyaDevice != null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();
    }

    /** The control type 1..5: the group's saved type, or the one the device reported. */
    private int ledType() {
        // A group keeps its chosen type as text under its group id; parseInt throws if that text
        // is not a number.
        if (MyApp.controlDevice.type.equals("2")) {
            return Integer.parseInt(MyApp.ayxGetData("" + MyApp.controlGroup.groupBean.getId()));
        }
        return MyApp.controlDevice.ayx_remo2;
    }

    /** Shows the state last reported (MyApp.ayx_comd, ayx_data1 colour, ayx_data2 CCT, ayx_data3 brightness). */
    private void showState() {
        // Only the colour is masked to 0..255, as data_done stores it from a signed byte.
        if (rgbBar != null) rgbBar.show(MyApp.ayx_data1 & 0xFF);
        if (swBar != null) swBar.show(MyApp.ayx_data2);
        if (ldBar != null) ldBar.show(MyApp.ayx_data3);
        // ayx_comd 0 means off. From 0x03 up it indexes ayx_mode_string at ayx_comd − 3, so 0x05
        // shows entry 2; values 1 and 2 show the plain colour-mode label.
        if (MyApp.ayx_comd == 0) {
            on_off_flag = 0;
            settingOnOffUi(false);
        } else {
            on_off_flag = 1;
            settingOnOffUi(true);
            if (ayx_mode != null) {
                if (MyApp.ayx_comd >= 0x03) {
                    String[] color_mode = getResources().getStringArray(R.array.ayx_mode_string);
                    ayx_mode.setText(color_mode[MyApp.ayx_comd - 0x03]);
                } else {
                    ayx_mode.setText(getString(R.string.ayx_color_mode));
                }
            }
        }
    }

    private void settingOnOffUi(boolean isOn) {
        int visibility = isOn ? View.VISIBLE : View.INVISIBLE;
        if (mult_mode_veiw != null) mult_mode_veiw.setVisibility(visibility);
        // mult_slide and btn_on_off are used without null checks, so every layout must hold them.
        mult_slide.setVisibility(visibility);
        if (btnWhiteLight != null) {
            int colour = getResources().getColor(isOn ? R.color.header_bg : R.color.bg_while_light);
            btnWhiteLight.setBackgroundColor(colour);
            btnWhiteLight2.setBackgroundColor(colour);
        }
        btn_on_off.setBackgroundResource(isOn ? R.drawable.ayx_mult_on : R.drawable.ayx_mult_off);
    }

    private View.OnClickListener Onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                finish();
            } else if (v == tv_right) {
                // In control12 an open group gets the group chooser, which switches locally; every
                // other case asks the device through ShowDialogSelControl.
                if (family == 0x0C && MyApp.controlDevice.type.equals("2")) {
                    ShowDialogSelControlGroup sel = new ShowDialogSelControlGroup();
                    sel.showEditDialog(DeviceControllerBase.this);
                    sel.setayxOnMultgroup(DeviceControllerBase.this);
                } else {
                    dialogname = new ShowDialogSelControl();
                    dialogname.showEditDialog(DeviceControllerBase.this);
                    dialogname.setayxOnMult(DeviceControllerBase.this);
                }
            } else if (v == btn_timer) {
                startActivity(new Intent(DeviceControllerBase.this, ayxtime_list.class));
            }
        }
    };

    private View.OnTouchListener OntouchMove = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent e) {
            int id = v.getId();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == btn_on_off) {
                        // on_delay_ms blocks a new press until the release's on_offEvent clears
                        // it.
                        if (!on_delay_ms) {
                            on_delay_ms = true;
                            // off: on key 1, held bit 0x04; on: off key 2, held bit 0x08
                            ayx_command(0x6, on_off_flag == 0 ? 0x1 : 0x2);
                            longKeyMode |= on_off_flag == 0 ? 0x4 : 0x8;
                            // Removing any pending repeat first keeps a single chain. The first
                            // repeat comes after delayTime, and only while the bit is still set.
                            myHandler.removeMessages(buttonKeyEvent);
                            myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayTime);
                        }
                    } else if (id == R.id.mult_add || id == R.id.mult_dec) {
                        boolean add = id == R.id.mult_add;
                        // mult_add sends key 4 and holds bit 0x02; mult_dec sends key 3 and holds
                        // bit 0x01. This matches REPEAT_KEYS, so the handler repeats the same key:
                        // the first repeat waits delayLongTime (400 ms) and later ones wait
                        // delayTime.
                        ayx_command(0x6, add ? 0x4 : 0x3);
                        longKeyMode |= add ? 0x2 : 0x1;
                        myHandler.removeMessages(buttonKeyEvent);
                        myHandler.sendEmptyMessageDelayed(buttonKeyEvent, delayLongTime);
                        v.setBackgroundResource(R.color.black_50);
                    } else if (v == ayx_mode) {
                        ayx_mode.setBackgroundResource(R.color.black_50);
                    } else if (v == btnWhiteLight || v == btnWhiteLight2) {
                        // The second white key resets the mode label even while off, but a frame
                        // goes out only while on.
                        if (v == btnWhiteLight2) {
                            ayx_mode.setText(getString(R.string.ayx_color_mode));
                        }
                        if (on_off_flag != 0) {
                            // The second white key sends key 0x06. The first sends key 0x05 in
                            // control12, and otherwise the frame with b4 0x05 and value 0x10.
                            if (v == btnWhiteLight2) {
                                ayx_command(0x6, 0x06);
                            } else if (family == 0x0C) {
                                ayx_command(0x6, 0x05);
                            } else {
                                ayx_command(0x5, 0x10);
                            }
                            v.setBackgroundColor(getResources().getColor(R.color.bg_while_color_press));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v == btn_on_off) {
                        if (on_delay_ms) {
                            // The flip comes before the held bit is cleared, so the bit is chosen
                            // from the new state. A press from off (now 1) clears 0x04, and a
                            // press from on (now 0) clears 0x08, matching the bit the press set.
                            on_off_flag = on_off_flag == 0 ? 1 : 0;
                            settingOnOffUi(on_off_flag == 1);
                            longKeyMode &= on_off_flag == 0 ? ~0x08 : ~0x04;
                            myHandler.removeMessages(on_offEvent);
                            // The lockout ends through the handler, delayLongTime_on_off (1 ms)
                            // after the release.
                            myHandler.sendEmptyMessageDelayed(on_offEvent, delayLongTime_on_off);
                        }
                    } else if (id == R.id.mult_add || id == R.id.mult_dec) {
                        // Clearing the bit stops the repeat chain at its next tick.
                        longKeyMode &= id == R.id.mult_add ? ~0x02 : ~0x01;
                        v.setBackgroundColor(0);
                    } else if (v == ayx_mode) {
                        // The mode list opens on release, and its choice returns through
                        // ayxBackMode.
                        MultModeDialog multdialog = new MultModeDialog(DeviceControllerBase.this, v);
                        multdialog.setayxOnMode(DeviceControllerBase.this);
                        multdialog.show();
                        ayx_mode.setBackgroundColor(0);
                    } else if (v == btnWhiteLight || v == btnWhiteLight2) {
                        if (on_off_flag != 0) {
                            v.setBackgroundColor(getResources().getColor(R.color.header_bg));
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /** A 0x80-addressed command frame: 41 00 00 80 b4 b5 00 00 00 80 80 cs. */
    private void ayx_command(int b4, int b5) {
        // b4 and b5 are each cut to one byte, and the last byte stays 0.
        byte[] cmd = {0x41, 0, 0, (byte) 0x80, (byte) b4, (byte) b5, 0, 0, 0, (byte) 0x80, (byte) 0x80, 0};
        ayx_send(cmd);
    }

    /** A single device gets the frame; an open group sends it to every member. */
    public void ayx_send(byte[] cmd) {
        // Any type but "1" iterates controlGroup.list and skips null members, so each remaining
        // member gets the same frame.
        if (MyApp.controlDevice.type.equals("1")) {
            MyApp.sendCommand(mTuyaDevice, cmd);
        } else {
            for (LedDevice lg : MyApp.controlGroup.list) {
                if (lg != null) {
                    MyApp.sendCommand(lg.mTuyaDevice, cmd);
                }
            }
        }
    }

    @Override
    public void ayxBackMode(int value) {
        String[] color_mode = getResources().getStringArray(R.array.mult_mode_string);
        // value must be 0..7 to fit MODE_CODES; for example, 3 sends 41 00 00 80 05 0B. The label
        // comes from mult_mode_string, not the ayx_mode_string that showState uses.
        ayx_mode.setText(color_mode[value]);
        ayx_command(0x5, MODE_CODES[value]);
    }

    /** The screen of a control type in this screen's family, null for an unknown type. */
    private Class<?> screenFor(int type) {
        // Types 3 and 5 share the RGB screen; type 5 differs only in that onCreate keeps its CCT
        // bar visible.
        boolean c12 = family == 0x0C;
        switch (type) {
            case 1:
                return c12 ? LedControlLD12.class : LedControlLD.class;
            case 2:
                return c12 ? LedControlSW12.class : LedControlSW.class;
            case 3:
            case 5:
                return c12 ? DeviceController_RGB12.class : DeviceController_RGB.class;
            case 4:
                return c12 ? DeviceController_RGBW12.class : DeviceController_RGBW.class;
        }
        return null;
    }

    /** The type chosen in ShowDialogSelControl: the current type only closes it. */
    @Override
    public void ayxBackMult(String type) {
        int sel = Integer.parseInt(type);
        // Choosing the type already in use only closes the dialog, and no frame is sent.
        if (sel == ledType()) {
            dialogname.ayx_dismiss();
            return;
        }
        // For family 7 and type 4 this is 48 00 00 07 00 00 00 00 00 04 80 00. The screen changes
        // only when the device answers in data_done.
        byte[] cmd = {0x48, 0, 0, (byte) family, 0, 0, 0, 0, 0, (byte) sel, (byte) 0x80, 0};
        login_flag = true;
        ayx_send(cmd);
        MyApp.ayxToast(getString(R.string.mult_setting_tip));
    }

    /** A group switches locally and keeps its type under its group id. */
    @Override
    public void ayxBackMultGroup(String sel) {
        int type = Integer.parseInt(sel);
        boolean same = type == ledType();
        // The type is saved even when unchanged. A type that screenFor does not know is stored but
        // leaves this screen open.
        MyApp.ayxSaveData("" + MyApp.controlGroup.groupBean.getId(), sel);
        Class<?> screen = screenFor(type);
        if (!same && screen != null) {
            startActivity(new Intent(this, screen));
            finish();
        }
    }

    private void data_done(String devid, byte[] data) {
        // Only 12-byte frames whose device id equals controlDevice.mac are used; all others are
        // ignored.
        if (MyApp.controlDevice.mac.equals(devid) && data.length == 12) {
            if (data[0] == 0x48) {
                // A 0x48 reply counts only for this device's class byte. It updates the reported
                // type even when no change was requested.
                if (data[3] == MyApp.controlDevice.ayx_remo) {
                    MyApp.controlDevice.ayx_remo2 = data[9];
                    if (login_flag) {
                        login_flag = false;
                        dialogname.ayx_dismiss();
                        // The new screen opens only for a known type, but after a requested change
                        // this one closes either way.
                        Class<?> screen = screenFor(data[9]);
                        if (screen != null) {
                            startActivity(new Intent(this, screen));
                        }
                        finish();
                    }
                }
            } else if (data[0] == 0x42) {
                // Byte 4 becomes the off or mode code that showState reads; bytes 5 to 7 are
                // colour, CCT and brightness.
                MyApp.ayx_comd = data[4];
                MyApp.ayx_data1 = data[5];
                MyApp.ayx_data2 = data[6];
                MyApp.ayx_data3 = data[7];
                MyApp.ayx_data4 = data[8];
                MyApp.ayx_remo = data[9];
                MyApp.ayx_remo2 = data[10] & 0xff;
                // no redraw while the on/off key is held (0x04 or 0x08)
                if ((longKeyMode & 0x0c) == 0) {
                    // showState rewrites on_off_flag, and the release picks the held bit to clear
                    // from that flag. A redraw during the hold could therefore clear the wrong bit
                    // and leave the repeat running.
                    myHandler.removeMessages(1101);
                    // Removing before posting folds a burst of reports into one redraw, 100 ms
                    // after the last report.
                    myHandler.sendEmptyMessageDelayed(1101, 100);
                }
            }
        }
    }

    @Override
    public void onDpUpdate(String devId, String value) {
        // A value without key "101" gives null and is ignored; otherwise the hex string is turned
        // into bytes for data_done.
        String value101 = JSONObject.parseObject(value).getString("101");
        if (value101 != null) {
            data_done(devId, MyApp.hexString2Bytes(value101));
        }
    }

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

    /**
     * One slider bar (layout device_controller_bar, included under its own id): the value goes out
     * as 41 .. 80 b4 value .., at most one frame per cirleSendData while dragging and the last
     * value after release. Colour is a hue of 0..255 around the circle (0 red, 85 green, 170 blue).
     */
    private static class Bar implements View.OnTouchListener {
        final DeviceControllerBase screen;
        final View touch, move;
        final TextView value;
        final int event, b4, min, max;
        int data;
        /**
         * Starts with no send pending.
         */
        int sendSeekFlag = seek_bar_begin;

        static Bar find(DeviceControllerBase screen, int root, int name, int event, int b4, int min, int max) {
            View bar = screen.findViewById(root);
            // Yields null when the layout has no view under root.
            return bar == null ? null : new Bar(screen, bar, name, event, b4, min, max);
        }

        Bar(DeviceControllerBase screen, View bar, int name, int event, int b4, int min, int max) {
            this.screen = screen;
            this.event = event;
            this.b4 = b4;
            this.min = min;
            this.max = max;
            ((TextView) bar.findViewById(R.id.bar_name)).setText(name);
            value = bar.findViewById(R.id.bar_value);
            touch = bar.findViewById(R.id.slide_touch);
            move = bar.findViewById(R.id.slide_touch_move);
            touch.setOnTouchListener(this);
        }

        /**
         * Brightness 50 shows "50%". CCT 38 gives 38·100+2700 = 6500, shown as "6500K". Colour 85
         * gives 85·360/256 = 119, shown as "119°" with that hue as background.
         */
        void show(int v) {
            if (b4 == 2) {
                value.setText(v + "%");
            } else if (b4 == 3) {
                value.setText((v * 100 + 2700) + "K");
            } else {
                value.setText(v * 360 / 256 + "\u00b0");
                value.setBackgroundColor(Color.HSVToColor(new float[]{v * 360f / 256, 1f, 1f}));
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // x is clamped at 0 on the left, and the filled part's width follows the finger.
            int x = Math.max(0, (int) e.getX());
            ViewGroup.LayoutParams layoutParams = move.getLayoutParams();
            layoutParams.width = x;
            move.setLayoutParams(layoutParams);
            // Scales x over the touch width and clamps the result to min..max. With a 201-pixel
            // track and max 100, x = 100 gives 100/200·100 = 50, and brightness never goes below
            // 1.
            data = Math.min(max, Math.max(min, (int) ((double) max / (touch.getWidth() - 1) * x)));
            show(data);
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The colour and CCT bars reset the mode label to colour mode; the brightness
                    // bar leaves it.
                    if (b4 != 2 && screen.ayx_mode != null) {
                        screen.ayx_mode.setText(screen.getString(R.string.ayx_color_mode));
                    }
                    move.setVisibility(View.VISIBLE);
                    schedule();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move schedules a send only when none is pending, so frames go at most once
                    // per cirleSendData (165 ms) and are not pushed back by each move.
                    if (sendSeekFlag == seek_bar_begin) {
                        schedule();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    move.setVisibility(View.INVISIBLE);
                    // Release always reposts, so the final value goes out 165 ms after lifting.
                    schedule();
                    break;
            }
            return true;
        }

        private void schedule() {
            sendSeekFlag = seek_bar_send;
            // Removing the pending message keeps at most one queued send per bar.
            screen.myHandler.removeMessages(event);
            screen.myHandler.sendEmptyMessageDelayed(event, cirleSendData);
        }

        void send() {
            // A tick without a schedule sends nothing. Resetting the flag lets the next move
            // schedule again.
            if (sendSeekFlag == seek_bar_send) {
                screen.ayx_command(b4, data);
            }
            sendSeekFlag = seek_bar_begin;
        }
    }
}
