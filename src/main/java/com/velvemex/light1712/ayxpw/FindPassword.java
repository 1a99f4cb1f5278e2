/*
 * Lets a user reset an account password with a verification code sent to a phone number or email
 * address. One click listener serves the back, get-code and submit buttons and tells them apart by
 * view identity. Input containing "@" goes to the Tuya SDK email calls, and anything else to the
 * phone calls. A successful code request starts a countdown in which the handler posts message 1
 * to itself every second, and get_pw_msg blocks new requests until the countdown ends. Both
 * requests need a country code, taken from the saved address on resume or from the country
 * picker's result.
 */
package com.velvemex.light1712.ayxpw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import com.velvemex.light1712.LoginActivity;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.database.ayxAddr;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

public class FindPassword extends Activity {

    private TextView tvTitle;
    private Button ayx_next_btn;
    private ImageView ayx_back;
    private CheckBox checkShowPassword;
    private EditText edt_email_password;
    /**
     * True while the resend countdown runs. The get-code button sends no request until the
     * handler clears it.
     */
    private boolean get_pw_msg = false;
    private Button get_phone_mail;
    private RelativeLayout country_sel_rl;
    /**
     * Country code passed first to every SDK call, with any "+" removed when it comes from the
     * picker. Null means none is chosen, and both the get-code and submit buttons then only show a
     * toast.
     */
    private String CountrySel;
    private TextView tv_country_sel;
    /**
     * Seconds left in the resend countdown. msm_tip sets it to 60 and each handler tick lowers it
     * by one.
     */
    private int ayx_time_count;
    private EditText edt_email_phone,msm_password;
    /**
     * True only when an account was passed in the launching intent. It makes ayxtoTop bring
     * LoginActivity to the front instead of only finishing.
     */
    private boolean back_toTop = false;
    /**
     * Drives the resend countdown on the main thread, so the button can be updated directly in
     * handleMessage.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("debug", "ayx_time_count = " + ayx_time_count);
                // Decremented before the test. Starting from 60, the first tick shows 59, the tick
                // that shows 0 posts one more, and the next tick (-1) restores the button. The
                // label therefore counts 60 to 0, and requests reopen about 61 seconds after the
                // code was sent.
                ayx_time_count--;
                if (ayx_time_count >= 0) {
                    get_phone_mail.setText("(" + ayx_time_count + ")");
                    // Dropping any queued tick before posting keeps at most one pending, so the
                    // countdown cannot run faster than once a second.
                    myhandler.removeMessages(1);
                    myhandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Rebuilds the blue rounded background that onCreate sets (eight radii are x
                    // and y for each of four corners). Clearing get_pw_msg lets the next click
                    // send a request again.
                    float[] outerR = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
                    RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
                    ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                    shapeDrawable.getPaint().setColor(Color.parseColor("#007AFF"));
                    shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
                    get_phone_mail.setBackground(shapeDrawable);
                    get_pw_msg = false;
                    get_phone_mail.setText(getApplicationContext().getText(R.string.ayx_get_phone_mail_msm));
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_password);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.forget_password));
        ayx_back = findViewById(R.id.iv_left);
        ayx_back.setOnClickListener(onclink);
        checkShowPassword = findViewById(R.id.check_show_password);
        edt_email_password = findViewById(R.id.edt_email_password);
        checkShowPassword.setBackgroundResource(R.drawable.regsiter_checkbox_watch);
        // The password starts masked. The checkbox switches between masked and plain text, and
        // each switch moves the cursor back to the end of the text.
        edt_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edt_email_password.setSelection(edt_email_password.getText().toString().length());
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
        country_sel_rl = findViewById(R.id.country_sel_rl);
        tv_country_sel = findViewById(R.id.tv_country);
        country_sel_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FindPassword.this,CountryActivity.class);
                // Request code 12 is the one onActivityResult checks to accept the picked country.
                startActivityForResult(intent,12);
            }
        });
        get_phone_mail = findViewById(R.id.next_get_msm);
        get_phone_mail.setOnClickListener(onclink);
        edt_email_phone = findViewById(R.id.edt_email_phone);
        msm_password = findViewById(R.id.msm_password);
        ayx_next_btn = findViewById(R.id.next_btn);
        ayx_next_btn.setOnClickListener(onclink);
        // 传入了账号时，填入账号并把标题改为修改密码。
        Intent mintent = getIntent();
        String m_mail_phone = mintent.getStringExtra("user");
        if (m_mail_phone.length() > 0) {
            edt_email_phone.setText(m_mail_phone);
            back_toTop = true;
            tvTitle.setText(getString(R.string.modify_password));
        }
        // Gives the get-code button its enabled look: a blue fill with 20-pixel rounded corners,
        // the same shape the handler restores.
        float[] outerR = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#007AFF"));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        get_phone_mail.setBackground(shapeDrawable);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the countdown does not touch the views after the activity is
        // destroyed.
        myhandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onActivityResult returns, so CountrySel and the label are
        // reloaded from whatever getAddrString returns at that point.
        ayxAddr address = MyApp.getAddrString();
        CountrySel = address.addr;
        Log.d("debug", "addr led.addr = " + address.addr);
        Log.d("debug", "addr led.addr_title = " + address.addr_title);
        // A trailing space is added to the title only when a country code is present.
        if (CountrySel == null) {
            tv_country_sel.setText(address.addr_title);
        } else {
            tv_country_sel.setText(address.addr_title + " ");
        }
    }

    private View.OnClickListener onclink = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ayx_back) {
                finish();
            } else if (v == ayx_next_btn) {
                if (CountrySel == null) {
                    MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                } else {
                    // The code is read and the field is cleared before the request. After a failed
                    // reset the user must enter the code again.
                    String ayx_msm = msm_password.getText().toString();
                    msm_password.setText("");
                    int index = edt_email_phone.getText().toString().indexOf("@");
                    if (index == -1) {
                        TuyaHomeSdk.getUserInstance().resetPhonePassword(CountrySel, edt_email_phone.getText().toString(),
                                ayx_msm, edt_email_password.getText().toString(), new IResetPasswordCallback() {
                            @Override
                            public void onSuccess() {
                                // On success the entered account is stored as the saved user name
                                // and the saved password is blanked, because the old one no longer
                                // matches.
                                MyApp.ayxSaveData("ayx_user_name", edt_email_phone.getText().toString());
                                MyApp.ayxSaveData("ayx_user_password", "");
                                ayxtoTop();
                            }

                            @Override
                            public void onError(String code, String error) {
                                // Only the error code is passed on for display. The message text
                                // is dropped here, though the email branch also logs it.
                                LoginActivity.Ayx_Log_ERROR(code);
                            }
                        });

                    } else {
                        TuyaHomeSdk.getUserInstance().resetEmailPassword(CountrySel, edt_email_phone.getText().toString(),
                                ayx_msm, edt_email_password.getText().toString(), new IResetPasswordCallback() {
                            @Override
                            public void onSuccess() {
                                MyApp.ayxSaveData("ayx_user_name", edt_email_phone.getText().toString());
                                MyApp.ayxSaveData("ayx_user_password", "");
                                ayxtoTop();
                            }

                            @Override
                            public void onError(String code, String error) {
                                Log.d("debug", "error code :" + code + "error msg =" + error);
                                LoginActivity.Ayx_Log_ERROR(code);
                            }
                        });
                    }
                }
            } else if (v == get_phone_mail) {
                if (CountrySel == null) {
                    MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                } else if (!get_pw_msg) {
                    int index = edt_email_phone.getText().toString().indexOf("@");
                    if (index == -1) {
                        TuyaHomeSdk.getUserInstance().getValidateCode(CountrySel, edt_email_phone.getText().toString(), new IValidateCallback() {
                            @Override
                            public void onSuccess() {
                                // The countdown starts only after the SDK reports the code was
                                // sent, so a failed request leaves the button enabled.
                                msm_tip();
                            }

                            @Override
                            public void onError(String code, String error) {
                                LoginActivity.Ayx_Log_ERROR(code);
                            }
                        });
                    } else {
                        TuyaHomeSdk.getUserInstance().getEmailValidateCode(CountrySel, edt_email_phone.getText().toString(), new IValidateCallback() {
                            @Override
                            public void onSuccess() {
                                msm_tip();
                            }

                            @Override
                            public void onError(String code, String error) {
                                LoginActivity.Ayx_Log_ERROR(code);
                            }
                        });
                    }

                }
            }
        }
    };

    /**
     * Starts the countdown: it greys the button, sets 60 seconds and queues the first tick. The
     * get_pw_msg guard keeps a second success callback from restarting a countdown that is already
     * running.
     */
    private void msm_tip() {
        if (!get_pw_msg) {
            float[] outerR = new float[]{20, 20, 20, 20, 20, 20, 20, 20};
            RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(Color.GRAY);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            get_phone_mail.setBackground(shapeDrawable);
            get_pw_msg = true;
            ayx_time_count = 60;
            get_phone_mail.setText("(" + ayx_time_count + ")");
            myhandler.removeMessages(1);
            myhandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Chooses where to go after a reset: back to LoginActivity when an account was passed in,
     * otherwise just closes this screen.
     */
    private void ayxtoTop() {
        if (back_toTop) {
            Intent loginIntent = new Intent(FindPassword.this, LoginActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task is brought
            // forward and the activities above it are removed.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed pick from the country picker is used. A cancel keeps the current
        // selection.
        if ((requestCode == 12) && (resultCode == RESULT_OK)) {
            Bundle bd = data.getExtras();
            String countryName = bd.getString("countryName");
            String countryNumber = bd.getString("countryNumber");
            Log.d("debug", "countryName = " + countryName);
            Log.d("debug", "countryNumber = " + countryNumber);
            // The picker returns the code with a plus sign. For example, "+86" becomes "86" before
            // it is sent to the SDK.
            CountrySel = countryNumber.replace("+", "");
            Log.d("debug", "country = " + CountrySel);
            tv_country_sel.setText(countryName + " ");
            // Saves the pick through MyApp so that onResume here and other screens can read it
            // back.
            MyApp.SaveAddrString(countryName, countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
