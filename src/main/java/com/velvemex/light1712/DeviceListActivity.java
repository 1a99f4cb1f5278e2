/*
 * Runs the main screen after login, with a device tab, a group tab, a web tab and a side drawer
 * for account actions. Devices and groups are loaded from the cloud home whose name matches the
 * stored user name. They are kept in the static lists ayx_devicelist and group_list, which other
 * screens also read, and every device handle reports its data points back to this activity through
 * IDevListener. Commands leave through sendCommand as 12-byte frames on data point "101". Incoming
 * "101" values pass through onDpUpdate to data_done, which updates each entry's status and type;
 * after a row tap it also fills MyApp fields and posts up_intent, so myHandler opens the matching
 * controller screen. myHandler also drives a timed polling loop that sends ayxHeart to each device
 * in turn and then copies the gathered statuses to the rows, so a device that has not answered
 * since Init_Status shows as offline.
 */
package com.velvemex.light1712;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velvemex.light1712.ayx.AyxnetAmazonTip;
import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.control12.DeviceController_RGB12;
import com.velvemex.light1712.control12.DeviceController_RGBW12;
import com.velvemex.light1712.control12.LedControlLD12;
import com.velvemex.light1712.control12.LedControlSW12;
import com.velvemex.light1712.control12.mult12_led_tip;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.domain.Light;
import com.velvemex.light1712.domain.LightGroup;
import com.velvemex.light1712.newcontrol.LedControlLD;
import com.velvemex.light1712.newcontrol.LedControlSW;
import com.velvemex.light1712.newcontrol.ayxToast;
import com.velvemex.light1712.newremo.DeviceController_007;
import com.velvemex.light1712.newremo.DeviceController_020;
import com.velvemex.light1712.newremo.DeviceController_021;
import com.velvemex.light1712.newremo.DeviceController_022;
import com.velvemex.light1712.newremo.DeviceController_028;
import com.velvemex.light1712.newremo.DeviceController_091;
import com.velvemex.light1712.newremo.DeviceController_096;
import com.velvemex.light1712.newremo.DeviceController_098;
import com.velvemex.light1712.newremo.DeviceController_B1T1;
import com.velvemex.light1712.newremo.DeviceController_FUT089;
import com.velvemex.light1712.newremo.mult_control_tip;
import com.velvemex.light1712.util.CommenUtil;
import com.velvemex.light1712.util.ShowDialogdel;
import com.velvemex.light1712.util.ShowDialogrenameDevice;
import com.velvemex.light1712.view.SwipeMenuListView;
import com.velvemex.light1712.view.VerticalSwipeRefreshLayout;
import com.velvemex.light1712.view.ayx_imgview_cirl;
import com.velvemex.light1712.wifible.wifibleConfig;
import com.tuya.smart.android.base.utils.PreferencesUtil;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeStatusListener;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;
import com.tuya.smart.sdk.bean.GroupDeviceBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callback for the rename and delete dialogs (ayxBackName, ayxBackNamedel), as the
 * SDK device listener whose onDpUpdate receives every registered device's replies, and as the
 * click listener for the drawer's account entries.
 */
