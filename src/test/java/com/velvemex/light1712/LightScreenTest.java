/*
 * Robolectric tests for the light control screens reached from the device list, run against stub
 * devices read from the light-devices.txt resource that each test names in the stubs.devices
 * system property. open taps a device row by name and returns the screen started after the
 * device's reply. drive works one screen's controls with touch, press and drag, then checks each
 * effect in the state bytes that a Probe reads back. A Probe is a second listener on the same
 * device. It sends frames through MyApp.sendCommand and records the 101 data point of each update,
 * so state and count see frames that come from both the screen and the probe.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import com.velvemex.light1712.control12.DeviceController_RGB12;
import com.velvemex.light1712.control12.DeviceController_RGBW12;
import com.velvemex.light1712.control12.LedControlLD12;
import com.velvemex.light1712.control12.LedControlSW12;
import com.velvemex.light1712.control12.mult12_led_tip;
import com.velvemex.light1712.newcontrol.LedControlLD;
import com.velvemex.light1712.newcontrol.LedControlSW;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Light screens: the list opens the screen the device's reply names; the controls drive the device. */
@RunWith(RobolectricTestRunner.class)
public class LightScreenTest {
    @Before
    public void setUp() {
        Steps.reset();
        // Set before withDevices runs in each test and cleared in tearDown, because system
        // properties are JVM-wide and would otherwise carry over into other test classes.
        System.setProperty("stubs.devices", LightScreenTest.class.getResource("/light-devices.txt").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.devices");
    }

    /** Taps the device row named {@code name} and follows the screen that the device's 0x44 reply opens. */
    static <T extends Activity> T open(DeviceListActivity list, String name, Class<T> screen) {
        ListView rows = list.findViewById(R.id.device_list);
        // The row index is the device's index in ayx_devicelist, so the loop assumes the adapter
        // shows that list in the same order.
        for (int i = 0; i < DeviceListActivity.ayx_devicelist.size(); i++) {
            if (DeviceListActivity.ayx_devicelist.get(i).name.equals(name)) {
                // Builds the view for position i and passes it to performItemClick, as a tap on
                // that row would.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
                // Gives the device's reply 50 ms to arrive before looking for the screen it
                // started.
                Steps.idleFor(50);
                return Steps.next(list, screen);
            }
        }
        // A name not in the list fails the test instead of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void eachClassAndTypeOpensItsScreen() {
        // Each route is a triple; device names take the form class-type, for example 12-3 is class
        // 12 with type 3.
        DeviceListActivity list = Steps.withDevices("route@example.com", "secret1", 24);
        // name, screen, whether the title bar offers the type chooser (not for class 13 lights or classes with no type routing)
        Object[] routes = {"7-0", mult_led_tip.class, true, "7-1", LedControlLD.class, true, "7-2", LedControlSW.class, true,
                "7-3", DeviceController_RGB.class, true, "7-4", DeviceController_RGBW.class, true, "7-5", DeviceController_RGB.class, true,
                "12-0", mult12_led_tip.class, true, "12-1", LedControlLD12.class, true, "12-2", LedControlSW12.class, true,
                "12-3", DeviceController_RGB12.class, true, "12-4", DeviceController_RGBW12.class, true, "12-5", DeviceController_RGB12.class, true,
                "13-0", mult12_led_tip.class, true, "13-1", LedControlLD12.class, false, "13-2", LedControlSW12.class, false,
                "13-3", DeviceController_RGB12.class, false, "13-4", DeviceController_RGBW12.class, false, "13-5", DeviceController_RGB12.class, false,
                "0-0", DeviceControllerActivity.class, false, "1-0", DeviceControllerActivity.class, false,
                "4-0", DeviceController_RGB_mini.class, false, "6-0", DeviceController_RGB_mini.class, false,
                "5-0", DeviceController_RGBW_mini.class, false, "11-0", DeviceController_FUT433.class, false};
        Activity screen = null;
        for (int i = 0; i < routes.length; i += 3) {
            screen = open(list, (String) routes[i], (Class<? extends Activity>) routes[i + 1]);
            // Every screen titles itself with the device name.
            assertEquals(routes[i], ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
            // The route name is the assertion message, so a failure says which route gave the
            // wrong chooser visibility.
            assertEquals((String) routes[i], routes[i + 2], screen.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
        }
        // After the loop, screen is the last route opened, the class 11 FUT433 screen, which shows
        // DMX:300.
        assertEquals("DMX:300", ((TextView) screen.findViewById(R.id.tv_dmx)).getText().toString());
    }

    @Test
    public void ledControlLdDrivesTheLight() {
        DeviceListActivity list = Steps.withDevices("ld@example.com", "secret1", 1);
        LedControlLD screen = open(list, "7-1", LedControlLD.class);
        // LD screens have only a brightness bar, so the temperature and colour arguments are null.
        drive(screen, screen.findViewById(R.id.slide_touch), screen.findViewById(R.id.mult_ld), null, null, null);
    }

    @Test
    public void ledControlSwDrivesTheLight() {
        DeviceListActivity list = Steps.withDevices("sw@example.com", "secret1", 2);
        LedControlSW screen = open(list, "7-2", LedControlSW.class);
        // On SW screens brightness uses slide_touch_ld and mult_ld_ld, while slide_touch and
        // mult_ld carry colour temperature.
        drive(screen, screen.findViewById(R.id.slide_touch_ld), screen.findViewById(R.id.mult_ld_ld),
                screen.findViewById(R.id.slide_touch), screen.findViewById(R.id.mult_ld), null);
    }

    @Test
    public void ledControlLd12DrivesTheLight() {
        DeviceListActivity list = Steps.withDevices("ld12@example.com", "secret1", 3);
        LedControlLD12 screen = open(list, "12-1", LedControlLD12.class);
        drive(screen, screen.findViewById(R.id.slide_touch), screen.findViewById(R.id.mult_ld), null, null, null);
    }

    @Test
    public void ledControlSw12DrivesTheLight() {
        DeviceListActivity list = Steps.withDevices("sw12@example.com", "secret1", 4);
        LedControlSW12 screen = open(list, "12-2", LedControlSW12.class);
        drive(screen, screen.findViewById(R.id.slide_touch_ld), screen.findViewById(R.id.mult_ld_ld),
                screen.findViewById(R.id.slide_touch), screen.findViewById(R.id.mult_ld), null);
    }

    /** A screen closed with its back key no longer follows the light: a state sent from another phone leaves it as it was. */
    @Test
    public void aClosedScreenNoLongerHearsItsLight() {
        DeviceListActivity list = Steps.withDevices("closed@example.com", "secret1", 1);
        Steps.tap(list, "7-1");
        // Takes a controller so the test can drive the screen's lifecycle itself after the back
        // key.
        ActivityController<LedControlLD> controller = Steps.started(list, LedControlLD.class);
        TextView ld = controller.get().findViewById(R.id.mult_ld);
        String shown = ld.getText().toString();
        Steps.click(controller.get(), R.id.iv_left);
        // Pauses, stops and destroys the screen as the system would after it finishes, before the
        // device reports anything.
        controller.pause().stop().destroy();
        // The same state frame that makes an open screen show 30 % in drive, with 30 at index 5.
        new Probe(MyApp.controlDevice.mac).send(new byte[]{0x41, 0, 0, (byte) 0x80, 2, 30, 0, 0, 0, (byte) 0x80, (byte) 0x80, 0});
        assertEquals("100%", shown);
        assertEquals(shown, ld.getText().toString());
    }

    /** DeviceControllerBase, which the RGB, RGBW, mini, FUT433 and generic screens share: type 5 shows every bar. */
    @Test
    public void rgbScreenDrivesTheLight() {
        DeviceListActivity list = Steps.withDevices("rgb@example.com", "secret1", 5);
        DeviceController_RGB screen = open(list, "7-5", DeviceController_RGB.class);
        View ld = screen.findViewById(R.id.bar_ld);
        View sw = screen.findViewById(R.id.bar_sw);
        // The brightness and temperature bars each have a slide_touch and a bar_value; only the
        // touch strip of the colour bar is used.
        drive(screen, ld.findViewById(R.id.slide_touch), ld.findViewById(R.id.bar_value), sw.findViewById(R.id.slide_touch),
                sw.findViewById(R.id.bar_value), screen.findViewById(R.id.bar_rgb).findViewById(R.id.slide_touch));
    }

    /** The frames one device sends to a handle of the test's own, as a second phone would hear them. */
    static class Probe implements IDevListener {
        /**
         * A handle created by the test, separate from the one the screen uses, with the device's
         * mac as its id.
         */
        final ITuyaDevice device;
        /**
         * Every frame heard, in arrival order, including answers to frames the screen sent.
         */
        final List<byte[]> heard = new ArrayList<>();

        Probe(String devId) {
            device = TuyaHomeSdk.newDeviceInstance(devId);
            // Registered in the constructor, so only frames after construction are recorded.
            device.registerDevListener(this);
        }

        /** The device's state: its 0x44 answer to a heartbeat from this handle. */
        byte[] state() {
            // Sends the 0x43 heartbeat frame, then reads back the answer.
            send(new byte[]{0x43, 0, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0x80, (byte) 0x80, 0});
            // Scans from the newest frame backwards and returns the latest 0x44 frame; if none was
            // ever heard the index drops below zero and get throws, failing the test.
            for (int i = heard.size() - 1; ; i--) if (heard.get(i)[0] == 0x44) return heard.get(i);
        }

        void send(byte[] cmd) {
            MyApp.sendCommand(device, cmd);
            // Waits 200 ms so the frame and any replies reach heard before the caller reads it.
            Steps.idleFor(200);
        }

        int count(int b0) {
            int n = 0;
            // f[0] is a signed byte, so a b0 above 0x7F, such as 0x80, never matches: the byte
            // reads as -128.
            for (byte[] f : heard) if (f[0] == b0) n++;
            return n;
        }

        @Override
        public void onDpUpdate(String devId, String dps) {
            // Parses dps as JSON, takes the hex string under key 101 and stores it as bytes;
            // updates without that key are not handled.
            heard.add(MyApp.hexString2Bytes(com.alibaba.fastjson.JSONObject.parseObject(dps).getString("101")));
        }

        @Override
        public void onDevInfoUpdate(String devId) {
        }

        @Override
        public void onRemoved(String devId) {
        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
        }
    }

    static void touch(View v, int action, float x) {
        // Event times are 0 and y is fixed at 5, so only action and x vary; the event is recycled
        // once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void press(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5);
        touch(v, MotionEvent.ACTION_UP, 5);
        // Waits 300 ms so the command from the click reaches the device before the state is read.
        Steps.idleFor(300);
    }

    /** A drag along a bar from its middle to x, with the 165 ms throttle running on the way. */
    static void drag(View bar, float x) {
        // For a bar 200 px wide and x of -20, the events fall at 100, 40 and -20; the two 100 ms
        // waits add up to more than the 165 ms throttle, so at least one move passes it.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        Steps.idleFor(100);
        touch(bar, MotionEvent.ACTION_MOVE, (bar.getWidth() / 2f + x) / 2);
        Steps.idleFor(100);
        touch(bar, MotionEvent.ACTION_MOVE, x);
        // The up event follows the last move with no wait, so the final position is sent on
        // release.
        touch(bar, MotionEvent.ACTION_UP, x);
        Steps.idleFor(300);
    }

    /**
     * The light jobs on one screen: on/off tapped and held, brightness, colour temperature and
     * colour bars, a mode from the mode picker, speed, the white keys, and a state the device
     * reports for another sender shown back. sw and rgb are null where the screen has no such bar.
     */
    static void drive(Activity screen, View ld, TextView ldValue, View sw, TextView swValue, View rgb) {
        // Listens to the device in MyApp.controlDevice, which the screen under test drives.
        Probe device = new Probe(MyApp.controlDevice.mac);
        View onOff = screen.findViewById(R.id.btn_on_off);
        TextView mode = screen.findViewById(R.id.mult_mode);
        // Confirms the bar was laid out; at zero width the drags would have no range.
        assertTrue(ld.getWidth() > 1);
        // Byte 7 of the state is the brightness percent that the screen shows.
        assertEquals(device.state()[7] + "%", ldValue.getText().toString());

        // A short tap turns the light off: byte 4 goes to 0 and the slider panel hides.
        press(onOff);
        assertEquals(0, device.state()[4]);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.mult_slide).getVisibility());
        // Holding on/off for a second must send at least four 0x42 frames more than before, and
        // the light ends on again.
        int reports = device.count(0x42);
        touch(onOff, MotionEvent.ACTION_DOWN, 5);
        Steps.idleFor(1000);
        touch(onOff, MotionEvent.ACTION_UP, 5);
        Steps.idleFor(300);
        assertTrue(device.count(0x42) - reports >= 4);
        assertEquals(1, device.state()[4]);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mult_slide).getVisibility());

