/*
 * Lets the user pick a light-control mode for the current device or group and switches to that
 * mode's controller screen once the device confirms it. A tap on the right title text opens
 * ShowDialogSelControl, which calls ayxBackMult with the chosen type. That method sends a 12-byte
 * frame through MyApp.sendCommand. Replies arrive through onDpUpdate as hex in data point "101".
 * When a matching frame comes back after a send, data_done stores the mode, closes the dialog,
 * opens the controller and finishes. The device listener is registered in onResume and removed in
 * onDestroy.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.newcontrol.LedControlLD;
import com.velvemex.light1712.newcontrol.LedControlSW;
import com.velvemex.light1712.util.ShowDialogSelControl;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class mult_led_tip extends Activity implements ShowDialogSelControl.ayxOnMult,IDevListener{
    private ImageView iv_left;
    private TextView tv_right,ayx_title;
    private ITuyaDevice mTuyaDevice;
    ShowDialogSelControl dialogname;

    /**
     * Holds the last decoded reply, whether or not it matched.
     */
    byte[] pipeData;
    /**
     * Set when a mode frame is sent, so only the next matching reply closes the dialog and opens a
     * controller; other matching replies only update ayx_remo2.
     */
    private boolean login_flag=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mult_led_tip);
        iv_left=(ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(onClick);
        ayx_title=(TextView) findViewById(R.id.tv_title);
        ayx_title.setText(R.string.mult_title);
        tv_right=(TextView) findViewById(R.id.tv_right);
        tv_right.setText(R.string.mult_ok);

        tv_right.setOnClickListener(onClick);
        // With no control device, mTuyaDevice stays null, and no listener is registered or
        // removed.
        if(MyApp.controlDevice.device!=null) {
            mTuyaDevice = TuyaHomeSdk.newDeviceInstance(MyApp.controlDevice.device.devId);
            // Type "1" shows the single device's name; any other type shows the group's main
            // device name.
            if(MyApp.controlDevice.type.equals("1"))
                ayx_title.setText(MyApp.controlDevice.name);
            else
                ayx_title.setText(MyApp.controlGroup.groupMainDevice.name);
        }
    }
    @Override
    protected void onResume() {
        if(mTuyaDevice!=null) {
            mTuyaDevice.registerDevListener(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(mTuyaDevice!=null) {
            mTuyaDevice.unRegisterDevListener();
        }
        super.onDestroy();

    }
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==iv_left) {
                finish();
            }else if(v==tv_right) {
                // The listener is set after showEditDialog, so the dialog's callback reaches
                // ayxBackMult on this activity.
                dialogname=new ShowDialogSelControl();
                dialogname.showEditDialog(mult_led_tip.this);
                dialogname.setayxOnMult(mult_led_tip.this);
            }
        }
    };

    @Override
    public void ayxBackMult(String type) {
        Log.d("debug", "led control mode = "+type);
        // The frame has 0x48 in byte 0, the device's ayx_remo in byte 3 and the mode in byte 9;
        // data_done checks replies for the same header and byte 3.
        byte[] send=new byte[12];
        send[0]=0x48;
        send[1]=(byte)0x00;
        send[2]=(byte)0x00;
        send[3]=(byte)(MyApp.controlDevice.ayx_remo);
        send[4]=(byte)0x00;
        send[5]=(byte)0x00;
        send[6]=(byte)(0x00);
        send[7]=(byte)0x00;
        send[8]=(byte)(0x00);
        send[9]=(byte)(0x00);
        send[10]=(byte)(0x80);
        send[11]=(byte)(0x00);
        // Types "1" to "5" put that number in byte 9 and send; any other type sends nothing and
        // leaves login_flag unchanged.
        if(type.equals("1")) {
            send[9] = (byte) (1);
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("2")) {
            send[9] = (byte) (2);
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("3")||type.equals("5")) {
            send[9] = (byte) (Integer.parseInt(type));
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }else if(type.equals("4")) {
            send[9] = (byte) (4);
            login_flag=true;
            ayx_send(send);
            MyApp.ayxToast(getString(R.string.mult_setting_tip));
        }
    }

    private void data_done(String deviceId,byte[] value) {

        pipeData=value;
        // A reply counts only if it comes from the current device's mac, is exactly 12 bytes long,
        // starts with 0x48 and carries the same remote byte as the request.
        if (MyApp.controlDevice.mac.equals(deviceId)&&value.length==12&&((value[0]==0x48)&&(value[3]==MyApp.controlDevice.ayx_remo))){
            MyApp.controlDevice.ayx_remo2=value[9];
            if(login_flag) {
                login_flag=false;
                dialogname.ayx_dismiss();
                // Byte 9 picks the screen: 1 opens LedControlLD, 2 opens LedControlSW, 3 or 5
                // opens DeviceController_RGB and 4 opens DeviceController_RGBW.
                if (value[9] == 1) {
                    startActivity(new Intent(this, LedControlLD.class));
                } else if (value[9] == 2) {
                    startActivity(new Intent(this, LedControlSW.class));
                } else if ((value[9] == 3)||(value[9] == 5)) {
                    startActivity(new Intent(this, DeviceController_RGB.class));
                }else if ((value[9] == 4)) {
                    startActivity(new Intent(this, DeviceController_RGBW.class));
                }
                // The activity finishes even when byte 9 matches none of the modes, after the
                // dialog has been dismissed.
                this.finish();
            }
        }
    }
    public void ayx_send(byte[] cmd){
        Log.d("debug", "mult dp rbg = send");
        MyApp.sendCommand(mTuyaDevice,cmd);
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "mult dp rbg = "+devId);
        Log.d("debug", "mult value rgb= "+dpStr);
        // Only data point "101" is read; updates without it are ignored.
        String ayx_str=JSONObject.parseObject(dpStr).getString("101");
        if(ayx_str!=null)
            data_done(devId,MyApp.hexString2Bytes(ayx_str));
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
    public void onDevInfoUpdate(String devId) {

    }
}
