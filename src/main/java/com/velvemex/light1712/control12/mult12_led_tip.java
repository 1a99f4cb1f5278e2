/*
 * Screen where the user picks the LED control mode for the current light or group. The mode chosen
 * in a dialog goes into a 12-byte command that is sent to the device or to every group member. The
 * screen then waits for a matching reply on datapoint "101" and opens the control screen for the
 * mode the device reports. login_flag is set when a command goes out and cleared by the first
 * matching reply, so only a reply to a selection causes navigation. The listener is registered in
 * onResume and removed in onDestroy, and only when onCreate could create mTuyaDevice.
 */
package com.velvemex.light1712.control12;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class mult12_led_tip extends Activity implements ShowDialogSelControl.ayxOnMult, IDevListener {
    private ImageView iv_left;
    private TextView ayx_title, tv_right;
    ShowDialogSelControl dialogname;
    /**
     * True between sending a mode command and receiving its matching reply.
     */
    private boolean login_flag = false;
    private ITuyaDevice mTuyaDevice;
    /**
     * Last decoded reply, overwritten by every datapoint update.
     */
    byte[] pipeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mult12_led_tip);
        //左上角返回图标
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        //标题
        ayx_title = (TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        //右上角确定
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);
        tv_right.setOnClickListener(onClick);

        // When the shared control device has no bean, mTuyaDevice stays null, no listener is
        // registered and no reply can arrive.
        if (MyApp.controlDevice.device != null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            // Type "1" means a single light, so the title is that light's name; any other type
            // shows the group's main device name.
            if (MyApp.controlDevice.type.equals("1")) {
                ayx_title.setText(MyApp.controlDevice.name);
            } else {
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
            }
        }
    }

    @Override
    protected void onResume() {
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

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == iv_left) {
                finish();
            } else if (view == tv_right) {
                // Each tap builds a new dialog, and data_done dismisses the one created by the
                // latest tap.
                dialogname = new ShowDialogSelControl();
                dialogname.showEditDialog(mult12_led_tip.this);
                dialogname.setayxOnMult(mult12_led_tip.this);
            }
        }
    };

    @Override
    public void ayxBackMult(String type) {
        Log.d("debug", "led control mode = " + type);
        // Byte 9 is left at 0 until a branch fills in the mode, so an unrecognised type sends
        // nothing and leaves login_flag unchanged.
        byte[] cmd= new byte[12];
        cmd[0]=(byte)72;
        cmd[1]=(byte)0;
        cmd[2]=(byte)0;
        // The same ayx_remo value is checked against byte 3 of the reply in data_done; the cast
        // keeps only its low 8 bits.
        cmd[3]=(byte)MyApp.controlDevice.ayx_remo;
        cmd[4]=(byte)0;
        cmd[5]=(byte)0;
        cmd[6]=(byte)0;
        cmd[7]=(byte)0;
        cmd[8]=(byte)0;
        cmd[10]=(byte)-128;
        cmd[11]=(byte)0;
        if(type.equals("1")){
            cmd[9]=(byte)1;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("2")){
            cmd[9]=(byte)2;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("3")||type.equals("5")){
            cmd[9]=(byte)Integer.parseInt(type);
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("4")){
            cmd[9]=(byte)4;
            login_flag=true;
            ayx_send(cmd);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }

    }

    /**
     * A reply is accepted only if devid equals controlDevice.mac, it is exactly 12 bytes, byte 0
     * is 72 as in the sent command, and byte 3 equals ayx_remo. The reported mode is saved to
     * ayx_remo2 even without a pending selection.
     */
    private void data_done(String devid, byte[] data) {
        pipeData = data;
        if(MyApp.controlDevice.mac.equals(devid)){
            if (pipeData.length == 12) {
                if(pipeData[0]==72){
                    if(pipeData[3]==MyApp.controlDevice.ayx_remo){
                        MyApp.controlDevice.ayx_remo2=pipeData[9];
                        // Only a reply that follows a selection dismisses the dialog and
                        // navigates; the flag is cleared first, so a second reply does nothing.
                        if (login_flag){
                            login_flag=false;
                            dialogname.ayx_dismiss();
                            if(pipeData[9]==1){//LD
                                startActivity(new Intent(mult12_led_tip.this, LedControlLD12.class));
                            }else if(pipeData[9]==2){//SW
                                startActivity(new Intent(mult12_led_tip.this, LedControlSW12.class));
                            }else if(pipeData[9]==3||pipeData[9]==5){//RGB
                                startActivity(new Intent(mult12_led_tip.this, DeviceController_RGB12.class));
                            }else if(pipeData[9]==4){//RGBW
                                startActivity(new Intent(mult12_led_tip.this, DeviceController_RGBW12.class));
                            }
                            // The screen closes even when byte 9 holds a mode with no matching
                            // screen.
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * For a single light the command goes to this screen's device. For a group it goes to each
     * non-null member in list order, through that member's own mTuyaDevice.
     */
    public void ayx_send(byte[] cmd){
        if(MyApp.controlDevice.type.equals("1")){
            MyApp.sendCommand(mTuyaDevice, cmd);
        }else {
            for (int i = 0; i < MyApp.controlGroup.list.size(); i++) {
                LedDevice lg=MyApp.controlGroup.list.get(i);
                if(lg!=null){
                    MyApp.sendCommand(lg.mTuyaDevice, cmd);
                }
            }
        }
    }



    /**
     * The update must be a JSON object. Only key "101" is used, and its value is treated as a hex
     * string. Updates without that key are ignored.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug","mult dp rbg = "+devId);
        Log.d("debug","mult value rgb= "+dpStr);
        JSONObject dps = JSONObject.parseObject(dpStr);
        String valStr = dps.getString("101");
        if (valStr!=null){
            data_done(devId,MyApp.hexString2Bytes(valStr));
        }
    }

    /**
     * Removal, online status, network and info callbacks are ignored by this screen.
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
