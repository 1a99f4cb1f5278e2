/*
 * Application subclass that, when the process starts, records version info, opens the bdData
 * store, and sets up the Tuya SDK and home SDK with listeners that open LoginActivity when a login
 * is needed. It also acts as a static hub. Activities share state through its public static
 * fields, keep key-value strings in the "ayx_savedata" preferences, register themselves so they
 * can all be finished at once, and post work to a handler. Helpers convert hex strings to bytes,
 * build 12-byte checksummed commands that are published to a device as data point "101", and map
 * stored country indices to titles and codes through the country_code_list array.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.database.ayxAddr;
import com.velvemex.light1712.database.bdData;
import com.velvemex.light1712.domain.LightGroup;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApp extends Application {
    private final static String  TAG = "MyApp";
    /**
     * Set in onCreate, and getAppContext and the address helpers read it, so they see null before
     * onCreate has run.
     */
    private static Context context;
    public static LightGroup editGroup;
    public static LightGroup controlGroup;
    public static LedDevice controlDevice;
    public static String ayxversion;
    public static int blewifi_into_status=0;
    public static int wifble_into_type = 0;
    public static boolean reg_flag = false;
    public static boolean login_send = false;
    public static boolean login_tip = false;
    public static boolean login_flag=false;
    public static boolean ayx_colock_flag=false;
    public static boolean ayx_remo_box_flag=false;
    public static int ayx_msm_login_flag=0;
    public static int disp_remo=0;
    public static int ayx_remo=0;
    public static int ayx_remo2=0;
    public static int ayx_comd=0;//操作什么功能
    public static int ayx_data1=0;
    public static int ayx_data2=0;
    public static int ayx_data3=0;
    public static int ayx_data4=0;
    public static int group_up_flag=0;
    public static final String led_type_7="7";
    public static SharedPreferences sharedPreferences;
    public static String group_table = "aiyuxun";
    public static String ayx_mac;
    public static bdData devicedbData;
    /**
     * Assigned first in onCreate, and the static preference, toast and login helpers all reach the
     * app through it.
     */
    public static MyApp application;

    private String accessToken;
    public int appid;
    public String packageName;
    public boolean auth;//是否登录
    public String authKey;
    public int versionCode;
    public String versionName;
    /**
     * Static, so registered activities stay held across screens until clearActivity finishes them
     * and empties the list.
     */
    private static List<Activity> ayxlists = new ArrayList<>();
    private Activity currentActivity;
    /**
     * Null until initHandler runs, so postToMainThread needs initHandler to have been called
     * first.
     */
    private static Handler mainHandler;
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else so that later steps and the static helpers can reach this
        // instance.
        application = this;
        ayxversion= this.getLocalVersionName(this);
        devicedbData = new bdData(this);
        auth=false;
        Log.e(TAG, "onCreate()");
        // If the package lookup fails, versionCode, versionName and packageName keep their
        // defaults of 0 and null.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        context = this;

        L.d(TAG, "onCreate " + getProcessName(this));
        L.setSendLogOn(true);

        TuyaSdk.init(this);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the instanceof check is there, while an Activity context starts it in its own task.
        TuyaSdk.setOnNeedLoginListener(
                new INeedLoginListener() {
                    @Override
                    public void onNeedLogin(Context context) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
        );

        TuyaSdk.setDebugMode(true);

        // The home SDK gets its own listener that behaves the same way and also writes a debug
        // log.
        TuyaHomeSdk.init(this);
        TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(Context context) {
                Intent intent = new Intent(context, LoginActivity.class);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                Log.d("debug", "onNeedLogin");
            }
        });
    }

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or "" when none matches.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }
    public static Context getAppContext() {
        return context;
    }
    public static void initHandler() {
        // The no-argument Handler binds to the Looper of the calling thread, so posted runnables
        // run on whichever thread called this.
        mainHandler = new Handler();
    }

    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static MyApp getApp() {
        return application;
    }
    public void setAppid(int appid) {
        this.appid = appid;
    }
    public void setAuth(String auth) {
        this.authKey = auth;
    }
    public int getAppid() {
        return appid;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public String getAuth() {
        return authKey;
    }
    public Activity getCurrentActivity() {
        return currentActivity;
    }
    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
    public void sendBroad(String ayxAction,int ayxstatus)
    {
        // The action string is used as given, so receivers must register for that same action and
        // read the int extra "status".
        Intent intent= new Intent(ayxAction);
        intent.putExtra("status",ayxstatus);
        sendBroadcast(intent);

    }
    public static void ayxToast(String msg)
    {
        // Uses the application instance as context, so it works without an activity, and the toast
        // is centred on screen.
        Toast mToast = Toast.makeText(application, msg, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
        return;
    }
    public static void ayxSaveData(String ayxtitle,String ayxvalue)
    {
        // Mode 0 is private mode, and commit writes synchronously, so a following ayxGetData sees
        // the value.
        SharedPreferences sp = application.getSharedPreferences("ayx_savedata", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ayxtitle, ayxvalue);
        editor.commit();
    }
    public static String ayxGetData(String ayxname)
    {
        String ayxstr = null;
        SharedPreferences sharedPreferences=application.getSharedPreferences("ayx_savedata", 0);
        // Returns null when the key was never saved.
        ayxstr=  sharedPreferences.getString(ayxname, null);
        return ayxstr;
    }
    public static void ayxaddActivity(Activity activity) {
        ayxlists.add(activity);
    }
    public static void clearActivity() {
        if (ayxlists != null){
            // Finishes every registered activity and then empties the list, so no finished
            // activity is finished again or kept in memory.
            for (Activity activity:ayxlists) {
                activity.finish();
            }
            ayxlists.clear();
        }
    }
    public static void ayx_bakc()
    {
        Log.d("debug", "ayx_back"+login_tip);
        // The login_tip check makes this fire only while the flag is false, and later calls do
        // nothing while it stays true. CLEAR_TOP brings an existing LoginActivity to the front,
        // and NEW_TASK is needed because the start comes from the application context.
        if(login_tip==false) {
            MyApp.ayxSaveData("ayx_user_login_tip", "1");
            Log.d("debug", "ayx_back");
            login_tip=true;
            Intent intent = new Intent(application, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }
    //获取版本号
    public static int getLocalVersion(Context ctx) {
        // Stays 0 when the package lookup fails.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            Log.d("debug", "本软件的版本号。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    public static String getLocalVersionName(Context ctx) {
        // Stays "" when the lookup fails, and onCreate stores the result in ayxversion.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            Log.d("debug", "本软件的版本号。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    /**
     * Null or empty input gives null, and so does an odd length, since each byte needs two hex
     * digits.
     */
    public static byte[] hexString2Bytes(String hexString) {
        // hexString的长度对2取整，作为bytes的长度
        if (hexString==null||hexString.equals("")){
            return null;
        }
        if (hexString.length()%2!=0){
            return null;
        }
        //全部转换成大写
        hexString = hexString.toUpperCase();
        // 对2取整
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        char[] hexChars = hexString.toCharArray();
        int pos;
        for (int i = 0; i < len; i++) {
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            pos = i * 2;
            // The high digit is shifted four bits and ORed with the low digit. For example, "0aFF"
            // becomes "0AFF", then "0A" gives 0<<4|10 = 10 and "FF" gives 15<<4|15 = 255, which is
            // stored as byte -1.
            int n = (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));

            bytes[i] = (byte) n;
        }
        return bytes;
    }
    /**
     * 字符转换为字节
     * @param c char
     * @return byte
     */
    private static  byte charToByte(char c)
    {
        String hexDigits = "0123456789ABCDEF";
        // A character's position in the digit string is its value, so 'A' gives 10, and the input
        // is uppercased first because only capital letters appear here.
        int n=hexDigits.indexOf(c);
        return (byte) n;
    }
    /**
     * Expects at least 12 bytes: bytes 0 to 10 are the payload, and byte 11 is overwritten with
     * their checksum before the array is sent.
     */
    public static void sendCommand(ITuyaDevice iTuyaDevice,byte[] cmdBytes)
    {
        int ayx_byte = 0;
        char ayx_sum=0 ;

        // Masking with 0xFF adds each byte as a value from 0 to 255 rather than as a negative
        // number.
        ayx_byte = cmdBytes[0]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[1]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[2]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[3]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[4]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[5]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[6]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[7]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[8]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[9]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        ayx_byte = cmdBytes[10]&0xFF;
        ayx_sum = (char) (ayx_sum + ayx_byte);
        // Only the low 8 bits of the sum are kept. For example, eleven bytes of 0x20 sum to 352
        // (0x160), so byte 11 becomes 0x60.
        cmdBytes[11] = (byte)ayx_sum;
        StringBuilder sb = new StringBuilder();
        for (byte cmdByte : cmdBytes) {
            sb.append(String.format("%02X ", cmdByte&0xff));
        }
        // Every byte, including any past index 11, becomes two uppercase hex digits, so removing
        // the spaces leaves 24 characters for a 12-byte array.
        String ayxsendData = sb.toString().replaceAll(" ","");
        Log.d("debug", "ayxsendData ="+ayxsendData);
        Map<String, String> ctrlDps = new HashMap<>();
        // The command is sent as a JSON object shaped like {"101":"..."}, and both success and
        // error results are ignored.
        ctrlDps.put("101", ayxsendData);
        iTuyaDevice.publishDps( JSON.toJSONString(ctrlDps), new IResultCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onError(String code, String error) {
            }
        });
    }
    public static ayxAddr getAddrString() {
        // Uses the static context, so onCreate must have run first.
        Resources res = context.getResources();
        Log.d("debug", "addr launge_type = " + context.getText(R.string.ayx_launge_type));
        String[] country_code = res.getStringArray(R.array.country_code_list);
        // This key holds the array index that SaveAddrString wrote, as a decimal string.
        String addr_index = getApp().ayxGetData("ayx_addr_login");//得到某个键的值，后面的Null 是如果找不到键，就返回一个null
        ayxAddr ayx_addr = new ayxAddr();
        if(addr_index!=null) {
            int addrnum=Integer.parseInt(addr_index);
            // Each entry is split on marker characters: the title is the text before the first
            // "*", and the code is the text from the first "+" with the "+" dropped. For example,
            // an entry "Abc*+12" gives the title "Abc" and addr "12".
            ayx_addr.addr_title=country_code[addrnum].substring(0,country_code[addrnum].indexOf("*")).replace("*","");
            ayx_addr.addr=country_code[addrnum].substring(country_code[addrnum].indexOf("+")).replace("+","");
        }
        else {
            // With no saved index, a default title from resources is used and addr stays null.
            ayx_addr.addr_title=context.getString(R.string.ayx_country_addr);
            ayx_addr.addr=null;
        }
        return ayx_addr;
    }

    public static void SaveAddrString(String addr_name,String Addr)
    {
        Resources res = context.getResources();
        String[] country_code = res.getStringArray(R.array.country_code_list);
        Log.d("debug", "set addr =" +Addr);
        Log.d("debug", "set addr_name =" +addr_name);
        // The name and code are joined and compared with each entry after its "*" is removed, so
        // for an entry "Abc*+12" the caller passes "Abc" and "+12".
        addr_name=addr_name+Addr;
        Log.d("debug", "set getname = " +addr_name);
        for(int i = 0; i < country_code.length; i++) {
            String entry=country_code[i].replace("*","");
            if(addr_name.equals(entry)) {
                // Stores the index of the first match as a string and stops, while with no match
                // nothing is saved and any earlier index stays.
                ayxSaveData("ayx_addr_login", i + "");
                break;
            } else {
                Log.d("debug", "addr = " +entry+"num = "+i);
            }
        }
    }
}
