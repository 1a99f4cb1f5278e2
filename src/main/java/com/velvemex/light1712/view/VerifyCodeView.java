/*
 * Builds a compound form for phone registration, email registration or password recovery, with a
 * phone field, verification-code entry with a countdown button, a password box with a show/hide
 * toggle, and a Next button. init inflates the layout, binds the views and installs the text,
 * focus, touch and check listeners, which keep the clear icon and the Get Code and Next buttons in
 * step with what is typed. The Get Code click starts a countdown in a VerifyCodeHelper built with
 * this view, and the helper drives the buttons back through the VerifyCodeView overrides, sharing
 * the isTime flag with setEnableGetCodeBtn. On Next, onClick reads every field, checks it against
 * the mode stored by setAction and, if all checks pass, hands the values to the IBtnNext listener.
 */
package com.velvemex.light1712.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.velvemex.light1712.Constant;
import com.velvemex.light1712.R;
import com.velvemex.light1712.util.CommenUtil;
import com.velvemex.light1712.util.LogUtil;
import com.velvemex.light1712.util.StringUtil;
import com.velvemex.light1712.util.ViewUtils;

/**
 * Views are bound by ButterKnife in init, so the fields below stay null until init has inflated
 * R.layout.view_verfy_code and called inject.
 */
public class VerifyCodeView extends LinearLayout implements VerifyCodeHelper.VerifyCodeView
{
    @InjectView(R.id.btn_getcode)
    Button btnGetCode;
    @InjectView(R.id.btn_getcode_time)
    Button btnGetCodeTime;
    @InjectView(R.id.phone_num_edt)
    EditText                  phoneNumEdt;
    @InjectView(R.id.iv_phone_clear)
    ImageView                 ivPhoneClear;
    @InjectView(R.id.verify_code_edt)
    EditText                  verifyCodeEdt;
    @InjectView(R.id.next_btn)
    Button                    btnNext;
    @InjectView(R.id.email_edt)
    EditText                  emailEdt;
    @InjectView(R.id.edt_phone_or_email_num)
    EditText                  edtPhoneOrEmailNum;
    @InjectView(R.id.iv_email_clear)
    ImageView                 ivEmailClear;
    @InjectView(R.id.iv_phone_or_email_clear)
    ImageView                 ivPhoneOrEmailClear;
    @InjectView(R.id.tv_country_title)
    TextView                  tvCountryTitle;
    @InjectView(R.id.tv_country)
    TextView                  tvCountry;
    @InjectView(R.id.layout_phone)
    RelativeLayout            layoutPhone;
    @InjectView(R.id.layout_password)
    RelativeLayout            layoutPassword;
    @InjectView(R.id.layout_email)
    RelativeLayout            layoutEmail;
    @InjectView(R.id.layout_phone_or_email)
    RelativeLayout            layoutPhoneOrEmail;
    @InjectView(R.id.et_password)
    EditText                  etPassword;
    @InjectView(R.id.check_show_password)
    CheckBox                  checkShowPassword;
    @InjectView(R.id.layout_view_verfiry)
    LinearLayout              layoutViewVerfiry;
    @InjectView(R.id.layout_select_countyr)
    LinearLayout              layoutSelectCountyr;
    @InjectView(R.id.layout_view_ver_code)
    LinearLayout              layoutViewVerCode;

    /**
     * Created in init before any listener is installed, because the phone TextWatcher calls
     * stopCount on it.
     */
    private VerifyCodeHelper verifyCodeHelper;

    /**
     * Kept only by setNextClickListener; onClick reports through onNextListen instead.
     */
    private NextClickListener onNextClickListenr;
    /**
     * Starts true, so the first time the phone field reaches 11 characters the countdown is left
     * running and only the flag is cleared; each later 11-character change calls stopCount.
     */
    private boolean           isFirst;
    private boolean           isShow;
    /**
     * True while a countdown is running, as set by setCountText and stopCountText; it keeps
     * setEnableGetCodeBtn from re-enabling Get Code mid-count.
     */
    private boolean           isTime;
    private Context           mContext;
    /**
     * Selects which fields onClick requires and how it validates them; it is 0 until setAction
     * runs, and a value matching none of the three Constant modes makes isInvalid reject every
     * Next click.
     */
    private int action = 0;