public class DeviceListActivity extends Activity implements ShowDialogrenameDevice.ayxOnName,ShowDialogdel.ayxOnNamedel,
               IDevListener    ,View.OnClickListener {
    private ImageView   ayx_device_img,ayx_group_img,ayx_search_img,ivLeft,ivRight;

    private TextView tv_name;
    private LinearLayout l_ayx_device_view;
    private LinearLayout l_ayx_group_view;

    private LinearLayout l_webview;
    private WebView ayx_webview;


    private LinearLayout ayx_device,ayx_group,ayx_search;
    private SwipeMenuListView listView,listView_device;
    private LightAdapter adapter;
    private LightAdapter_device adapter_device;
    private TextView ayx_tv_title;
    /**
     * Counts back-key presses for onKeyDown's press-twice exit. Each press schedules message 123,
     * which sets the count back to 0 after 1.2 seconds.
     */
    int ayx_back_count;
    private static final int REQCODE_EDIT = 100;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    private DrawerLayout mDrawerLayout;
    /**
     * The value ends with a space, as do several of the keys below, so code that puts or reads
     * these extras has to use the constants rather than retyping the text.
     */
    public static String FROM_TYPE = "fromtype ";


    public static String TYPE_ADD = "add ";
    public static String TYPE_EDIT = "edit ";
    public static String TYPE_DEL = "del";
    /**
     * Request code used to open CreateGropActivity. onActivityResult reads the new group from the
     * GROUPINFO extra when that screen returns RESULT_OK.
     */
    public static  int REQUST_CODE_ADD = 110;
    public static  int REQUST_CODE_EDIT = 111;


    public static String TYPE_EDIT_SEND = "editsend ";
    public static String TYPE_EDIT_RECEIVER = "editreceiver ";
    public static  int SHARE_TYPE_SEND = 0;
    public static  int SHARE_TYPE_RECEIVER = 1;

    public static String LIGHT_TYPE = "lighttype";
    public static String LIGHT_TYPE_BLUETOOTH = "bluetooth ";
    public static String LIGHT_TYPE_WIFY = "wify";

    public static String DEVICE_TYPE_INFO = "devicetypeinfo";

    private ayx_imgview_cirl ivAvatar;
    private TextView tvEmail;
    private Button btnLogout, btnSetting;
    private View vMsgNotice, vAmazon,vShareDevice, vGoogle,vAbout;
    private TextView tvVersion;



    public static String USERINFO = "userinfo";
    /**
     * Extra key under which CreateGropActivity's result carries a serialized LightGroup.
     * onActivityResult casts it and appends it to group_list through the group adapter.
     */
    public static String GROUPINFO = "groupinfo";

    /**
     * Set by InitBle when the SDK returns product info for a scanned Bluetooth device, and cleared
     * again in onResume before the next scan. While it is true, the add button and doNext open
     * wifibleConfig with wifble_into_type 1; otherwise they open AddDeviceTypeActivity with type
     * 2.
     */
    private boolean ble_add_flag;
    private VerticalSwipeRefreshLayout swipeRefreshLayout_device;

    byte[] pipeData;

    /**
     * Opens AddDeviceTypeActivity with ayx_add_flag raised. It matches the plain add path of
     * bleRequestLocation, but skips the location-permission check and does not set
     * MyApp.wifble_into_type.
     */
    public void start_setting_wifi(){
        ayx_add_flag = true;
        Intent intent1 = new Intent(DeviceListActivity.this, AddDeviceTypeActivity.class);

        startActivity(intent1);
    }

    /**
     * Current tab: 1 for devices, 2 for groups, 3 for the web page. ayx_onclick sets it, and a tap
     * on the top-right button reads it to choose between adding a device and creating a group.
     */
    private int ayx_mode_sel = 0;
    /**
     * Static, so the list outlives this activity and is visible to other screens. Each entry is
     * keyed by its mac field, which AyxgetList fills with the cloud device id. In this class
     * entries are added by AyxgetList and addGroupLight, and removed by AyxgetList and the delete
     * callbacks.
     */
    public static ArrayList<LedDevice> ayx_devicelist = new ArrayList<LedDevice>();
    public static ArrayList<LedDevice> ayx_adddevicelist = new ArrayList<LedDevice>();
    /**
     * Static list of the groups shown in the group tab, rebuilt from the cloud by AyxgetList. Each
     * LightGroup holds its own LedDevice copies of its members, and Group_updata keeps them in
     * step with ayx_devicelist by mac.
     */
    public static ArrayList<LightGroup> group_list = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the activity, which is the main thread. The
     * refresh worker posts through it to stop the spinner, because views may only be touched on
     * that thread.
     */
    private Handler handler = new Handler();


    /**
     * led_type text compared by both adapters. Rows of this type also show the DMX number built in
     * data_done, which produces this same text as led_type when byte 9 of a status frame is 11.
     */
    public  static String ayx_433_wifi = "11";
    /**
     * Raised when the add-device flow is opened, and cleared again in onResume and by message 55.
     * It is static and public, so it is visible outside this activity.
     */
    public  static boolean ayx_add_flag = false;
    /**
     * Index of the group that delItem is examining. delItem counts it up past each group without a
     * match, and the updateDeviceList success callback writes the changed group back at that
     * index.
     */
    public  static int ayx_group_sel = 0;
    public  int right_error_flag = 0;


    /**
     * Message code that redraws the device list and pushes statuses into the groups. Senders
     * remove any pending copy and post it 10 ms later, so a burst of replies produces a single
     * redraw.
     */
    public  final int up_devicelist = 550;
    /**
     * Message code that opens the controller screen chosen from MyApp.ayx_remo and
     * MyApp.ayx_remo2, after data_done has filled them for the tapped device.
     */
    public final int up_intent = 551;

    /**
     * Index of the next device that the polling pass (message 1) will send ayxHeart to.
     */
    int deviceCount = 0;
    /**
     * Number of extra polling passes already made. The pass repeats while this is below 3; once it
     * reaches 3, message 88 and data_done start single passes without resetting it. It is set back
     * to 0 in onResume and on pull-to-refresh.
     */
    int reconnect_count ;
    /**
     * Counts message 55 ticks. onResume and message 1234 reset it to 0, and message 55 re-posts
     * itself while the count is at most 3.
     */
    int search_count = 0;



    /**
     * Puts every device into the pending state "2" in check_status. A device leaves that state
     * only when data_done receives a status frame from it, so after the next Init_Status_UPdata
     * any device that stayed silent shows as offline.
     */
    public void Init_Status(){
        for(int i=0;i<ayx_devicelist.size();i++) {
            LedDevice ld =  ayx_devicelist.get(i);
            ld.check_status = "2";
            ayx_devicelist.set(i,ld);
        }
    }
    /**
     * Copies check_status into device_status wherever the two differ, then redraws the device list
     * and passes the new statuses to the groups. Example: device A answered with byte 4 = 0, so
     * both fields already hold "0" and nothing changes. Device B never answered, so its
     * check_status "2" overwrites the old "1" and its row turns offline.
     */
    public void Init_Status_UPdata(){
        for(int i=0;i<ayx_devicelist.size();i++) {
            LedDevice ld =  ayx_devicelist.get(i);
            if(!ld.check_status.equals(ld.device_status)){
                ld.device_status = ld.check_status;
                ayx_devicelist.set(i,ld);
            }
        }
        adapter_device.notifyDataSetChanged();
        Group_updata();
    }
    /**
     * Main-thread handler whose message codes act as timers. 1 runs the polling pass, 8 applies
     * the gathered statuses, 88 restarts polling every 30 s, 55 counts search ticks and 111 starts
     * a Bluetooth scan. 123 resets the back counter, 66 shows a network error and 1234 handles
     * found devices. up_devicelist redraws the lists and up_intent opens a controller.
     */
    private Handler myHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sends ayxHeart to one device every 100 ms. At the end of the list it starts over
                // after 600 ms until reconnect_count reaches 3, so the list is walked four times
                // in all. Example with 2 devices: sends go out at 0 and 100 ms, and the
                // end-of-list check at 200 ms restarts after 600 ms. After the fourth walk,
                // message 8 is posted for 5 s later. An empty list just runs four empty rounds.
                case 1:
                    if(deviceCount<ayx_devicelist.size()){
                        Log.d("debug","ayx_send_count = "+deviceCount);
                        LedDevice device = ayx_devicelist.get(deviceCount);
                        ayxHeart( device);
                        deviceCount++;
                        myHandler.sendEmptyMessageDelayed(1,100);

                    }else {
                        if(reconnect_count<3){
                            deviceCount = 0;
                            Log.d("debug", "ayx_send_count re = " + reconnect_count);
                            myHandler.sendEmptyMessageDelayed(1, 600);
                            reconnect_count++;
                        }else{
                            // Removing any pending 8 first keeps only one status update queued,
                            // even if a pass ends more than once.
                            myHandler.removeMessages(8);
                            myHandler.sendEmptyMessageDelayed(8, 5000);
                        }
                    }
                    break;
                // Applies the statuses gathered during the passes, then schedules message 88 to
                // start another pass 30 seconds later.
                case 8:
                    Init_Status_UPdata();
                    myHandler.removeMessages(88);
                    myHandler.sendEmptyMessageDelayed(88, 30000);
                    break;
                // Clears ayx_add_flag and repeats every 4 s while search_count is at most 3.
                // Starting from 0 it fires four times: the count goes 1, 2 and 3 with a re-post
                // each time, and at 4 it stops.
                case 55:
                    ayx_add_flag = false;
                    Log.d("debug","search2");
                    search_count++;
                    if(search_count<=3){
                        myHandler.sendEmptyMessageDelayed(55, 4000);
                    }
                    break;
                // Once the initial passes are done (reconnect_count 3 or more), this starts a
                // single new pass. reconnect_count is not reset, so case 1 goes straight to
                // message 8 when the pass ends, and the cycle becomes one pass, 5 s, a status
                // update, then 30 s. While the first passes are still running, it only checks
                // again in 30 s.
                case 88:
                    if(reconnect_count>=3){
                        deviceCount = 0;
                        Log.d("debug", "ayx_send_count re = " + reconnect_count);
                        myHandler.sendEmptyMessageDelayed(1, 600);
                    }else{
                        myHandler.sendEmptyMessageDelayed(88, 30000);
                    }
                    break;
                case 111:
                    InitBle();
                    break;
                case 123:
                    ayx_back_count = 0;
                    break;
                case 66   :
                    MyApp.ayxToast(getString(R.string.tip_net_error));
                    break;
                // For each device in ayx_adddevicelist flagged with ayx_search_flag 1, clears the
                // flag and writes that device into ayx_devicelist at the same index j. Entries of
                // the two lists are therefore matched by position, not by mac. If any device was
                // flagged, the message 55 ticks start again from 0 one second later.
                case 1234   :

                    boolean ayx_check_flag = false;
                    for(int j=0;j<ayx_adddevicelist.size();j++){
                        LedDevice  device_t = ayx_adddevicelist.get(j);
                        if(device_t.ayx_search_flag==1){
                            device_t.ayx_search_flag = 0;
                            ayx_devicelist.set(j,device_t);
                            ayx_check_flag = true;

                        }
                        Log.d("debug","add new device name  next = "+device_t.name);
                    }

                    if(ayx_check_flag){
                        search_count = 0;
                        myHandler.sendEmptyMessageDelayed(55, 1000);
                    }
                    break;
                // Coalesced redraw posted by data_done and AyxgetList. Group_updata also refreshes
                // the group statuses and redraws the group tab.
                case  up_devicelist:
                    adapter_device.notifyDataSetChanged();
                    Group_updata();
                    break;
                // The first test sends ayx_remo 0 or 1, or a device marked type "2", to
                // DeviceControllerActivity. Every other value picks a screen from ayx_remo and,
                // for 7, 9, 12 and 13, from ayx_remo2; a combination without a branch opens
                // nothing. MyApp.controlDevice must already be set, because its type is read
                // whenever ayx_remo is neither 0 nor 1.
                case  up_intent:
                    if((MyApp.ayx_remo==0)||(MyApp.ayx_remo==1)|| MyApp.controlDevice.type.equals("2")) {
                        Intent intent1 = new Intent(DeviceListActivity.this, DeviceControllerActivity.class);
                        startActivity(intent1);
                    }
                    else if(MyApp.ayx_remo==7) {
                        MyApp.controlDevice.ayx_remo = 7;
                        if (MyApp.ayx_remo2 == 0) {
                            Intent intent1 = new Intent(DeviceListActivity.this, mult_led_tip.class);
                            startActivity(intent1);
                        }else if (MyApp.ayx_remo2 == 1) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlLD.class);
                            startActivity(intent1);
                        }else if (MyApp.ayx_remo2 == 2) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlSW.class);
                            startActivity(intent1);
                        }else if (MyApp.ayx_remo2 == 3) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB.class);
                            startActivity(intent1);
                        }else if (MyApp.ayx_remo2 == 4) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGBW.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 5) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB.class);
                            startActivity(intent1);
                        }

                    }else if(MyApp.ayx_remo==9) {
                        MyApp.controlDevice.ayx_remo = 9;
                        Log.d("debug", "remo 2 = " + MyApp.ayx_remo2);
                        Log.d("debug", "ayx_setting nor list");
                        // the high bit marks a remote box, the low seven bits select the remote model
                        if ((MyApp.ayx_remo2  & 0x80) == 0x80) {
                            MyApp.ayx_remo_box_flag = true;
                        }else{
                            MyApp.ayx_remo_box_flag = false;
                        }
                        // Example: ayx_remo2 0x83 sets the box flag, and 0x83 & 0x7f = 3 opens
                        // DeviceController_096. 0x05 clears the flag and opens
                        // DeviceController_FUT089, as 1 and 2 do. Values of remo2 above 13 open
                        // nothing.
                        int remo2  = MyApp.ayx_remo2  & 0x7f;
                        MyApp.disp_remo = com.velvemex.light1712.newremo.RemoControllerBase.ayx_disp(remo2);
                        if (remo2 == 0) {
                            Intent intent1 = new Intent(DeviceListActivity.this, mult_control_tip.class);
                            startActivity(intent1);
                        }
                        else if ((remo2 == 1)||(remo2 == 2)||(remo2 == 5)) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_FUT089.class);
                            startActivity(intent1);
                        }
                        else if (remo2 == 3) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_096.class);
                            startActivity(intent1);
                        }
                        else if (remo2 == 4) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_091.class);
                            startActivity(intent1);
                        }else if ((remo2 == 7)||(remo2 == 8)) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_B1T1.class);
                            startActivity(intent1);
                        }
                        else if (remo2 == 6) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_007.class);
                            startActivity(intent1);
                        }else if (remo2 == 9) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_028.class);
                            startActivity(intent1);
                        }else if (remo2 == 10) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_098.class);
                            startActivity(intent1);
                        }else if (remo2 == 11) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_020.class);
                            startActivity(intent1);
                        }else if (remo2 == 12) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_021.class);
                            startActivity(intent1);
                        }else if (remo2 == 13) {
                            Intent intent1 = new Intent(DeviceListActivity.this,  DeviceController_022.class);
                            startActivity(intent1);
                        }
                    }else if((MyApp.ayx_remo==4)||(MyApp.ayx_remo==6)) {
                        Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB_mini.class);
                        startActivity(intent1);

                    }else if(MyApp.ayx_remo==5) {
                        Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGBW_mini.class);
                        startActivity(intent1);
                    }else if(MyApp.ayx_remo==11) {
                        Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_FUT433.class);
                        startActivity(intent1);
                    }else if(MyApp.ayx_remo==12) { //control12
                        MyApp.controlDevice.ayx_remo = 12;
                        if (MyApp.ayx_remo2 == 0) {
                            Intent intent1 = new Intent(DeviceListActivity.this, mult12_led_tip.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 1) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlLD12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 2) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlSW12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 3) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 4) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGBW12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 5) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                            startActivity(intent1);
                        }
                    }else if(MyApp.ayx_remo==13) { //control12
                        MyApp.controlDevice.ayx_remo = 13;
                        if (MyApp.ayx_remo2 == 0) {
                            Intent intent1 = new Intent(DeviceListActivity.this, mult12_led_tip.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 1) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlLD12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 2) {
                            Intent intent1 = new Intent(DeviceListActivity.this, LedControlSW12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 3) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 4) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGBW12.class);
                            startActivity(intent1);
                        } else if (MyApp.ayx_remo2 == 5) {
                            Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                            startActivity(intent1);
                        }
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the views and the device adapter only. The group adapter is created later in
     * onResume, and device loading, polling and scanning also start there, so they run again every
     * time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_device_list);
        // LoginActivity empties group_list before it opens the list: load the groups again
        MyApp.group_up_flag = 0;

        mDrawerLayout =   findViewById(R.id.layout_drawer);

        // Each time the drawer opens, it reloads the avatar from the saved file path, the nickname
        // from the SDK's current user, and the stored user name into the e-mail field. Values
        // saved while the drawer was closed are therefore shown on the next opening.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                Log.d("debug", "onDrawerSlide: 侧边栏开始滑动");
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                Log.d("debug", "onDrawerOpened: 打开侧边栏");
                String  logoPath = MyApp.ayxGetData("user_logo");
                // An empty or missing path leaves the current avatar in place.
                // BitmapFactory.decodeFile returns null for a file it cannot decode, and setting
                // that clears the image.
                if((logoPath!=null)&&(logoPath.length()>0)) {
                    Bitmap logo = BitmapFactory.decodeFile(logoPath);
                    ivAvatar.setImageBitmap(logo);
                }
                String name = TuyaHomeSdk.getUserInstance().getUser().getNickName();
                tv_name.setText(name);
                String  user_name = MyApp.ayxGetData("ayx_user_name");

                tvEmail.setText(user_name);

                Log.d("debug","left onResume");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                Log.d("debug", "onDrawerClosed: 关闭侧边栏");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Log.d("debug", "onDrawerStateChanged: 侧边栏状态发生改变");
            }
        });

        ayx_webview = findViewById(R.id.webView);
        l_webview = findViewById(R.id.ayx_webview);
        l_ayx_device_view = findViewById(R.id.ayx_device_view);
        l_ayx_group_view = findViewById(R.id.ayx_group_view);
        listView = (SwipeMenuListView) findViewById(R.id.list);
        listView_device = (SwipeMenuListView) findViewById(R.id.device_list);
        swipeRefreshLayout_device = (VerticalSwipeRefreshLayout) findViewById(R.id.device_swipRefresh);
        ayx_device = (LinearLayout) findViewById(R.id.ayx_device);
        ayx_group = (LinearLayout) findViewById(R.id.ayx_group);
        ayx_search = (LinearLayout) findViewById(R.id.ayx_search);
        ayx_device.setOnClickListener(ayx_onclick);
        ayx_group.setOnClickListener(ayx_onclick);
        ayx_search.setOnClickListener(ayx_onclick);

        ayx_device_img = (ImageView) findViewById(R.id.ayx_device_img);
        ayx_group_img = (ImageView) findViewById(R.id.ayx_group_img);
        ayx_search_img = (ImageView) findViewById(R.id.ayx_search_img);
        ayx_tv_title = findViewById(R.id.tv_title);
        // Pull-to-refresh appearance: a red spinner on a green background at the large size. The
        // pull must travel 100 px to trigger, and the spinner comes to rest 200 px down.
        swipeRefreshLayout_device.setColorSchemeColors(Color.RED, Color.RED);
        swipeRefreshLayout_device.setBackgroundColor(Color.GREEN);
        swipeRefreshLayout_device.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout_device.setDistanceToTriggerSync(100);
        swipeRefreshLayout_device.setProgressViewEndTarget(false, 200);
        ayx_back_count = 0;

        ivRight = findViewById(R.id.iv_right);

        ivRight.setOnClickListener(ayx_onclick);
        ivLeft = findViewById(R.id.iv_left);

        ivLeft.setOnClickListener(ayx_onclick);
        ivLeft.setImageResource(R.drawable.ce_bian_lan_xhdpi);
        ivRight.setImageResource(R.drawable.tian_jia_xhdpi);
        ayx_tv_title.setText(R.string.device_list);
        adapter_device = new LightAdapter_device();
        listView_device.setAdapter(adapter_device);
        // Starts on the device tab. Init_Status then marks every stored device pending, so rows
        // turn offline unless their device answers during the first polling passes.
        ayx_mode_sel = 1;
        tab_sel(ayx_mode_sel);
        Init_Status();
        listView.setOnItemClickListener(onItemClickListener);
        listView_device.setOnItemClickListener(onItemClickListener_device);

        swipeRefreshLayout_device.setOnRefreshListener(refreshListener_device);

        ivAvatar = (ayx_imgview_cirl) findViewById(R.id.iv_avatar);
        btnLogout = (Button) findViewById(R.id.btn_logout);
        btnSetting = (Button) findViewById(R.id.btn_setting);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        vMsgNotice = findViewById(R.id.layout_msg);
        vShareDevice = findViewById(R.id.tv_share_device);
        vAmazon = findViewById(R.id.tv_amazon);
        vGoogle = findViewById(R.id.tv_google);
        vAbout = findViewById(R.id.tv_about);
        tvVersion = (TextView) findViewById(R.id.tv_ver);

        tv_name = (TextView) findViewById(R.id.tv_nick_name);

        ivAvatar.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        vMsgNotice.setOnClickListener(this);
        vShareDevice.setOnClickListener(this);
        vAmazon.setOnClickListener(this);
        vGoogle.setOnClickListener(this);
        vAbout.setOnClickListener(this);


        // Fills the version line by formatting the ver_ string resource with MyApp.ayxversion.
        tvVersion.setText(getString(R.string.ver_, MyApp.ayxversion));

    }

    /**
     * Handles the drawer entries. Logout first calls ayxlogout, so no more frames are sent and
     * polling stops, and then logs out of the SDK. On success the saved password is cleared and
     * the screen closes; on failure the code is only logged and passed to
     * LoginActivity.Ayx_Log_ERROR.
     */
    @Override
    public void onClick(View view) {
        if (view == btnLogout) {
            ayxlogout();
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {

                @Override
                public void onSuccess() {
                    MyApp.ayxSaveData("ayx_user_password","");
                    finish();
                }

                @Override
                public void onError(String code, String error) {
                    Log.d("debug" , "errorCode = "+code+"errorMsy = "+error);
                    LoginActivity.Ayx_Log_ERROR(code);
                }
            });
        } else if (view == vShareDevice) {
            startActivity(new Intent(DeviceListActivity.this,ShareActivity.class));
        }else if (view ==  ivAvatar || view == vMsgNotice) {
            // avatar and message entries have no action
        } else if (view ==  btnSetting) {
            startActivity(new Intent(DeviceListActivity.this,UserInfoActivity.class));
        } else if (view ==  vAmazon) {
            Intent intent = new Intent(DeviceListActivity.this,AyxnetAmazonTip.class);
            startActivity(intent);
        }
    }

    /**
     * Finds the cloud home named after the stored user name, cut to 25 characters, and loads it
     * through AyxgetList. When no home matches, it creates one with that name, a fixed location
     * name and a one-room list, then loads the new home. Example: a 30-character user name is
     * matched and created using its first 25 characters. If two homes share the name, the first in
     * the returned order wins.
     */
    private void getHomeList(){
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                String  user_name = MyApp.ayxGetData("ayx_user_name");
                int sel = 0;
                boolean group_flag = false;
                if(user_name.length()>=25){
                    user_name = user_name.substring(0,25);
                    Log.d("debug","long name = "+user_name);

                }
                for(int i = 0;i<homeBeans.size();i++){
                    if(user_name.equals(homeBeans.get(i).getName())){
                        sel = i;
                        Log.d("debug","home sel = "+i);
                        Log.d("debug","home name = "+homeBeans.get(i).getName());
                        group_flag = true;
                        break;
                    }
                }

                if(!group_flag){
                    List<String> g_List = Arrays.asList("milight");
                    TuyaHomeSdk.getHomeManagerInstance().createHome(user_name,0,0, "milight", g_List, new ITuyaHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean bean) {
                            Log.d("debug","creat home = "+bean.getGroupList());
                            AyxgetList(bean.getHomeId());
                        }

                        @Override
                        public void onError(String errorCode, String error) {
                            Log.d("debug","creat home error = "+error);
                        }
                    });
                }
                else {
                    AyxgetList(homeBeans.get(sel).getHomeId());
                }


            }
            @Override
            public void onError(String errorCode, String error) {
                // When the home list cannot be fetched, the SDK's local cache for the last
                // Constant.HOME_ID is read but only logged, so the lists stay as they were.
                TuyaHomeSdk.newHomeInstance(Constant.HOME_ID).getHomeLocalCache(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        Log.d("debug","bean = "+bean.getDeviceList());
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Log.d("debug","errorCode = "+errorMsg);
                    }
                });
            }
        });

    }


    /**
     * Syncs the static lists with one home. It stores the id in Constant.HOME_ID and the "homeId"
     * preference. In the detail callback it then adds unseen own and shared devices, drops local
     * entries the home no longer has, rebuilds the groups when group_up_flag allows, and redraws.
     * Devices are matched only by mac against the cloud device id, so an existing entry keeps its
     * local name, type and status.
     */
    private void AyxgetList(long home_id) {
        Constant.HOME_ID = home_id;
        PreferencesUtil.set("homeId", Constant.HOME_ID);
        Log.d("debug", "getHomeid = " + home_id);
        TuyaHomeSdk.newHomeInstance(home_id).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                Log.d("debug","list bean = "+homeBean.getDeviceList().size());
                Log.d("debug","share bean = "+homeBean.getSharedDeviceList().size());
                for (int i = 0; i < homeBean.getDeviceList().size(); i++) {
                    boolean check_match = false;
                    DeviceBean dev_new =  homeBean.getDeviceList().get(i);
                    for(int j=0;j<ayx_devicelist.size();j++)
                    {
                        if(ayx_devicelist.get(j).mac.equals(dev_new.devId)){

                            check_match = true;
                            break;
                        }
                    }
                    if(!check_match)
                    {
                        // New entries start offline ("2") with led_type "55" until data_done gets
                        // a frame from them. The time_on, time_off and time_status fields get
                        // fixed defaults.
                        LedDevice ld = new LedDevice();
                        ld.device = dev_new;
                        ld.mTuyaDevice = TuyaHomeSdk.newDeviceInstance(dev_new.devId);
                        // The listener is registered as soon as the handle is made, so replies
                        // reach data_done even for rows that are never drawn. onDestroy removes it
                        // for every entry still in the list.
                        ld.mTuyaDevice.registerDevListener(DeviceListActivity.this);
                        ld.mac = dev_new.devId;
                        ld.table_name = "wifiDevice";
                        ld.led_type = "55";
                        ld.type = "1";
                        ld.name =  dev_new.name;
                        ld.img = "0";
                        ld.device_status = "2";
                        ld.check_status = ld.device_status;
                        ld.time_on = "06:00";
                        ld.time_off = "12:00";
                        ld.time_status = "0";
                        ld.role = "0";
                        ayx_devicelist.add(ld);
                    }
                }
                // Shared devices get the same defaults but role "1". A device that appears in both
                // cloud lists is added only once, by the first loop, because the match check sees
                // it already.
                for (int i = 0; i < homeBean.getSharedDeviceList().size(); i++) {
                    boolean check_match = false;
                    DeviceBean dev_new =  homeBean.getSharedDeviceList().get(i);
                    for(int j=0;j<ayx_devicelist.size();j++)
                    {
                        if(ayx_devicelist.get(j).mac.equals(dev_new.devId)){

                            check_match = true;
                            break;
                        }
                    }
                    if(!check_match)
                    {
                        LedDevice ld = new LedDevice();
                        ld.device = dev_new;
                        ld.mTuyaDevice = TuyaHomeSdk.newDeviceInstance(dev_new.devId);
                        ld.mTuyaDevice.registerDevListener(DeviceListActivity.this);
                        ld.mac = dev_new.devId;
                        ld.table_name = "wifiDevice";
                        ld.led_type = "55";
                        ld.type = "1";
                        ld.name =  dev_new.name;
                        ld.img = "0";
                        ld.device_status = "2";
                        ld.check_status = ld.device_status;
                        ld.time_on = "06:00";
                        ld.time_off = "12:00";
                        ld.time_status = "0";
                        // Role "1" marks a device taken from the shared list. LightAdapter_device
                        // shows the share icon for it, and ayxBackNamedel branches on it.
                        ld.role = "1";
                        ayx_devicelist.add(ld);
                    }
                }

                // Removes local entries whose id is in neither cloud list. The j-- after each
                // removal rechecks the slot that the next entry moved into. Example: with [A, B,
                // C] and B gone, B is removed at j = 1, j drops to 0, and the loop's j++ then
                // checks C at index 1.
                for (int j = 0; j < ayx_devicelist.size(); j++) {
                    boolean check_match = false;
                    LedDevice dev_mydevice =  ayx_devicelist.get(j);
                    for (int i = 0; i < homeBean.getDeviceList().size(); i++) {
                        DeviceBean dev_new =  homeBean.getDeviceList().get(i);
                        if(dev_mydevice.mac.equals(dev_new.devId)){
                            check_match = true;
                            break;
                        }
                    }
                    if(!check_match)
                    {
                        for (int i = 0; i < homeBean.getSharedDeviceList().size(); i++) {
                            DeviceBean dev_new =  homeBean.getSharedDeviceList().get(i);
                            if(dev_mydevice.mac.equals(dev_new.devId)){
                                check_match = true;
                                break;
                            }
                        }

                    }
                    if(!check_match){
                        ayx_devicelist.remove(j--);
                    }
                }

                // Groups are rebuilt only while group_up_flag is not 1, and the flag is set to 1
                // afterwards. onCreate clears it, and so does opening the edit-group or
                // create-group screen, so changes made there are loaded on the next call.
                if(MyApp.group_up_flag!=1) {
                    Group_updata();
                    Log.d("debug", "group_list");
                    // Because the list has just been cleared, the inner check below only compares
                    // against groups added earlier in this loop. It therefore only drops a group
                    // id that appears twice in one response.
                    group_list.clear();
                    for (int i = 0; i < homeBean.getGroupList().size(); i++) {
                        GroupBean gb_new = homeBean.getGroupList().get(i);
                        Log.d("debug", "group_list id = " + gb_new.getId());
                        boolean check_match_group = false;

                        for (int j = 0; j < group_list.size(); j++) {
                            LightGroup gl = group_list.get(j);
                            Log.d("debug", "group_list g = " + gl.groupBean.getId());
                            if (gl.groupBean.getId() == gb_new.getId()) {
                                check_match_group = true;
                                break;
                            }
                        }
                        if (!check_match_group) {
                            Log.d("debug", "group_list id = add");
                            LightGroup newgroup = new LightGroup();
                            // groupMainDevice only carries the name and status drawn on the group
                            // row. Its status starts as "0" until Group_updata copies one from the
                            // members.
                            newgroup.groupMainDevice = new LedDevice();
                            newgroup.groupMainDevice.name = gb_new.getName();
                            newgroup.groupMainDevice.device_status = "0";
                            newgroup.groupBean = gb_new;
                            newgroup.groupName = gb_new.getName();
                            // Members are new LedDevice objects with their own device handles,
                            // separate from the entries in ayx_devicelist, and no listener is
                            // registered on them. Group_updata copies name, status and type into
                            // them from the entry with the same mac.
                            for (int k = 0; k < newgroup.groupBean.getDeviceBeans().size(); k++) {
                                LedDevice led_device = new LedDevice();
                                DeviceBean dev = newgroup.groupBean.getDeviceBeans().get(k);
                                led_device.device = dev;
                                led_device.mTuyaDevice = TuyaHomeSdk.newDeviceInstance(dev.devId);
                                led_device.mac = dev.devId;
                                led_device.table_name = "wifiDevice";
                                led_device.led_type = "55";
                                led_device.type = "1";
                                led_device.name = dev.name;
                                led_device.img = "0";
                                led_device.device_status = "2";
                                led_device.check_status = led_device.device_status;
                                led_device.time_on = "06:00";
                                led_device.time_off = "12:00";
                                led_device.time_status = "0";
                                newgroup.list.add(led_device);
                            }
                            group_list.add(newgroup);
                            myHandler.removeMessages(up_devicelist);
                            myHandler.sendEmptyMessageDelayed(up_devicelist, 10);
                        }
                    }
                    MyApp.group_up_flag = 1;


                }
                // Second removal pass, run only when the local list holds more entries than the
                // home's own and shared devices together. Example: with 2 devices in the cloud and
                // 3 local entries, the pass runs and removes the entry whose id matches neither
                // list.
                int count = homeBean.getDeviceList().size() + homeBean.getSharedDeviceList().size();

                if(ayx_devicelist.size()>count) {
                    for (int j = 0; j < ayx_devicelist.size(); j++) {
                        boolean find_flag = false;
                        LedDevice ld = ayx_devicelist.get(j);
                        for (int i = 0; i < homeBean.getDeviceList().size(); i++) {
                            DeviceBean dev_new = homeBean.getDeviceList().get(i);
                            if (ld.mac.equals(dev_new.devId)) {
                                find_flag = true;
                                break;
                            }
                        }
                        if (!find_flag) {
                            for (int i = 0; i < homeBean.getSharedDeviceList().size(); i++) {
                                DeviceBean dev_new = homeBean.getSharedDeviceList().get(i);
                                if (ld.mac.equals(dev_new.devId)) {
                                    find_flag = true;
                                    break;
                                }
                            }
                        }
                        if (!find_flag) {
                            ayx_devicelist.remove(j--);
                        }
                    }
                }


                // Both lists are redrawn here. adapter exists because onResume creates it before
                // calling getHomeList. Removing message 88 cancels any queued 30-second restart.
                adapter.notifyDataSetChanged();
                adapter_device.notifyDataSetChanged();
                myHandler.removeMessages(88);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.d("debug","errorCode"+errorCode+"  errorMsg"+errorMsg);
            }

        });

        // Registers another home listener on every call. All of its callbacks are empty, so home
        // changes only show after the next getHomeList.
        TuyaHomeSdk.newHomeInstance(home_id).registerHomeStatusListener(new ITuyaHomeStatusListener() {
            @Override
            public void onDeviceAdded(String devId) {

            }

            @Override
            public void onDeviceRemoved(String devId) {

            }

            @Override
            public void onGroupAdded(long groupId) {

            }

            @Override
            public void onGroupRemoved(long groupId) {

            }

            @Override
            public void onMeshAdded(String meshId) {

            }
        });

    }

    /**
     * Position of the last tapped row; onResume sets it to -1. A tap on a different position
     * raises MyApp.login_flag, which lets data_done open the controller when that device answers.
     * Example: after a resume, tapping row 2 raises the flag. Tapping row 2 again before the next
     * resume finds sel_count already 2, so it only resends the frame.
     */
    int sel_count;
    /**
     * Handles taps in the group tab. A group row makes its first member that is not offline the
     * control device and opens a 12-series screen straight away; if every member is offline,
     * nothing happens. A member row works like a device tap: it sets the control device and sends
     * ayxHeart, and data_done opens the screen when the reply arrives.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object obj = adapter.getItem(position);
            if (obj instanceof LightGroup) {
                LightGroup group = (LightGroup) obj;
                if(sel_count!=position){
                    sel_count = position;
                }
                Log.d("debug","main _group = "+position);
                MyApp.controlGroup = group;

                for (int i = 0; i<group.list.size(); i++) {
                    LedDevice ld  = group.list.get(i);
                        if(!ld.device_status.equals("2")) {
                            MyApp.ayx_mac = group.list.get(i).mac;
                            MyApp.controlDevice = group.list.get(i);
                            MyApp.controlDevice.type = "2";
                            // The group type is stored as text under the group id; for example, id
                            // 42 uses the key "42". A group without a stored type is given "5",
                            // which is saved. The stored text must parse as an integer, and values
                            // other than 1 to 5 open no screen.
                            String groupType = MyApp.ayxGetData("" + group.groupBean.getId());
                            if (groupType == null) {
                                groupType = "5";
                                MyApp.ayxSaveData("" + group.groupBean.getId(), "5");
                            }
                            MyApp.ayx_remo2 = Integer.parseInt(groupType);


                                if (MyApp.ayx_remo2 == 1) {
                                    Intent intent1 = new Intent(DeviceListActivity.this, LedControlLD12.class);
                                    startActivity(intent1);
                                } else if (MyApp.ayx_remo2 == 2) {
                                    Intent intent1 = new Intent(DeviceListActivity.this, LedControlSW12.class);
                                    startActivity(intent1);
                                } else if (MyApp.ayx_remo2 == 3) {
                                    Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                                    startActivity(intent1);
                                } else if (MyApp.ayx_remo2 == 4) {
                                    Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGBW12.class);
                                    startActivity(intent1);
                                } else if (MyApp.ayx_remo2 == 5) {
                                    Intent intent1 = new Intent(DeviceListActivity.this, DeviceController_RGB12.class);
                                    startActivity(intent1);
                                }

                            Log.d("debug","groupid = "+groupType);
                            break;
                        }

                }
            } else {
                if(sel_count!=position){
                    MyApp.login_flag = true;
                    sel_count = position;
                }
                LedDevice light = (LedDevice) obj;
                MyApp.ayx_mac =  light.mac;
                MyApp.controlDevice = light;
                MyApp.controlDevice.type = "1";
                if (light != null) {
                    ayxHeart( light);
                }else{
                    MyApp.login_flag = false;
                }

            }


        }
    };

    /**
     * Device-tab taps index ayx_devicelist directly by position, set the control device and send
     * ayxHeart. The controller opens only when data_done receives a frame starting with 0x44 from
     * that device while login_flag is raised.
     */
    private AdapterView.OnItemClickListener onItemClickListener_device = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Log.d("debug","onItemClickListener_device = "+position);
            if(sel_count!=position){
                MyApp.login_flag = true;
                sel_count = position;
            }
            LedDevice light = ayx_devicelist.get(position);
            MyApp.ayx_mac =  light.mac;
            MyApp.controlDevice = light;
            MyApp.controlDevice.type = "1";
            ayxHeart( light);
        }
    };

    /**
     * The work runs on a new thread. It resets the polling counters, marks every device pending,
     * reloads the home and restarts the polling pass, while myHandler still handles its messages
     * on the main thread. After a fixed 2-second sleep, the spinner is stopped through handler,
     * whether or not loading has finished.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener_device = new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            MyApp.ayxToast(getString(R.string.device_search));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deviceCount = 0;
                    reconnect_count = 0;
                    Init_Status();
                    getHomeList();
                    myHandler.removeMessages(88);
                    myHandler.sendEmptyMessageDelayed(11111, 10);
                    myHandler.sendEmptyMessageDelayed(1, 100);
                    SystemClock.sleep(2000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout_device.setRefreshing(false);
                        }
                    });
                }
            }).start();



        }
    };

    /**
     * Shows the groups, with the members of expanded groups under them, as one flat list. Example:
     * G1 expanded with 3 members and G2 collapsed with 2 gives a count of 1 + 3 + 1 = 5, because a
     * collapsed group adds only its own row.
     */
    class LightAdapter extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
           
            int size = 0;
            if (group_list != null) {
                for (LightGroup obj : group_list) {
                    size++;
                    if (obj.showGropItem) {
                        size += obj.list.size();
                    }
                }
            }
            return size;
        }

        /**
         * Walks the groups in order, counting one position per group and, for an expanded group,
         * one per member, and returns the object whose position is reached. With the G1/G2
         * example, 0 is G1, 1 to 3 are G1's members and 4 is G2; any other position returns null.
         */
        @Override
        public Object getItem(int position) {
            int cur_item = 0;
            int size = (group_list == null) ? 0 : group_list.size();
            for (int i = 0; i < size; i++) {
                LightGroup group = group_list.get(i);
                if (cur_item == position) {
                    return group;
                } else {
                    cur_item++;
                    if (group.showGropItem) {
                        int groupSize = group.list.size();
                        for (int j = 0; j < groupSize; j++) {
                            if (cur_item == position) {
                                return group.list.get(j);
                            } else {
                                cur_item++;
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. The holder built at first inflation is kept in the view's tag, so
            // every field and listener below must be set again for each position.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_light_group_item,null);
                viewHolder = new ViewHolder(convertView);
                Log.d("debug","new position = "+position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Object item = getItem(position);

            // Group rows show the expand arrow, whose image follows showGropItem, plus the edit
            // button and the group's own status; the mac line is hidden.
            if ((item instanceof LightGroup) || (position == 0)) {
                LightGroup group = (LightGroup) item;
                viewHolder.ivArr.setVisibility(View.VISIBLE);
                if (group.showGropItem) {
                    viewHolder.ivArr.setImageResource(R.drawable.da_kai_qun_zu_xhdpi);
                } else {
                    viewHolder.ivArr.setImageResource(R.drawable.guan_bi_qun_zu_xhdpi);
                }
                viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_gx_nor);
                viewHolder.tvName.setText(group.groupMainDevice.name);
                if(group.groupMainDevice.device_status.equals("0")) {
                    viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_close);
                }else if(group.groupMainDevice.device_status.equals("1")) {
                    viewHolder.ivStatus.setImageResource(R.drawable.kai_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_open);
                }else if(group.groupMainDevice.device_status.equals("2")) {
                    Log.d("debug","ui offline");
                    viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_offline);
                }
                viewHolder.ivEdit.setVisibility(View.VISIBLE);
                viewHolder.tvMac.setVisibility(View.GONE);
            } else {
                // Member rows hide the edit button and the arrow, show the mac, and label the
                // delete button with the remove-device text. In delItem, deleting a member row
                // takes the device out of its group rather than out of the account.
                LedDevice light = (LedDevice) item;
                viewHolder.ivEdit.setVisibility(View.INVISIBLE);
                viewHolder.tvMac.setVisibility(View.VISIBLE);
                viewHolder.ivDel.setText(getString(R.string.remove_device));
                viewHolder.ivArr.setImageResource(R.drawable.da_kai_qun_zu_xhdpi);
                viewHolder.ivArr.setVisibility(View.INVISIBLE);
                if (light.led_type.equals("0")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_one_nor);
                } else if (light.led_type.equals("1")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_two_nor);
                }else if (light.led_type.equals("7")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_three_nor);
                }else if (light.led_type.equals("9")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_new_nor);
                }else if (light.led_type.equals("12")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.control12);
                }else if (light.led_type.equals("13")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.control13);
                }else if ((light.led_type.equals("4"))||(light.led_type.equals("5"))||(light.led_type.equals("6"))) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_five_nor);
                }else if (light.led_type.equals(ayx_433_wifi)) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_443);
                }
                if(light.device_status.equals("0")) {
                    viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_close);
                }else if(light.device_status.equals("1")) {
                    viewHolder.ivStatus.setImageResource(R.drawable.kai_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_open);
                }else if(light.device_status.equals("2")) {
                    // Offline member rows switch to the pressed icon variant for their type, and
                    // the status text reads offline.
                    Log.d("debug","ui offline");
                    if (light.led_type.equals("0")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_one_press);
                    } else if (light.led_type.equals("1")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_two_press);
                    }  else if (light.led_type.equals("7")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_three_press);
                    }else if (light.led_type.equals("9")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_new_press);
                    }else if (light.led_type.equals("12")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.control12_press);
                    }else if (light.led_type.equals("13")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.control13_press);
                    }else if ((light.led_type.equals("4"))||(light.led_type.equals("5"))||(light.led_type.equals("6"))) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_five_press);
                    }else if (light.led_type.equals("55")) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.li_xian);
                    }else if (light.led_type.equals(ayx_433_wifi)) {
                        viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_433_lixian);
                    }
                    viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                    viewHolder.tvStatus.setText(R.string.light_status_offline);
                }
                viewHolder.tvName.setText(light.name);
                viewHolder.tvMac.setText(light.mac);


            }
            // Listeners are rebuilt on every bind and capture this bind's position and item, so a
            // recycled row acts on what it currently shows.
            viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("debug", " onClick position:" + position);
                    if (item instanceof LightGroup) {
                        LightGroup group = (LightGroup) item;
                        Log.d("debug", "group = " + group.groupName);

                        // MyApp.editGroup hands the group to the edit screen. group_up_flag is
                        // cleared so that the next AyxgetList rebuilds group_list from the cloud.
                        Intent intent = new Intent(DeviceListActivity.this,EditGropActivity.class);
                        MyApp.editGroup = group;
                        startActivity(intent);
                        MyApp.group_up_flag = 0;
                    } else {
                        LedDevice light = (LedDevice) item;
                        Log.d("debug", "light = " + light.name);
                    }
                }
            });

            viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delItem only sends the cloud request, and the local lists change in its
                    // success callbacks. This immediate redraw therefore still shows the old rows
                    // until one of those callbacks redraws again.
                    delItem(item);
                    notifyDataSetChanged();
                }
            });
            viewHolder.btn_on_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Byte 5 follows the status shown in the row: 0x01 when it is "0", and 0x02
                    // for anything else, including offline "2". sendCommand fills in the checksum
                    // in byte 11. For a group, the same frame goes to every member's handle,
                    // whatever each member's own status is.
                    byte[]  ayx_group_ld  = {(byte)0x41,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x06,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x80,(byte)0};

                    if(item instanceof LightGroup) {
                        LightGroup group = (LightGroup) item;
                        if (group.groupMainDevice.device_status.equals("0")) {
                            ayx_group_ld[5] = (byte) 0x01;
                        } else {
                            ayx_group_ld[5] = (byte) 0x02;
                        }
                        for(int i=0;i<group.list.size();i++) {
                            LedDevice ld =   group.list.get(i);
                            if(ld!=null) {
                                sendCommand(ld.mTuyaDevice, "101", ayx_group_ld);
                            }
                        }
                    }else{
                        LedDevice light = (LedDevice) item;
                        Log.d("debug", "light = " + light.name);
                        Log.d("debug", "light mac = " + light.mac);
                        if (light.device_status.equals("0")) {
                            ayx_group_ld[5] = (byte) 0x01;
                        } else {
                            ayx_group_ld[5] = (byte) 0x02;
                        }
                        sendCommand(light.mTuyaDevice, "101", ayx_group_ld);
                    }

                }
            });
            // Toggling showGropItem changes getCount and the positions of every row below, so the
            // whole list is redrawn.
            viewHolder.ivArr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = adapter.getItem(position);
                    if (obj instanceof LightGroup) {
                        LightGroup group = (LightGroup) obj;
                        group.showGropItem = !group.showGropItem;
                        adapter.notifyDataSetChanged();
                    }

                }
            });
            return convertView;
        }

        /**
         * A group is dismissed in the cloud and removed locally on success. A member is searched
         * for only in expanded groups, since only those show member rows. The group keeps its
         * other members through updateDeviceList, or is dismissed when none would remain. Every
         * onError is empty, so a failed request leaves the lists unchanged.
         */
        public void delItem(Object obj) {
            if (obj != null) {
                if (group_list != null) {
                    if (obj instanceof LightGroup) {
                        LightGroup group = (LightGroup) obj;
                        TuyaHomeSdk.newGroupInstance(group.groupBean.getId()).dismissGroup( new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {

                            }

                            @Override
                            public void onSuccess() {
                                // Removal is by object, so the right group goes even if positions
                                // changed while the request was pending.
                                group_list.remove(obj);
                                notifyDataSetChanged();
                            }
                        });

                    } else {
                        LedDevice light = (LedDevice) obj;
                        ayx_group_sel = 0;
                        // ayx_group_sel counts every group passed over without a match, collapsed
                        // ones included, so when a match is found it equals that group's index.
                        // Example: for a member of the third group it is left at 2.
                        for (final LightGroup group : group_list) {
                            if (group.showGropItem) {
                                for (final LedDevice member : group.list) {
                                    if (light.mac.equals(member.mac)) {
                                        List<String> devices = new ArrayList<String>();
                                        for (int i = 0; i < group.list.size(); i++) {
                                            LedDevice ld = group.list.get(i);
                                            if (!light.mac.equals(ld.mac)) {
                                                devices.add(ld.mac);
                                            }
                                        }
                                        Log.d("debug", "list = " + devices.size());
                                        // An empty remaining list dismisses the whole group
                                        // instead of updating its members.
                                        if (devices.size() == 0) {
                                            TuyaHomeSdk.newGroupInstance(group.groupBean.getId()).dismissGroup( new IResultCallback() {
                                                @Override
                                                public void onError(String code, String error) {

                                                }

                                                @Override
                                                public void onSuccess() {
                                                    group_list.remove(group);
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            TuyaHomeSdk.newGroupInstance(group.groupBean.getId()).updateDeviceList(devices, new IResultCallback() {
                                                @Override
                                                public void onError(String code, String error) {

                                                }

                                                @Override
                                                public void onSuccess() {
                                                    // The member object is removed from the group's own
                                                    // list, the group is written back at ayx_group_sel,
                                                    // and Group_updata redraws the group tab.
                                                    group.list.remove(member);
                                                    group_list.set(ayx_group_sel,group);
                                                    Group_updata();
                                                }
                                            });
                                        }
                                        // Stops after the first expanded group holding the device,
                                        // even if the same mac also appears in another expanded
                                        // group.
                                        return;

                                    }
                                }

                            }
                            ayx_group_sel++;
                        }
                    }

                }
            }
        }
        /**
         * Appends a group returned by the create screen and redraws, without waiting for the next
         * cloud reload.
         */
        public void addGroupLight(LightGroup group) {
            group_list.add(group);
            notifyDataSetChanged();
        }


        class ViewHolder {
            View holderView;
            View contentView;
            ImageView ivArr,ivIcon,ivStatus;
            View btn_on_off;
            TextView tvName, tvStatus,ivEdit,ivDel,tvMac;
            ViewHolder(View view){
                contentView = view.findViewById(R.id.contentview);
                holderView = view.findViewById(R.id.holderview);
                ivArr = (ImageView) view.findViewById(R.id.iv_arr);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);
                ivStatus = (ImageView)view.findViewById(R.id.iv_status);
                ivEdit = (TextView) view.findViewById(R.id.iv_edit);
                ivDel = (TextView) view.findViewById(R.id.iv_del);
                tvMac = (TextView) view.findViewById(R.id.tv_mac);
                btn_on_off = view.findViewById(R.id.on_btn);

            }
        }
    }

    /**
     * Sends the fixed frame starting with 0x43 to data point "101" of one device. The polling pass
     * and row taps use it; a device's row status changes only when data_done receives a frame from
     * that device.
     */
    private void ayxHeart(final LedDevice device) {
        byte[]  heartbeat = {(byte)0x43,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x80,(byte)0x0};
        sendCommand(device.mTuyaDevice, "101", heartbeat);
    }


    /**
     * One row per entry of ayx_devicelist. The row views and their click handlers read the list by
     * position rather than through getItem.
     */
    class LightAdapter_device extends BaseAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return (ayx_devicelist != null)   ? ayx_devicelist.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (ayx_devicelist == null) ? 0 : ayx_devicelist.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_light_device_item,null);
                viewHolder = new ViewHolder(convertView);
                Log.d("debug","new position = "+position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final LedDevice light = ayx_devicelist.get(position);
            // Role "0" hides the share icon and role "1" shows it.
            if(light.role.equals("0")) {
                viewHolder.share_icon.setVisibility(View.INVISIBLE);
            }else if(light.role.equals("1")) {
                viewHolder.share_icon.setVisibility(View.VISIBLE);
            }
            Log.d("debug", "new mac = " + light.mac);
            // Binding a row registers the listener again; AyxgetList already registered it when the
            // device's handle was made, so data_done hears from devices whose rows are not drawn.
            light.mTuyaDevice.registerDevListener(DeviceListActivity.this);
            Log.d("debug", "led_type "+light.led_type+"name = "+light.name);
            // The DMX text is cleared on every bind so a recycled row does not keep another
            // device's number; only type ayx_433_wifi sets it again.
            String tip_tem_dmx= "";
            viewHolder.tvDmx.setText("");
            if (light.led_type.equals("0")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_one_nor);
            } else if (light.led_type.equals("1")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_two_nor);
            }else if (light.led_type.equals("7")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_three_nor);
            }else if (light.led_type.equals("9")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_new_nor);
            }else if (light.led_type.equals("12")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.control12);
            }else if (light.led_type.equals("13")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.control13);
            }else if ((light.led_type.equals("4"))||(light.led_type.equals("5"))||(light.led_type.equals("6"))) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_five_nor);
            }else if (light.led_type.equals("55")) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.li_xian);
            }else if (light.led_type.equals(ayx_433_wifi)) {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_443);
                // Pads the number to three digits: ayx_dmx 7 shows "DMX:007" and 500 shows
                // "DMX:500". Values of 1000 or more keep all their digits, for example "DMX:1234".
                DecimalFormat decimalFormat=new DecimalFormat("000");
                tip_tem_dmx = decimalFormat.format(light.ayx_dmx);//format 返回的是字符串
                viewHolder.tvDmx.setText("DMX:"+tip_tem_dmx);
            }


            viewHolder.tvName.setText(light.name);
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.tvmac.setText(light.mac);
            if(light.device_status.equals("0")) {
                viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                viewHolder.tvStatus.setText(R.string.light_status_close);
            }else if(light.device_status.equals("1")) {
                viewHolder.ivStatus.setImageResource(R.drawable.kai_deng_xhdpi);
                viewHolder.tvStatus.setText(R.string.light_status_open);
            }else if(light.device_status.equals("2")) {
                // Offline rows switch to the pressed icon variant of their type. Type "55" keeps
                // the icon set above, and type ayx_433_wifi still shows its DMX number.
                Log.d("debug","ui offline");
                if (light.led_type.equals("0")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_one_press);
                } else if (light.led_type.equals("1")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_two_press);
                } else if (light.led_type.equals("7")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.led_type_three_press);
                }else if (light.led_type.equals("9")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_new_press);
                }else if (light.led_type.equals("12")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.control12_press);
                }else if (light.led_type.equals("13")) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.control13_press);
                }else if (light.led_type.equals(ayx_433_wifi)) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_433_lixian);
                    DecimalFormat decimalFormat=new DecimalFormat("000");
                    tip_tem_dmx = decimalFormat.format(light.ayx_dmx);//format 返回的是字符串
                    viewHolder.tvDmx.setText("DMX:"+tip_tem_dmx);
                }else if ((light.led_type.equals("4"))||(light.led_type.equals("5"))||(light.led_type.equals("6"))) {
                    viewHolder.ivIcon.setBackgroundResource(R.drawable.ayx_led_type_five_press);
                }
                viewHolder.ivStatus.setImageResource(R.drawable.guan_deng_xhdpi);
                viewHolder.tvStatus.setText(R.string.light_status_offline);
            }

            viewHolder.btn_on_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("debug","ivStatus positon = "+position);
                    // Same layout as the group adapter's on/off frame. The 0xff in byte 5 is
                    // always replaced: by 0x01 when the status is "0", and by 0x02 otherwise.
                    byte[]  	onOffFrame  = {(byte)0x41,(byte)0x00,(byte)0x00,(byte)0x80,(byte)0x06,(byte)0xff,(byte)0x01,(byte)0x00,(byte)0x0,(byte)0x80,(byte)0x80,(byte)0};
                    if (light.device_status.equals("0")) {
                        onOffFrame[5] = (byte) 0x01;
                    } else {
                        onOffFrame[5] = (byte) 0x02;
                    }

                    sendCommand(light.mTuyaDevice, "101", onOffFrame);

                }
            });
            // name_sel records the row, and the dialog receives the LedDevice itself; ayxBackName
            // later renames that object's device.
            viewHolder.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    name_sel = position;
                    LedDevice ld  = ayx_devicelist.get(position);
                    dialogname = new ShowDialogrenameDevice();
                    dialogname.showEditDialog(DeviceListActivity.this,ld.name,getString(R.string.rename_device),ld);
                    dialogname.setayxOnName(DeviceListActivity.this);

                }
            });
                // Only name_sel identifies the device to delete. ayxBackNamedel reads the entry at
                // that index when the dialog confirms.
                viewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        name_sel = position;
                        ShowDialogdel showDialogdel  = new ShowDialogdel();
                        showDialogdel.showEditDialog(DeviceListActivity.this, getString(R.string.del_device_tip),"myshare");
                        showDialogdel.setayxOnNamedel(DeviceListActivity.this);

                    }
                });


            return convertView;

        }


        /**
         * Appends a device to the static device list and redraws.
         */
        public void addGroupLight(LedDevice device) {
                ayx_devicelist.add(device);
                notifyDataSetChanged();
        }

        public void updateLight(Light light) {
        }
        public void refreshData() {
            notifyDataSetChanged();
        }

        class ViewHolder {
            View holderView;
            View contentView;
            ImageView ivIcon,ivStatus,share_icon;
            TextView tvName, tvStatus,ivEdit,ivDel,tvmac,tvDmx;
            View btn_on_off;
            ViewHolder(View view){
                contentView = view.findViewById(R.id.contentview);
                holderView = view.findViewById(R.id.holderview);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvStatus = (TextView) view.findViewById(R.id.tv_status);
                ivStatus = (ImageView)view.findViewById(R.id.iv_status);
                ivEdit = (TextView)view.findViewById(R.id.iv_edit);
                ivDel = (TextView)view.findViewById(R.id.iv_del);
                tvmac = (TextView)view.findViewById(R.id.tv_mac);
                btn_on_off = view.findViewById(R.id.on_btn);
                share_icon = view.findViewById(R.id.share_icon);
                tvDmx = view.findViewById(R.id.ayx_dmx);

            }
        }

    }

    /**
     * Resets all three tab icons, then highlights the chosen one and sets the title and the right
     * button. The button shows an add icon for devices, a group-add icon for groups, and is hidden
     * for the web tab. Any other type leaves every icon normal and the button visible with its
     * previous image.
     */
    private void tab_sel(int type){

        ayx_device_img.setBackgroundResource(R.drawable.ayx_tab_one_nor);
        ayx_group_img.setBackgroundResource(R.drawable.ayx_tab_two_nor);
        ayx_search_img.setBackgroundResource(R.drawable.ayx_tab_three_nor);
        ivRight.setVisibility(View.VISIBLE);
        if(type==1) {
            ayx_device_img.setBackgroundResource(R.drawable.ayx_tab_one_press);
            ayx_tv_title.setText(getString(R.string.tab_one_tip));
            ivRight.setImageResource(R.drawable.tian_jia_xhdpi);
        }else if(type==2) {
            ayx_group_img.setBackgroundResource(R.drawable.ayx_tab_two_press);
            ayx_tv_title.setText(getString(R.string.tab_two_tip));
            ivRight.setImageResource(R.drawable.gounp_add_icon);
        }else if(type==3) {
            ayx_search_img.setBackgroundResource(R.drawable.ayx_tab_three_press);
            ayx_tv_title.setText(getString(R.string.tab_three));
            ivRight.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Switches tabs by making one of the three content views visible and the other two invisible.
     * The group tab refreshes member statuses before it is drawn.
     */
    private View.OnClickListener ayx_onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == ayx_device) {
                ayx_mode_sel = 1;
                tab_sel(ayx_mode_sel);
                l_ayx_device_view.setVisibility(View.VISIBLE);
                l_ayx_group_view.setVisibility(View.INVISIBLE);
                l_webview.setVisibility(View.INVISIBLE);
            }else if(view == ayx_group){
                ayx_mode_sel = 2;
                tab_sel(ayx_mode_sel);
                l_ayx_device_view.setVisibility(View.INVISIBLE);
                l_ayx_group_view.setVisibility(View.VISIBLE);
                l_webview.setVisibility(View.INVISIBLE);
                Group_updata();
                adapter.notifyDataSetChanged();

            }else if(view == ayx_search){
                ayx_mode_sel = 3;
                tab_sel(ayx_mode_sel);
                l_ayx_device_view.setVisibility(View.INVISIBLE);
                l_ayx_group_view.setVisibility(View.INVISIBLE);
                l_webview.setVisibility(View.VISIBLE);
                // The page is loaded again each time this tab is chosen. The client returns true
                // and loads every link inside the WebView itself, with JavaScript enabled.
                ayx_webview.loadUrl("https://www.lightvendor.example/down/smart_appad/discovery.html");
                ayx_webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                ayx_webview.getSettings().setJavaScriptEnabled(true);

                ayx_webview.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                    }
                });

            }else if(view == ivLeft){
                if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }

            }else if(view == ivRight){
                // On the device tab, the button starts the permission check and the add flow. On
                // the group tab, it clears group_up_flag and opens CreateGropActivity for a
                // result. On the web tab the button is hidden and has no branch.
                if(ayx_mode_sel==1) {
                    bleRequestLocation();
                }else if(ayx_mode_sel==2) {
                    MyApp.group_up_flag = 0;
                    Intent intent = new Intent(DeviceListActivity.this, CreateGropActivity.class);
                    startActivityForResult(intent, REQUST_CODE_ADD);
                }
            }
        }
    };




    /**
     * Row index chosen for rename or delete in the device list, read later by the dialog
     * callbacks.
     */
    int  name_sel;

    /**
     * Sends the rename to the cloud and closes the dialog at once, without waiting for the answer.
     * On success, the first entry with the same mac gets the new name and the device list redraws;
     * group copies pick it up on the next Group_updata. A failed rename changes nothing locally.
     */
    @Override
    public void ayxBackName(String name,LedDevice item) {
        Log.d("debug","rename device = "+name);

        right_error_flag = 0;
        item.mTuyaDevice.renameDevice(name,new IResultCallback() {
            @Override
            public void onError(String code, String error) {

            }

            @Override
            public void onSuccess() {
                    for (int j = 0; j < ayx_devicelist.size(); j++) {
                        LedDevice led_new = ayx_devicelist.get(j);
                        if (led_new.mac.equals(item.mac)) {
                            led_new.name = name;
                            ayx_devicelist.set(j,led_new);
                            break;
                        }
                    }
                adapter_device.notifyDataSetChanged();
            }
        });

        dialogname.dismiss();
    }

    /**
     * Delete confirmed for row name_sel, whose device is read before the request and removed by
     * itself on success, even if the list has changed in between. Own devices (role
     * "0") are removed from the account and from every group, and a group left without members is
     * dropped. Shared devices (role "1") only leave the share.
     */
    @Override
    public void ayxBackNamedel(String name) {
        final int position = name_sel;
        final LedDevice ldt  = ayx_devicelist.get(position);
        if(ldt.role.equals("0")) {
            ldt.mTuyaDevice.removeDevice(new IResultCallback() {
                @Override
                public void onError(String code, String error) {

                }

                @Override
                public void onSuccess() {
                    String Target_del_mac = ldt.mac;
                    ayx_devicelist.remove(ldt);

                    // Takes the device out of each group's own member list. After an emptied group
                    // is removed, group_pos-- makes the loop examine the group that shifted into
                    // that slot.
                    for (int group_pos = 0; group_pos < group_list.size(); group_pos++) {
                        LightGroup gt = group_list.get(group_pos);
                        for (int group_dev_pos = 0; group_dev_pos < gt.list.size(); group_dev_pos++) {
                            LedDevice ldt_t = gt.list.get(group_dev_pos);
                            if (ldt_t.mac.equals(Target_del_mac)) {
                                gt.list.remove(group_dev_pos);
                            }
                        }
                        if (gt.list.size() == 0) {
                            group_list.remove(group_pos--);
                        } else {
                            group_list.set(group_pos, gt);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    adapter_device.notifyDataSetChanged();

                }
            });
        }else{
            TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(ldt.mac, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                }

                @Override
                public void onSuccess() {
                    ayx_devicelist.remove(ldt);
                    adapter_device.notifyDataSetChanged();

                }
            });

        }
    }





    ShowDialogrenameDevice dialogname;

    /**
     * Shows the popup below the anchor, shifted up by 4 dp through CommenUtil.dip2px, with an
     * empty ColorDrawable as its background. The animation, focus and outside-touch settings come
     * after showAsDropDown, so update() is what applies them to the window already showing.
     */
    private void setPopWindow(final PopupWindow mPopWindow, ImageView view) {
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.showAsDropDown(view, CommenUtil.dip2px(DeviceListActivity.this, 0), CommenUtil.dip2px(DeviceListActivity.this, -4));
        //设置有进入动画
        mPopWindow.setAnimationStyle(R.style.circle_popwin_anim_style);
        //设置window可以获得焦点
        mPopWindow.setFocusable(true);
        //设置提示框外部可以获得焦点
        mPopWindow.setOutsideTouchable(true);
        //用来更新提示框
        mPopWindow.update();
    }


    private boolean  isRegisterBroadcast = false;
    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Drops every pending myHandler message, which ends the polling loop and all timers. It then
     * unregisters the listener of each device still in the static list; the list itself stays in
     * memory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("debug", "mBroadcastReceiver close");
        myHandler.removeCallbacksAndMessages(null);
        for (LedDevice device : ayx_devicelist) device.mTuyaDevice.unRegisterDevListener();
    }

    /**
     * A REQUST_CODE_ADD result must carry the new group under GROUPINFO. It is appended through
     * the group adapter, ahead of the next cloud reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQCODE_EDIT && resultCode == RESULT_OK) {
            Light light = (Light) data.getSerializableExtra("light");
        }
        if (requestCode == REQUST_CODE_ADD && resultCode == RESULT_OK) {
            LightGroup group_t = (LightGroup)data.getSerializableExtra(GROUPINFO);
            adapter.addGroupLight(group_t);
        }
    }


    /**
     * The first back press shows a toast; a second press within 1.2 s moves the task to the
     * background instead of finishing. Example: presses at 0 and 0.5 s count 1 and then 2, and the
     * app leaves. A second press at 1.5 s finds the counter reset to 0 and only shows the toast
     * again. Every back press is consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ayx_back_count == 0) {
                ayx_back_count++;
                ayxToast.Short(this,getString(R.string.ayx_app_bakc));
            } else if (ayx_back_count == 1) {
                ayx_back_count++;
                ayxToast.cancel();
                moveTaskToBack(true);
            }
            myHandler.sendEmptyMessageDelayed(123, 1200);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    /**
     * Restarts everything each time the screen is shown. Counters and flags are reset, search
     * ticks start at 4 s and polling at 1 s, and a new group adapter is set. The home is reloaded,
     * and a fresh Bluetooth scan starts 200 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ayx_add_flag = false;
        deviceCount = 0;
        reconnect_count = 0;
        search_count = 0;
        MyApp.login_flag = false;
        sel_count = -1;
        myHandler.sendEmptyMessageDelayed(55, 4000);
        myHandler.sendEmptyMessageDelayed(1, 1000);
        adapter = new LightAdapter();
        listView.setAdapter(adapter);
        adapter_device.notifyDataSetChanged();
        getHomeList();



            Log.d("debug","left onResume");


        // The previous scan is stopped and its cache cleared, and ble_add_flag goes false. The add
        // button therefore opens wifibleConfig only if the new scan finds a device.
        TuyaHomeSdk.getBleOperator().stopLeScan();
        TuyaHomeSdk.getBleOperator().clearLeCache();
        ble_add_flag = false;
        myHandler.sendEmptyMessageDelayed(111, 200);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d("debug","onPostResume");
    }

    /**
     * For each group member, finds the ayx_devicelist entry with the same mac and copies its name,
     * status and type. If no member is both matched and not offline, the group keeps its previous
     * status. Example: members A offline, B "1" and C "0" give the group "1"; if all members are
     * offline, the status stays as before.
     */
    private void Group_updata()
    {
        Log.d("debug","up Group_updata");

        for(int i=0;i<group_list.size();i++) {
            LightGroup group = group_list.get(i);
            boolean group_update_flag = false;
            boolean check_main_flag = false;
            for(int j=0;j<group.list.size();j++){
                LedDevice led_group_light = group.list.get(j);
                for(int k=0;k<ayx_devicelist.size();k++){
                    LedDevice led_group_light_new = ayx_devicelist.get(k);
                    Log.d("debug","group_device status jjj= "+k);
                    if(led_group_light_new.mac.equals(led_group_light.mac)){
                        group_update_flag = true;
                        led_group_light.name = led_group_light_new.name;
                        led_group_light.device_status = led_group_light_new.device_status;
                        Log.d("debug","group_device status = "+led_group_light.device_status);
                        led_group_light.led_type = led_group_light_new.led_type;
                        group.list.set(j,led_group_light);
                        // the first member that is not offline decides the group status
                        if(!check_main_flag){
                            Log.d("debug","group_device status jf= "+k);
                            if(!led_group_light.device_status.equals("2")){
                                check_main_flag = true;
                                group.groupMainDevice.device_status = led_group_light_new.device_status;
                                Log.d("debug","group_main status = "+group.groupMainDevice.device_status);
                            }
                        }
                        break;
                    }
                }
                if(group_update_flag){
                    group_update_flag = false;
                    group_list.set(i,group);
                }
            }
        }
        adapter.notifyDataSetChanged();

    }


    /**
     * On API levels above 28, asks for fine, coarse and background location with request code 2;
     * on lower levels, for fine and coarse with code 1. If all are already granted, the add screen
     * opens directly; otherwise doNext opens it after the user answers.
     */
    private void bleRequestLocation() {
        Log.d("debug","sdk_int = "+Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > 28) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)

            {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
            }
            else{
                // A device found by InitBle opens wifibleConfig with wifble_into_type 1. Otherwise
                // AddDeviceTypeActivity opens with type 2 and ayx_add_flag raised.
                if(ble_add_flag) {
                    MyApp.wifble_into_type = 1;
                    Intent intent = new Intent(DeviceListActivity.this, wifibleConfig.class);
                    startActivity(intent);
                }else {
                    MyApp.wifble_into_type = 2;
                    ayx_add_flag = true;
                    Intent intent = new Intent(DeviceListActivity.this, AddDeviceTypeActivity.class);
                    startActivity(intent);
                }
            }
        }else{
            Log.d("debug","sdk < 28 Q");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)

            {
                ActivityCompat.requestPermissions(this, new String[] {

                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,}, 1);
            }
            else{
                if(ble_add_flag) {
                    MyApp.wifble_into_type = 1;
                    Intent intent = new Intent(DeviceListActivity.this, wifibleConfig.class);
                    startActivity(intent);
                }else {
                    MyApp.wifble_into_type = 2;
                    ayx_add_flag = true;
                    Intent intent = new Intent(DeviceListActivity.this, AddDeviceTypeActivity.class);
                    startActivity(intent);
                }
            }


        }

        // Runs after either branch, even right after a permission request. On API 28 and above, a
        // disabled GPS provider shows a fixed short toast; lower levels skip the check.
        if (Build.VERSION.SDK_INT >= 28
                && !((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "Please open GPS\uff01", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Forwards every permission answer to doNext.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Picks the target screen from ble_add_flag before looking at the result. For request codes 1
     * and 2, it opens that screen only when the first result, fine location, is granted; other
     * codes do nothing. Example: fine granted but background denied still opens the screen. Unlike
     * bleRequestLocation, this path does not raise ayx_add_flag.
     */
    private void doNext(int requestCode, @NonNull int[] grantResults) {
        Intent intent;
        if(ble_add_flag) {
            MyApp.wifble_into_type = 1;
            intent = new Intent(DeviceListActivity.this, wifibleConfig.class);
        }
        else {
            MyApp.wifble_into_type = 2;
            intent = new Intent(DeviceListActivity.this, AddDeviceTypeActivity.class);
        }



        if (requestCode == 1 || requestCode == 2 ) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "The app require to visit your location permission, Pls open permission on your smartphone setting and agree.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // Centers the text through the platform's message view id inside the toast, where
                // the platform still gives a text toast a view.
                int message = Resources.getSystem().getIdentifier("message", "id", "android");
                if (toast.getView() != null) {
                    TextView v = (TextView) toast.getView().findViewById(message);
                    v.setGravity(Gravity.CENTER);
                }
                toast.show();
                Log.d("debug", "alex.doe-check false");
            } else {
                Log.d("debug", "back right");
                startActivity(intent);
            }
        }
    }


    @Override
    public void onDevInfoUpdate(String devId) {

    }

    /**
     * Parses the JSON of changed data points. Data point "20" sends a broadcast with a fixed
     * action, but only while MyApp.ayx_colock_flag is set. A "101" value is a hex string that
     * MyApp.hexString2Bytes turns into the frame handed to data_done along with the device id.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        Log.d("debug", "list dp = " + devId);
        Log.d("debug", "list value = " + dpStr);
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        String clock  = jsonObject.getString("20");
        Log.d("debug", "clock = " + clock);
        if(clock!=null) {
            if (MyApp.ayx_colock_flag) {
                Intent intent = new Intent("aiyuxun.broadcast");
                sendBroadcast(intent);
            }
        }
            String str = jsonObject.getString("101");
        if (str !=null) {
            Log.d("debug","list ayxri dpStr = "+str);
            byte[] buf = MyApp.hexString2Bytes(str);
            data_done(devId,buf);
        }


    }

    @Override
    public void onRemoved(String devId) {

    }

    /**
     * SDK online and offline reports are ignored. A row's status changes only through data_done
     * and the polling pass.
     */
    @Override
    public void onStatusChanged(String devId, boolean online) {

    }



    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }


    /**
     * Handles one frame according to its first byte. 0x46 with byte 4 zero logs the current time
     * and starts a new polling pass once the initial passes are done. 0x44 and 0x42 update the
     * entry whose mac equals the device id: bytes 4 to 10 are stored, byte 4 zero means status "0"
     * and any other value "1", and byte 9 becomes led_type. Those frames must be at least 11 bytes
     * long.
     */
    private void data_done(String mac_get,byte[] pipeData1){
        Log.d("debug","devid = "+mac_get);
        if((pipeData1[0]==(byte)0x46)&&(pipeData1[4]==(byte)0x0)) {
            long timeStamp = System.currentTimeMillis();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(timeStamp);
            Log.d("debug", "mcu get time " +
                    "year =" + mCalendar.get(Calendar.YEAR) +
                    " month =" + mCalendar.get(Calendar.MONTH) +
                    " day = " + mCalendar.get(Calendar.DAY_OF_MONTH) +
                    " hour = " + mCalendar.get(Calendar.HOUR_OF_DAY) +
                    " minute = " + mCalendar.get(Calendar.MINUTE) +
                    " second = " + mCalendar.get(Calendar.SECOND)
            );
            // Restarts only after the initial four passes, like message 88, so a frame arriving
            // while those passes run does not start a second loop alongside them.
            if(reconnect_count>=3){
                deviceCount = 0;
                Log.d("debug", "ayx_send_count re = " + reconnect_count);
                myHandler.sendEmptyMessageDelayed(1, 600);
            }
        }
        if(pipeData1[0]==(byte)0x44) {
            boolean update_flag = false;
            for (int j = 0; j < ayx_devicelist.size(); j++) {
                LedDevice led_new = ayx_devicelist.get(j);
                if (mac_get.equals(led_new.mac)) {
                    ayx_devicelist.get(j).ayx_comd = pipeData1[4];
                    ayx_devicelist.get(j).ayx_data1 = pipeData1[5];
                    ayx_devicelist.get(j).ayx_data2 = pipeData1[6];
                    ayx_devicelist.get(j).ayx_data3 = pipeData1[7];
                    ayx_devicelist.get(j).ayx_data4 = pipeData1[8];
                    ayx_devicelist.get(j).ayx_remo = pipeData1[9];
                    ayx_devicelist.get(j).ayx_remo2 = pipeData1[10];
                    if (pipeData1[9] == 11) {
                        // Only for type 11, the DMX number is built from byte 3 as the high byte
                        // and byte 10 as the low byte. Example: byte 3 0x01 and byte 10 0xF4 give
                        // 0x01F4 = 500, shown as "DMX:500".
                        int dmx = (pipeData1[3] & 0xff) << 8 | (pipeData1[10] & 0xff);
                        if (led_new.ayx_dmx != dmx) {
                            led_new.ayx_dmx = dmx;
                            update_flag = true;
                        }
                    }
                    if (pipeData1[4] == (byte) 0x0) {
                        // The byte is signed, so 0x0C becomes "12" while 0x80 or above becomes
                        // negative text such as "-128". led_type must hold an integer string here,
                        // or parseInt throws.
                        if (Integer.parseInt(led_new.led_type) != pipeData1[9]) {
                            led_new.led_type = "" + pipeData1[9];
                            update_flag = true;
                        }
                        // Status is compared with check_status rather than device_status, and both
                        // are set together. A reply received during a polling pass therefore also
                        // survives the next Init_Status_UPdata.
                        if (!led_new.check_status.equals("0")) {
                            led_new.device_status = "0";
                            led_new.check_status = led_new.device_status;
                            update_flag = true;
                        }
                    } else {
                        if (Integer.parseInt(led_new.led_type) != pipeData1[9]) {
                            led_new.led_type = "" + pipeData1[9];
                            update_flag = true;
                        }
                        if (!led_new.check_status.equals("1")) {
                            led_new.device_status = "1";
                            led_new.check_status = led_new.device_status;
                            update_flag = true;
                        }

                    }
                    if (update_flag == true) {
                        ayx_devicelist.set(j, led_new);
                    }
                }
            }

            // One coalesced redraw for a burst of frames that changed something.
            if (update_flag == true) {
                myHandler.removeMessages(up_devicelist);
                myHandler.sendEmptyMessageDelayed(up_devicelist, 10);
            }
            // Only a device just tapped in the list (login_flag raised) has its data copied into
            // MyApp and its controller opened. Unlike the entry, MyApp.ayx_remo2 is masked to
            // 0..255: 0x83 stores 131 there but -125 in the entry. login_flag is then cleared, so
            // later frames do not open the screen again.
            if (mac_get.equals(MyApp.ayx_mac)&&(MyApp.login_flag)) {
                MyApp.ayx_comd = pipeData1[4];
                MyApp.ayx_data1 = pipeData1[5];
                MyApp.ayx_data2 = pipeData1[6];
                MyApp.ayx_data3 = pipeData1[7];
                MyApp.ayx_data4 = pipeData1[8];
                MyApp.ayx_remo = pipeData1[9];
                Log.d("debug","mac = "+mac_get+ "led light mode = "+MyApp.ayx_remo);
                MyApp.ayx_remo2 = pipeData1[10] & 0xff;
                MyApp.login_flag = false;
                myHandler.removeMessages(up_intent);
                myHandler.sendEmptyMessageDelayed(up_intent, 10);
            }
        }
        else  if(pipeData1[0]==(byte)0x42)
        {
            // Applies the same entry update as the 0x44 branch, covering DMX, type and status,
            // with the same coalesced redraw.
            boolean update_flag = false;
            for (int j = 0; j < ayx_devicelist.size(); j++) {
                LedDevice led_new = ayx_devicelist.get(j);
                if (mac_get.equals(led_new.mac)) {
                    ayx_devicelist.get(j).ayx_comd = pipeData1[4];
                    ayx_devicelist.get(j).ayx_data1 = pipeData1[5];
                    ayx_devicelist.get(j).ayx_data2 = pipeData1[6];
                    ayx_devicelist.get(j).ayx_data3 = pipeData1[7];
                    ayx_devicelist.get(j).ayx_data4 = pipeData1[8];
                    ayx_devicelist.get(j).ayx_remo = pipeData1[9];
                    ayx_devicelist.get(j).ayx_remo2 = pipeData1[10];
                    if (pipeData1[9] == 11) {
                        int dmx = (pipeData1[3] & 0xff) << 8 | (pipeData1[10] & 0xff);
                        if (led_new.ayx_dmx != dmx) {
                            led_new.ayx_dmx = dmx;
                            update_flag = true;
                        }
                    }
                    if (pipeData1[4] == (byte) 0x0) {
                        if (Integer.parseInt(led_new.led_type) != pipeData1[9]) {
                            led_new.led_type = "" + pipeData1[9];
                            update_flag = true;
                        }
                        if (!led_new.check_status.equals("0")) {
                            led_new.device_status = "0";
                            led_new.check_status = led_new.device_status;
                            update_flag = true;
                        }
                    } else {
                        if (Integer.parseInt(led_new.led_type) != pipeData1[9]) {
                            led_new.led_type = "" + pipeData1[9];
                            update_flag = true;
                        }
                        if (!led_new.check_status.equals("1")) {
                            led_new.device_status = "1";
                            led_new.check_status = led_new.device_status;
                            update_flag = true;
                        }

                    }
                    if (update_flag == true) {
                        ayx_devicelist.set(j, led_new);
                    }
                }
            }

            if (update_flag == true) {
                myHandler.removeMessages(up_devicelist);
                myHandler.sendEmptyMessageDelayed(up_devicelist, 10);
            }
            // For the current device, a 0x42 frame updates only the command and data bytes in
            // MyApp. It leaves the type fields alone, opens no screen and does not need
            // login_flag.
            if (mac_get.equals(MyApp.ayx_mac)) {
                MyApp.ayx_comd = pipeData1[4];
                MyApp.ayx_data1 = pipeData1[5];
                MyApp.ayx_data2 = pipeData1[6];
                MyApp.ayx_data3 = pipeData1[7];
                MyApp.ayx_data4 = pipeData1[8];

            }

            for(int i=0;i<ayx_devicelist.size();i++) {
                LedDevice ldt = ayx_devicelist.get(i);
                if(mac_get.equals(ldt.mac)){
                    ayx_devicelist.get(i).ayx_comd = pipeData1[4];
                    ayx_devicelist.get(i).ayx_data1 = pipeData1[5];
                    ayx_devicelist.get(i).ayx_data2 = pipeData1[6];
                    ayx_devicelist.get(i).ayx_data3 = pipeData1[7];
                    ayx_devicelist.get(i).ayx_data4 = pipeData1[8];
                    if (pipeData1[4] == (byte) 0x0) {

                        if (!ldt.check_status.equals("0")) {
                            ldt.device_status = "0";
                            ldt.check_status = ldt.device_status;
                            ayx_devicelist.set(i,ldt);
                            adapter_device.notifyDataSetChanged();
                            Group_updata();
                        }
                    } else {
                        if (!ldt.check_status.equals("1")) {
                            ldt.device_status = "1";
                            ldt.check_status = ldt.device_status;
                            ayx_devicelist.set(i,ldt);
                            adapter_device.notifyDataSetChanged();
                            Group_updata();
                        }

                    }
                }
            }

        }
    }



    /**
     * Sends only while MyApp.login_send is true; otherwise it just logs. The array must hold at
     * least 12 bytes and is changed in place, with byte 11 overwritten by the checksum. The bytes
     * go out as one uppercase hex string in JSON of the form {dpid: hex}, and the publish result
     * is ignored.
     */
    private void sendCommand(ITuyaDevice device,String ayx_dpid,byte[]  ayx_data){
        if(MyApp.login_send) {
            // the last byte carries the sum of the first eleven bytes
            byte ayx_sum = (byte)((ayx_data[0]&0xff)
                                 +(ayx_data[1]&0xff)
                                 +(ayx_data[2]&0xff)
                                 +(ayx_data[3]&0xff)
                                 +(ayx_data[4]&0xff)
                                 +(ayx_data[5]&0xff)
                                 +(ayx_data[6]&0xff)
                                 +(ayx_data[7]&0xff)
                                 +(ayx_data[8]&0xff)
                                 +(ayx_data[9]&0xff)
                                 +(ayx_data[10]&0xff));
            // Example with the ayxHeart frame: 0x43 plus three 0x80 bytes is 451 = 0x1C3, which
            // truncates to 0xC3. The frame is then sent as "4300008000000000008080C3".
            ayx_data[11] = ayx_sum;
            StringBuilder sb = new StringBuilder();
            for (byte b: ayx_data)
            {
                sb.append(String.format("%02X ", b));
            }
            String str_send = sb.toString();
            // The format leaves a space after each byte pair; removing them gives 24 hex digits
            // for a 12-byte frame.
            str_send = str_send.replaceAll(" ", "");
            Log.d("debug","ayxsendData ="+str_send);
            Map<String, Object> map1 = new HashMap<>();
            map1.put(ayx_dpid, str_send);
            device.publishDps(JSON.toJSONString(map1), new IResultCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                }
            });
        }else{
            Log.d("debug", "login error");
        }


       }

    private void AYXgetGroup() {
        TuyaHomeSdk.newHomeInstance(Constant.HOME_ID).queryDeviceListToAddGroup(0, "123", new ITuyaResultCallback<List<GroupDeviceBean>>() {

            @Override
            public void onSuccess(List<GroupDeviceBean> groupBeanList) {
            }

            @Override
            public void onError(String code, String error) {
            }
        });

    }

    /**
     * Stops outgoing frames through MyApp.login_send and removes pending polling messages 1, 8 and
     * 88. Other timers, such as 55 and 111, stay queued.
     */
    public  void ayxlogout(){
        MyApp.login_send = false;
        myHandler.removeMessages(1);
        myHandler.removeMessages(8);
        myHandler.removeMessages(88);
    }



    /**
     * Starts a 60-second Bluetooth scan and asks the SDK for the product info of each device it
     * finds. A successful answer raises ble_add_flag, so the add button leads to wifibleConfig;
     * errors are ignored.
     */
    private void InitBle() {
        TuyaHomeSdk.getBleOperator().startLeScan(60000, ScanType.SINGLE, new TyBleScanResponse() {
            @Override
            public void onResult(ScanDeviceBean scanDeviceBean) {
                Log.d("ayx", "ScanDeviceBean getProductId = " + scanDeviceBean.getProductId());
                Log.d("ayx", "ScanDeviceBean = getUuid " + scanDeviceBean.getUuid());
                Log.d("ayx", "ScanDeviceBean = getMac" + scanDeviceBean.getMac());
                TuyaHomeSdk.getActivatorInstance().getConfigProductInfo(scanDeviceBean.getProductId(), scanDeviceBean.getUuid(), scanDeviceBean.getMac(), new ITuyaDataCallback<ConfigProductInfoBean>() {
                    @Override
                    public void onSuccess(ConfigProductInfoBean result) {
                        Log.d("ayx", "ScanDeviceBean get name = " + result.getName());
                        Log.d("ayx", "ScanDeviceBean get getIcon = " + result.getIcon());
                        ble_add_flag = true;
                    }

                    @Override
                    public void onError(String code, String msg) {

                    }
                });
            }
        });

    }





}
