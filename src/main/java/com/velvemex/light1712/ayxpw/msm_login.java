/*
 * Logs in with a phone number and an SMS verification code through the Tuya SDK. The back,
 * get-code and login buttons share one click listener that tells them apart by view identity. Both
 * requests always use the phone calls and need a country code, taken from the saved address on
 * resume or from the country picker. A successful code request starts a handler-driven countdown
 * of about a minute, during which get_pw_msg blocks further requests. A successful login saves the
 * user name, sets MyApp.ayx_msm_login_flag to 1 and closes the screen.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvemex.light1712.LoginActivity;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.database.ayxAddr;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

public class msm_login extends Activity {

    private TextView tvTitle;
    private Button ayx_next_btn;
    private ImageView ayx_back;
    /**
     * Set while the resend countdown runs: the get-code button then sends no request.
     */
    private boolean get_pw_msg = false;
    private Button get_phone_mail;
    private RelativeLayout country_sel_rl;
    /**
     * Country code sent with each SDK call. While it is null, both buttons only show a toast
     * asking for a country.
     */
    private String CountrySel;
    private TextView tv_country_sel;
    /**
     * Seconds left before another code can be requested. Set to 60 in msm_tip.
     */
    private int ayx_time_count;
    private EditText edt_email_phone,msm_password;
    /**
     * Ticks the countdown on the main thread by posting message 1 to itself each second until the
     * count goes below zero.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.d("debug", "ayx_time_count = " + ayx_time_count);
                // The count is lowered before the check. The label shows 59 down to 0, and the
                // tick after 0 reverts the button and clears get_pw_msg.
                ayx_time_count--;
                if (ayx_time_count >= 0) {
                    get_phone_mail.setText("(" + ayx_time_count + ")");
                    // Removing any queued tick before posting the next one prevents two
                    // overlapping countdown chains.
                    myhandler.removeMessages(1);
                    myhandler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    // Restores the blue, 20-pixel-radius fill that marks the button as usable
                    // again.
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
        setContentView(R.layout.activity_msm_login);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.ayx_find_pw_lg));
        ayx_back = findViewById(R.id.iv_left);
        ayx_back.setOnClickListener(onclink);
        country_sel_rl = findViewById(R.id.country_sel_rl);
        tv_country_sel = findViewById(R.id.tv_country);
        country_sel_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(msm_login.this,CountryActivity.class);
                // Code 12 ties this launch to the check in onActivityResult.
                startActivityForResult(intent,12);
            }
        });
        get_phone_mail = findViewById(R.id.next_get_msm);
        get_phone_mail.setOnClickListener(onclink);
        msm_password = findViewById(R.id.msm_password);
        edt_email_phone = findViewById(R.id.edt_email_phone);
        ayx_next_btn = findViewById(R.id.next_btn);
        ayx_next_btn.setOnClickListener(onclink);
        // Initial enabled look for the get-code button. msm_tip replaces it with grey during the
        // countdown.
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
        // Clears queued ticks so the countdown cannot run against a destroyed activity.
        myhandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen resumes, including after the picker returns, so the shown
        // country always comes from getAddrString.
        ayxAddr address = MyApp.getAddrString();
        CountrySel = address.addr;
        Log.d("debug", "addr led.addr = " + address.addr);
        Log.d("debug", "addr led.addr_title = " + address.addr_title);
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
                    // Unlike the reset screen, this sends the entered code unchanged and leaves
                    // the field filled, so a retry can reuse it.
                    TuyaHomeSdk.getUserInstance().loginWithPhone(CountrySel, edt_email_phone.getText().toString(),
                            msm_password.getText().toString(), new ILoginCallback() {
                        @Override
                        public void onSuccess(User user) {
                            MyApp.ayxSaveData("ayx_user_name", edt_email_phone.getText().toString());
                            // A flag set on MyApp when the SMS login succeeds, just before this
                            // screen finishes.
                            MyApp.ayx_msm_login_flag = 1;
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Log.d("debug", "error code :" + code + "error msg =" + error);
                            // Only the code is passed on for display. The message text goes only
                            // to the debug log.
                            LoginActivity.Ayx_Log_ERROR(code);
                        }
                    });
                }
            } else if (v == get_phone_mail) {
                if (CountrySel == null) {
                    MyApp.ayxToast(getString(R.string.ayx_sel_cd_tip));
                } else if (!get_pw_msg) {
                    TuyaHomeSdk.getUserInstance().getValidateCode(CountrySel, edt_email_phone.getText().toString(), new IValidateCallback() {
                        @Override
                        public void onSuccess() {
                            // The countdown starts only after the code request succeeds.
                            msm_tip();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Log.d("debug", "error code :" + code + "error msg =" + error);
                            LoginActivity.Ayx_Log_ERROR(code);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a confirmed pick (request 12, RESULT_OK) replaces the country.
        if ((requestCode == 12) && (resultCode == RESULT_OK)) {
            Bundle bd = data.getExtras();
            String countryName = bd.getString("countryName");
            String countryNumber = bd.getString("countryNumber");
            Log.d("debug", "countryName = " + countryName);
            Log.d("debug", "countryNumber = " + countryNumber);
            // Strips the plus sign, for example "+1" becomes "1", to give the form the SDK calls
            // receive.
            CountrySel = countryNumber.replace("+", "");
            Log.d("debug", "country = " + CountrySel);
            tv_country_sel.setText(countryName + " ");
            // Saves the pick so that onResume and other screens read the same country.
            MyApp.SaveAddrString(countryName, countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Greys the button, sets 60 seconds and queues the first tick. The get_pw_msg check stops a
     * second success callback from resetting a countdown already in progress.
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

}
