/*
 * Shows the timers stored on the current light controller and keeps that list in step with the
 * device. On resume it registers as the device listener and sends a 12-byte query built by
 * UP_TimeList. Replies arrive in onDpUpdate as a hex string in data point "101"; data_done decodes
 * them and adds, replaces or removes entries in ayx_timerlist by timer id. Each change posts a
 * short-delay message to myHandler, which refreshes LightAdapter. The adapter's toggle and delete
 * buttons send frames built from a row's fields, and the list changes only when the device
 * answers. zone_sel and del_time are shared between the adapter's click handlers and data_done.
 */
package com.velvemex.light1712.newremo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.velvemex.light1712.ayxtimer.remotimer;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.view.SwipeMenuListView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.Timer;

import java.util.ArrayList;

public class ayxremotime_liset extends Activity implements IDevListener {
    private SwipeMenuListView  listView;
    private ImageView iv_left;
    private TextView tv_title, tv_timer_add;
    private LightAdapter adapter;
    /**
     * Entries are keyed by their comd string, a timer id from 1 to 31. The adapter reads this list
     * directly, so every change must be followed by a refresh, which data_done requests through
     * myHandler.
     */
    public ArrayList<remotimer> ayx_timerlist= new ArrayList<remotimer>();
    /**
     * Holds the most recent raw frame handed to data_done.
     */
    byte[] pipeData;
    /**
     * Id of the timer whose delete was last requested. A 0x4b delete acknowledgement removes the
     * entry with this id, then it is set to 100, which is outside the 1..31 id range, so it
     * matches no entry.
     */
    private int del_time;
    /**
     * Taken from the "zone" extra, defaulting to 0. The value 0x80 (128) switches frames to mode
     * byte 0x80, blanks the zone column and accepts device reports whose byte 3 is 0x80.
     */
    private int zone_sel;
    private String mDevId = null;
    private ITuyaDevice mTuyaDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ayxremotime_liset);
        iv_left = (ImageView)findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        tv_title = (TextView) findViewById(R.id.tv_title); tv_title.setText(getString(R.string.timer));
        tv_timer_add = (TextView)findViewById(R.id.tv_add) ;     tv_timer_add.setOnClickListener(onClick);
        listView = (SwipeMenuListView)findViewById(R.id.list);
        adapter = new LightAdapter();
        listView.setAdapter(adapter);
        // A control device of type "1" supplies its own devId; any other type uses the group id as
        // a string. mTuyaDevice is built separately below, from the device's devId.
        if (MyApp.controlDevice.type.equals("1")){
            mDevId =MyApp.controlDevice.device.devId;
        }else{
            mDevId = MyApp.controlGroup.groupBean.getId()+"";
        }
        // Opens the editor in mode "2" with the tapped timer's fields. In zone 128 mode the "remo"
        // extra carries zone_sel instead of the timer's own remo value.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("debug", "timer sel = " + position);
                remotimer timer = ayx_timerlist.get(position);
                Intent intent = new Intent(ayxremotime_liset.this,RemoTimerActivity.class);
                intent.putExtra("mode","2");
                intent.putExtra("hour",timer.hour);
                intent.putExtra("cod",timer.comd);
                intent.putExtra("minute",timer.minute);
                if (zone_sel == 128){
                    intent.putExtra("remo", "" + zone_sel);
                }else{
                    intent.putExtra("remo", timer.remo);
                }
                intent.putExtra("remo2", timer.remo2);
                intent.putExtra("week",timer.week);
                intent.putExtra("enable",timer.open_enable);
                ayxremotime_liset.this.startActivity(intent);
            }
        });

        // Any broadcast with this action makes ReceiveCustomReceiver send the list query again.
        // The receiver is unregistered in onDestroy to balance this registration.
        IntentFilter filter_dynamic = new IntentFilter();
        filter_dynamic.addAction("aiyuxun.broadcast");//添加动态广播的Action
        receiver = new ReceiveCustomReceiver();
        registerReceiver(receiver, filter_dynamic);//注册自定义动态广播消息

        // The listeners above only read zone_sel when an event fires later, and the first query is
        // sent from onResume, which runs after onCreate, so they all see this value.
        zone_sel = getIntent().getIntExtra("zone", 0);
          // mTuyaDevice is created only when a device object exists; otherwise it stays null,
          // which onDestroy checks for.
          if (MyApp.controlDevice.device != null)
           mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
    }


    @Override
    protected void onResume() {

        // Registering before the query means the device's replies reach onDpUpdate.
        // ayx_colock_flag stays true until onDestroy clears it.
        mTuyaDevice.registerDevListener(this);
        UP_TimeList();
        MyApp.ayx_colock_flag = true;
        super.onResume();
    }

    /**
     * Builds the list query: byte 0 is 0x4a, bytes 4..8 are zero because no timer id is named,
     * byte 9 is the zone and byte 10 the remote type, each cut to 7 bits. Bytes 1 and 2 keep the
     * array's zero default. Example: zone_sel 3 and ayx_remo2 0x85 give byte 3 = 0x09, byte 9 = 3,
     * byte 10 = 5.
     */
    private void UP_TimeList() {

        byte[] resTime = new byte[12];
        int remo =( MyApp.ayx_remo2 & 0x7f);
        resTime[0] = 0x4a;
        resTime[3] = 0;
        resTime[4] = 0;
        resTime[5] = 0;
        resTime[6] = 0;
        resTime[7] = 0;
        resTime[8] = 0;
        resTime[9] = (byte) (zone_sel  & 0x7f);
        resTime[10] = (byte)(remo);
        resTime[11] = 0;
        // Byte 3 selects the mode. Only an exact zone_sel of 0x80 picks mode 0x80; any other value
        // sends 0x09.
        if (zone_sel == 0x80) {
            resTime[3] = (byte) 0x80;
        }else {
            resTime[3] = (byte) 0x09;
        }
        ayx_send(resTime);
    }

    @Override
    protected void onDestroy() {
      // Dropping the pending refresh keeps myHandler from touching the adapter after the activity
      // is gone.
      myHandler.removeMessages(1);
        if (mTuyaDevice != null) {
            mTuyaDevice.unRegisterDevListener();
        }
        MyApp.ayx_colock_flag = false;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Shared by the back arrow and the add button. Adding opens the editor in mode "1" and passes
     * the current zone.
     */
    private View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==iv_left){
                finish();
            }else if(v==tv_timer_add){
                Intent intent = new Intent(ayxremotime_liset.this,RemoTimerActivity.class);
                intent.putExtra("mode","1");
                intent.putExtra("zone", zone_sel);
                startActivity(intent);
            }
        }
    };

    /**
     * Renders ayx_timerlist rows. Each row's checkbox and delete buttons send a command frame for
     * that row's timer.
     */
    class LightAdapter extends BaseAdapter {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            if(ayx_timerlist!= null) {
                return ayx_timerlist.size();
            }else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if(ayx_timerlist!= null) {
                return ayx_timerlist.get(position);
            }else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item-click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and their ViewHolder is stored as the tag, so recycled views
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_remo_timer_item, null);
                holder = new ViewHolder(convertView);
                Log.d("debug", "new position = " + position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            remotimer timer = ayx_timerlist.get(position);//获取当前得到的数据
            // data_done stores hour and minute zero-padded, so a row shows text such as "07:05".
            holder.time_value.setText(timer.hour + ":" + timer.minute);
            // open_enable is the decimal form of a signed byte. Bit tests on the parsed int still
            // work: 0xC0 is stored as "-64", and -64 & 0x40 gives 0x40 and -64 & 0x80 gives 0x80.
            // Bit 0x40 chooses the done-on or done-off text; bit 0x80 drives the checkbox.
            int open_enable =Integer.parseInt(timer.open_enable);
            if((open_enable & 0x40)  == 0x40){
                String succ =  ":" + getApplicationContext().getString(R.string.ayx_timer_done_on);
                String succ_done = getApplicationContext().getString(R.string.ayx_timer_done) + succ;

                holder.time_status.setText(succ_done);
            }else{
                String err =  ":" + getApplicationContext().getString(R.string.ayx_timer_done_off);
                String err_done = getApplicationContext().getString(R.string.ayx_timer_done) + err;
                holder.time_status.setText(err_done);
            }

            if ((open_enable & 0x80) == 0x80){
                holder.ivStatus.setBackgroundResource(R.drawable.choice_on);
            }else {
                holder.ivStatus.setBackgroundResource(R.drawable.choice_off);
            }
            int zone = Integer.parseInt(timer.remo);
            int remo = Integer.parseInt(timer.remo2) & 0x7f;
            // The zone label is blank in zone 128 mode or for remote types 0x00, 0x05 and 0x08 to
            // 0x0d. Otherwise zone 0 shows "ALL" and zone n shows "Zone" plus n.
            if(zone_sel == 0x80 || remo == 0x05 || remo == 0x08 || remo == 0x09 || remo == 0x0a || remo == 0x0b || remo == 0x0c ||remo == 0x0d || remo == 0x00){
                holder.tv_zone.setText("");
            }else{
                if(zone == 0){
                    holder.tv_zone.setText("ALL");
                }else{
                    holder.tv_zone.setText("Zone" + zone);
                }
            }

             String done;
            done = getApplicationContext().getString(R.string.ayx_timer_rest) + ":";
            // Bits 0x01 to 0x40 each append one day string in order from ayx_timer_mon to
            // ayx_timer_sun. Zero uses the ayx_timer_one text. When all seven low bits are set,
            // ayx_timer_everyday replaces the whole list. Example: week 5 yields the mon string,
            // then the wed string.
            int week = Integer.parseInt(timer.week);
            String week_string = "";
            if (week == 0){
                week_string =  getApplicationContext().getString(R.string.ayx_timer_one);
            }
            if((week & 0x01) == 0x01){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_mon) + " ";
            }
            if((week & 0x02) == 0x02){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_tue)+ " ";
            }
            if((week & 0x04) == 0x04){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_wed)+ " ";
            }
            if((week & 0x08) == 0x08){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_thur)+ " ";
            }
            if((week & 0x10) == 0x10){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_fri)+ " ";
            }
            if((week & 0x20) == 0x20){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_sa)+ " ";
            }
            if((week & 0x40) == 0x40){
                week_string =  week_string + getApplicationContext().getString(R.string.ayx_timer_sun)+ " ";
            }
            if((week & 0x7f) == 0x7f){
                week_string =  getApplicationContext().getString(R.string.ayx_timer_everyday);
            }
            done = done + week_string;
            holder.tv_week_value.setText(done);

            // The timer is looked up again at click time, so the frame uses the list entry at that
            // position when the click happens.
            holder.ivStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the enable bit (0x80) of this timer
                    final remotimer timer = ayx_timerlist.get(position);
                    byte[] init = new byte[12];
                    init[0] = 0x4a;
                    init[3] = (byte)9;
                    // Byte 4 names the timer id to change.
                    init[4] =((byte)(Integer.parseInt(timer.comd)));
                    int enable = Integer.parseInt(timer.open_enable);
                    int enable_bit = enable & 0x80;
                    Log.d("debug", "enable = " + enable_bit);
                    // Flips bit 0x80 and keeps the rest. Example: open_enable "-64" (0xC0) has the
                    // bit, so 0xC0 & 0x7f sends 0x40. "64" lacks it, so 0x80 | 64 sends 0xC0.
                    if(enable_bit == 0x80){
                        enable = (byte)(enable & 0x7f);
                        init[5] = (byte)(enable);
                    }else{
                        enable =(byte)(0x80 | enable);
                        init[5] = (byte)(enable);
                    }

                    init[6] = (byte)(Integer.parseInt(timer.hour));
                    init[7] = (byte)(Integer.parseInt(timer.minute));
                    init[8] = (byte)(Integer.parseInt(timer.week));
                    init[9] = (byte)((Integer.parseInt(timer.remo))&0x7f);
                    init[10] = (byte)((Integer.parseInt(timer.remo2))&0x7f);
                    init[11] = 0;
                    // This overrides the 9 written above. It tests only bit 0x80 of zone_sel, so
                    // any zone_sel with that bit set selects mode 0x80 here, while UP_TimeList
                    // needs exactly 0x80.
                    if ((zone_sel & 0x80)==0x80){
                        init[3] = (byte) 0x80;
                    }else {
                        init[3] = (byte) 0x09;
                    }
                    // The local entry is not changed here; the new state appears when the device's
                    // report passes through data_done.
                    ayx_send(init);
                }
            });

            // A delete request is the timer id with bit 0x80 set, so id 3 goes out as 0x83. The
            // other bytes repeat the timer's stored fields.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete request: timer id with bit 0x80 set
                    final remotimer timer = ayx_timerlist.get(position);
                    byte[] init = new byte[12];
                    init[0] = 0x4a;
                    init[3] = (byte)9;
                    init[4] =(byte)((Integer.parseInt(timer.comd))|0x80);
                    int enable = Integer.parseInt(timer.open_enable);
                    init[5] = (byte)(enable);
                    init[6] = (byte)(Integer.parseInt(timer.hour));
                    init[7] = (byte)(Integer.parseInt(timer.minute));
                    init[8] = (byte)(Integer.parseInt(timer.week));
                    init[9] = (byte)((Integer.parseInt(timer.remo))&0x7f);
                    init[10] = (byte)((Integer.parseInt(timer.remo2))&0x7f);
                    init[11] = 0;
                    if ((zone_sel & 0x80)==0x80){
                        init[3] = (byte) 0x80;
                    }else {
                        init[3] = (byte) 0x09;
                    }
                    ayx_send(init);
                    // Remembered so that the later 0x4b acknowledgement, which carries 0xfe
                    // instead of an id, can find the entry to remove.
                    del_time = Integer.parseInt(timer.comd);
                }
            });

            return convertView;
        }

        public void refreshData() {

            notifyDataSetChanged();
        }


        /**
         * Ignores its argument and only redraws the list from ayx_timerlist.
         */
        public void addGroupLight(Timer timerInfoBean) {
            notifyDataSetChanged();//添加后会刷新列表

        }

        public void updateLight(Light light) {

        }

        /**
         * Holds the row's child views, found once per inflated row.
         */
        class ViewHolder {
            View contentView;
            View holderView;
            ImageView ivIcon;
            TextView time_value;
            ImageView ivStatus;
            TextView ivDel;
            TextView ivEdit;
            TextView time_status;
            TextView tv_week_value;
            TextView tv_zone;
            ViewHolder(View view) {
                contentView = view.findViewById(R.id.contentview);
                holderView = view.findViewById(R.id.holderview);
                time_value = (TextView) view.findViewById(R.id.tv_time_value);
                ivStatus = (ImageView) view.findViewById(R.id.iv_status);
                time_status = (TextView) view.findViewById(R.id.tv_time_status);
                ivDel = (TextView) view.findViewById(R.id.iv_del);
                tv_week_value = (TextView) view.findViewById(R.id.tv_week);
                tv_zone = (TextView) view.findViewById(R.id.tv_time_zone);
            }

        }


    }

    /**
     * Refreshes are coalesced. Every change removes any pending message 1 and posts a new one 100
     * ms later, so a burst of reports causes one notifyDataSetChanged. The handler is created with
     * the activity, so it runs on the main thread.
     */
    private Handler myHandler = new Handler( ) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                adapter.notifyDataSetChanged();
                Log.d("debug","time change");
            }
            super.handleMessage(msg);
        }
    };


