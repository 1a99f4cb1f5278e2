/*
 * Runs the sign-up screen, where the user enters a phone number or email, a password and a
 * verification code, and picks a dialing code through CountryActivity. The "get code" button asks
 * the Tuya user SDK for a phone or email code, and on success msm_tip starts a 60-second countdown
 * that myhandler drives through delayed messages. The next button registers through the same SDK
 * and chooses the phone or email call by whether the account text contains "@". CountrySel is
 * shared by both paths: onCreate sets a default, onResume replaces it with the stored address, and
 * onActivityResult replaces it after a pick. Tapping the agreement image flips ayx_sel, and the
 * next button acts only while it is false.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvemex.light1712.ayx.AyxnetSeverTip;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.database.ayxAddr;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ayx_reg_user extends Activity {
    private TextView tvTitle;
    private ImageView ayx_back;
    private EditText edt_email_phone;    //邮箱手机
    private EditText edt_email_password; //邮箱密码
    private CheckBox checkShowPassword;
    private RelativeLayout country_sel_rl;//选择国家
    private TextView tv_country_sel;      //国家码
    private Button get_phone_mail;
    private Button ayx_next_btn;
    /**
     * Dialing code sent to the SDK without a leading "+"; both button paths show a tip instead of
     * calling the SDK while it is null.
     */
    private String CountrySel;
    private EditText msm_password;
    /**
     * True while the code countdown runs, so msm_tip ignores later successes until myhandler
     * clears it at the end.
     */
    private boolean get_pw_msg=false;
    private ImageView ayx_agreen_sel_img;
    /**
     * Flipped by each tap on the agreement image; the next button skips registration whenever it
     * is true.
     */
    private boolean ayx_sel=false;
    private TextView ayx_login_text;
    private TextView tv_service_agreement;
    private TextView tv_privacy_notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ayx_reg_user);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.register_user));

        ayx_back = (ImageView) findViewById(R.id.iv_left);
        ayx_back.setOnClickListener(onclink);

        ayx_next_btn=(Button) findViewById(R.id.next_btn);
        ayx_next_btn.setOnClickListener(onclink);

        checkShowPassword = (CheckBox) findViewById(R.id.check_show_password);
        edt_email_phone=(EditText)findViewById(R.id.edt_email_phone);
        edt_email_password=(EditText)findViewById(R.id.edt_email_password);

        checkShowPassword.setBackgroundResource(R.drawable.regsiter_checkbox_watch);
        // The password starts masked, and the cursor is put at the end of any text already
        // present.
        edt_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edt_email_password.setSelection(edt_email_password.getText().toString().length());
        // Switches between plain and masked display; each branch moves the cursor back to the end
        // after the transformation is swapped.
        checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    edt_email_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edt_email_password.setSelection(edt_email_password.getText().toString().length());
                } else {
                    edt_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_email_password.setSelection(edt_email_password.getText().toString().length());
                }
            }
        });

        country_sel_rl=(RelativeLayout) findViewById(R.id.country_sel_rl);
        tv_country_sel=(TextView) findViewById(R.id.tv_country);
        country_sel_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ayx_reg_user.this, CountryActivity.class);
                // Request code 12 is the one onActivityResult checks before it reads the chosen
                // country.
                startActivityForResult(intent,12);
            }
        });
        // Default used until onResume, which runs after onCreate and overwrites this with the
        // stored address.
        CountrySel="86";
        get_phone_mail=(Button) findViewById(R.id.next_get_msm);
        get_phone_mail.setOnClickListener(onclink);

        msm_password=(EditText)findViewById(R.id.msm_password);

        // Eight values give an x and y radius for each of the four corners, so every corner is
        // rounded by 20 pixels.
        float[] outer_r = {20,20,20,20,20,20,20,20};// 左上 右上 右下 左下
        RoundRectShape rr  = new RoundRectShape(outer_r, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#007AFF"));// 内部颜色
        drawable.getPaint().setStyle(Paint.Style.FILL);
        get_phone_mail.setBackground(drawable);

        ayx_agreen_sel_img=(ImageView) findViewById(R.id.ayx_agreen_sel);
        tv_service_agreement=(TextView) findViewById(R.id.service_agreement);
        tv_privacy_notice=(TextView) findViewById(R.id.privacy_notice);

        ayx_agreen_sel_img.setOnClickListener(onclink);
        tv_service_agreement.setOnClickListener(onclink);
        tv_privacy_notice.setOnClickListener(onclink);
        tv_service_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy_notice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ayx_login_text=(TextView) findViewById(R.id.ayx_login_text);

        // The four strings are joined with single spaces, and the span offsets below depend on
        // exactly one space between each part.
        String text = getText(R.string.ayx_login_agreen).toString() + " " + getText(R.string.ayx_login_s).toString() + " " + getText(R.string.ayx_login_and).toString()+ " " +getText(R.string.ayx_login_n).toString();
        SpannableString spannable = new SpannableString(text);
        int spanStartUser = getText(R.string.ayx_login_agreen).toString().length()+1;
        int spanEndUser = spanStartUser + getText(R.string.ayx_login_s).toString().length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ayx_reg_user.this, AyxnetSeverTip.class);
                intent.putExtra("agreement","1");
                startActivity(intent);
            }
        }, spanStartUser, spanEndUser, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The 2 covers the spaces on each side of the joining word: with "and" (3) after an end of
        // 13, the privacy span starts at 18.
        int spanStartPrivacy = spanEndUser + 2 + getText(R.string.ayx_login_and).toString().length();
        int spanEndPrivacy = spanStartPrivacy + getText(R.string.ayx_login_n).toString().length();
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(52,130,109)), spanStartUser,spanEndUser, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ayx_reg_user.this, AyxnetSeverTip.class);
                intent.putExtra("agreement","2");
                startActivity(intent);
            }
        }, spanStartPrivacy, spanEndPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(52,130,109)), spanStartPrivacy,spanEndPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ayx_login_text.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would not get taps on the text.
        ayx_login_text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, including after CountryActivity, so the saved address
        // wins over the "86" default.
        ayxAddr address=MyApp.getAddrString();
        CountrySel=address.addr;
        Log.d("debug", "addr led.addr = " + address.addr);
        Log.d("debug", "addr led.addr_title = " + address.addr_title);
        // Both branches show the saved title; only the non-null case adds a trailing space,
        // matching the text set after a pick.
        if(CountrySel==null){
            tv_country_sel.setText(address.addr_title);
        }
        else{
            tv_country_sel.setText(address.addr_title+" ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the request-12 launch is handled; cancels and other
        // requests go straight to the superclass.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String name = bundle.getString("countryName");
            String code = bundle.getString("countryNumber");
            Log.d("debug", "countryName = " + name);
            Log.d("debug", "countryNumber = " + code);
            // Strips the plus sign, so "+86" becomes "86", the form the SDK calls receive.
            CountrySel=code.replace("+","");
            Log.d("debug", "country = " + CountrySel);
            tv_country_sel.setText(name+" ");
            // Stores the name and the raw code, still with its "+", so onResume can restore them.
            MyApp.SaveAddrString(name,code);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener onclink = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Chooses the action by comparing the tapped view with the stored widgets, so one
            // listener serves five controls.
            if(view==ayx_back)
            {
                finish();
            }else if(view==ayx_next_btn)  //下一步
            {
                // Registration proceeds only while ayx_sel is false; otherwise the tap does
                // nothing.
                if(!ayx_sel) {
                    if (CountrySel == null) {
                        MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                    } else {
                        // Any text without "@" is treated as a phone number, and the same fields
                        // are then sent to the phone registration call.
                        if (edt_email_phone.getText().toString().indexOf("@") == -1) {
                            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(CountrySel, edt_email_phone.getText().toString(),
                                    edt_email_password.getText().toString(), msm_password.getText().toString(), new IRegisterCallback() {
                                        @Override
                                        public void onSuccess(User user) {
                                            // A successful registration shows a toast and closes
                                            // the screen, going back to the activity below.
                                            Toast.makeText(ayx_reg_user.this, getString(R.string.tip_register_right), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                        @Override
                                        public void onError(String code, String error) {
                                            // Only the error code is passed on for display; the
                                            // message text is not used.
                                            LoginActivity.Ayx_Log_ERROR(code);
                                        }
                                    });
                        } else {
                            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(CountrySel, edt_email_phone.getText().toString(),
                                    edt_email_password.getText().toString(), msm_password.getText().toString(), new IRegisterCallback() {
                                        @Override
                                        public void onSuccess(User user) {
                                            Toast.makeText(ayx_reg_user.this, getString(R.string.tip_register_right), Toast.LENGTH_SHORT).show();
                                            finish();
                                        }

                                        @Override
                                        public void onError(String code, String error) {
                                            LoginActivity.Ayx_Log_ERROR(code);
                                        }
                                    });
                        }
                    }
                }
            }else if(view==get_phone_mail) //获取验证码
            {
                if (CountrySel == null) {
                    MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                } else {
                    // The same "@" test as registration decides whether a phone or an email
                    // verification code is requested.
                    if(edt_email_phone.getText().toString().indexOf("@")==-1) {
                        TuyaHomeSdk.getUserInstance().getValidateCode(CountrySel, edt_email_phone.getText().toString(), new IValidateCallback() {
                            @Override
                            public void onSuccess() {
                                // The countdown starts only after the SDK confirms the code was
                                // sent; failures leave the button as it was.
                                msm_tip();
                            }

                            @Override
                            public void onError(String code, String error) {
                                LoginActivity.Ayx_Log_ERROR(code);
                            }
                        });
                    }
                    else{
                        TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(CountrySel, edt_email_phone.getText().toString(), new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                LoginActivity.Ayx_Log_ERROR(code);
                            }

                            @Override
                            public void onSuccess() {
                                msm_tip();
                            }
                        });
                    }
                }
            }else if(view==ayx_agreen_sel_img) //阅读并同意
            {
                if(!ayx_sel) {
                    // The first tap sets ayx_sel to true and swaps the next button and agreement
                    // image drawables; the second tap restores them.
                    ayx_next_btn.setBackgroundResource(R.drawable.holiday_btn_post_false);
                    ayx_sel=true;
                    ayx_agreen_sel_img.setBackgroundResource(R.drawable.ayx_agreement_nor);
                }
                else
                {
                    ayx_sel=false;
                    ayx_next_btn.setBackgroundResource(R.drawable.next_btn_post_selector);
                    ayx_agreen_sel_img.setBackgroundResource(R.drawable.ayx_agreement_notice);
                }
            }else if(view==tv_service_agreement) //用户协议
            {
                Intent intent = new Intent(ayx_reg_user.this, AyxnetSeverTip.class);
                intent.putExtra("agreement","1");
                startActivity(intent);
            }else if(view==tv_privacy_notice)    //隐私协议
            {
                Intent intent = new Intent(ayx_reg_user.this, AyxnetSeverTip.class);
                intent.putExtra("agreement","2");
                startActivity(intent);
            }
        }
    };
    /**
     * Starts the countdown once: it greys the get-code button, sets the count to 60, shows "(60)"
     * and queues the first tick one second later.
     */
    private void msm_tip(){
        if (!get_pw_msg) {
            float[] outer_r = {20,20,20,20,20,20,20,20};// 左上 右上 右下 左下
            RoundRectShape rr  = new RoundRectShape(outer_r, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rr);
            drawable.getPaint().setColor(Color.GRAY);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            get_phone_mail.setBackground(drawable);
            get_pw_msg=true;
            ayx_time_count = 60;
            get_phone_mail.setText("(" + ayx_time_count + ")");
            // Removing pending ticks first keeps at most one message 1 queued, so the count does
            // not drop twice per second.
            myhandler.removeMessages(1);
            myhandler.sendEmptyMessageDelayed(1, 1000);
        }
    }
    /**
     * Seconds left on the countdown; msm_tip sets it and myhandler decreases it.
     */
    private int ayx_time_count;
    /**
     * Handles message 1 once a second on the main thread: it decrements the count, shows it and
     * reposts while it is at least 0.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(
                android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.d("debug", "ayx_time_count = " + ayx_time_count);
                    ayx_time_count--;
                    // From 60 the display runs (59) down to (0); the next tick takes the count to
                    // -1 and ends the countdown, about 60 seconds after the first "(60)".
                    if(ayx_time_count>=0) {
                        get_phone_mail.setText("(" + ayx_time_count + ")");
                        myhandler.removeMessages(1);
                        myhandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    else {
                        float[] outer_r = {20,20,20,20,20,20,20,20};// 左上 右上 右下 左下
                        RoundRectShape rr  = new RoundRectShape(outer_r, null, null);
                        ShapeDrawable drawable = new ShapeDrawable(rr);
                        drawable.getPaint().setColor(Color.parseColor("#007AFF"));// 内部颜色
                        drawable.getPaint().setStyle(Paint.Style.FILL);
                        get_phone_mail.setBackground(drawable);
                        // Clearing the flag lets the next successful code request start a new
                        // countdown.
                        get_pw_msg=false;
                        get_phone_mail.setText(getApplicationContext().getText(R.string.ayx_get_phone_mail_msm));
                    }

                    break;
            }
        }
    };
    /**
     * Returns true only when the whole string matches the pattern; any exception leaves the result
     * false.
     */
    private boolean isEmail(String strEmail) {
        // Local part: letter and digit groups, each optionally followed by one of "-", "|", "_" or
        // "."; it must end with a letter or digit. Domain: dot-terminated labels with optional
        // single hyphens, then a top-level part of two or more letters.
        String strPattern = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        try {
            p = Pattern.compile(strPattern);
            m = p.matcher(strEmail);
            b = m.matches();

        } catch (Exception ex) {

        }
        return b;
    }
    }
