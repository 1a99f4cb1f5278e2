/*
 * Lets the user pair a Wi-Fi light. It fills in the current SSID and any password stored for it.
 * Pressing the setting button requests an activation token for Constant.HOME_ID and then starts an
 * EZ-mode multi-device activator with the entered SSID and password. While that runs, a
 * non-cancelable dialog counts down from CONFIG_TIME through one-second messages on ayxhandler: a
 * device_bind_success step from the activator cuts the countdown short and shows the success text,
 * while reaching zero without one opens the retry dialog. The static ayx_back flag and the
 * activator stop calls tie the countdown and pairing to this screen's lifetime.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.dialog.SweetAlertDialog;
import com.velvemex.light1712.util.ActivityUtil;
import com.velvemex.light1712.wifible.wifibleConfig;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class ConfigurationActivity extends Activity {

    private static final int REQCODE_SELECT_WIFI = 100;

    private EditText etWiFiName;
    private EditText etWiFiPwd;
    private Button btnSetting;
    public TextView tvTitle;
    private TextView ble_config_btn;
    private int wifi_count = 0;
    private Handler handler=new Handler();
    private boolean mIsConncting = false;
    private boolean configResult;
    private CheckBox cbWatchPwd;
    private ImageView ayx_iv_left;
    public TextView tvRight;
    public static final String EXTRA_SMARTLINK_VERSION = "EXTRA_SMARTLINK_VERSION";
    public static final String led_mode1_name = "Bulb ";
    public static final String led_mode2_name = "Controller Plus ";
    public static final String led_mode3_name = "Controller ";
    public static final String led_mode4_name = "Remote ";
    public static final String led_mode5_name = "Mini Control ";
    /**
     * Set true in onCreate and false by goBack; the countdown in ayxhandler only advances or
     * finishes while it is true, so leaving the screen stops further ticks from being rescheduled.
     */
    public static boolean ayx_back;
    public Button btnCancel;
    public TextView tTitle;
    public TextView tMsg;
    private TextView tMsg1;
    private Dialog smartdialog;
    private Dialog smartdialog_error;
    /**
     * Seconds left in the pairing countdown; reset to CONFIG_TIME by showConfig_Tip and
     * decremented once per what=1 message.
     */
    private int time;
    private static final int CONFIG_TIME = 60;
    SweetAlertDialog dialog;
    public LedDevice ayx_led;
    protected Handler mViewHandler = new Handler();
    /**
     * Passed unchanged to the activator builder's setTimeOut; it is separate from the on-screen
     * countdown driven by CONFIG_TIME.
     */
    private static final long CONFIG_TIME_OUT = 100L;
    public boolean disp_flag = false;
    private ActivatorModelEnum mModelEnum;
    protected ITuyaActivator mTuyaActivator;

    private String lightType;

    public static final int TYPE_SMART = 0;
    public static final int TYPE_AP = 1;
    /**
     * Set true when the activator reports device_bind_success; it decides whether the countdown
     * end shows success or the error dialog, and whether Cancel leaves the screen.
     */
    boolean smart_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configuration);
        ble_config_btn = (TextView) findViewById(R.id.ble_config_btn);
        ble_config_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A MyApp.wifble_into_type of 4 closes this screen instead of opening
                // wifibleConfig on top of it.
                if (MyApp.wifble_into_type == 4) {
                    finish();
                } else {
                    Intent intent = new Intent(ConfigurationActivity.this, wifibleConfig.class);
                    startActivity(intent);
                }
            }
        });
        etWiFiName = (EditText) findViewById(R.id.et_wifi_name);
        etWiFiPwd = (EditText) findViewById(R.id.et_wifi_pwd);
        btnSetting = (Button) findViewById(R.id.next_btn);
        btnSetting.setText(getString(R.string.wifisetting));
        cbWatchPwd = (CheckBox) findViewById(R.id.check_show_password);
        ayx_iv_left = (ImageView) findViewById(R.id.iv_left);
        ayx_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        MyApp.ayxaddActivity(this);
        ayx_back = true;
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty password proceeds; it is stored under "wifissid" plus the typed
                // SSID so onCreate can prefill it the next time this network is detected.
                if (etWiFiPwd.getText().toString().length() > 0) {
                    MyApp.ayxSaveData("wifissid" + etWiFiName.getText().toString(), etWiFiPwd.getText().toString().trim());
                    showConfig_Tip();
                } else MyApp.ayxToast(getString(R.string.hint_ssid_pwd));
            }
        });
        cbWatchPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etWiFiPwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    // Moving the cursor to the end after swapping the transformation method keeps
                    // further typing appended to the existing text.
                    etWiFiPwd.setSelection(etWiFiPwd.getText().toString()
                            .length());
                } else {
                    etWiFiPwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    etWiFiPwd.setSelection(etWiFiPwd.getText().toString()
                            .length());
                }

            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvTitle.setText(R.string.add_device);
        tvRight.setVisibility(View.GONE);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", TYPE_SMART);
        // getWIFISSID already strips quotes on most paths; this replace also covers the pre-KitKat
        // path, which returns the SSID as reported.
        String ssid = getWIFISSID(this);
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.replace("\"", "");
            etWiFiName.setText(ssid);
            String savedPwd = MyApp.ayxGetData("wifissid" + etWiFiName.getText().toString().trim());
            if (savedPwd != null && savedPwd.length() > 0) {
                etWiFiPwd.setText(savedPwd);
            }
            etWiFiPwd.requestFocus();
        }
        // setLedType parses this extra with Integer.parseInt, so the caller must pass a decimal
        // string; a missing or non-numeric value throws during onCreate.
        lightType = getIntent().getStringExtra("ayx_led_mode");
        Log.d("debug", "lightType = " + lightType);
        setLedType(lightType);

        // Both dialogs are created once here and reused; showConfig_Tip and tip_error only replace
        // their content and listeners each time they are shown.
        smartdialog = new Dialog(this, R.style.EditLightDialog);
        smartdialog_error = new Dialog(this, R.style.EditLightDialog);
    }


    /**
     * Reads the connected network's SSID according to API level: below 8.1 and from 9 up it uses
     * WifiManager connection info, and on 8.1 it uses the active NetworkInfo's extra info. The
     * default string is returned only on 8.1, when there is no connected network or no extra info.
     */
    public static String getWIFISSID(Activity activity) {

        String ssid = "unknown id";

        // Android 8.1 reports the SSID through the active network's extra info
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1 ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            WifiManager mWifiManager =
                    (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            WifiInfo info = mWifiManager.getConnectionInfo();

            // Before KitKat the SSID is returned as reported; from KitKat on, surrounding quotes
            // are removed, so a quoted "Home" becomes Home.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return info.getSSID();
            } else {
                return info.getSSID().replace("\"", "");
            }
        }

        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo()!=null){
                    return networkInfo.getExtraInfo().replace("\"","");
                }
            }
        }

        return ssid;
    }

    /**
     * Builds the LedDevice template for the device being added. led_type is the raw extra string;
     * the other fields are fixed defaults such as type "3", on at 06:00, off at 12:00 and table
     * name wifiDevice.
     */
    private void setLedType(String lightType)//给灯赋类型
    {
        int i = Integer.parseInt(lightType) - 1;
        Log.d("debug", "sel type i = " + i);
        ayx_led = new LedDevice();
        ayx_led.led_type = this.lightType;
        ayx_led.type = "3";
        ayx_led.img = "0";
        ayx_led.time_on = "06:00";
        ayx_led.time_off = "12:00";
        ayx_led.time_status = "0";
        ayx_led.table_sale = "0";
        ayx_led.table_name = "wifiDevice";
        Log.d("debug", "sel type = " + ayx_led.led_type);
    }

    /**
     * Shared by the back arrow, the back key and Cancel after a bind. Clearing ayx_back first
     * stops a running countdown from rescheduling before MyApp.clearActivity is called.
     */
    private void goBack() {
        ayx_back = false;
        MyApp.clearActivity();
    }


    /**
     * Starts one pairing attempt. Any earlier activator is stopped first, so a retry from
     * tip_error does not leave the previous one running.
     */
    private void showConfig_Tip()
    {
        if(mTuyaActivator != null)
            mTuyaActivator.stop();
        long ayx_homeid= Constant.HOME_ID;

        // The token arrives asynchronously, and only onSuccess builds and starts the activator; on
        // failure the dialog still counts down and then reaches the same end handling.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(ayx_homeid, new ITuyaActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                initConfigDevice(token);
                Log.d("debug","token right");
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.d("debug","token error = "+errorMsg);
            }
        });


        // The dialog is shown right away, before the token callback, and cannot be dismissed by
        // back or outside touches, so its Cancel button is the way out.
        smartdialog.setContentView(R.layout.activity_ayx_dialog_config);
        smartdialog.setCanceledOnTouchOutside(false);
        smartdialog.setCancelable(false);
        Window window = smartdialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // Dialog width is the screen width minus the dp60 dimension, which leaves a margin on both
        // sides.
        params.width = ActivityUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.dp60);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置dialog的高度，wrap_content由控件内容而定。
        params.alpha = 1.0f;
        window.setAttributes(params);
        smartdialog.show();
        tTitle=(TextView) smartdialog.findViewById(R.id.t_title);
        tMsg=(TextView)smartdialog.findViewById(R.id.t_msg);
        tMsg1=(TextView)smartdialog.findViewById(R.id.t_msg1);
        btnCancel = (Button) smartdialog.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel removes the pending tick and stops the activator, so the countdown ends
                // together with the pairing.
                smartdialog.cancel();
                mIsConncting = false;
                ayxhandler.removeMessages(1);
                if (mTuyaActivator != null) mTuyaActivator.stop();
                // Cancel ends the pairing; without a bind success the user stays on this screen.
                if( smart_flag )  goBack();
            }
        });
        // Resetting the counters before posting the first tick makes a retry start again from
        // CONFIG_TIME. Removing any queued what=1 message first prevents two countdowns from
        // interleaving.
        time = CONFIG_TIME;
        wifi_count = 0;
        disp_flag = true;
        tMsg.setText(getString(R.string.tips_config_msg, CONFIG_TIME));
        tTitle.setText(getString(R.string.configing));
        ayxhandler.removeMessages(1);
        ayxhandler.sendEmptyMessageDelayed(1, 1*1000);

    }


    /**
     * Created during activity construction, so it runs on that thread; the activator's bind
     * callback posts here rather than updating views itself. what=1 is a countdown tick and what=2
     * is the bind-success display.
     */
    public Handler ayxhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ayx_back) {

                            // With time starting at 60, the ticks show 59 down to 0 and each one
                            // reschedules itself. The tick that finds 0, about 61 seconds after
                            // the start, takes the end branch below and posts nothing more.
                            if (time >= 1) {
                                time--;
                                tMsg.setText(getString(R.string.tips_config_msg, time));
                                ayxhandler.sendEmptyMessageDelayed(1, 1 * 1000);
                            } else {
                                mIsConncting = false;
                                // A positive wifi_count is shown in the message; otherwise the
                                // outcome depends on whether a bind success was reported.
                                if (wifi_count >= 1) {//配网设备已经添加
                                    tMsg1.setVisibility(View.INVISIBLE);
                                    tMsg.setText(getString(R.string.tip_add_wifi) + wifi_count + getString(R.string.tab_one));
                                    tTitle.setText(getString(R.string.config_success));
                                    btnCancel.setText(getString(R.string.tip_setting_ok));
                                    if (mTuyaActivator != null) {
                                        mTuyaActivator.stop();
                                    }
                                } else {//未添加设备
                                    if( !smart_flag ){
                                        // With no bind, the error dialog opens and the countdown
                                        // dialog closes; the error dialog's next button restarts
                                        // showConfig_Tip.
                                        tip_error();
                                        smartdialog.cancel();
                                        if (mTuyaActivator != null) {
                                            mTuyaActivator.stop();
                                        }
                                    }
                                    else{
                                        tMsg1.setVisibility(View.INVISIBLE);
                                        tMsg.setText(getString(R.string.tip_add_wifi));
                                        tTitle.setText(getString(R.string.config_success));
                                        btnCancel.setText(getString(R.string.tip_setting_ok));
                                        if (mTuyaActivator != null) {
                                            mTuyaActivator.stop();
                                        }

                                    }

                                }
                            }

                    }
                    break;
                case 2://配网成功，显示OK的界面

                    // Cancel is relabelled as the OK button; pressing it runs goBack because
                    // smart_flag is already true by the time what=2 is posted.
                    tMsg1.setVisibility(View.INVISIBLE);
                    tMsg.setText(getString(R.string.tip_add_wifi));
                    tTitle.setText(getString(R.string.config_success));
                    btnCancel.setText(getString(R.string.tip_setting_ok));
                    if (mTuyaActivator != null) {
                        mTuyaActivator.stop();
                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds an EZ-mode multi activator from the token, CONFIG_TIME_OUT and the trimmed SSID and
     * password fields as they read when the token arrives, then starts it. Only error code 1004
     * and the find and bind steps are handled, and all of them except bind success just log.
     */
    private void initConfigDevice(String token) {

        mModelEnum = ActivatorModelEnum.TY_EZ;

        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(
                new ActivatorBuilder().setSsid(etWiFiName.getText().toString().trim())
                        .setContext(getApplicationContext())
                        .setPassword(etWiFiPwd.getText().toString().trim())
                        .setActivatorModel(ActivatorModelEnum.TY_EZ)
                        .setTimeOut(CONFIG_TIME_OUT)
                        .setToken(token)
                        .setListener(new ITuyaSmartActivatorListener() {
                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                switch (errorCode){
                                    case "1004":
                                        Log.d("debug", "mTuyaActivator error get token");
                                        break;
                                }

                            }


                            @Override
                            public void onActiveSuccess(DeviceBean devResp) {
                                Log.d("debug", "mTuyaActivator right");
                            }



                            @Override
                            public void onStep(String step, Object data) {
                                switch (step) {
                                    case "device_find":
                                        Log.d("debug", "mTuyaActivator WHAT_DEVICE_FIND");
                                        break;
                                    case "device_bind_success":
                                        Log.d("debug", "mTuyaActivator WHAT_BIND_DEVICE_SUCCESS");
                                        // Bind success sets smart_flag, drops the pending
                                        // countdown tick and posts what=2 after 100 ms, so the
                                        // dialog switches to success without waiting for the timer
                                        // to run out.
                                        smart_flag=true;
                                        ayxhandler.removeMessages(1);
                                        ayxhandler.sendEmptyMessageDelayed(2, 1 * 100);
                                        break;
                                }

                            }
                        }));
        if (mTuyaActivator != null) {
            mTuyaActivator.start();
        }

    }



    /**
     * Shows the reusable error dialog with two choices: cancel only closes it and leaves the user
     * on the form, while next closes it and runs a fresh attempt with the current fields.
     */
    private void tip_error()
    {
        smartdialog_error.setContentView(R.layout.ayx_dialog_config_error);
        smartdialog_error.setCanceledOnTouchOutside(false);
        smartdialog_error.setCancelable(false);
        Window window = smartdialog_error.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = ActivityUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.dp60);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置dialog的高度，wrap_content由控件内容而定。
        params.alpha = 1.0f;
        window.setAttributes(params);
        smartdialog_error.show();
        Button btnCancel = (Button) smartdialog_error.findViewById(R.id.btn_cancel);
        Button btnNext = (Button) smartdialog_error.findViewById(R.id.btn_next);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smartdialog_error.cancel();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smartdialog_error.cancel();
                showConfig_Tip();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A REQCODE_SELECT_WIFI result replaces the SSID with the chosen "wifi" extra and clears
        // the password, so the password must be entered again for the new network.
        switch (requestCode) {
            case REQCODE_SELECT_WIFI:
                if (resultCode == RESULT_OK) {
                    String ssid = data.getStringExtra("wifi");
                    etWiFiName.setText(ssid);
                    etWiFiPwd.setText(null);
                    etWiFiPwd.requestFocus();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through goBack, so the default back handling does not run
        // from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果是返回键
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message keeps a pending tick or what=2 from writing to the dialog
        // views after destruction; the activator is stopped as well.
        ayxhandler.removeCallbacksAndMessages(null);
        if (mTuyaActivator != null) mTuyaActivator.stop();
    }


    /**
     * Builds a string of mLength decimal digits, each from Math.random() times 10 truncated to 0
     * through 9. Leading zeros are kept, so length 4 can give "0392", and a length of zero or less
     * gives an empty string.
     */
    public String ayx_rand(int mLength) {
        String result = "";
        for (int i = 0; i < mLength; i++) {
            int rand = (int) (Math.random() * 10);
            result += String.valueOf(rand);
        }
        return result;
    }

    /**
     * Scans DeviceListActivity.ayx_adddevicelist for the first entry whose mac equals the
     * argument, sets its type to "3", writes it back at the same index and returns true; it
     * returns false if none match. mac must not be null, because equals is called on it.
     */
    private boolean equMac(String mac) {
        boolean return_flag = false;
        LedDevice ayx_dev;
        for (int ayx = 0; ayx < DeviceListActivity.ayx_adddevicelist.size(); ayx++) {
            ayx_dev = DeviceListActivity.ayx_adddevicelist.get(ayx);
            if (mac.equals(ayx_dev.mac)) {
                ayx_dev.type = "3";
                DeviceListActivity.ayx_adddevicelist.set(ayx, ayx_dev);
                return_flag = true;
                break;
            }
        }
        return return_flag;
    }
}