        // Dragging 20 px past the left edge sets the lowest brightness, 1 %, not 0.
        drag(ld, -20);
        assertEquals(1, device.state()[7]);
        assertEquals("1%", ldValue.getText().toString());
        if (sw != null) {
            // Dragging past the right edge sets the top colour temperature: 6500K shown and 38 in
            // byte 6.
            drag(sw, sw.getWidth() + 20);
            assertEquals(38, device.state()[6]);
            assertEquals("6500K", swValue.getText().toString());
        }
        if (rgb != null) {
            drag(rgb, rgb.getWidth() + 20);
            // Compared as (byte) 255, that is -1, because Java bytes are signed.
            assertEquals((byte) 255, device.state()[5]);
        }

        touch(mode, MotionEvent.ACTION_DOWN, 5);
        touch(mode, MotionEvent.ACTION_UP, 5);
        // The mode label opens its picker as a popup window, taken here as the application's
        // latest one.
        PopupWindow modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = modes.getContentView().findViewById(R.id.gridview);
        // Grid item 3 is the fourth mode: the label reads Mode 4 and byte 4 becomes 0x0B.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
        Steps.idleFor(300);
        assertEquals(0x0B, device.state()[4]);
        assertEquals("Mode 4", mode.getText().toString());
        // Speed is byte 8: add takes it from 1 to 2 and dec back to 1.
        press(screen.findViewById(R.id.mult_add));
        assertEquals(2, device.state()[8]);
        press(screen.findViewById(R.id.mult_dec));
        assertEquals(1, device.state()[8]);

        // The two white keys set byte 4 to 2 and then to 1, and the mode label returns to the
        // colour mode text.
        press(screen.findViewById(R.id.btn_white_light));
        assertEquals(2, device.state()[4]);
        press(screen.findViewById(R.id.btn_white_light_w));
        assertEquals(1, device.state()[4]);
        assertEquals(screen.getString(R.string.ayx_color_mode), mode.getText().toString());

        // A state frame from the probe updates the open screen: index 5 of 30 is shown as 30%.
        device.send(new byte[]{0x41, 0, 0, (byte) 0x80, 2, 30, 0, 0, 0, (byte) 0x80, (byte) 0x80, 0});
        assertEquals("30%", ldValue.getText().toString());
    }
}
