package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.newremo.CacheActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps that the job tests share: the looper, codes from the stand-in's log, sign-up and sign-in. */
final class Steps {
    static final String COUNTRY = "Germany";
    static final String CODE = "+49";

    /** The device list of the last sign-in; the next sign-in is a new start of the app, which closes it and its device handles. */
    static ActivityController<DeviceListActivity> shown;

    private Steps() {
    }

    /** The app's static state outlives one test in Robolectric's class loader: start each test from launch values. */
    static void reset() {
        MyApp.controlDevice = null;
        MyApp.controlGroup = null;
        MyApp.editGroup = null;
        MyApp.login_send = false;
        MyApp.login_flag = false;
        MyApp.ayx_colock_flag = false;
        MyApp.ayx_msm_login_flag = 0;
        MyApp.disp_remo = 0;
        MyApp.ayx_remo = 0;
        MyApp.ayx_remo2 = 0;
        MyApp.group_up_flag = 0;
        MyApp.wifble_into_type = 0;
        DeviceListActivity.ayx_devicelist.clear();
        DeviceListActivity.group_list.clear();
        CacheActivity.activityList.clear();
        shown = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last verification code the stand-in cloud wrote to the log for this account. */
    static String code(String account) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StubCloudCode");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String[] words = logs.get(i).msg.split(" ");
            if (words[1].equals(account)) {
                return words[words.length - 1];
            }
        }
        throw new AssertionError("no code for " + account);
    }

    /** An account in the cloud, made with the calls the register screen uses. */
    static void signUp(String account, String password) {
        String cc = CODE.substring(1);
        final boolean[] done = new boolean[1];
        IResultCallback sent = new IResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(code);
            }
        };
        IRegisterCallback made = new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(code);
            }
        };
        if (account.contains("@")) {
            TuyaHomeSdk.getUserInstance().getRegisterEmailValidateCode(cc, account, sent);
            idle();
            TuyaHomeSdk.getUserInstance().registerAccountWithEmail(cc, account, password, code(account), made);
        } else {
            TuyaHomeSdk.getUserInstance().getValidateCode(cc, account, new com.tuya.smart.android.user.api.IValidateCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(String code, String error) {
                    throw new AssertionError(code);
                }
            });
            idle();
            TuyaHomeSdk.getUserInstance().registerAccountWithPhone(cc, account, password, code(account), made);
        }
        idle();
        assertEquals(true, done[0]);
    }

    /**
     * Opens the app as a returning user whose account, password and country the login screen
     * stored, and follows it into the device list, whose first load is run.
     */
    static DeviceListActivity signIn(String account, String password) {
        if (shown != null) {
            shown.get().ayxlogout();
            shown.pause().stop().destroy();
            for (LedDevice d : DeviceListActivity.ayx_devicelist) d.mTuyaDevice.unRegisterDevListener();
            reset();
        }
        MyApp.SaveAddrString(COUNTRY, CODE);
        MyApp.ayxSaveData("ayx_user_name", account);
        MyApp.ayxSaveData("ayx_user_password", password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        shown = started(login, DeviceListActivity.class);
        idleFor(6000);
        return shown.get();
    }

    /**
     * Pairs the next {@code count} devices of the stand-in's waiting list into the current home
     * with the calls of Wi-Fi pairing; the list shows them when it loads again.
     */
    static void pair(int count) {
        for (int i = 0; i < count; i++) {
            final String[] token = new String[1];
            TuyaHomeSdk.getActivatorInstance().getActivatorToken(Constant.HOME_ID, new ITuyaActivatorGetToken() {
                @Override
                public void onSuccess(String t) {
                    token[0] = t;
                }

                @Override
                public void onFailure(String code, String error) {
                    throw new AssertionError(code);
                }
            });
            idle();
            final boolean[] bound = new boolean[1];
            TuyaHomeSdk.getActivatorInstance().newMultiActivator(new ActivatorBuilder().setToken(token[0])
                    .setListener(new ITuyaSmartActivatorListener() {
                        @Override
                        public void onError(String code, String error) {
                            throw new AssertionError(code);
                        }

                        @Override
                        public void onActiveSuccess(DeviceBean bean) {
                            bound[0] = true;
                        }

                        @Override
                        public void onStep(String step, Object data) {
                        }
                    })).start();
            idleFor(2100);
            assertEquals(true, bound[0]);
        }
    }

    /** A new account with the first {@code count} waiting devices, signed in on its device list. */
    static DeviceListActivity withDevices(String account, String password, int count) {
        signUp(account, password);
        signIn(account, password);
        pair(count);
        return signIn(account, password);
    }

    /** The activity that {@code from} started last, built and resumed as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
