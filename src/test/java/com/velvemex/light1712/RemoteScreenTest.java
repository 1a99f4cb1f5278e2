/*
 * Drives the device list into each remote screen under Robolectric and checks what the screens
 * show against what the simulated devices of remote-devices.txt report back. Every screen is
 * reached through next(), which tears down finished screens as Android would and then demands
 * exactly one started intent of the expected class. status() questions a device with HEARTBEAT and
 * reads its 0x44 reply. record() wraps the app's shared device handle to capture the frames it
 * publishes. Each test first calls Steps.withDevices to sign in and get the device list, and it
 * waits on the looper with Steps.idleFor wherever the app answers after a delay.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.velvemex.light1712.newcontrol.LedControlwifiSW;
import com.velvemex.light1712.newcontrol.ayx_dm;
import com.velvemex.light1712.newremo.DeviceController_007;
import com.velvemex.light1712.newremo.DeviceController_020;
import com.velvemex.light1712.newremo.DeviceController_021;
import com.velvemex.light1712.newremo.DeviceController_022;
import com.velvemex.light1712.newremo.DeviceController_028;
import com.velvemex.light1712.newremo.DeviceController_091;
import com.velvemex.light1712.newremo.DeviceController_096;
import com.velvemex.light1712.newremo.DeviceController_098;
import com.velvemex.light1712.newremo.DeviceController_B1T1;
import com.velvemex.light1712.newremo.DeviceController_FUT089;
import com.velvemex.light1712.newremo.mult_control_tip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote screens (class 9), from a tap on the device's row: which screen opens for each model,
 * the keys and sliders as the device then reports them, zones and the zone-link screen, the switch
 * to another model and the box button. The devices are those of remote-devices.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    /**
     * Sent by status() on each call; the device answers with several frames, and only the one
     * starting with 0x44 is read.
     */
    private static final int[] HEARTBEAT = {0x43, 0, 0, 0x80, 0, 0, 0, 0, 0, 0x80, 0x80};
    /**
     * Set by each test from Steps.withDevices; every screen is started from it, so its shadow
     * holds the started intents that next() reads.
     */
    private DeviceListActivity list;
    /**
     * Every controller that next() has built, kept so that finished screens can be driven through
     * their remaining lifecycle later.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Loads the devices of remote-devices.txt through Steps.devices for every test in this class.
     */
    @Rule
    public final TestRule devices = Steps.devices("/remote-devices.txt");

    /**
     * Builds the screen that was started last, once the screens that finished have been destroyed
     * as Android does; nothing else may have been started.
     */
    private <T extends Activity> T next(Class<T> type) {
        // Screens closed with iv_left are only finishing; they are paused, stopped and destroyed
        // here before the next screen is built, so their lifecycle ends in the same order as on a
        // phone.
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // getNextStartedActivity removes the intent it returns, so the second call below sees only
        // screens started after it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The list must have started only this one screen; a second intent fails the test.
        assertNull("more than one screen opened", shadowOf(list).getNextStartedActivity());
        // setup() runs the new screen through create, start and resume with the intent the app
        // built, so its extras reach it as in the app.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Recorded so that a later next() can destroy this screen once it finishes.
        screens.add(screen);
        return screen.get();
    }

    /**
     * Taps the device row by name and expects exactly that screen class.
     */
    private <T extends Activity> T open(String name, Class<T> type) {
        Steps.tap(list, name);
        return next(type);
    }

    /**
     * MotionEvent.obtain takes down time, event time, action, x, y and meta state; y is fixed at
     * 1, so only x sets where a slider is touched.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
    }

    /**
     * A full tap as a down and an up at the same point, followed by 200 ms so that the app's
     * posted work and the device's reply have time to arrive.
     */
    private static void press(Activity screen, int id) {
        View view = screen.findViewById(id);
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
        Steps.idleFor(200);
    }

    /** The remote-model chooser on the title's right, row by row as mult_control_tip lists them. */
    private static void choose(Activity screen, int row) {
        Steps.click(screen, R.id.tv_right);
        // The chooser is the newest dialog; the row is clicked through its adapter view, as a real
        // tap would be.
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.ayx_list);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        // DeviceController_091 acts 1 s after the last model report
        Steps.idleFor(1100);
        assertEquals(screen.getString(R.string.mult_setting_tip), Steps.toast());
    }

    /** The 0x44 reply to a heartbeat: on/off and mode in byte 4, colour temperature 6, brightness 7, model 10. */
    private static byte[] status(String devId) {
        // Steps.ask sends the frame and returns every frame the device answers with; the first
        // 0x44 frame wins.
        for (byte[] frame : Steps.ask(devId, HEARTBEAT)) {
            if (frame[0] == 0x44) {
                return frame;
            }
        }
        throw new AssertionError("no status");
    }

    /**
     * Counts the frames whose first byte is b0, e.g. the 0x42 answers collected by an ear.
     */
    private static int count(List<byte[]> heard, int b0) {
        int n = 0;
        for (byte[] frame : heard) {
            n += frame[0] == b0 ? 1 : 0;
        }
        return n;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listOpensTheScreenOfEachModel() {
        // Each test signs in on its own account, so devices changed by one test do not affect
        // another.
        list = Steps.withDevices("remo1@mail.de", "secret1", 12);
        // Names and classes are paired by index; "Remote new" at index 3 has no model yet and
        // opens the model chooser.
        String[] names = {"Remote 096 box", "Remote 091", "Remote 089", "Remote new", "Remote 007", "Remote B1T1",
                "Remote 021", "Remote 022", "Remote 028", "Remote 098", "Remote 020"};
        Class<?>[] types = {DeviceController_096.class, DeviceController_091.class, DeviceController_FUT089.class,
                mult_control_tip.class, DeviceController_007.class, DeviceController_B1T1.class,
                DeviceController_021.class, DeviceController_022.class, DeviceController_028.class,
                DeviceController_098.class, DeviceController_020.class};
        for (int i = 0; i < names.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = open(names[i], (Class<Activity>) types[i]);
            // The chooser shows a fixed title, not the device name, and the box check does not
            // apply to it.
            if (i == 3) {
                assertEquals(screen.getString(R.string.ayx_old_mult_title), text(screen, R.id.tv_title));
            } else {
                assertEquals(names[i], text(screen, R.id.tv_title));
                // Only index 0, the "096 box" remote, shows the box button; every other model
                // keeps it invisible.
                assertEquals(names[i], i == 0 ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.box).getVisibility());
            }
            // Closing with iv_left leaves the screen finishing; the next open() destroys it first.
            Steps.click(screen, R.id.iv_left);
        }
    }

    @Test
    public void keysAndSlidersReachTheDevice() {
        list = Steps.withDevices("remo2@mail.de", "secret2", 9);
        // Each row holds the name, the screen class, the slider ids and the keys that the device
        // reports nothing for.
        Object[][] remotes = {
                {"Remote 096 box", DeviceController_096.class, new int[]{R.id.slide_touch, R.id.slide_touch_ld}, new int[0]},
                {"Remote 007", DeviceController_007.class, new int[0], new int[]{R.id.mult_mode, R.id.sw_add, R.id.sw_dec, R.id.ld_add, R.id.ld_dec}},
                {"Remote 021", DeviceController_021.class, new int[]{R.id.slide_touch_ld}, new int[]{R.id.ayx_btn1, R.id.ayx_btn2, R.id.ayx_btn3}},
                {"Remote 022", DeviceController_022.class, new int[]{R.id.slide_touch, R.id.slide_touch_ld}, new int[]{R.id.ayx_btn1, R.id.ayx_btn2, R.id.ayx_btn3}},
                {"Remote 091", DeviceController_091.class, new int[]{R.id.slide_touch, R.id.slide_touch_ld}, new int[]{R.id.mult_mode}},
                {"Remote B1T1", DeviceController_B1T1.class, new int[]{R.id.slide_touch_ld}, new int[]{R.id.mult_mode}}};
        for (Object[] remote : remotes) {
            String name = (String) remote[0];
            String devId = Steps.tap(list, name);
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<Activity>) remote[1]);
            // Off must clear byte 4 of the status; on only needs to make it non-zero, since the
            // same byte also holds the mode.
            press(screen, R.id.ayx_bnt_off);
            assertEquals(name, 0, status(devId)[4]);
            press(screen, R.id.ayx_bnt_on);
            assertTrue(name, status(devId)[4] != 0);
            for (int id : (int[]) remote[2]) {
                View slider = screen.findViewById(id);
                // Touches a quarter of the way along the slider, using the width minus one as its
                // full span.
                float x = (slider.getWidth() - 1) / 4f;
                touch(slider, MotionEvent.ACTION_DOWN, x);
                touch(slider, MotionEvent.ACTION_UP, x);
                Steps.idleFor(200);
                if (id == R.id.slide_touch) {
                    // The shown colour temperature must equal 2700 K plus 100 K per step of byte
                    // 6; e.g. a byte of 10 must read "3700K".
                    assertEquals(name, text(screen, R.id.mult_ld), (2700 + 100 * status(devId)[6]) + "K");
                } else {
                    // Brightness byte 7 is shown unchanged as a percent.
                    assertEquals(name, text(screen, R.id.mult_ld_ld), status(devId)[7] + "%");
                }
            }
            // the other keys change nothing that the device reports, but it answers each that reaches it
            List<byte[]> heard = new ArrayList<>();
            // Steps.ear collects into heard every frame the device sends until it is unregistered.
            ITuyaDevice ear = Steps.ear(devId, heard);
            for (int id : (int[]) remote[3]) {
                // Counting before each key shows that each key brings exactly one more 0x42
                // answer.
                int before = count(heard, 0x42);
                press(screen, id);
                assertEquals(name + " key " + screen.getResources().getResourceEntryName(id), before + 1, count(heard, 0x42));
            }
            if (screen instanceof DeviceController_096) {
                // held, the off key repeats until it is let go
                View off = screen.findViewById(R.id.ayx_bnt_off);
                touch(off, MotionEvent.ACTION_DOWN, 1);
                // Held for 1 s, at least three answers are required; after release, a further
                // second must add none, so the repeat stops on the up event.
                Steps.idleFor(1000);
                touch(off, MotionEvent.ACTION_UP, 1);
                int held = count(heard, 0x42);
                assertTrue("repeats while held: " + held, held >= 3);
                Steps.idleFor(1000);
                assertEquals(held, count(heard, 0x42));
                // The held off key still leaves the lamp off.
                assertEquals(0, status(devId)[4]);
            }
            // Unregistered so the next remote's frames are not collected into this list.
            ear.unRegisterDevListener();
            Steps.click(screen, R.id.iv_left);
        }
    }

    @Test
    public void zoneGoesToTheZoneLinkScreenAndItsFrames() {
        list = Steps.withDevices("remo3@mail.de", "secret3", 4);
        String[] names = {"Remote 096 box", "Remote 091", "Remote 089"};
        Class<?>[] types = {DeviceController_096.class, DeviceController_091.class, DeviceController_FUT089.class};
        // The model of each remote by index; model 1 picks its zone from a popup grid, and the
        // others from a row on the screen.
        int[] models = {3, 4, 1};
        for (int i = 0; i < names.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = open(names[i], (Class<Activity>) types[i]);
            Steps.click(screen, R.id.btn_zone);
            int zone;
            if (models[i] == 1) {
                // eight zones and ALL in a popup
                GridView grid = shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
                // Position 5 in the grid is the sixth zone, so zone becomes 6.
                grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 0);
                zone = 6;
            } else {
                // four zones and ALL in a row: zone5..zone8 are Zone1..Zone4
                assertEquals(View.VISIBLE, screen.findViewById(R.id.zonedown).getVisibility());
                assertEquals("Zone3", text(screen, R.id.zone7));
                // zone7 is the third of the four row labels, so zone becomes 3.
                Steps.click(screen, R.id.zone7);
                zone = 3;
            }
            Steps.idle();
            assertEquals("Zone" + zone, text(screen, R.id.btn_zone));

            // The white-light key opens the zone-link screen, ayx_dm, which must show the zone
            // chosen here.
            press(screen, R.id.btn_white_light_w);
            ayx_dm dm = next(ayx_dm.class);
            // ayx_dm marks the chosen zone on the same label id as the remote screen: zone6 for
            // the grid model and zone7 for the row models.
            int label = models[i] == 1 ? R.id.zone6 : R.id.zone7;
            assertEquals("Zone" + zone, text(dm, label));
            assertEquals(dm.getResources().getColor(R.color.ayx_zone_tv_sel), ((TextView) dm.findViewById(label)).getCurrentTextColor());
            assertEquals(models[i] == 1 ? View.VISIBLE : View.GONE, dm.findViewById(R.id.zoneup).getVisibility());
            // The wrapper must be installed before the two clicks, or their frames are sent on the
            // bare handle and not recorded.
            List<String> sent = record();
            Steps.click(dm, R.id.btn_control_dm);
            Steps.click(dm, R.id.btn_control_cdm);
            for (int k = 1; k <= 2; k++) {
                // The frame carries k, the zone and the model, and its last byte is 0x52 plus k,
                // zone and model; e.g. k = 1, zone 3, model 3 gives "490000090001000000030359".
                assertEquals(String.format("4900000900%02X000000%02X%02X%02X", k, zone, models[i], 0x52 + k + zone + models[i]), sent.get(k - 1));
            }
            Steps.click(dm, R.id.iv_left);
            Steps.click(screen, R.id.iv_left);
        }
    }

    /** The frames that the app publishes on the list's handle of the open device, which ayx_dm sends on. */
    private static List<String> record() {
        // Frames are collected in publish order, so sent.get(0) belongs to the first click.
        final List<String> sent = new ArrayList<>();
        // The handle in use when record() is called; the wrapper sends every call on to it, so the
        // device still receives each frame.
        final ITuyaDevice handle = MyApp.controlDevice.mTuyaDevice;
        MyApp.controlDevice.mTuyaDevice = new ITuyaDevice() {
            @Override
            public void registerDevListener(IDevListener listener) {
                handle.registerDevListener(listener);
            }

            @Override
            public void unRegisterDevListener() {
                handle.unRegisterDevListener();
            }

            @Override
            public void publishDps(String dps, IResultCallback callback) {
                // Each published dps string is parsed as JSON, and its "101" entry holds the frame
                // as hex text.
                sent.add(JSON.parseObject(dps).getString("101"));
                handle.publishDps(dps, callback);
            }

            @Override
            public void renameDevice(String name, IResultCallback callback) {
                handle.renameDevice(name, callback);
            }

            @Override
            public void removeDevice(IResultCallback callback) {
                handle.removeDevice(callback);
            }
        };
        return sent;
    }

    @Test
    public void modelSwitchOpensTheScreenOfTheNewModel() {
        list = Steps.withDevices("remo4@mail.de", "secret4", 5);
        String devId = Steps.tap(list, "Remote 096 box");
        DeviceController_096 first = next(DeviceController_096.class);
        // Chooser row 7 switches the remote to the 007 screen, and the device then reports 0x86 as
        // its model in byte 10.
        choose(first, 7);
        DeviceController_007 second = next(DeviceController_007.class);
        assertEquals(0x86, status(devId)[10] & 0xff);
        // After a switch the 007 screen shows the box button, which opens LedControlwifiSW.
        assertEquals(View.VISIBLE, second.findViewById(R.id.box).getVisibility());
        Steps.click(second, R.id.box);
        Steps.click(next(LedControlwifiSW.class), R.id.iv_left);
        // Row 13 switches to the 022 screen.
        choose(second, 13);
        DeviceController_022 third = next(DeviceController_022.class);
        // the device reports its own model again: nothing opens
        choose(third, 13);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Row 11 switches to the 020 screen with model 0x8B.
        choose(third, 11);
        DeviceController_020 fourth = next(DeviceController_020.class);
        assertEquals(0x8B, status(devId)[10] & 0xff);
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.box).getVisibility());
        Steps.click(fourth, R.id.box);
        next(LedControlwifiSW.class);

        // a controller with no model yet: the first choice in mult_control_tip
        String newId = Steps.tap(list, "Remote new");
        mult_control_tip tip = next(mult_control_tip.class);
        ListView rows = tip.findViewById(R.id.list);
        // Cleared so that the count below covers only the row-8 tap.
        ShadowToast.reset();
        // Row 8 shows no toast, and since next() later finds exactly one screen, it opens nothing
        // either.
        rows.performItemClick(rows.getAdapter().getView(8, null, rows), 8, 0);
        Steps.idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Row 0 sets the first model: a toast, the FUT089 screen, and model 1 in byte 10.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Steps.idle();
        assertEquals(tip.getString(R.string.mult_setting_tip), Steps.toast());
        next(DeviceController_FUT089.class);
        assertEquals(1, status(newId)[10]);
    }

    /** A remote screen that was closed no longer hears its device: a later model report opens nothing from it. */
    @Test
    public void closedScreenOpensNothingOnAModelReport() {
        list = Steps.withDevices("remo6@mail.de", "secret6", 9);
        String[] names = {"Remote 007", "Remote 021", "Remote 022", "Remote 091", "Remote B1T1"};
        Class<?>[] types = {DeviceController_007.class, DeviceController_021.class, DeviceController_022.class,
                DeviceController_091.class, DeviceController_B1T1.class};
        for (int i = 0; i < names.length; i++) {
            String devId = Steps.tap(list, names[i]);
            @SuppressWarnings("unchecked")
            Activity screen = next((Class<Activity>) types[i]);
            Steps.click(screen, R.id.iv_left);
            // The closed screen is destroyed at once, so the model report below arrives after it
            // has stopped listening.
            screens.get(screens.size() - 1).pause().stop().destroy();
            // another phone on the account switches the remote to model 3
            Steps.ask(devId, 0x48, 0, 0, 9, 0, 0, 0, 0, 0, 0, 3);
            // Waits past the 1 s delay after which DeviceController_091 acts on a model report.
            Steps.idleFor(1100);
            // The list must not have started a screen for the switched model.
            assertNull(names[i], shadowOf(list).getNextStartedActivity());
        }
    }

    /** A display number left from one device's switch must not block the same switch on another device. */
    @Test
    public void sameSwitchOnAnotherDeviceOpensItsScreen() {
        list = Steps.withDevices("remo5@mail.de", "secret5", 3);
        DeviceController_091 screen = open("Remote 091", DeviceController_091.class);
        // Row 3 switches the first 091 remote to the 096 screen.
        choose(screen, 3);
        Steps.click(next(DeviceController_096.class), R.id.iv_left);
        // A second device of the same model; the same choice must open the 096 screen again.
        screen = open("Remote 091 b", DeviceController_091.class);
        choose(screen, 3);
        next(DeviceController_096.class);
    }
}
