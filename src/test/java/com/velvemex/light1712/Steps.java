package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.newremo.CacheActivity;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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

    /** reset() before each test, with the stand-in's waiting devices read from a data file of the test resources until it ends. */
    static TestRule devices(final String resource) {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                reset();
                System.setProperty("stubs.devices", new File(Steps.class.getResource(resource).toURI()).getPath());
            }

            @Override
            protected void after() {
                System.clearProperty("stubs.devices");
            }
        };
    }

    /** Taps the device tab's row of the device with this name, as the user does; gives its devId. */
    static String tap(DeviceListActivity list, String name) {
        ListView rows = list.findViewById(R.id.device_list);
        for (int i = 0; i < DeviceListActivity.ayx_devicelist.size(); i++) {
            LedDevice device = DeviceListActivity.ayx_devicelist.get(i);
            if (device.name.equals(name)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                idleFor(100);
                return device.mac;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A handle of the test's own on a device: each frame that the device reports is added to heard. */
    static ITuyaDevice ear(String devId, final List<byte[]> heard) {
        ITuyaDevice handle = TuyaHomeSdk.newDeviceInstance(devId);
        handle.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String id, String dps) {
                heard.add(MyApp.hexString2Bytes(JSON.parseObject(dps).getString("101")));
            }

            @Override
            public void onRemoved(String id) {
            }

            @Override
            public void onStatusChanged(String id, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String id, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String id) {
            }
        });
        return handle;
    }

    /** The device's answers to one frame (bytes 0..10; MyApp.sendCommand adds the checksum) sent on a handle of the test's own. */
    static List<byte[]> ask(String devId, int... bytes) {
        List<byte[]> heard = new ArrayList<>();
        ITuyaDevice handle = ear(devId, heard);
        byte[] frame = new byte[12];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        MyApp.sendCommand(handle, frame);
        idle();
        handle.unRegisterDevListener();
        return heard;
    }

    /** Brings a screen back to the front once the one it opened has closed, as Android would. */
    static void resume(Activity activity) {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
        idleFor(1000);
    }

    /** The row at position i of a list (counted from the first row shown). */
    static View row(ListView list, int i) {
        View row = list.getChildAt(i);
        assertNotNull("no row " + i, row);
        return row;
    }

    /** Taps row i of a list through the list's own click path. */
    static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
        idle();
    }

    /** Taps row i of the list in the dialog shown last. */
    static void pick(int i) {
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ayx_list), i);
    }

    /** Swipes row i of a list to the left, as a finger would: a SwipeMenuListView shows the row's buttons. */
    static View swipe(ListView list, int i) {
        View row = row(list, i);
        float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f, to = row.getWidth() * 0.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
        return row;
    }

    /** The text of the view with that id in row i of a list. */
    static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }
}