// 0x4a: timer report (add or update); 0x4b: update or delete acknowledgement
private void data_done(String devId,byte[] value){
    pipeData = value;
    // Frames count only when they come from the control device's mac and are exactly 12 bytes
    // long; anything else is ignored with no refresh.
    if (MyApp.controlDevice.mac.equals(devId)){
        Log.d("debug","get time");
        if (value.length == 12){
               if(value[0] == 0x4a) {
                   int valueInt = value[4];
                   // Bytes are signed, so an id byte of 0x80 or above reads as negative and falls
                   // outside 1..31 along with 0. Such 0x4a frames end without a refresh.
                   if (valueInt >= 1 && valueInt <= 31) {
                       Log.d("debug", "sel time  = %d" + value[4]);
                       int flag = 1;
                       // Looks for an existing entry with the same id. flag stays 1 only if none
                       // is found.
                       for (int cnt = 0; cnt < ayx_timerlist.size(); cnt++) {
                           remotimer timer = ayx_timerlist.get(cnt);
                           if (timer.comd.equals("" + value[4])) {
                               // The report is read into a new timer, so the listed one changes
                               // only when the ownership check below keeps the report.
                               timer = new remotimer();
                               timer.comd = "" + value[4];
                               timer.open_enable = "" + value[5];
                               timer.hour = (String.format("%02d", value[6]));
                               timer.minute = (String.format("%02d", value[7]));
                               timer.week = "" + value[8];
                               timer.remo = "" + value[9];
                               timer.remo2 = "" + value[10];
                               int remo = (MyApp.ayx_remo2 & 0x7f);
                               // A report is kept when byte 10 equals the low 7 bits of
                               // MyApp.ayx_remo2 and byte 3 is 9, or when byte 3 is 0x80 while
                               // zone_sel is 0x80. Otherwise it is dropped.
                               if (remo == value[10] && ((value[3] & 0xff) == 9)) {
                                   ayx_timerlist.set(cnt, timer);
                               } else if ((value[3] & 0xff) == 0x80 && zone_sel == 0x80) {
                                   ayx_timerlist.set(cnt, timer);
                               }
                               // flag is cleared even when the report is dropped, so a listed id
                               // is never appended a second time.
                               flag = 0;
                               break;
                           }
                       }
                       // An unseen id is appended under the same check. A refresh is scheduled on
                       // both branches, even when nothing changed.
                       if (flag == 1) {
                           remotimer timer = new remotimer();
                           timer.comd = "" + value[4];
                           timer.open_enable = "" + value[5];
                           timer.hour = (String.format("%02d", value[6]));
                           timer.minute = (String.format("%02d", value[7]));
                           timer.week = "" + value[8];
                           timer.remo = "" + value[9];
                           timer.remo2 = "" + value[10];

                           Log.d("debug", "add_ time  = " + timer.comd);
                           int remo = (MyApp.ayx_remo2 & 0x7f);
                           if (remo == value[10] && ((value[3] & 0xff) == 9)) {
                               ayx_timerlist.add(timer);
                           } else if ((value[3] & 0xff) == 0x80 && zone_sel == 0x80) {
                               ayx_timerlist.add(timer);
                           }
                           myHandler.removeMessages(1);
                           myHandler.sendEmptyMessageDelayed(1, 100);
                       } else {
                           myHandler.removeMessages(1);
                           myHandler.sendEmptyMessageDelayed(1, 100);
                       }
                       return;
                   }
               }else if ((value[0]&0xff) == 0x4b){
                   for (int cnt = 0; cnt < ayx_timerlist.size(); cnt++) {
                       remotimer timer = ayx_timerlist.get(cnt);
                       // Byte 4 equal to 0xfe marks a delete acknowledgement. It removes the entry
                       // whose id equals del_time; with no match, or an empty list, nothing
                       // changes and no refresh is posted.
                       if((value[4]&0xff) == 0xfe){
                           Log.d("debug","del time = "+ del_time);
                           if (timer.comd.equals("" + del_time)){
                               Log.d("debug","del time remo");
                               del_time=100;
                               ayx_timerlist.remove(cnt);
                               myHandler.removeMessages(1);
                               myHandler.sendEmptyMessageDelayed(1, 100);
                               return;
                           }
                       }else {
                               // Any other 0x4b frame is an update acknowledgement. It replaces a
                               // listed entry under the same check as a 0x4a report, and an id not
                               // in the list is ignored rather than added.
                               if (timer.comd.equals("" + value[4])) {
                                   timer = new remotimer();
                                   timer.comd = "" + value[4];
                                   timer.open_enable = "" + value[5];
                                   timer.hour = (String.format("%02d", value[6]));
                                   timer.minute = (String.format("%02d", value[7]));
                                   timer.week = "" + value[8];
                                   timer.remo = "" + value[9];
                                   timer.remo2 = "" + value[10];

                                   int remo = (MyApp.ayx_remo2 & 0x7f);
                                   if (remo == value[10] && ((value[3] & 0xff) == 9)) {
                                       ayx_timerlist.set(cnt, timer);
                                   } else if ((value[3] & 0xff) == 0x80 && zone_sel == 0x80) {
                                       ayx_timerlist.set(cnt, timer);
                                   }
                                   myHandler.removeMessages(1);
                                   myHandler.sendEmptyMessageDelayed(1, 100);
                                   return;
                               }
                       }
                   }
               }
        }
    }
}
    /**
     * Apart from onDpUpdate, the IDevListener callbacks have empty bodies, so device info, removal
     * and online changes leave the timer list alone.
     */
    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug","dp rbg = " + devId);
        Log.d("debug","value rgb= " + dpStr);
        // Only data point "101" carries timer frames. Its hex string is turned into bytes by
        // MyApp.hexString2Bytes, and updates without that key are skipped.
        JSONObject json = JSONObject.parseObject(dpStr);
        String data_value =json.getString("101");
        if (data_value != null){
            data_done(devId,MyApp.hexString2Bytes(data_value));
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
     * Every frame built on this screen goes out through MyApp.sendCommand on mTuyaDevice.
     */
    public void ayx_send(byte[] bytes){
        MyApp.sendCommand(mTuyaDevice,bytes);
    }
    private ReceiveCustomReceiver receiver;

    public class ReceiveCustomReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is not cleared before asking again, so data_done merges the replies by id.
            UP_TimeList();
            Log.d("debug","up_time");
        }

    }



}