    private IBtnNext onNextListen;
    /**
     * Optional; notified whenever the phone or code field is touched, so a host can adjust its
     * scrolling.
     */
    private ChageScrollHeight chageScroll;

    public interface NextClickListener
    {

        void onNextClickListenr(String areaCode, String phoneNum, String verifyCode,
                                String pwd);
    }

    public interface IBtnNext
    {
        void onBtnNext(String areaCode, String phoneNum, String email, String phoneOrEmail, String password, String verifyCode);
    }

    public void setChangeScroll(ChageScrollHeight chageScroll) {
        this.chageScroll = chageScroll;
    }

    public VerifyCodeView(Context context)
    {
        super(context);

        init(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context);
    }

    /**
     * Returns true as soon as one char falls outside the ranges isEmojiCharacter accepts; for
     * example "ab" gives false, while any character stored as a surrogate pair gives true, because
     * each half lies in 0xD800 to 0xDFFF. An empty string returns false, and a null source throws
     * on length().
     */
    public static boolean containsEmoji(String source)
    {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for chars allowed as ordinary text: NUL, tab, LF, CR, and everything from space
     * up to 0xD7FF or from 0xE000 to 0xFFFD. So other control chars below 0x20, surrogate halves,
     * 0xFFFE and 0xFFFF are rejected.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
            || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
            || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
            || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Installs listeners on phoneNumEdt and verifyCodeEdt so the clear icon and both buttons
     * follow each edit; it runs once from init, after verifyCodeHelper exists.
     */
    private void textChangedListener() {
        phoneNumEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String phoneNum = phoneNumEdt.getText().toString().trim();

                // The icon shows only when the raw text is non-empty and the field has focus, so a
                // lone space still shows it.
                if (!phoneNumEdt.getText()
                    .toString()
                    .equals("") && phoneNumEdt.hasFocus())
                {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                }
                else
                {
                    ivPhoneClear.setVisibility(View.GONE);
                }

                // Eleven trimmed characters counts as a complete number; typing one more digit
                // then deleting it comes back to 11 and, after the first time, stops a running
                // countdown.
                if (phoneNumEdt.getText()
                    .toString()
                    .trim()
                    .length() == 11)
                {
                    if (!isFirst)
                    {

                        verifyCodeHelper.stopCount();
                    }
                    else
                    {
                        isFirst = false;
                    }
                    CommenUtil.isPhoneNum(phoneNum);
                }

                // Every change, the stopped count at 11 chars included, refreshes both buttons. Get
                // Code is left as it is while a countdown runs, because setEnableGetCodeBtn returns
                // early while isTime is set.
                setEnableGetCodeBtn();

                setEnableNextBtn();

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Focus changes do not fire the TextWatcher, so this mirrors its icon rule: on gaining
        // focus the icon follows the text, and on losing focus it is always hidden.
        phoneNumEdt.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (!phoneNumEdt.getText()
                        .toString()
                        .equals(""))
                    {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ivPhoneClear.setVisibility(View.GONE);
                    }

                }
                else
                {
                    ivPhoneClear.setVisibility(View.GONE);
                }

            }
        });

        // Only Next depends on the code field, so only setEnableNextBtn is refreshed here.
        verifyCodeEdt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                setEnableNextBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

    }

    /**
     * Order matters: inflate must precede ButterKnife.inject, and inject must precede any use of
     * the bound fields.
     */
    private void init(Context context)
    {

        this.mContext = context;

        // Reset here so the first 11-character phone number does not stop a countdown.
        isFirst = true;

        LayoutInflater.from(context)
            .inflate(R.layout.view_verfy_code, this);

        ButterKnife.inject(this);

        layoutPhone.setBackgroundColor(context.getResources()
            .getColor(R.color.white));

        layoutSelectCountyr.setBackgroundColor(context.getResources()
            .getColor(R.color.white));

        layoutPassword.setBackgroundColor(context.getResources()
            .getColor(R.color.white));

        layoutPhoneOrEmail.setBackgroundColor(context.getResources()
            .getColor(R.color.white));

        tvCountryTitle.setTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        tvCountry.setTextColor(context.getResources()
            .getColor(R.color.black_30));

        tvCountryTitle.setHintTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        edtPhoneOrEmailNum.setTextColor(context.getResources()
            .getColor(R.color.black_30));

        edtPhoneOrEmailNum.setHintTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        tvCountry.setHintTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        phoneNumEdt.setTextColor(context.getResources()
            .getColor(R.color.black_30));

        phoneNumEdt.setHintTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        etPassword.setTextColor(context.getResources()
            .getColor(R.color.black_30));

        etPassword.setHintTextColor(context.getResources()
            .getColor(R.color.color_aaaaaa));

        // This hint is replaced by please_set_password a few lines below, so the later call
        // decides what shows.
        etPassword.setHint(context.getString(R.string.input_password));

        Drawable drawable = getResources().getDrawable(R.drawable.arrow_r_grag);

        tvCountry.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Fills the countdown label with a starting value of "60" through the get_code_time format
        // string.
        btnGetCodeTime.setText(context.getString(R.string.get_code_time, "60"));

        etPassword.setHint(context.getString(R.string.please_set_password));

        checkShowPassword.setBackgroundResource(R.drawable.regsiter_checkbox_watch);

        // The helper receives this view, so the VerifyCodeView overrides below are the calls
        // through which it can update the buttons.
        verifyCodeHelper = new VerifyCodeHelper(this, context);

        textChangedListener();

        checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checked shows the password as plain text and unchecked masks it; either way the
                // cursor is moved to the end, so it stays after the last typed char once the
                // display is switched.
                if (isChecked)
                {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText()
                        .toString()
                        .length());

                }
                else
                {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPassword.setSelection(etPassword.getText()
                        .toString()
                        .length());

                }
            }
        });

        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work as usual after the scroll callback.
        phoneNumEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (chageScroll != null) {
                    chageScroll.setChageScroll();
                }
                return false;
            }
        });

        verifyCodeEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chageScroll != null) {
                    chageScroll.setChageScroll();
                }
                return false;
            }
        });

    }

    /**
     * Enables Get Code when the trimmed phone text is non-empty; for example "  " trims to length
     * 0 and disables it. Nothing changes while isTime is set.
     */
    private void setEnableGetCodeBtn()
    {
        if (isTime)
        {
            return;
        }

        if (phoneNumEdt.getText()
            .toString()
            .trim()
            .length() != 0)
        {

            btnGetCode.setEnabled(true);

        }
        else
        {

            btnGetCode.setEnabled(false);
        }
    }

    /**
     * Enables Next only when both the trimmed phone and the trimmed code are non-empty; this
     * depends on the phone field even in the email and recovery modes.
     */
    private void setEnableNextBtn()
    {
        if (phoneNumEdt.getText()
            .toString()
            .trim()
            .length() != 0 && verifyCodeEdt.getText()
            .toString()
            .trim()
            .length() != 0)
        {

            btnNext.setEnabled(true);
        }
        else
        {

            btnNext.setEnabled(false);
        }
    }

    @OnClick({R.id.btn_getcode, R.id.iv_phone_clear, R.id.next_btn})
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.iv_phone_clear:

                // Setting the text fires the TextWatcher, which hides the icon and disables both
                // buttons.
                phoneNumEdt.setText("");

                break;
            case R.id.btn_getcode:

                // Starts the countdown; the button state then follows the helper's calls to
                // setCountText and stopCountText.
                verifyCodeHelper.startCount();

                break;
            case R.id.next_btn:

                final String phoneNum = phoneNumEdt.getText()
                    .toString()
                    .trim();
                final String email = emailEdt.getText()
                    .toString()
                    .trim();
                final String password = etPassword.getText()
                    .toString()
                    .trim();
                final String verifyCode = verifyCodeEdt.getText()
                    .toString()
                    .trim();

                // Unlike the other fields, this value is not trimmed, so surrounding spaces reach
                // the validators and the listener.
                final String phoneOrEmail = edtPhoneOrEmailNum.getText().toString();

                LogUtil.log("action" + action);
                // Checks run in a fixed order: the mode's required field, then the password, then
                // the code (phone mode only), then format. Each failure shows its own toast and
                // stops at the first problem.
                if (isBlank(phoneNum, email, phoneOrEmail)) {
                    return;
                }

                if (StringUtil.isBlank(password))
                {
                    ViewUtils.showBottomToast(mContext, mContext.getString(R.string.please_set_password_null));
                    return;
                }

                // A verification code is required only in phone registration; email and recovery
                // modes pass whatever verifyCode holds.
                if (action == Constant.REG_TYPE_PHOE) {
                    if (StringUtil.isBlank(verifyCode)) {
                        ViewUtils.showBottomToast(mContext, mContext.getString(R.string.please_verify_code));
                        return;
                    }
                }

                if (isInvalid(phoneNum, email, phoneOrEmail)) {
                    return;
                }

                if (onNextListen != null) {
                    // The area code is always passed as an empty string, and all six values go to
                    // the listener whatever the mode; nothing happens when no listener is set.
                    onNextListen.onBtnNext("", phoneNum, email, phoneOrEmail, password, verifyCode);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Returns true, after a toast, when the field that the current action requires is blank; for
     * an action matching none of the three modes it returns false and leaves rejection to
     * isInvalid.
     */
    private boolean isBlank(String phone, String email, String phoneOrEmail) {
        if (action == Constant.REG_TYPE_PHOE) {
            if (StringUtil.isBlank(phone))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_phone_null));
                return true;
            }
        } else if (action == Constant.REG_TYPE_EMAIL) {
            if (StringUtil.isBlank(email))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_email_null));
                return true;
            }
        } else if (action == Constant.FIND_PASSWORD) {
            if (StringUtil.isBlank(phoneOrEmail))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_phone_or_email_null));
                return true;
            }
        }
        return false;
    }

    /**
     * Format checks follow the same modes as isBlank; in recovery mode the input passes if it is
     * either a valid phone number or a valid email.
     */
    private boolean isInvalid(String phone, String email, String phoneOrEmail) {
        if (action == Constant.REG_TYPE_PHOE) {
            if (!CommenUtil.isPhoneNum(phone))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_phone_error));
                return true;
            }
            return false;
        } else if (action == Constant.REG_TYPE_EMAIL) {
            if (!CommenUtil.isEmail(email))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_email_error));
                return true;
            }
            return false;
        } else if (action == Constant.FIND_PASSWORD){
            if (!CommenUtil.isPhoneNum(phoneOrEmail) && !(CommenUtil.isEmail(phoneOrEmail)))
            {
                ViewUtils.showBottomToast(mContext, mContext.getString(R.string.input_email_phone_error));
                return true;
            }
            return false;
        }

        // any other action is treated as invalid
        return true;
    }

    /**
     * Stores a NextClickListener, but onClick calls IBtnNext from setOnNextOnclick, so Next
     * submissions do not arrive here.
     */
    public void setNextClickListener(NextClickListener nextClickListener)
    {
        this.onNextClickListenr = nextClickListener;

    }

    /**
     * A true flag ends the countdown state and enables Get Code; false marks a running count and
     * disables it. Either way the count text goes to btnGetCodeTime.
     */
    @Override
    public void setCountText(boolean flag, String strCount)
    {
        if (flag)
        {
            isTime = false;
        }
        else
        {
            isTime = true;
        }

        btnGetCode.setEnabled(flag);

        btnGetCodeTime.setText(strCount);
    }

    /**
     * The flag sets isTime as in setCountText, but Get Code is always disabled, and its own label,
     * not btnGetCodeTime, gets the text.
     */
    @Override
    public void stopCountText(boolean falg, String strCount)
    {
        if (falg)
        {
            isTime = false;
        }
        else
        {
            isTime = true;
        }

        btnGetCode.setEnabled(false);

        btnGetCode.setText(strCount);
    }

    @Override
    public void changeLineMarginLeft(int margin)
    {

    }

    @Override
    public void setVoiceCountText(boolean flag, String strCount)
    {

    }

    /**
     * Setting the phone text runs the TextWatcher, so a prefilled 11-character number can stop a
     * countdown and refresh both buttons. The cursor goes to the end only for a non-blank phone.
     */
    public void setNextText(String text, String phone)
    {

        btnNext.setText(text);
        phoneNumEdt.setText(phone);
        if (!StringUtil.isBlank(phone))
        {

            phoneNumEdt.setSelection(phone.length());
        }
    }

    public void setNextText(String text)
    {
        btnNext.setText(text);
    }

    public void setEdtNumberEnable(boolean flag)
    {
        phoneNumEdt.setEnabled(flag);
    }

    public void isShowLayoutPhone(boolean flag)
    {
        layoutPhone.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * resID must name a color resource, since it is resolved with getColor.
     */
    public void setLayoutBackground(int resID)
    {
        layoutViewVerfiry.setBackgroundColor(getResources().getColor(resID));
    }

    /**
     * Lets a host stop the countdown directly, for example when leaving the screen.
     */
    public void stopTime()
    {

        verifyCodeHelper.stopCount();
    }

    public void isShowGetCodeView(boolean flag)
    {

        if (flag)
        {
            layoutViewVerCode.setVisibility(View.VISIBLE);
        }
        else
        {
            layoutViewVerCode.setVisibility(View.GONE);
        }
    }

    /**
     * Shows exactly one of the three input layouts for the given mode, and leaves them unchanged
     * for any other value; it does not store the mode, so call setAction with the same value for
     * validation to match.
     */
    public void showPhoneOrEmailView(int action) {
        if (action == Constant.REG_TYPE_PHOE) {
            layoutPhone.setVisibility(VISIBLE);
            layoutEmail.setVisibility(GONE);
            layoutPhoneOrEmail.setVisibility(GONE);
        } else if (action == Constant.REG_TYPE_EMAIL) {
            layoutPhone.setVisibility(GONE);
            layoutEmail.setVisibility(VISIBLE);
            layoutPhoneOrEmail.setVisibility(GONE);
        } else if (action == Constant.FIND_PASSWORD) {
            layoutPhone.setVisibility(GONE);
            layoutEmail.setVisibility(GONE);
            layoutPhoneOrEmail.setVisibility(VISIBLE);
        }
    }

    public void setOnNextOnclick(IBtnNext onBtnListen) {
        this.onNextListen = onBtnListen;
    }

    /**
     * Besides storing the mode for onClick, sets the Next label: find for recovery, register for
     * every other value.
     */
    public void setAction(int action) {
        this.action = action;
        if (action == Constant.FIND_PASSWORD) {
            btnNext.setText(mContext.getString(R.string.find));
        } else {
            btnNext.setText(mContext.getString(R.string.register));
        }

    }

    /**
     * Implemented by the host to react when an input field is touched, as set through
     * setChangeScroll.
     */
    public interface ChageScrollHeight {
        void setChageScroll();
    }
}
