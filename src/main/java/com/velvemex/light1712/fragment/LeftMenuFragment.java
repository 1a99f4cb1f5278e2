/*
 * Side menu for the device list screen: it shows the signed-in account's avatar, nickname, account
 * name and app version, and routes menu taps to logout or to other screens. findView stores the
 * views from fragment_slidingmenu, initListener makes this fragment their single click handler,
 * and initUI keeps the host activity and fills in the version. onResume reloads the account data
 * each time the menu becomes visible. onClick tells tapped views apart by comparing them with the
 * stored fields. Two static helpers read the installed package's version code and name.
 */
package com.velvemex.light1712.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvemex.light1712.DeviceListActivity;
import com.velvemex.light1712.LoginActivity;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ShareActivity;
import com.velvemex.light1712.UserInfoActivity;
import com.velvemex.light1712.ayx.AyxnetAmazonTip;
import com.velvemex.light1712.view.ayx_imgview_cirl;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

public class LeftMenuFragment extends BaseFragment {
    private ayx_imgview_cirl ivAvatar;
    private TextView tvEmail, tvDays, tvDayAvgConsume, tvVersion,tv_name;
    private View vMsgNotice, vShareDevice, vAbout,vAmazon,vGoogle;
    private Button btnLogout,btnSetting;
    /**
     * Copied from mActivity in initUI, so the base class's activity must be a DeviceListActivity
     * for that assignment to compile.
     */
    private DeviceListActivity deviceListActivity;


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_slidingmenu;
    }

    @Override
    protected void findView(View view) {
        ivAvatar = (ayx_imgview_cirl) view.findViewById(R.id.iv_avatar);
        btnLogout = (Button) view.findViewById(R.id.btn_logout);
        btnSetting = (Button) view.findViewById(R.id.btn_setting);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        vMsgNotice = view.findViewById(R.id.layout_msg);
        vShareDevice = view.findViewById(R.id.tv_share_device);
        vAmazon = view.findViewById(R.id.tv_amazon);
        vGoogle = view.findViewById(R.id.tv_google);
        vAbout = view.findViewById(R.id.tv_about);
        tvVersion = (TextView) view.findViewById(R.id.tv_ver);
        tv_name = (TextView) view.findViewById(R.id.tv_nick_name);
    }

    @Override
    protected void initListener() {
        ivAvatar.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        vMsgNotice.setOnClickListener(this);
        vShareDevice.setOnClickListener(this);
        vAmazon.setOnClickListener(this);
        vGoogle.setOnClickListener(this);
        vAbout.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        deviceListActivity = mActivity;
        // The version shown comes from MyApp.ayxversion formatted into the ver_ string, not from
        // the package helpers at the end of this class.
        tvVersion.setText(getString(R.string.ver_, MyApp.ayxversion));
    }


    @Override
    public void onResume() {
        super.onResume();

        // Read on each resume rather than once, so values stored while the menu was hidden appear
        // the next time it shows. A missing or empty path leaves the current avatar untouched. A
        // path that BitmapFactory cannot decode yields null, which clears the image.
        String logoPath =MyApp.ayxGetData("user_logo");
        if ((logoPath!=null) &&(logoPath.length()>0)){
            Bitmap logo = BitmapFactory.decodeFile(logoPath);
            ivAvatar.setImageBitmap(logo);
        }

        String nickname =  TuyaHomeSdk.getUserInstance().getUser().getNickName();
        tv_name.setText(nickname);

        String user = MyApp.ayxGetData("ayx_user_name");
        tvEmail.setText(user);

        Log.d("debug","left onResume");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onClick(View view) {
        // Logout first runs the host activity's own ayxlogout, then signs out of the Tuya account.
        // Only a successful sign-out clears the saved password and closes the host activity. A
        // failure leaves the screen open and passes the error code to LoginActivity.Ayx_Log_ERROR.
        if (view==btnLogout){

            mActivity.ayxlogout();
            TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
                @Override
                public void onSuccess() {
                    MyApp.ayxSaveData("ayx_user_password","");
                    mActivity.finish();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.d("debug","errorCode = "+errorCode+"errorMsy = "+errorMessage);
                    LoginActivity.Ayx_Log_ERROR(errorCode);
                }
            });
        }else if (view == vShareDevice) {
            Intent intent = new Intent(mActivity, ShareActivity.class);
            startActivity(intent);
            // 设备分享管理
        }else if (view==ivAvatar || view==vMsgNotice) {

        }
        else if (view==btnSetting){

            Intent intent = new Intent(mActivity, UserInfoActivity.class);
            startActivity(intent);

        }
        else if (view==vAmazon){

            Intent intent = new Intent(mActivity, AyxnetAmazonTip.class);
            startActivity(intent);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public static int getLocalVersion(Context ctx) {
        // Stays 0 when the package lookup throws NameNotFoundException.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx
                    .getApplicationContext()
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
        // Returns the empty string if the lookup throws. versionName itself can be null when the
        // package declares none.
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx
                    .getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            Log.d("debug", "本软件的版本号。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
