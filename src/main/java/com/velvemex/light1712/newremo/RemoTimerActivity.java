/*
 * Activity screen that builds one timer entry for the controlled device or group and sends it as a
 * 12-byte frame through MyApp.sendCommand. The launching intent picks add mode ("mode" equal to 1)
 * or edit mode, where the time wheels, week mask, on/off choice and zone are prefilled from string
 * extras. The hour and minute wheels, a week picker started for a result, an on/off toggle and a
 * row of zone labels fill shared fields, and the save click packs those fields into the frame.
 * Device replies arrive through IDevListener as data point "101" and are decoded to bytes in
 * data_done. Together with myHandler, those replies drive the retry, toast and close steps of an
 * add.
 */
package com.velvemex.light1712.newremo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayxtimer.weekValue;
import com.velvemex.light1712.view.wheelview.ArrayWheelAdapter;
import com.velvemex.light1712.view.wheelview.OnWheelChangedListener;
import com.velvemex.light1712.view.wheelview.WheelAdapter;
import com.velvemex.light1712.view.wheelview.WheelView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

/**
 * The activity is its own device listener, so onDpUpdate receives data while it is registered,
 * from onResume until onDestroy.
 */
public class RemoTimerActivity extends Activity implements IDevListener {

    private ITuyaDevice mTuyaDevice;
    private ImageView iv_left;
    private LinearLayout time_sel;
    private String[] hourItems = new String[24];
    private String[] minuteItems = new String[60];
    private Button cb_off_onoff;
    /**
     * Chooses byte 5 of every sent frame: 0xC0 when true, 0x80 when false. In edit mode it starts
     * from bit 0x40 of the "enable" extra.
     */
    private boolean on_off_flag = false;
    private String mDevId = null;
    private TextView tv_off_tips, tv_title;
    /**
     * Week mask in frame order, sent as byte 8. Bit 0x1 is labelled with the ayx_timer_mon string,
     * and so on up to 0x40 with ayx_timer_sun. Zero is labelled ayx_timer_one.
     */
    private int week_sel;
    private TextView ayx_week_tv;
    private TextView ayx_save_creat;
    private RelativeLayout ayx_week_timer_sel;
    public WheelView wvHour;
    public WheelView wvMinute;
    private WheelAdapter hourAdapter;
    private WheelAdapter minuteAdapter;
    /**
     * 1 shows eight zone labels in two rows and 0 shows four labels in the lower row. It is set
     * once in onCreate from MyApp.ayx_remo2 and read by InitZone and the zone clicks.
     */
    private int zone_mode = 0;
    /**
     * Selected zone: 0 for ALL, 1 to 8 for a single zone. The value 128 hides the zone rows and
     * sets byte 3 of the frame to 0x80. Only the low seven bits go into byte 9, so 128 sends 0
     * there.
     */
    private int zone_sel = 0;
    private LinearLayout zonemode1, zonemode2, zonemodeall;
    /**
     * True while an add frame is waiting for the device reply. The save click sets it; a reply in
     * data_done or the second timeout clears it.
     */
    private boolean add_time_flag = false;
    /**
     * Counts message-2 timeouts for the current add. The first timeout resends the frame, the
     * second gives up.
     */
    private int add_time_count = 0;
    /**
     * Parsed from the "mode" extra. 1 selects add mode, any other value selects edit mode.
     */
    private int Timermode;
    /**
     * Byte 4 of edit frames, taken from the "cod" extra.
     */
    private int edit_cod = 0;
    private int edit_remo = 0;
    /**
     * Low seven bits go into byte 10 of edit frames. Add frames use MyApp.ayx_remo2 there instead.
     */
    private int edit_remo2 = 0;
    private TextView zone1, zone2, zone3, zone4, zone5, zone6, zone7, zone8, zone5a, zone9a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remo_timer);
        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        time_sel = findViewById(R.id.time_sel);
        time_sel.setVisibility(View.INVISIBLE);
        cb_off_onoff = findViewById(R.id.cb_off_onoff);
        cb_off_onoff.setOnClickListener(onClick);
        wvHour = findViewById(R.id.hour);
        wvMinute = findViewById(R.id.minute);
        tv_off_tips = findViewById(R.id.tv_off_tips);
        tv_title = findViewById(R.id.tv_title);
        // One loop fills both label arrays. The guard stops hour writes at index 23 while minutes
        // run to 59, so each wheel index equals its value, e.g. index 7 is "07".
        for (int i = 0; i < minuteItems.length; i++) {
            if (i < hourItems.length) {
                hourItems[i] = String.format("%02d", i);
            }
            minuteItems[i] = String.format("%02d", i);
        }

        hourAdapter = new ArrayWheelAdapter(hourItems);
        minuteAdapter = new ArrayWheelAdapter(minuteItems);
        wvHour.setAdapter(hourAdapter);
        wvMinute.setAdapter(minuteAdapter);
        wvHour.setCyclic(true);
        wvMinute.setCyclic(true);
        // Both wheels share one listener that only debounces a log message. The chosen values are
        // read back from the adapters at save time.
        wvHour.addChangingListener(wheelChangedListener);
        wvMinute.addChangingListener(wheelChangedListener);
        time_sel.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // Integer.parseInt throws NumberFormatException if "mode" is missing or not decimal, so
        // every caller must pass it as a string extra. The same holds for each edit-mode extra
        // below.
        Timermode = Integer.parseInt(intent.getStringExtra("mode"));
        if (Timermode == 1) {
            zone_sel = intent.getIntExtra("zone", 0);
            tv_title.setText(getString(R.string.ayx_timer_add_tip));
        } else {
            tv_title.setText(R.string.ayx_timer_edit_tip);
            String cod = intent.getStringExtra("cod");
            edit_cod = Integer.parseInt(cod);

            String remo = intent.getStringExtra("remo");
            edit_remo = Integer.parseInt(remo);
            // The "remo" extra doubles as the starting zone selection, so an edited timer opens
            // with its zone highlighted.
            zone_sel = edit_remo;

            String remo2 = intent.getStringExtra("remo2");
            edit_remo2 = Integer.parseInt(remo2);

            String on_time_loop = intent.getStringExtra("enable");
            String on_time_h = intent.getStringExtra("hour");
            String on_time_m = intent.getStringExtra("minute");
            Log.d("debug", "on_time_m = " + on_time_m);
            // Because labels are 00..23 and 00..59, the parsed value is also the wheel index, e.g.
            // hour "07" selects index 7.
            wvHour.setCurrentItem(Integer.parseInt(on_time_h));
            wvMinute.setCurrentItem(Integer.parseInt(on_time_m));
            week_sel = Integer.parseInt(intent.getStringExtra("week"));
            // Only bit 0x40 of "enable" is read here. For example, 0xC0 gives true and 0x80 gives
            // false, matching the byte 5 values the save click writes.
            if ((Integer.parseInt(on_time_loop) & 0x40) == 0x40) {
                on_off_flag = true;
            } else {
                on_off_flag = false;
            }
        }
        ayx_week_timer_sel = findViewById(R.id.l_on_timer_sel);
        ayx_week_timer_sel.setOnClickListener(onClick);
        // The toggle image and tip must match the starting flag, because the click handler flips
        // whichever state is current.
        if (on_off_flag == false) {
            cb_off_onoff.setBackgroundResource(R.drawable.choice_off);
            tv_off_tips.setText(R.string.ayx_timer_done_off);
        } else {
            cb_off_onoff.setBackgroundResource(R.drawable.choice_on);
            tv_off_tips.setText(R.string.ayx_timer_done_on);
        }
        ayx_save_creat = findViewById(R.id.tv_add);
        ayx_save_creat.setOnClickListener(onClick);

        ayx_week_tv = findViewById(R.id.timer_week_tip);
        ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getApplicationContext().getString(R.string.ayx_timer_one));
        // A type of "1" takes the single device id; any other type takes the group id.
        if (MyApp.controlDevice.type.equals("1")) {//单个设备
            mDevId = MyApp.controlDevice.device.devId;
        } else {//群组
            mDevId = "" + MyApp.controlGroup.groupBean.getId();
        }
        ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getWeekValue(sel));

        zonemode1 = findViewById(R.id.zoneup);
        zonemode2 = findViewById(R.id.zonedown);
        zonemodeall = findViewById(R.id.remo_zone);
        zone1 = findViewById(R.id.zone1);
        zone2 = findViewById(R.id.zone2);
        zone3 = findViewById(R.id.zone3);
        zone4 = findViewById(R.id.zone4);
        zone5 = findViewById(R.id.zone5);
        zone6 = findViewById(R.id.zone6);
        zone7 = findViewById(R.id.zone7);
        zone8 = findViewById(R.id.zone8);
        zone5a = findViewById(R.id.zone5a);
        zone9a = findViewById(R.id.zone9a);
        zone1.setOnClickListener(onClick);
        zone2.setOnClickListener(onClick);
        zone3.setOnClickListener(onClick);
        zone4.setOnClickListener(onClick);
        zone5.setOnClickListener(onClick);
        zone6.setOnClickListener(onClick);
        zone7.setOnClickListener(onClick);
        zone8.setOnClickListener(onClick);
        zone5a.setOnClickListener(onClick);
        zone9a.setOnClickListener(onClick);
        // Which rows appear depends on the low seven bits of MyApp.ayx_remo2, not on the chosen
        // zone. A value outside the listed ones leaves the rows as the layout declares them, with
        // zone_mode 0 and no labels set.
        if (zone_sel != 128) {
            int remo = MyApp.ayx_remo2 & 0x7F;
            Log.d("debug", "zone sel = " + remo);
            if (remo == 1) {
                zonemodeall.setVisibility(View.VISIBLE);
                zonemode1.setVisibility(View.VISIBLE);
                zonemode2.setVisibility(View.VISIBLE);
                zone_mode = 1;
                InitZone();
            } else if (remo == 5
                    || remo == 8
                    || remo == 9
                    || remo == 10
                    || remo == 11
                    || remo == 12
                    || remo == 13) {

                // With the rows hidden no zone can be clicked, so zone_sel stays at the value
                // taken from the intent.
                zonemodeall.setVisibility(View.GONE);
            } else if (remo == 2 || remo == 3 || remo == 4
                    || remo == 6 || remo == 7) {
                zonemodeall.setVisibility(View.VISIBLE);
                zonemode1.setVisibility(View.GONE);
                zonemode2.setVisibility(View.VISIBLE);
                zone_mode = 0;
                InitZone();
            }
        } else {
            zonemodeall.setVisibility(View.GONE);
        }

        // mTuyaDevice stays null when controlDevice.device is null. onResume and onDestroy then
        // skip listener registration.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
        }

        // The final week label is set only after the edit extras are parsed. In add mode week_sel
        // is 0, so the label shows ayx_timer_one.
        ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getWeekValue(week_sel));
    }

    @Override
    protected void onResume() {
        // The listener is registered on every resume but unregistered only in onDestroy.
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

    /**
     * Resets every label of the active layout to the normal colour, then paints the label matching
     * zone_sel with the selected colour; 0 paints ALL. It must be called after each change to
     * zone_sel.
     */
    private void InitZone() {
        if (zone_mode == 1) {
            zone1.setText("Zone1");
            zone2.setText("Zone2");
            zone3.setText("Zone3");
            zone4.setText("Zone4");
            zone5a.setText("");
            zone5.setText("Zone5");
            zone6.setText("Zone6");
            zone7.setText("Zone7");
            zone8.setText("Zone8");
            zone9a.setText("ALL");
            zone1.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone2.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone3.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone4.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_nor));
            // A zone_sel outside 0..8, such as 128, leaves every label in the normal colour.
            if (zone_sel == 0) {
                zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            } else if (zone_sel == 1)
                zone1.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 2)
                zone2.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 3)
                zone3.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 4)
                zone4.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 5)
                zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 6)
                zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 7)
                zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 8)
                zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
        } else if (zone_mode == 0) {
            // In four-zone mode the lower-row views zone5..zone8 carry Zone1..Zone4 and stand for
            // zone_sel 1..4, matching the mapping in the click handler.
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
            if (zone_sel == 0) {
                zone9a.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            } else if (zone_sel == 1)
                zone5.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 2)
                zone6.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 3)
                zone7.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
            else if (zone_sel == 4)
                zone8.setTextColor(getResources().getColor(R.color.ayx_zone_tv_sel));
        }
    }

    /**
     * Week mask in the picker's bit order. Bit 0x40 matches week_sel's 0x40, but bits 0x20..0x1
     * are the reverse of week_sel's 0x1..0x20.
     */
    private int sel;

    @Override
    protected void onActivityResult(int requestCode, int resCode, Intent data) {
        super.onActivityResult(requestCode, resCode, data);
        Log.d("debug", "get week onActivityResult");
        // Only the picker's reply (request 101, result 2) is taken; other results leave week_sel
        // unchanged. Example: "three" = 0x60 gives week_sel 0x40|0x1 = 0x41.
        if ((resCode == 2) && (requestCode == 101)) {
            sel = data.getIntExtra("three", 0);
            Log.d("debug", "get week = " + sel);
            week_sel = 0;
            if ((sel & 0x40) == 0x40) {
                week_sel = week_sel | 0x40;
            }
            if ((sel & 0x20) == 0x20) {
                week_sel = week_sel | 0x1;
            }
            if ((sel & 0x10) == 0x10) {
                week_sel = week_sel | 0x2;
            }
            if ((sel & 0x8) == 0x8) {
                week_sel = week_sel | 0x4;
            }
            if ((sel & 0x4) == 0x4) {
                week_sel = week_sel | 0x8;
            }
            if ((sel & 0x2) == 0x2) {
                week_sel = week_sel | 0x10;
            }
            if ((sel & 0x1) == 0x1) {
                week_sel = week_sel | 0x20;
            }
            ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getWeekValue(week_sel));
        }
    }

    /**
     * Appends one day string plus a space for each set bit, from 0x1 up to 0x40. For example, 0x05
     * gives the mon and wed strings in that order.
     */
    private String getWeekValue(int value) {
        String value_result = "";
        if (value == 0) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_one);
        }
        if ((value & 0x1) == 0x1) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_mon) + " ";
        }
        if ((value & 0x2) == 0x2) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_tue) + " ";
        }
        if ((value & 0x4) == 0x4) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_wed) + " ";
        }
        if ((value & 0x8) == 0x8) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_thur) + " ";
        }
        if ((value & 0x10) == 0x10) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_fri) + " ";
        }
        if ((value & 0x20) == 0x20) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_sa) + " ";
        }
        if ((value & 0x40) == 0x40) {
            value_result = value_result + getApplicationContext().getString(R.string.ayx_timer_sun) + " ";
        }
        // Checked after the per-day appends so that a full mask replaces the day list with the
        // single everyday string.
        if (value == 0x7F)
            value_result = getApplicationContext().getString(R.string.ayx_timer_everyday);

        return value_result;
    }

    /**
     * Renders the seven low bits as a 0/1 string, highest bit 0x40 first; bits above 0x40 are
     * ignored. Example: 0x45 gives "1000101".
     */
    private String getWeekLoop(int value) {
        String loop_result = "";
        loop_result = loop_result + (((value & 0x40) == 0x40) ? "1" : "0");
        loop_result = loop_result + (((value & 0x20) == 0x20) ? "1" : "0");
        loop_result = loop_result + (((value & 0x10) == 0x10) ? "1" : "0");
        loop_result = loop_result + (((value & 0x08) == 0x08) ? "1" : "0");
        loop_result = loop_result + (((value & 0x04) == 0x04) ? "1" : "0");
        loop_result = loop_result + (((value & 0x02) == 0x02) ? "1" : "0");
        loop_result = loop_result + (((value & 0x01) == 0x01) ? "1" : "0");
        return loop_result;
    }

    /**
     * One listener dispatches by comparing the clicked view with each field, so every view wired
     * in onCreate must have a branch here.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_left) {
                finish();
            } else if (view == cb_off_onoff) {
                if (on_off_flag == false) {
                    on_off_flag = true;
                    cb_off_onoff.setBackgroundResource(R.drawable.choice_on);
                    tv_off_tips.setText(R.string.ayx_timer_done_on);
                } else {
                    on_off_flag = false;
                    cb_off_onoff.setBackgroundResource(R.drawable.choice_off);
                    tv_off_tips.setText(R.string.ayx_timer_done_off);
                }
            } else if (view == ayx_week_timer_sel) {
                // Converts week_sel into the picker's bit order: 0x40 stays, and 0x1..0x20 become
                // 0x20..0x1. For example, week_sel 0x41 sets 0x40|0x20 in sel.
                Intent intent = new Intent(RemoTimerActivity.this, weekValue.class);
                if ((week_sel & 0x40) == 0x40) {
                    sel = sel | 0x40;
                }
                if ((week_sel & 0x1) == 0x1) {
                    sel = sel | 0x20;
                }
                if ((week_sel & 0x2) == 0x2) {
                    sel = sel | 0x10;
                }
                if ((week_sel & 0x4) == 0x4) {
                    sel = sel | 0x8;
                }
                if ((week_sel & 0x8) == 0x8) {
                    sel = sel | 0x4;
                }
                if ((week_sel & 0x10) == 0x10) {
                    sel = sel | 0x2;
                }
                if ((week_sel & 0x20) == 0x20) {
                    sel = sel | 0x1;
                }
                // Sent as a string extra named "week". Request code 101 must match the check in
                // onActivityResult.
                intent.putExtra("week", "" + sel);
                startActivityForResult(intent, 101);//startActivityForResult()方法：用于调用完Activity返回数据
            } else if (view == ayx_save_creat) {
                Log.d("debug", "Timermode = " + Timermode);
                String hour = hourAdapter.getItem(wvHour.getCurrentItem());
                String minute = minuteAdapter.getItem(wvMinute.getCurrentItem());
                // 0xC0 is 0x80 with bit 0x40 added, the same bit onCreate reads from the "enable"
                // extra.
                int on_off = 0x80;
                if (on_off_flag) {
                    on_off = 0xC0;
                }
                // A new add is sent only when no earlier add is still waiting; while one waits,
                // nothing is sent. In edit mode the edit frame below is sent.
                if (Timermode == 1 && (add_time_flag == false)) {
                    add_time_flag = true;
                    // Frame bytes: 0x4A, 0, 0, zone flag, 0xFF (as -0x01), on/off, hour, minute,
                    // week, zone, remo2, 0. Example: on at 07:30, week 0x41, zone 2, remo2 1 gives
                    // {0x4A,0,0,0x09,0xFF,0xC0,7,30,0x41,2,1,0}.
                    byte[] dps = {0x4A, 0x00, 0x00, 0x09, -0x01, (byte) on_off, (byte) Integer.parseInt(hour), (byte) Integer.parseInt(minute), (byte) week_sel, (byte) (zone_sel & 0x7F), (byte) (MyApp.ayx_remo2 & 0x7F), 0x00};
                    // Byte 3 is 0x80 when no zone applies (zone_sel 128) and 0x09 otherwise,
                    // overwriting the initial value.
                    if (zone_sel == 128) {
                        dps[3] = (byte) 0x80;
                    } else {
                        dps[3] = (byte) 0x09;
                    }
                    ayx_send(dps);
                    // Removing message 2 first keeps at most one timeout pending. Resetting
                    // add_time_count below makes the first timeout resend rather than give up.
                    myHandler.removeMessages(2);
                    myHandler.sendEmptyMessageDelayed(2, 4000);
                    MyApp.ayxToast(getString(R.string.ayx_add_time_tip));
                    add_time_count = 0;
                } else if (Timermode != 1) {
                    // Edit frames carry edit_cod in byte 4 and edit_remo2 in byte 10. They set no
                    // add_time_flag and schedule no timeout, so a reply does not close the screen.
                    byte[] dps = {0x4A, 0x00, 0x00, 0x09, (byte) edit_cod, (byte) on_off, (byte) Integer.parseInt(hour), (byte) Integer.parseInt(minute), (byte) week_sel, (byte) (zone_sel & 0x7F), (byte) (edit_remo2 & 0x7F), 0x00};
                    if (zone_sel == 128) {
                        dps[3] = (byte) 0x80;
                    } else {
                        dps[3] = (byte) 0x09;
                    }
                    ayx_send(dps);
                }
            } else if (view == zone1) {
                zone_sel = 1;
                InitZone();
            } else if (view == zone2) {
                zone_sel = 2;
                InitZone();
            } else if (view == zone3) {
                zone_sel = 3;
                InitZone();
            } else if (view == zone4) {
                zone_sel = 4;
                InitZone();
            } else if (view == zone5) {
                // In four-zone mode zone5..zone8 select zones 1..4; in eight-zone mode they select
                // zones 5..8.
                if (zone_mode == 0) {
                    zone_sel = 1;
                } else {
                    zone_sel = 5;
                }
                InitZone();
            } else if (view == zone6) {
                if (zone_mode == 0) {
                    zone_sel = 2;
                } else {
                    zone_sel = 6;
                }
                InitZone();
            } else if (view == zone7) {
                if (zone_mode == 0) {
                    zone_sel = 3;
                } else {
                    zone_sel = 7;
                }
                InitZone();
            } else if (view == zone8) {
                if (zone_mode == 0) {
                    zone_sel = 4;
                } else {
                    zone_sel = 8;
                }
                InitZone();
            } else if (view == zone5a) {
            } else if (view == zone9a) {
                zone_sel = 0;
                InitZone();
            }
        }
    };
    /**
     * Each wheel change cancels any pending message 1 and reposts it after 100 ms, so the log runs
     * once the wheels have been still for 100 ms.
     */
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            myHandler.removeMessages(1);
            myHandler.sendEmptyMessageDelayed(1, 100);
        }
    };
    /**
     * The Handler is built during activity construction, so it uses that thread's looper. Message
     * 1 logs the wheel values, 2 is the add timeout, and 3 closes the screen.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String hour = hourAdapter.getItem(wvHour.getCurrentItem());
                    String minute = minuteAdapter.getItem(wvMinute.getCurrentItem());
                    Log.d("debug", "sel hour = " + hour);
                    Log.d("debug", "sel minute = " + minute);
                    break;
                }
                case 2:
                    // The first timeout resends the frame and waits 4000 ms again. The second
                    // timeout clears add_time_flag and shows ayx_add_time_tip2, so an add gives up
                    // about 8 seconds after the click.
                    add_time_count = add_time_count + 1;
                    if (add_time_count == 1) {
                        byte[] dps;
                        String hour = hourAdapter.getItem(wvHour.getCurrentItem());
                        String minute = minuteAdapter.getItem(wvMinute.getCurrentItem());
                        int on_off = 0x80;

                        if (on_off_flag) {
                            on_off = 0xC0;
                        }
                        // The resend uses 0xFD (as -0x03) in byte 4 instead of 0xFF. It reads the
                        // wheels, toggle, week and zone again, so edits made while waiting are
                        // included.
                        dps = new byte[]{0x4A, 0x00, 0x00, 0x09, -0x03, (byte) on_off, (byte) Integer.parseInt(hour), (byte) Integer.parseInt(minute), (byte) week_sel, (byte) (zone_sel & 0x7F), (byte) (MyApp.ayx_remo2 & 0x7F), 0x00};
                        if (zone_sel == 128) {
                            dps[3] = (byte) 0x80;
                        } else {
                            dps[3] = (byte) 0x09;
                        }
                        ayx_send(dps);
                        myHandler.sendEmptyMessageDelayed(2, 4000);
                    } else {
                        add_time_flag = false;
                        MyApp.ayxToast(getString(R.string.ayx_add_time_tip2));
                    }
                    break;
                case 3:
                    finish();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * All frames, in both modes and on retry, pass through here with the current mTuyaDevice.
     */
    public void ayx_send(byte[] dps) {
        MyApp.sendCommand(mTuyaDevice, dps);
    }

    byte[] pipeData;

    private void data_done(String devId, byte[] pipeData) {
        this.pipeData = pipeData;
        // The listener's id is compared with the controlled device's mac field; replies for any
        // other id are ignored.
        if (MyApp.controlDevice.mac.equals(devId)) {
            Log.d("debug", "get time");
            // Only 12-byte payloads are examined, so index 4 is always in range below.
            if (pipeData.length == 12) {
                // A reply starting with 0x4B cancels the pending timeout whatever mode is active.
                // While an add waits, byte 4 equal to 0xFF shows ayx_add_time_tip3 and keeps the
                // screen open; any other value closes the screen through message 3 after 10 ms.
                if (pipeData[0] == 0x4B) {
                    myHandler.removeMessages(2);
                    // Bytes are signed in Java, so masking with 0xff turns -1 into 255 before
                    // comparing with 0xFF.
                    if ((pipeData[4] & 0xff) == 0xff) {
                        if (add_time_flag) {
                            add_time_flag = false;
                            MyApp.ayxToast(getString(R.string.ayx_add_time_tip3));
                        }
                    } else {
                        if (add_time_flag) {
                            add_time_flag = false;
                            myHandler.sendEmptyMessageDelayed(3, 10);
                        }
                    }
                }
                // A 0x4A frame with 0xFF in byte 4 that arrives while an add waits also ends the
                // wait, with the same ayx_add_time_tip3 toast and the screen left open.
                if ((pipeData[0] == 0x4A) && ((pipeData[4] & 0xff) == 0xff)) {
                    if (add_time_flag) {
                        myHandler.removeMessages(2);
                        add_time_flag = false;
                        MyApp.ayxToast(getString(R.string.ayx_add_time_tip3));
                    }
                }
            }
        }
    }

    //涂鸦设备监听
    @Override
    public void onDpUpdate(String id, String dataPoints) {
        Log.d("debug", "dp rbg = " + id);
        Log.d("debug", "value rgb= " + dataPoints);
        // Only key "101" of the JSON is used, read as a hex string and decoded to bytes. Updates
        // without that key are ignored.
        JSONObject jsonObject = JSONObject.parseObject(dataPoints);
        String dps = jsonObject.getString("101");
        if (dps != null) {
            data_done(id, MyApp.hexString2Bytes(dps));
        }
    }

    /**
     * The remaining IDevListener callbacks do nothing, so removal, online state and network
     * changes do not affect this screen.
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
}
