/*
 * Drives the account screens through Robolectric and checks each step by the toast it shows, the
 * activity it starts or whether a screen finishes. Covered are registering, logging in, coming
 * back signed in, SMS login, resetting or changing a password, and the agreement pages. Accounts
 * are made either through the register screen or directly with Steps.signUp. The helpers
 * pickCountry, withCode and logIn make the taps a user would, so a test chains them in the order
 * the screens need. A country must be picked before a code request or a login succeeds; tests that
 * skip it get the ayx_sel_cd_tip toast instead.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.ayx.AyxnetSeverTip;
import com.velvemex.light1712.ayx.CountryActivity;
import com.velvemex.light1712.ayxpw.FindPassword;
import com.velvemex.light1712.ayxpw.msm_login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: register, log in, come back signed in, SMS login, reset a password, the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One email and one phone number, so the same account fields are tried with both kinds of
     * account name.
     */
    static final String EMAIL = "ann@example.com";
    static final String PHONE = "15550001";

    @Before
    public void setUp() {
        // Runs before every test so state left by one test does not carry into the next.
        Steps.reset();
    }

    /** Taps the country field, picks the stand-in's country in CountryActivity and hands its answer back, as Android does. */
    static void pickCountry(Activity from, int id) {
        Steps.click(from, id);
        CountryActivity picker = Steps.next(from, CountryActivity.class);
        ListView list = picker.findViewById(R.id.list);
        int row = 0;
        // The loop has no bound of its own, so it relies on a row starting with Steps.COUNTRY
        // being in the list.
        while (!list.getAdapter().getItem(row).toString().startsWith(Steps.COUNTRY)) {
            row++;
        }
        // The click is given a freshly built row view for that position, and the picker must then
        // finish, as the next assertion checks.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the calling screen by hand, and its
        // onResume is called so it can refresh its country field from that result.
        shadowOf(from).receiveResult(new Intent(from, CountryActivity.class), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(from);
        // The field shows the country name followed by one space.
        assertEquals(Steps.COUNTRY + " ", ((TextView) from.findViewById(R.id.tv_country)).getText().toString());
    }

    /** Asks the screen for a code, types it with the password and taps the screen's button. */
    static void withCode(Activity screen, String account, String password) {
        Steps.type(screen, R.id.edt_email_phone, account);
        // The code is requested before the password is typed, because Steps.code(account) is read
        // afterwards to type that account's code.
        Steps.click(screen, R.id.next_get_msm);
        Steps.type(screen, R.id.edt_email_password, password);
        Steps.type(screen, R.id.msm_password, Steps.code(account));
        Steps.click(screen, R.id.next_btn);
    }

    /**
     * Only fills the two fields and taps; each caller checks which screen or toast follows.
     */
    static void logIn(LoginActivity login, String account, String password) {
        Steps.type(login, R.id.edt_phone_or_email_num, account);
        Steps.type(login, R.id.et_password, password);
        Steps.click(login, R.id.login_button);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String str(int id) {
        // Expected toasts are read from string resources through the app context rather than
        // written out, so they match whatever the screens show.
        return MyApp.getAppContext().getString(id);
    }

    @Test
    public void registerWithEmailedCodeAndWithSmsCode() {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // the login screen can be paused and resumed after registration.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Steps.click(login, R.id.reg_button);
        ayx_reg_user reg = Steps.next(login, ayx_reg_user.class);
        Steps.type(reg, R.id.edt_email_phone, EMAIL);
        // With no country picked, asking for a code only toasts ayx_sel_cd_tip and nothing is
        // logged under the StubCloudCode tag; the next button then refuses the same way and the
        // screen stays open.
        Steps.click(reg, R.id.next_get_msm);
        assertEquals(str(R.string.ayx_sel_cd_tip), Steps.toast());
        assertTrue(ShadowLog.getLogsForTag("StubCloudCode").isEmpty());
        // Clears the toasts shown so far, so the following check cannot pass on the earlier toast.
        ShadowToast.reset();
        Steps.click(reg, R.id.next_btn);
        assertEquals(str(R.string.ayx_sel_cd_tip), Steps.toast());
        assertFalse(reg.isFinishing());

        pickCountry(reg, R.id.country_sel_rl);
        withCode(reg, EMAIL, "secret1");
        assertEquals(str(R.string.tip_register_right), Steps.toast());
        assertTrue(reg.isFinishing());

        // The second register screen gets no pickCountry, yet registration succeeds, so the
        // country picked on the first screen is kept.
        Steps.click(login, R.id.reg_button);
        reg = Steps.next(login, ayx_reg_user.class);
        withCode(reg, PHONE, "secret2");
        assertEquals(str(R.string.tip_register_right), Steps.toast());
        assertTrue(reg.isFinishing());
        // Pausing and resuming the login screen reproduces coming back to it after the register
        // screen closes.
        controller.pause().resume();
        logIn(login, PHONE, "secret2");
        Steps.next(login, DeviceListActivity.class);
    }

    @Test
    public void logInWithEmailOrPhoneInThePickedCountry() {
        // Both accounts exist before the screen opens, so only login is tested here.
        Steps.signUp(EMAIL, "secret1");
        Steps.signUp(PHONE, "secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pickCountry(login, R.id.tv_country);
        logIn(login, EMAIL, "secret1");
        Steps.next(login, DeviceListActivity.class);
        assertEquals(EMAIL, MyApp.ayxGetData("ayx_user_name"));

        logIn(login, PHONE, "secret2");
        Steps.next(login, DeviceListActivity.class);
        assertEquals(PHONE, MyApp.ayxGetData("ayx_user_name"));
        // MyApp stores the name and password of the last successful login, which is what the
        // automatic sign-in reads.
        assertEquals("secret2", MyApp.ayxGetData("ayx_user_password"));
    }

    @Test
    public void logInMistakesGiveTheirToasts() {
        Steps.signUp(EMAIL, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The mistakes come in order (empty account, empty password, no country, wrong password),
        // and each later toast needs the fields before it filled.
        logIn(login, "", "");
        assertEquals(str(R.string.tip_input_user), Steps.toast());
        logIn(login, EMAIL, "");
        assertEquals(str(R.string.tip_input_password), Steps.toast());
        logIn(login, EMAIL, "secret1");
        assertEquals(str(R.string.ayx_sel_cd_tip), Steps.toast());
        pickCountry(login, R.id.tv_country);
        logIn(login, EMAIL, "secret9");
        assertEquals(str(R.string.ayx_error_tip1), Steps.toast());
        // None of the failed attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void comesBackSignedInWithTheStoredAccount() {
        Steps.signUp(EMAIL, "secret1");
        Steps.signIn(EMAIL, "secret1");
        assertTrue(MyApp.login_send);

        // Changing the stored password makes the next automatic login fail. A new login screen
        // therefore shows ayx_error_tip1 after idling and starts nothing, which proves it logs in
        // by itself with the stored account.
        MyApp.ayxSaveData("ayx_user_password", "secret9");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.idle();
        assertEquals(str(R.string.ayx_error_tip1), Steps.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logInWithSmsCode() {
        Steps.signUp(PHONE, "secret1");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Steps.click(login, R.id.msm_login);
        msm_login sms = Steps.next(login, msm_login.class);
        // The login screen is paused and stopped while the SMS screen covers it, and restarted
        // once the SMS screen finishes.
        controller.pause().stop();
        pickCountry(sms, R.id.country_sel_rl);
        // Sixty seconds pass before the code request, as in the reset test before its second
        // request, so no earlier count is still running.
        Steps.idleFor(60000);
        Steps.type(sms, R.id.edt_email_phone, PHONE);
        Steps.click(sms, R.id.next_get_msm);
        ShadowToast.reset();
        Steps.click(sms, R.id.next_get_msm);   // locked while its count runs: no second request, no error
        assertEquals(0, ShadowToast.shownToastCount());
        // The right code with one extra digit is refused with ayx_error_tip5 and the screen stays
        // open.
        Steps.type(sms, R.id.msm_password, Steps.code(PHONE) + "0");
        Steps.click(sms, R.id.next_btn);
        assertEquals(str(R.string.ayx_error_tip5), Steps.toast());
        assertFalse(sms.isFinishing());

        Steps.type(sms, R.id.msm_password, Steps.code(PHONE));
        Steps.click(sms, R.id.next_btn);
        assertTrue(sms.isFinishing());
        // Bringing the login screen back to the front makes it start the device list for the
        // account the SMS screen signed in.
        controller.restart().resume();
        Steps.next(login, DeviceListActivity.class);
        assertTrue(MyApp.login_send);
    }

    @Test
    public void resetForgottenPasswordAndChangeIt() {
        Steps.signUp(EMAIL, "secret1");
        // A saved country name and code let the screens here work without pickCountry.
        MyApp.SaveAddrString(Steps.COUNTRY, Steps.CODE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Steps.click(login, R.id.tv_forget_password);
        FindPassword find = Steps.next(login, FindPassword.class);
        assertEquals(str(R.string.forget_password), text(find, R.id.tv_title));
        // Typing the old password as the new one is refused with ayx_error_tip10, and the code
        // field is emptied, so the code has to be typed again.
        withCode(find, EMAIL, "secret1");
        assertEquals(str(R.string.ayx_error_tip10), Steps.toast());
        assertEquals("", text(find, R.id.msm_password));
        Steps.type(find, R.id.msm_password, Steps.code(EMAIL));
        Steps.type(find, R.id.edt_email_password, "secret2");
        Steps.click(find, R.id.next_btn);
        assertTrue(find.isFinishing());
        // On return, the login screen has the reset account filled in and its password field
        // empty.
        controller.pause().resume();
        assertEquals(EMAIL, text(login, R.id.edt_phone_or_email_num));
        assertEquals("", text(login, R.id.et_password));
        logIn(login, EMAIL, "secret2");
        Steps.next(login, DeviceListActivity.class);

        Steps.signUp(PHONE, "secret1");
        DeviceListActivity list = Steps.signIn(PHONE, "secret1");
        // The left icon opens the menu, whose settings button leads to the user info screen; its
        // modify link opens FindPassword as a change-password screen with the phone already filled
        // in.
        Steps.click(list, R.id.iv_left);
        Steps.click(list, R.id.btn_setting);
        UserInfoActivity info = Steps.next(list, UserInfoActivity.class);
        Steps.click(info, R.id.tv_modify);
        find = Steps.next(info, FindPassword.class);
        assertEquals(str(R.string.modify_password), text(find, R.id.tv_title));
        assertEquals(PHONE, text(find, R.id.edt_email_phone));
        Steps.idleFor(60000);
        withCode(find, PHONE, "secret3");
        // A password changed from inside the app leads to a new login screen with the account
        // filled in, not back to the list.
        login = Steps.next(find, LoginActivity.class);
        assertEquals(PHONE, text(login, R.id.edt_phone_or_email_num));
        logIn(login, PHONE, "secret3");
        Steps.next(login, DeviceListActivity.class);
    }

    @Test
    public void agreementAndPrivacyPagesOpenFromLoginAndRegister() {
        // The same page checks run on the login screen and then on the register screen, since both
        // carry the agreement links and line.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pages(login);
        Steps.click(login, R.id.reg_button);
        pages(Steps.next(login, ayx_reg_user.class));
    }

    /** Both pages from the two links and from the two marked words of the agreement line. */
    static void pages(Activity screen) {
        // Index 0 is the service agreement title and index 1 the privacy notice; the spans must
        // come in that order in the line.
        int[] titles = {R.string.ayx_login_s, R.string.ayx_login_n};
        Steps.click(screen, R.id.service_agreement);
        assertEquals(str(titles[0]), text(Steps.next(screen, AyxnetSeverTip.class), R.id.tv_title));
        Steps.click(screen, R.id.privacy_notice);
        assertEquals(str(titles[1]), text(Steps.next(screen, AyxnetSeverTip.class), R.id.tv_title));
        TextView line = screen.findViewById(R.id.ayx_login_text);
        Spanned text = (Spanned) line.getText();
        // The agreement line holds exactly two clickable spans, and each span's text is the title
        // of the page it opens.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(str(titles[i]), text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
            // Calls the span's own onClick, which must open the same page as the matching link.
            spans[i].onClick(line);
            assertEquals(str(titles[i]), text(Steps.next(screen, AyxnetSeverTip.class), R.id.tv_title));
        }
    }
}
