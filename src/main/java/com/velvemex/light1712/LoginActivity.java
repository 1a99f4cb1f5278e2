/*
 * Runs the login screen. On each resume it either jumps to the device list when a flag is set, or
 * signs in again with the stored credentials. Otherwise the user fills in the account, password
 * and country code and taps login, which calls the Tuya user SDK with email login if the account
 * contains "@" and phone-password login if not. Both success paths store the field text, set
 * MyApp.login_send, clear DeviceListActivity's static lists and open DeviceListActivity. Failures
 * are turned into toasts by Ayx_Log_ERROR. CountrySel holds the country code that both login calls
 * use, and ayx_sel, toggled by the agreement icon, controls whether the login button does
 * anything.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvemex.light1712.ayx.AyxnetSeverTip;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.ayxpw.FindPassword;
import com.velvemex.light1712.ayxpw.msm_login;
import com.velvemex.light1712.database.ayxAddr;
import com.velvemex.light1712.util.ShowDialogExit;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

public class LoginActivity extends Activity {

    /**
     * Country code passed as the first argument to both login calls. It is null until onResume
     * reads the stored address or the picker returns, and the login button refuses to proceed
     * while it is null.
     */
    private String CountrySel;
    /**
     * Starts false so login works at first. Each tap on the agreement icon flips it, and while it
     * is true the login click handler skips both validation and login.
     */
    private boolean ayx_sel = false;
    private TextView msm_login_btn;
    private TextView ayx_login_text;
    public static ShowDialogExit exitDialog = new ShowDialogExit();
    private EditText edtPhoneOrEmailNum;
    private TextView tvCountryTitile;
    private TextView tvCountry;
    private LinearLayout layoutSelectCountry;
    private ImageView ivPhoneOrEmailClear;
    private RelativeLayout layoutPhoneOrEmail;
    private EditText etPassword;
    private CheckBox checkShowPassword;
    private RelativeLayout layoutPassword;
    private TextView tvForgetPassword;
    private Button loginButton;
    private Button regButton;
    private TextView tv_service_agreement;
    private TextView tv_privacy_notice;
    private ImageView img_agreen_sel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_login_new);


        tvCountryTitile = findViewById(R.id.tv_country_titile);
        tvCountry = findViewById(R.id.tv_country);
        layoutSelectCountry = findViewById(R.id.layout_select_country);
        edtPhoneOrEmailNum = findViewById(R.id.edt_phone_or_email_num);
        ivPhoneOrEmailClear = findViewById(R.id.iv_phone_or_email_clear);
        layoutPhoneOrEmail = findViewById(R.id.layout_phone_or_email);
        etPassword = findViewById(R.id.et_password);
        checkShowPassword = findViewById(R.id.check_show_password);
        layoutPassword = findViewById(R.id.layout_password);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        loginButton = findViewById(R.id.login_button);
        regButton = findViewById(R.id.reg_button);
        msm_login_btn = findViewById(R.id.msm_login);
        tv_service_agreement =  findViewById(R.id.service_agreement);
        tv_privacy_notice =  findViewById(R.id.privacy_notice);
        img_agreen_sel = findViewById(R.id.ayx_agreen_sel);
        ayx_login_text = findViewById(R.id.ayx_login_text);

        // Switches the password field between plain and masked display. Changing the
        // transformation method can move the cursor, so both branches put it back after the last
        // character: with 8 characters typed it lands at index 8, and further typing appends.
        checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText().toString().length());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText().toString().length());
                }
            }
        });


        // All eight clickable views share the single onitemOnclick listener, which dispatches on
        // the view id.
        loginButton.setOnClickListener(onitemOnclick);
        regButton.setOnClickListener(onitemOnclick);
        tvForgetPassword.setOnClickListener(onitemOnclick);
        tvCountry.setOnClickListener(onitemOnclick);
        msm_login_btn.setOnClickListener(onitemOnclick);
        tv_service_agreement.setOnClickListener(onitemOnclick);
        tv_privacy_notice.setOnClickListener(onitemOnclick);
        img_agreen_sel.setOnClickListener(onitemOnclick);

    }

    /**
     * Maps message codes 1, 2 and 3 to one toast each and ignores any other code. The no-argument
     * Handler binds to the Looper of the thread that constructs the activity.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    MyApp.ayxToast(getString(R.string.ayx_findmail_right));
                    break;
                case 2:
                    MyApp.ayxToast(getString(R.string.tip_input_on_user));
                    break;
                case 3:
                    MyApp.ayxToast(getString(R.string.tip_net_error));
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Refills both fields from storage on every resume, so coming back to this screen
        // overwrites whatever was typed before.
        edtPhoneOrEmailNum.setText(MyApp.ayxGetData("ayx_user_name"));
        etPassword.setText(MyApp.ayxGetData("ayx_user_password"));

        // setFlags replaces all paint flags with underline only, rather than adding underline to
        // the existing flags.
        tv_service_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy_notice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Four strings are joined by single spaces, and the span offsets computed below assume
        // exactly one space between each part.
        String ayx_tip = getText(R.string.ayx_login_agreen).toString() + " " + getText(R.string.ayx_login_s).toString() + " " + getText(R.string.ayx_login_and).toString() + " " + getText(R.string.ayx_login_n).toString();

        SpannableString spannableString = new SpannableString(ayx_tip);

        // Skips the agreement text plus its trailing space. For example, an agreement text of
        // length 7 gives start 8, and a service text of length 5 gives end 13.
        final int spanStartUser = getText(R.string.ayx_login_agreen).toString().length()+1;
        final int  spanEndUser = spanStartUser + getText(R.string.ayx_login_s).toString().length();

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent_Ser = new Intent(LoginActivity.this, AyxnetSeverTip.class);
                intent_Ser.putExtra("agreement","1");
                startActivity(intent_Ser);
            }
        }, spanStartUser, spanEndUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The +2 covers the space after the service text and the space before the privacy text.
        // Continuing the example, a connector of length 3 gives start 13+2+3 = 18, and a privacy
        // text of length 7 gives end 25, which equals the total length 7+1+5+1+3+1+7.
        final int spanStartPrivacy = spanEndUser + 2 + getText(R.string.ayx_login_and).toString().length();
        final int spanEndPrivacy = spanStartPrivacy + getText(R.string.ayx_login_n).toString().length();

        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(52,130,109)), spanStartUser, spanEndUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent_Ser = new Intent(LoginActivity.this, AyxnetSeverTip.class);
                intent_Ser.putExtra("agreement","2");
                startActivity(intent_Ser);
            }
        }, spanStartPrivacy, spanEndPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(52,130,109)), spanStartPrivacy, spanEndPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ayx_login_text.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView are not delivered to the
        // ClickableSpans.
        ayx_login_text.setMovementMethod(LinkMovementMethod.getInstance());

        // onActivityResult runs before onResume, so a country just chosen in the picker is
        // replaced here by whatever MyApp.getAddrString returns.
        ayxAddr address = MyApp.getAddrString();

        CountrySel = address.addr;

        Log.d("debug", "addr led.addr = "+ address.addr);
        Log.d("debug", "addr led.addr_title = "+ address.addr_title);
        // A trailing space is added to the title only when a code is stored.
        if (address.addr == null)
            tvCountry.setText(address.addr_title);
        else
            tvCountry.setText(address.addr_title + " ");

        String ayx_user = MyApp.ayxGetData("ayx_user_name");
        String ayx_password = MyApp.ayxGetData("ayx_user_password");

        // A flag value of 1 is reset to 0 so this branch fires once. It then opens the device list
        // with the same setup as a successful password login and skips the stored-credential
        // login.
        if(MyApp.ayx_msm_login_flag==1){
            MyApp.ayx_msm_login_flag=0;
            MyApp.login_send = true;

            DeviceListActivity.ayx_devicelist.clear();
            DeviceListActivity.group_list.clear();

            Intent intent = new Intent(this, DeviceListActivity.class);
            startActivity(intent);
        }
        else if(ayx_user!=null && ayx_password!=null &&
                ayx_user.length() !=0 && ayx_password.length() != 0){
            // Signs in again on every resume whenever both stored values are non-empty. This runs
            // even after the user returns from another screen.
            LoginFlag(ayx_user, ayx_password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public View.OnClickListener onitemOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_country://选择国家
                    Log.d("debug", "sel country");
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, CountryActivity.class);
                    // Request code 12 must match the check in onActivityResult, or the chosen
                    // country is ignored.
                    startActivityForResult(intent, 12);
                    break;
                case R.id.tv_forget_password://修改密码
                    Intent intent4 = new Intent(LoginActivity.this, FindPassword.class);
                    // An empty "user" extra is passed, so the password screen gets no prefilled
                    // account.
                    intent4.putExtra("user","");
                    startActivity(intent4);
                    break;
                case R.id.reg_button://注册
                    Intent intent2 = new Intent(LoginActivity.this, ayx_reg_user.class);
                    startActivity(intent2);
                    break;
                case R.id.login_button://登录
                    // While ayx_sel is true the click is swallowed with no toast. The checks below
                    // run in order, and only the first failing one shows its toast.
                    if(!ayx_sel) {
                        if (edtPhoneOrEmailNum.getText().toString().length() == 0) {
                            MyApp.ayxToast(getString(R.string.tip_input_user));
                        } else if (etPassword.getText().toString().length() == 0) {
                            MyApp.ayxToast(getString(R.string.tip_input_password));
                        } else if(CountrySel == null){
                            MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                        }
                        else {
                            String user = edtPhoneOrEmailNum.getText().toString();
                            String password = etPassword.getText().toString();

                            // Only the field text is passed on. CountrySel is read inside
                            // LoginFlag.
                            LoginFlag(user, password);
                        }
                    }
                    break;
                case R.id.msm_login:
                    Intent intent1 = new Intent(LoginActivity.this, msm_login.class);
                    startActivity(intent1);
                    break;
                case R.id.ayx_agreen_sel:
                    // Flips ayx_sel and swaps both backgrounds, so the icon and button always
                    // match the flag's current value.
                    if(ayx_sel){
                        ayx_sel = false;
                        loginButton.setBackgroundResource(R.drawable.holiday_btn_post_def);
                        img_agreen_sel.setBackgroundResource(R.drawable.ayx_agreement_notice);
                    }
                    else{
                        ayx_sel = true;
                        loginButton.setBackgroundResource(R.drawable.holiday_btn_post_false);
                        img_agreen_sel.setBackgroundResource(R.drawable.ayx_agreement_nor);
                    }
                    break;
                case R.id.service_agreement://用户服务协议
                    // Opens the same screens as the clickable spans in the agreement sentence,
                    // with extra "1" for service terms and "2" for privacy.
                    Intent intent_s = new Intent(LoginActivity.this, AyxnetSeverTip.class);
                    intent_s.putExtra("agreement","1");
                    startActivity(intent_s);

                    break;
                case R.id.privacy_notice://隐私保护指引
                    Intent intent_n = new Intent(LoginActivity.this, AyxnetSeverTip.class);
                    intent_n.putExtra("agreement","2");
                    startActivity(intent_n);
                    break;
            }
        }
    };

    private void LoginFlag(String user, String passwd){
        if(user.indexOf("@")!=-1){
            Log.d("debug","包含@");
            TuyaHomeSdk.getUserInstance().loginWithEmail(CountrySel, user, passwd, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    // Stores the field contents at the moment of success, not the user and passwd
                    // arguments. If the fields are edited while the request is pending, the edited
                    // text is what gets stored for the next auto-login.
                    MyApp.ayxSaveData("ayx_user_name",edtPhoneOrEmailNum.getText().toString());
                    MyApp.ayxSaveData("ayx_user_password", etPassword.getText().toString());
                    MyApp.login_send = true;

                    // Both static lists are emptied before the device list starts, so it does not
                    // show entries from an earlier session.
                    DeviceListActivity.ayx_devicelist.clear();
                    DeviceListActivity.group_list.clear();

                    Intent intent = new Intent(LoginActivity.this, DeviceListActivity.class);
                    startActivity(intent);
                }
                @Override
                public void onError(String code, String error) {
                    Log.d("debug","error code :" + code + "error msg =" + error);
                    // Only codes known to Ayx_Log_ERROR produce a toast. Any other code is only
                    // logged here.
                    Ayx_Log_ERROR(code);
                }
            });
        }
        else{
            // Same flow as the email branch, with the account sent as a phone number.
            TuyaHomeSdk.getUserInstance().loginWithPhonePassword(CountrySel, user, passwd, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    MyApp.ayxSaveData("ayx_user_name",edtPhoneOrEmailNum.getText().toString());
                    MyApp.ayxSaveData("ayx_user_password", etPassword.getText().toString());
                    MyApp.login_send = true;

                    DeviceListActivity.ayx_devicelist.clear();
                    DeviceListActivity.group_list.clear();

                    Intent intent = new Intent(LoginActivity.this, DeviceListActivity.class);
                    startActivity(intent);
                }
                @Override
                public void onError(String code, String error) {
                    Log.d("debug","error code :" + code + "error msg =" + error);
                    Ayx_Log_ERROR(code);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Handles only results from the country picker launched with request code 12. It expects
        // the extras countryName and countryNumber to be present.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNumber = bundle.getString("countryNumber");
            Log.d("debug", "countryName = " + countryName);
            Log.d("debug", "countryNumber = " + countryNumber);
            // Removes every "+", so a picker value of "+44" becomes the code "44".
            CountrySel = countryNumber.replace("+", "");
            Log.d("debug", "country = " + CountrySel);
            tvCountry.setText(countryName + " ");
            // Saves the number as received, still with its "+", not the stripped CountrySel.
            MyApp.SaveAddrString(countryName, countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Static so any screen can call it. It reads strings through the application context instead
     * of an activity. Codes are matched exactly and case-sensitively, unmatched codes show
     * nothing, and a null code throws NullPointerException from the string switch.
     */
    public static void Ayx_Log_ERROR(String error){//log error

        switch (error){
            case "USER_PASSWD_WRONG":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip1));
                break;
            case "USER_MOBILE_ILLEGAL":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip2));
                break;
            case "USERNAME_NO_EXISTENT":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip3));
                break;
            case "EMAIL_CODE_WRONG":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip4));
                break;
            case "SMS_CODE_NOT_RIGHT":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip5));
                break;
            case "SMS_SEND_REACH_LIMIT_PER_MINUTE":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip6));
                break;
            // The only numeric code handled; it is compared as the string "103", not as a number.
            case "103":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip7));
                break;
            case "USER_NOT_REG_INVITE":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip8));
                break;
            case "USER_DIFFIENT_COUNTRY":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip9));
                break;
            case "USER_RESET_PWD_SAME_OLD":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip10));
                break;
            case "IS_EXISTS":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_error_tip11));
                break;
            case "WEAK_PASSWORD":
                MyApp.ayxToast(MyApp.getAppContext().getApplicationContext().getString(R.string.ayx_password_easy));
                break;
            // Unknown codes fall through silently, so new SDK error codes need their own case here
            // to reach the user.
            default:
                break;
        }
    }
}
