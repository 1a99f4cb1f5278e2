/*
 * Lists the remote-controller types from the remo_name string array and lets the user switch the
 * current device to one of them. A tapped row, or a mode picked in ShowDialogSelControlNew,
 * becomes a 12-byte command with the mode in byte 10, sent through the Tuya device for
 * MyApp.controlDevice. login_flag records that this screen sent a command. The device's report
 * arrives in onDpUpdate as a hex string under data point "101" and is decoded and passed to
 * data_done. If the report matches and the flag is set, data_done closes this screen and opens the
 * controller screen for the reported mode.
 */
package com.velvemex.light1712.newremo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.share_user_msg;
import com.velvemex.light1712.util.ShowDialogSelControlNew;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;

public class mult_control_tip extends Activity implements ShowDialogSelControlNew.ayxOnMult, IDevListener {
    /**
     * Set when this screen sends a mode command; data_done navigates only while it is true and
     * clears it at once.
     */
    private boolean login_flag = false;
    private ImageView iv_left;
    private TextView tv_right;
    private TextView ayx_title;
    private ITuyaDevice mTuyaDevice;
    private ListView listView;
    ShowDialogSelControlNew dialogname;
    /**
     * The same list object is handed to CustomAdapter, so the adapter reads whatever remoRows put
     * in it.
     */
    ArrayList<share_user_msg> device_msg = new ArrayList<>();
    CustomAdapter adapter;
    /**
     * Holds the last raw payload given to data_done, whether or not it matched.
     */
    byte[] pipeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mult_led_tip);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        ayx_title = findViewById(R.id.tv_title);
        ayx_title.setText(R.string.ayx_old_mult_title);

        // The device handle must exist before onResume, which registers this activity as its
        // listener.
        mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
        // Fills device_msg before the adapter is built, so the first layout pass already has every
        // row.
        remoRows(this, device_msg);
        listView = (ListView) findViewById(R.id.list);
        adapter = new CustomAdapter(this, device_msg);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(onItemClickListener);
        // The contains check keeps this activity from being added to the shared stack twice.
        if (!CacheActivity.activityList.contains(this)) CacheActivity.addActivity(this);
    }

    @Override
    protected void onResume() {
        // Registered here and removed in onDestroy, so reports keep reaching data_done while the
        // activity is alive.
        mTuyaDevice.registerDevListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mTuyaDevice.unRegisterDevListener();
        super.onDestroy();
    }
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view ==iv_left ) {
                // Leaves through CacheActivity, the same route the back key takes in onKeyDown.
                CacheActivity.finishActivity();
            }
            else if(view ==tv_right){
                // The dialog reports its choice through ayxBackMult, because this activity is set
                // as its callback.
                dialogname = new ShowDialogSelControlNew();
                dialogname.showEditDialog(mult_control_tip.this);
                dialogname.setayxOnMult(mult_control_tip.this);
            }
        }
    };

    /**
     * Draws one row per entry in the shared list. Row 8 is a tip row with its own text, and the
     * other rows show an icon, a name and a select image.
     */
    public static class CustomAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<share_user_msg> device_msg;

        public CustomAdapter(Context context, ArrayList<share_user_msg> device_msg) {
            this.inflater = LayoutInflater.from(context);
            this.device_msg = device_msg;
        }

        @Override
        public int getCount() {
            return device_msg.size();
        }

        @Override
        public share_user_msg getItem(int position) {
            return device_msg.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled, so a view is inflated only once and its holder is kept as the tag
            // for later reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_sel_device_msg, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final share_user_msg device = device_msg.get(position);
            // Both branches set all four visibilities, because a recycled view may last have been
            // used for the other kind of row.
            if (position == 8) {
                holder.remo_tip.setVisibility(View.VISIBLE);
                holder.ivHead.setVisibility(View.INVISIBLE);
                holder.tvDeviceName.setVisibility(View.INVISIBLE);
                holder.cbSelect.setVisibility(View.INVISIBLE);
            } else {
                holder.remo_tip.setVisibility(View.INVISIBLE);
                holder.ivHead.setVisibility(View.VISIBLE);
                holder.tvDeviceName.setVisibility(View.VISIBLE);
                holder.cbSelect.setVisibility(View.VISIBLE);

                holder.tvDeviceName.setText(device.user_name);
            }
            // Icons are chosen by position. Positions 5, 6 and 7 use sel7, sel8 and sel6, in the
            // same order that remoMode gives them modes 7, 8 and 6. Position 8 sets no icon
            // because its image is hidden.
            if (position == 0) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel1);
            } else if (position == 1) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel2);
            } else if (position == 2) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel3);
            } else if (position == 3) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel4);
            } else if (position == 4) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel5);
            } else if (position == 5) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel7);
            } else if (position == 6) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel8);
            } else if (position == 7) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel6);
            } else if (position == 8) {
            } else if (position == 9) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel9);
            } else if (position == 10) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel10);
            } else if (position == 11) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel11);
            } else if (position == 12) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel12);
            } else if (position == 13) {
                holder.ivHead.setBackgroundResource(R.drawable.ayx_old_sel13);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView ivHead;
            TextView remo_tip;
            TextView tvDeviceName;
            ImageView cbSelect;

            ViewHolder(View view) {
                ivHead = view.findViewById(R.id.iv_head);
                tvDeviceName = view.findViewById(R.id.tv_device_name);
                cbSelect = view.findViewById(R.id.cb_onoff);
                remo_tip = view.findViewById(R.id.remo_tip);
            }
        }
    }
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Row 8 is the tip row and sends nothing when tapped.
            if (position == 8) ;
            else {
                int remo_mode = remoMode(position);
                // The command is zero-filled apart from the header 0x48, byte 3 and the mode in
                // byte 10. For example, tapping position 5 gives mode 7, so cmd[10] is 7.
                byte[] cmd = new byte[12];
                cmd[0] = (byte) 0x48;
                cmd[3] = (byte) 0x09;
                cmd[10] = (byte) remo_mode;
                // The flag is set before sending so that the device's reply, which arrives later
                // in onDpUpdate, is acted on.
                login_flag = true;
                ayx_send(cmd);
                MyApp.ayxToast(getString(R.string.mult_setting_tip));
            }
        }
    };
    @Override
    public void ayxBackMult(String mode) {
        byte[] cmd = new byte[12];
        cmd[0] = (byte) 0x48;
        cmd[3] = (byte) MyApp.controlDevice.ayx_remo;
        Log.d("debug","led control mode = "+mode);
        if(mode.equals("1")) {
            cmd[10] = (byte) 0x01;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
        else if(mode.equals("2")) {
            cmd[10] = (byte) 0x02;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
        else if(mode.equals("3")) {
            // parseInt("3") yields 3, the same value the other branches write directly.
            cmd[10] = (byte) Integer.parseInt(mode);
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
        else if(mode.equals("4")) {
            cmd[10] = (byte) 0x04;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    private void data_done(String devId, byte[] data) {

        pipeData = data;
        // A report is accepted only if devId equals the device's mac, the payload is exactly 12
        // bytes, byte 0 is 0x48 and byte 3 equals ayx_remo. Anything else is ignored apart from
        // being saved in pipeData.
        if (MyApp.controlDevice.mac.equals(devId) && data.length == 12 && data[0] == 0x48 && data[3] == MyApp.controlDevice.ayx_remo) {
            // The & 0xFF reads the signed byte as 0–255, so a byte of 0x83 becomes 131 rather than
            // -125.
            MyApp.controlDevice.ayx_remo2 = data[10] & 0xFF;
            if (login_flag) {
                // The flag is cleared before navigating, so a repeated report cannot open a second
                // controller screen.
                login_flag = false;
                MyApp.ayx_remo2 = MyApp.controlDevice.ayx_remo2;
                // low 7 bits pick the controller screen to open
                int remo_mode = MyApp.ayx_remo2 & 0x7f;
                MyApp.disp_remo = RemoControllerBase.ayx_disp(remo_mode);
                finish();
                // Modes 1, 2 and 5 all share the FUT089 controller.
                if (remo_mode == 1 || remo_mode == 2 || remo_mode == 0x05) {
                    Intent intent = new Intent(mult_control_tip.this, DeviceController_FUT089.class);
                    // Also removes this class from CacheActivity's stack, so the back key in the
                    // new screen does not return here.
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 3) {
                    Intent intent = new Intent(mult_control_tip.this, DeviceController_096.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 4) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_091.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 7 || remo_mode == 8) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_B1T1.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 6) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_007.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 9) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_028.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 10) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_098.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 11) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_020.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 12) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_021.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                } else if (remo_mode == 13) {
                    Intent intent = new Intent(mult_control_tip.this,DeviceController_022.class);
                    CacheActivity.finishSingleActivityByClass(mult_control_tip.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The rows of this list, which ShowDialogSelControlRemo shows too.
     */
    public static void remoRows(Context context, ArrayList<share_user_msg> device_msg) {
        String[] ayx_remo_name = context.getResources().getStringArray(R.array.remo_name);

        // Clearing first means a repeated call rebuilds the list instead of appending duplicate
        // rows.
        device_msg.clear();
        // One row is added per array entry, so the array's order fixes the positions used by
        // getView and remoMode.
        for (int i = 0; i < ayx_remo_name.length; i++) {
            share_user_msg row = new share_user_msg();
            row.user_name = ayx_remo_name[i];
            device_msg.add(row);
        }
    }

    /**
     * The remote mode that a row of the list sends; 0 for the tip row 8.
     */
    public static int remoMode(int position) {
        // Positions past 13 also fall through to 0. For example, position 1 gives mode 5, and the
        // mode-5 reply then opens FUT089.
        int remo_mode = 0;
        if (position == 0) remo_mode = 1;
        else if (position == 1) remo_mode = 5;
        else if (position == 2) remo_mode = 2;
        else if (position == 3) remo_mode = 3;
        else if (position == 4) remo_mode = 4;
        else if (position == 5) remo_mode = 7;
        else if (position == 6) remo_mode = 8;
        else if (position == 7) remo_mode = 6;
        else if (position == 9) remo_mode = 9;
        else if (position == 10) remo_mode = 10;
        else if (position == 11) remo_mode = 11;
        else if (position == 12) remo_mode = 12;
        else if (position == 13) remo_mode = 13;
        return remo_mode;
    }

    public void ayx_send(byte[] cmd){
        // MyApp.sendCommand does the actual transmission on the device handle made in onCreate.
        MyApp.sendCommand(mTuyaDevice,cmd);
    }

    @Override
    public void onDevInfoUpdate(String devId) {

    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "dp rbg = " + devId);
        Log.d("debug", "value rgb= " + dpStr);
        // Only data point "101" carries the controller payload. A report without it yields null
        // and is dropped.
        JSONObject json = JSONObject.parseObject(dpStr);
        String code = json.getString("101");
        if (code != null) {
            // The hex text is turned into raw bytes so that data_done can test individual byte
            // positions.
            data_done(devId, MyApp.hexString2Bytes(code));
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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)//KEYCODE_BACK是该组件的退出键
        {
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            CacheActivity.finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
