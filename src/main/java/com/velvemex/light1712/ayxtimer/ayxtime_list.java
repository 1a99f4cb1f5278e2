/*
 * Shows the scheduled timers of the device or group chosen in MyApp, fetched through the Tuya home
 * SDK under the "mi-light-timer" task, and lets the user open TimerActivity, switch a timer's
 * status or delete it. onCreate picks the device or group id, wires up the list and registers a
 * broadcast receiver. onResume and every "aiyuxun.broadcast" broadcast reload the list through
 * UP_TimeList. The adapter reads the ayx_timerlist field on every call, so any change reaches the
 * screen by replacing or changing that list and then notifying the adapter. Toggle and delete
 * change the local list only after the SDK reports success.
 */
package com.velvemex.light1712.ayxtimer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.TimerActivity;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.view.SwipeMenuListView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;

public class ayxtime_list extends Activity {
    private ImageView iv_left;
    private TextView tv_timer_add;
    private TextView tv_title;
    private SwipeMenuListView listView;
    private LightAdapter adapter;
    /**
     * Timers shown by the adapter, with row i mapped to element i. UP_TimeList replaces the
     * reference instead of filling it, and delete removes entries by object, not by index.
     */
    public ArrayList<Timer> ayx_timerlist = new ArrayList<Timer>();
    private ReceiveCustomReceiver receiver;
    /**
     * Id passed to every timer call: the device id when the controlled item's type is "1",
     * otherwise the group id as text. It is set in onCreate, which runs before onResume first uses
     * it.
     */
    private String mDevId = null;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == iv_left) {
                ayxtime_list.this.finish();
            } else if (v == tv_timer_add) {
                // Mode "1" opens TimerActivity with no timer extras. The row click instead passes
                // mode "2" along with the selected timer's fields.
                Intent intent = new Intent(ayxtime_list.this, TimerActivity.class);
                intent.putExtra("mode", "1");
                startActivity(intent);

            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        setContentView(R.layout.activity_ayxtime_list);

        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.timer));

        tv_timer_add = (TextView)findViewById(R.id.tv_add);
        tv_timer_add.setOnClickListener(onClick);

        listView = (SwipeMenuListView) findViewById(R.id.list);
        adapter = new LightAdapter();
        listView.setAdapter(adapter);
        // Every other type value, not only a specific group code, falls through to the group
        // branch.
        if(MyApp.controlDevice.type.equals("1"))
            mDevId = MyApp.controlDevice.device.devId;
        else
            mDevId = MyApp.controlGroup.groupBean.getId()+"";

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("debug","timer sel = "+position);
                // Position indexes ayx_timerlist directly, the same mapping getView uses.
                Timer sel_timer = ayx_timerlist.get(position);
                Intent intent = new Intent(ayxtime_list.this, TimerActivity.class);
                intent.putExtra("mode", "2");
                intent.putExtra("mTimerId", sel_timer.getTimerId());
                intent.putExtra("mTimer", sel_timer.getTime());
                intent.putExtra("mLoops", sel_timer.getLoops());
                // The timer's value is a JSON object of data points. Key "20" holds the on/off
                // action, which is passed on as the string "1" or "0".
                final JSONObject dp = JSONObject.parseObject(sel_timer.getValue());
                boolean dp_value = dp.getBoolean("20");
                if(dp_value)
                    intent.putExtra("on_off", "1");
                else intent.putExtra("on_off", "0");
                startActivity(intent);
            }
        });
        IntentFilter filter = new IntentFilter("aiyuxun.broadcast");
        receiver = new ReceiveCustomReceiver();
        // Registered here and unregistered in onDestroy, so each activity instance owns exactly
        // one registration.
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onResume() {
        // Reloading on every resume shows timers added or edited in TimerActivity once the user
        // comes back.
        UP_TimeList();
        // The flag is set on every resume and cleared only in onDestroy, so it stays true while
        // the activity is merely paused.
        MyApp.ayx_colock_flag = true;
        super.onResume();
    }

    private void UP_TimeList() {
        // The fetch is asynchronous. On success the list is replaced; onError leaves the rows
        // already shown unchanged.
        TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask("mi-light-timer", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                if(ayx_timerlist != null)
                    ayx_timerlist.clear();
                else ayx_timerlist = new ArrayList<Timer>();
                // The field now points at the list from the SDK result. The adapter picks it up
                // because getCount and getView read the field each time.
                ayx_timerlist = timerTask.getTimerList();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String code, String error) {

            }
        });

    }

    protected void onDestroy() {
        MyApp.ayx_colock_flag = false;
        unregisterReceiver(receiver);
        super.onDestroy();
    }



    class LightAdapter extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return ayx_timerlist != null ? ayx_timerlist.size() : 0;
        }

        public Object getItem(int position) {
            return ayx_timerlist.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0, so callers identify rows by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Rows are inflated once and then recycled; the ViewHolder stored in the tag avoids
            // repeating the view lookups.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_device_timer_item, null);
                holder = new ViewHolder(view);
                Log.d("debug", "new position = " + position);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The listeners below capture this Timer object, not the position, so each button acts
            // on the timer the row was last bound to.
            final Timer item = ayx_timerlist.get(position);
            holder.time_value.setText(item.getTime());
            Log.d("debug", "dp = " + item.getDpId().toString());
            Log.d("debug", "dp value = " + item.getValue());

            final JSONObject dp = JSONObject.parseObject(item.getValue());
            // The action label shows the on text when data point "20" is true and the off text
            // otherwise.
            boolean dp_value = dp.getBoolean("20");
            Log.d("debug", "value = r "+dp_value);
            if(dp_value)
            {
                String action_status = getApplicationContext().getString(R.string.ayx_timer_done) + ":" + getApplicationContext().getString(R.string.ayx_timer_done_on);
                holder.time_status.setText(action_status);
            }
            else
            {
                String action_status = getApplicationContext().getString(R.string.ayx_timer_done) + ":" + getApplicationContext().getString(R.string.ayx_timer_done_off);
                holder.time_status.setText(action_status);
            }

            // Status 1 shows choice_on; any other status shows choice_off.
            if (item.getStatus() == 1) {
                holder.ivStatus.setBackgroundResource(R.drawable.choice_on);
            } else {
                holder.ivStatus.setBackgroundResource(R.drawable.choice_off);
            }
            Log.d("debug", "timer isOpen = " + item.isOpen());
            Log.d("debug", "timer = " + item.toString());

            // loops holds one '0' or '1' character per weekday, with Sunday at index 0. It needs
            // at least seven characters, or charAt throws StringIndexOutOfBoundsException.
            String loops = item.getLoops();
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



            // Each '1' appends that day's label and sets one bit, from Sunday 0x40 down to
            // Saturday 0x01, the same mask weekValue uses. For loops "0111110", Monday to Friday
            // give 0x20|0x10|0x08|0x04|0x02 = 0x3E.
            int week_sel = 0;
            String week = "";
            if(sun == '1') {
                week_sel = week_sel | 0x40;
                week += getApplicationContext().getString(R.string.ayx_timer_sun) + " ";
            }
            if(mon == '1')
            {
                week_sel = week_sel | 0x20;
                week += getApplicationContext().getString(R.string.ayx_timer_mon) + " ";
            }
            if(Tue == '1')
            {
                week_sel = week_sel | 0x10;
                week += getApplicationContext().getString(R.string.ayx_timer_tue) + " ";
            }

            if(Wed == '1')
            {
                week_sel = week_sel | 0x08;
                week += getApplicationContext().getString(R.string.ayx_timer_wed) + " ";
            }

            if(Thur == '1')
            {
                week_sel = week_sel | 0x04;
                week += getApplicationContext().getString(R.string.ayx_timer_thur) + " ";
            }

            if(Fri == '1')
            {
                week_sel = week_sel | 0x02;
                week += getApplicationContext().getString(R.string.ayx_timer_fri) + " ";
            }

            if(Sa == '1')
            {
                week_sel = week_sel | 0x01;
                week += getApplicationContext().getString(R.string.ayx_timer_sa) + " ";
            }
            Log.d("debug", "week value = " + week);
            // Mask 0 (no day set) shows the ayx_timer_one text, and 0x7F (all seven days) shows
            // ayx_timer_everyday. Any other mask keeps the space-separated day list, including its
            // trailing space.
            if(week_sel == 0x00)    week = getApplicationContext().getString(R.string.ayx_timer_one);
            else if(week_sel == 0x7f) week = getApplicationContext().getString(R.string.ayx_timer_everyday);
            holder.tv_week_value.setText(getApplicationContext().getText(R.string.ayx_timer_rest) + ":" + week);

            holder.ivStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite of the current status: status 1 asks to turn the timer
                    // off, and any other status asks to turn it on.
                    final boolean time_on_off;
                    if (item.getStatus() == 1) {
                        time_on_off = false;
                    } else time_on_off = true;

                    TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask("mi-light-timer", mDevId, item.getTimerId(), time_on_off, new IResultStatusCallback() {
                        @Override
                        public void onSuccess() {

                            // Only the local object is updated, with no reload, so the row
                            // reflects the new status as soon as the SDK confirms.
                            if (time_on_off)
                                item.setStatus(1);
                            else item.setStatus(0);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });
                }
            });

            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer that the row was bound to is removed once removal succeeds;
                    // its index may have moved by then.
                    TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask("mi-light-timer", mDevId, item.getTimerId(), new IResultStatusCallback() {
                        @Override
                        public void onSuccess() {
                            ayx_timerlist.remove(item);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String code, String error) {

                        }
                    });

                }
            });
            return view;
        }

        public void refreshData() {
            notifyDataSetChanged();
        }

        public void updateLight(Light light) {
        }

        /**
         * Appends locally and redraws without any SDK call, so the next UP_TimeList result
         * replaces it.
         */
        public void addGroupLight(Timer light) {
            ayx_timerlist.add(light);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's child views looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        class ViewHolder {
            View holderView;
            View contentView;
            ImageView ivIcon;
            TextView time_value;
            TextView time_status;
            ImageView ivStatus;
            TextView ivEdit;
            TextView ivDel;
            TextView tv_week_value;

            ViewHolder(View itemView) {
                contentView = itemView.findViewById(R.id.contentview);
                holderView = itemView.findViewById(R.id.holderview);
                time_value = (TextView) itemView.findViewById(R.id.tv_time_value);
                ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
                time_status = (TextView) itemView.findViewById(R.id.tv_time_status);
                ivDel = (TextView) itemView.findViewById(R.id.iv_del);
                tv_week_value = (TextView)itemView.findViewById(R.id.tv_week);
            }
        }
    }


    /**
     * Any broadcast matching the filter triggers a fresh fetch; the intent's extras are not read.
     */
    public class ReceiveCustomReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            UP_TimeList();
            Log.d("debug","up_time");
        }
    }
}
