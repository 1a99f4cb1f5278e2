/*
 * Screen for creating or editing one scheduled on/off timer for the controlled light or group.
 * onCreate builds 24-hour and 60-minute wheels, reads the "mode" extra, and in edit mode preloads
 * time, on/off state and weekdays from the intent. Weekdays live in the 7-bit mask sel, which
 * weekValue can replace through onActivityResult. The save button turns the wheels into "HH:MM",
 * turns sel into a seven-digit loop string, and adds or updates the timer through the SDK timer
 * manager, closing the screen on success.
 */
package com.velvemex.light1712;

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

import com.velvemex.light1712.ayxtimer.weekValue;
import com.velvemex.light1712.view.wheelview.ArrayWheelAdapter;
import com.velvemex.light1712.view.wheelview.OnWheelChangedListener;
import com.velvemex.light1712.view.wheelview.WheelAdapter;
import com.velvemex.light1712.view.wheelview.WheelView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultStatusCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerActivity extends Activity {

    private RelativeLayout ayx_week_timer_sel;
    /**
     * Weekday bitmask: bit 6 is Sunday down to bit 0 for Saturday, so 127 means every day and 0
     * means no day chosen.
     */
    private int sel;
    private ImageView iv_left;
    private TextView ayx_save_creat, ayx_week_tv;

    private TextView tv_off_tips;
    public WheelView wvHour;
    public WheelView wvMinute;
    private WheelAdapter hourAdapter;
    private WheelAdapter minuteAdapter;
    private String[] hourItems = new String[24];
    private String[] minuteItems = new String[60];
    /**
     * Action the timer sends, written as the value of key "20"; also drives the button image and
     * tip text.
     */
    private boolean on_off_flag = false;
    private Button cb_off_onoff;
    private TextView tv_title;
    /**
     * 1 means add a new timer; any other value means edit the timer named by Timermodeid.
     */
    private int Timermode;  //新建模式
    private String Timermodeid; //定时器编号

    private LinearLayout time_sel;

    private String mDevId = null;


    /**
     * Runs on the main thread; message 1 reads the final wheel positions once the wheels stop
     * changing.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                // getItem returns the zero-padded label, e.g. position 7 gives "07".
                String hour = hourAdapter.getItem(wvHour.getCurrentItem());
                String minute = minuteAdapter.getItem(wvMinute.getCurrentItem());
                Log.d("debug", "sel hour = " + hour);
                Log.d("debug", "sel minute = " + minute);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set alarm time wheelView event
     */
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Dropping any pending message before queueing a new one debounces the wheels: a burst
            // of changes within 100 ms yields one read, 100 ms after the last change.
            myHandler.removeMessages(1);
            myHandler.sendEmptyMessageDelayed(1, 100);
        }
    };


    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves back, on/off toggle, weekday picker and save, told apart by
            // comparing the clicked view.
            if (v == iv_left) {
                finish();
            } else if (v == cb_off_onoff) {
                // Flips on_off_flag and keeps the button image and tip text matching the new
                // state.
                if (on_off_flag == false) {
                    on_off_flag = true;
                    cb_off_onoff.setBackgroundResource(R.drawable.choice_on);
                    tv_off_tips.setText(R.string.ayx_timer_done_on);
                } else {
                    on_off_flag = false;
                    cb_off_onoff.setBackgroundResource(R.drawable.choice_off);
                    tv_off_tips.setText(R.string.ayx_timer_done_off);
                }
            } else if (v == ayx_week_timer_sel) {
                Intent intent = new Intent(TimerActivity.this, weekValue.class);
                // The mask is passed as a decimal string, e.g. Sunday and Saturday give "65"; the
                // reply comes back with request code 101.
                intent.putExtra("week", "" + sel);
                startActivityForResult(intent, 101);
            } else if (v == ayx_save_creat) {
                String hour = hourAdapter.getItem(wvHour.getCurrentItem());
                String minute = minuteAdapter.getItem(wvMinute.getCurrentItem());
                Log.d("debug", "sel hour = " + hour);
                Log.d("debug", "sel minute = " + minute);
                // Wheel labels are already two digits, so hour 7 and minute 5 give "07:05".
                String on_stamp = hour + ":" + minute;
                String week = getWeekLoop(sel);
                // Add mode sends the action as a map entry; edit mode sends it inside a JSON text
                // along with the time.
                if (Timermode == 1) {
                    Map<String, Object> map = new HashMap<>();
                    if (on_off_flag) {
                        map.put("20", true);
                    } else {
                        map.put("20", false);
                    }
                    Log.d("debug", "params value = " + map.toString());
                    // The activity closes only on success; on error it stays open with the user's
                    // choices intact.
                    TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask("mi-light-timer", mDevId, week, map, on_stamp, new IResultStatusCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });
                } else {
                    // With on_off_flag true and "07:30" this gives
                    // [{"dps":{"20":true},"time":"07:30"}].
                    String newStr = "[{\"dps\":{\"20\":" + on_off_flag + "},\"time\":\"" + on_stamp + "\"}]";
                    String dp_str = null;
                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("time", "20:00");
                        JSONArray preData = new JSONArray();
                        preData.put(0, true);
                        dataObj.put("20", preData);
                        dp_str = dataObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("debug", "newStr = " + newStr);
                    Log.d("debug", "dp_str = " + dp_str);
                    Log.d("debug", "Timermodeid = " + Timermodeid);
                    // Needs Timermodeid from the "mTimerId" extra, which is only read in edit
                    // mode.
                    TuyaHomeSdk.getTimerManagerInstance().updateTimerWithTask("mi-light-timer", week, mDevId, Timermodeid, newStr, new IResultStatusCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });
                }


            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_timer);

        iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);

        time_sel = findViewById(R.id.time_sel);
        // The time block stays hidden while its wheels are filled and wired, and is shown once
        // setup is done.
        time_sel.setVisibility(View.INVISIBLE);

        cb_off_onoff = findViewById(R.id.cb_off_onoff);
        cb_off_onoff.setOnClickListener(onClick);

        wvHour = findViewById(R.id.hour);
        wvMinute = findViewById(R.id.minute);

        tv_off_tips = findViewById(R.id.tv_off_tips);
        tv_title = findViewById(R.id.tv_title);

        // One pass over the 60 minutes also fills the 24 hours while i is below 24, each as a
        // two-digit string.
        for (int i = 0; i < minuteItems.length; i++) {
            if (i < hourItems.length) {
                hourItems[i] = String.format("%02d", i);
            }
            minuteItems[i] = String.format("%02d", i);
        }

        hourAdapter = new ArrayWheelAdapter<>(hourItems);
        minuteAdapter = new ArrayWheelAdapter<>(minuteItems);

        wvHour.setAdapter(hourAdapter);
        wvMinute.setAdapter(minuteAdapter);

        // Cyclic wheels wrap around, so scrolling past 23 returns to 00.
        wvHour.setCyclic(true);
        wvMinute.setCyclic(true);

        wvHour.addChangingListener(wheelChangedListener);
        wvMinute.addChangingListener(wheelChangedListener);

        time_sel.setVisibility(View.VISIBLE);


        Intent mIntent = getIntent();
        /*用于添加 操作 1 , 其他为修改*/
        Timermode = Integer.parseInt(mIntent.getStringExtra("mode"));

        if (Timermode == 1) {
            tv_title.setText(getString(R.string.ayx_timer_add_tip));
        } else {
            tv_title.setText(R.string.ayx_timer_edit_tip);
            Timermodeid = mIntent.getStringExtra("mTimerId");
            String on_time = mIntent.getStringExtra("mTimer");
            String loops = mIntent.getStringExtra("mLoops");
            String on_off = mIntent.getStringExtra("on_off");


            // Expects "HH:MM": characters 0-1 are the hour and everything after index 3 is the
            // minute, e.g. "07:30" gives 7 and 30.
            String hour = on_time.substring(0, 2);
            String minute = on_time.substring(3, on_time.length());
            Log.d("debug", "on_time_m = " + minute);

            // Wheel positions equal the numbers because item i is the label of i.
            wvHour.setCurrentItem(Integer.parseInt(hour));
            wvMinute.setCurrentItem(Integer.parseInt(minute));


            // Only the exact string "1" means on; any other value leaves the timer set to off.
            if (on_off.equals("1")) {
                on_off_flag = true;
            } else {
                on_off_flag = false;
            }


            Log.d("debug", "on_time_m = " + loops);
            // loops must have at least seven characters, Sunday first; a '1' at each position sets
            // the matching bit of sel, e.g. "1000001" gives 65.
            char sun = loops.charAt(0);
            Log.d("debug", "sun = " + sun);

            char mon = loops.charAt(1);
            Log.d("debug", "mon = " + mon);

            char Tue = loops.charAt(2);
            Log.d("debug", "Tue = " + Tue);

            char Wed = loops.charAt(3);
            Log.d("debug", "Tue = " + Wed);

            char Thur = loops.charAt(4);
            Log.d("debug", "Tue = " + Thur);

            char Fri = loops.charAt(5);
            Log.d("debug", "Tue = " + Fri);

            char Sa = loops.charAt(6);
            Log.d("debug", "Sa = " + Sa);

            if (sun == '1') {
                sel |= (1 << 6);
            }

            if (mon == '1') {
                sel |= (1 << 5);
            }

            if (Tue == '1') {
                sel |= (1 << 4);
            }

            if (Wed == '1') {
                sel |= (1 << 3);
            }

            if (Thur == '1') {
                sel |= (1 << 2);
            }
            if (Fri == '1') {
                sel |= (1 << 1);
            }
            if (Sa == '1') {
                sel |= (1 << 0);
            }
        }


        ayx_week_timer_sel = findViewById(R.id.l_on_timer_sel);
        ayx_week_timer_sel.setOnClickListener(onClick);


        // Done after the edit-mode preload so the button shows the loaded state rather than the
        // default off.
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
        // Placeholder label; replaced below once sel is final.
        ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":"
                + getApplicationContext().getString(R.string.ayx_timer_one));


        // Type "1" targets a single device by its id; otherwise the group id is used as a string,
        // and both paths feed the same timer calls.
        if (MyApp.controlDevice.type.equals("1")) {
            mDevId = MyApp.controlDevice.device.devId;
        } else {
            mDevId = "" + MyApp.controlGroup.groupBean.getId();
        }

        // In add mode sel is still 0, so this shows the no-day text; in edit mode it lists the
        // loaded days.
        ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getWeekValue(sel));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 101 is accepted, so backing out of the picker keeps the
        // old mask; a missing "three" extra gives 0.
        if (resultCode == 2 && requestCode == 101) {
            sel = data.getIntExtra("three", 0);
            Log.d("debug", "get week = " + sel);
            ayx_week_tv.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + getWeekValue(sel));
        }
    }

    /**
     * Builds the label shown under the weekday row from the mask, Sunday first, with a space after
     * each day name.
     */
    private String getWeekValue(int week) {
        String str = "";

        // Zero gets its own text since no bit would add anything.
        if (week == 0) {
            str += getApplicationContext().getString(R.string.ayx_timer_one);
        }
        if ((week & (1 << 6)) == (1 << 6)) {
            str += getApplicationContext().getString(R.string.ayx_timer_sun);
            str += " ";
        }
        if ((week & (1 << 5)) == (1 << 5)) {
            str += getApplicationContext().getString(R.string.ayx_timer_mon);
            str += " ";
        }
        if ((week & (1 << 4)) == (1 << 4)) {
            str += getApplicationContext().getString(R.string.ayx_timer_tue);
            str += " ";
        }
        if ((week & (1 << 3)) == (1 << 3)) {
            str += getApplicationContext().getString(R.string.ayx_timer_wed);
            str += " ";
        }
        if ((week & (1 << 2)) == (1 << 2)) {
            str += getApplicationContext().getString(R.string.ayx_timer_thur);
            str += " ";
        }
        if ((week & (1 << 1)) == (1 << 1)) {
            str += getApplicationContext().getString(R.string.ayx_timer_fri);
            str += " ";
        }
        if ((week & (1 << 0)) == (1 << 0)) {
            str += getApplicationContext().getString(R.string.ayx_timer_sa);
            str += " ";
        }
        // All seven bits set replaces the per-day list with a single every-day label, e.g. 127
        // gives that label instead of seven names.
        if (week == 127) { //7 day
            str = getApplicationContext().getString(R.string.ayx_timer_everyday);
        }
        return str;
    }

    /**
     * Turns the mask into seven '0'/'1' characters from bit 6 down to bit 0, the same Sunday-first
     * order onCreate parses, e.g. 65 gives "1000001" and 0 gives "0000000".
     */
    private String getWeekLoop(int week) {
        String str = "";
        if ((week & (1 << 6)) == (1 << 6)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 5)) == (1 << 5)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 4)) == (1 << 4)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 3)) == (1 << 3)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 2)) == (1 << 2)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 1)) == (1 << 1)) {
            str += "1";
        } else {
            str += "0";
        }
        if ((week & (1 << 0)) == (1 << 0)) {
            str += "1";
        } else {
            str += "0";
        }
        return str;
    }
}
