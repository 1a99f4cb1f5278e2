/*
 * Robolectric tests for changing a light's type from the title-bar chooser on its screen, and for
 * group screens of class 12 lights, using the same stub devices resource as LightScreenTest.
 * choose opens the chooser and picks a row. change then checks the toast, that the old screen is
 * finishing and that byte 10 of the device's state holds the new type, and returns the screen
 * started next, so calls chain from one screen to the next. The group test creates a group through
 * TuyaHomeSdk, then resets and signs in again so the list loads it. Two Probes, one per member,
 * then check what the group screen sends.
 */
package com.velvemex.light1712;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.velvemex.light1712.ayx.Constant;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A light's type changed from its screens (the new type's screen opens), and groups of control12 lights. */
@RunWith(RobolectricTestRunner.class)
public class LightTypeTest {
    @Before
    public void setUp() {
        Steps.reset();
        System.setProperty("stubs.devices", LightTypeTest.class.getResource("/light-devices.txt").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.devices");
    }

    /** Picks row {@code type - 1} of the type chooser that the title button opens. */
    static void choose(Activity screen, int type) {
        Steps.click(screen, R.id.tv_right);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.ayx_list);
        // Row index is type - 1, so type 1 is row 0.
        types.performItemClick(types.getAdapter().getView(type - 1, null, types), type - 1, 0);
        Steps.idle();
    }

    /** Chooses a type, sees the toast, and follows the screen that the device's 0x48 answer opens. */
    static <T extends Activity> T change(Activity screen, int type, Class<T> next, LightScreenTest.Probe device) {
        choose(screen, type);
        assertEquals(screen.getString(R.string.mult_setting_tip), Steps.toast());
        // Gives the device's 0x48 answer 100 ms to close this screen and start the next one.
        Steps.idleFor(100);
        assertTrue(screen.isFinishing());
        // Byte 10 of the device's state holds the type just chosen.
        assertEquals(type, device.state()[10]);
        return Steps.next(screen, next);
    }

    @Test
    public void class7TypeChangesOpenTheNewTypesScreen() {
        DeviceListActivity list = Steps.withDevices("type7@example.com", "secret1", 6);
        mult_led_tip first = LightScreenTest.open(list, "7-0", mult_led_tip.class);
        LightScreenTest.Probe device = new LightScreenTest.Probe(MyApp.controlDevice.mac);
        LedControlSW sw = change(first, 2, LedControlSW.class, device);
        LedControlLD ld = change(sw, 1, LedControlLD.class, device);
        DeviceController_RGB rgb = change(ld, 3, DeviceController_RGB.class, device);
        // The class 7 RGB screen for type 3 hides the colour temperature bar.
        assertEquals(View.GONE, rgb.findViewById(R.id.bar_sw).getVisibility());
        DeviceController_RGBW rgbw = change(rgb, 4, DeviceController_RGBW.class, device);
        change(rgbw, 2, LedControlSW.class, device);
    }

    @Test
    public void class12TypeChangesOpenTheNewTypesScreen() {
        DeviceListActivity list = Steps.withDevices("type12@example.com", "secret1", 7);
        mult12_led_tip first = LightScreenTest.open(list, "12-0", mult12_led_tip.class);
        LightScreenTest.Probe device = new LightScreenTest.Probe(MyApp.controlDevice.mac);
        LedControlLD12 ld = change(first, 1, LedControlLD12.class, device);
        LedControlSW12 sw = change(ld, 2, LedControlSW12.class, device);
        DeviceController_RGBW12 rgbw = change(sw, 4, DeviceController_RGBW12.class, device);
        DeviceController_RGB12 rgb = change(rgbw, 5, DeviceController_RGB12.class, device);
        // The class 12 RGB screen for type 5 shows the colour temperature bar.
        assertEquals(View.VISIBLE, rgb.findViewById(R.id.bar_sw).getVisibility());
        change(rgb, 1, LedControlLD12.class, device);
    }

    /** The screen's own type only closes the chooser: no frame, no toast, the screen stays. */
    @Test
    public void ownTypeOnlyClosesTheChooser() {
        DeviceListActivity list = Steps.withDevices("own@example.com", "secret1", 2);
        LedControlSW sw = LightScreenTest.open(list, "7-2", LedControlSW.class);
        // Type 2 is already this 7-2 light's type.
        choose(sw, 2);
        Steps.idleFor(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Steps.toast());
        assertFalse(sw.isFinishing());
        assertNull(shadowOf(sw).getNextStartedActivity());
    }

    /**
     * A group row opens the group's saved type (default RGB with white), each command goes to
     * every member, and the group chooser switches screens without a frame and keeps the type.
     */
    @Test
    public void groupScreensCommandEveryMember() {
        Steps.withDevices("group@example.com", "secret1", 4);
        // A one-element array, so the anonymous callback can hand the new group id back to the
        // test.
        final long[] id = new long[1];
        // Group members are the devices at list indices 2 and 3; any error fails the test from
        // inside the callback.
        TuyaHomeSdk.newHomeInstance(Constant.HOME_ID).createGroup("vscpfofovhcwxfc1", "Hall", Arrays.asList(
                DeviceListActivity.ayx_devicelist.get(2).mac, DeviceListActivity.ayx_devicelist.get(3).mac), new ITuyaResultCallback<Long>() {
            @Override
            public void onSuccess(Long result) {
                id[0] = result;
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(code);
            }
        });
        // Lets the create callback run before the reset.
        Steps.idle();
        // After the reset, signing in again makes the list load the group just created.
        Steps.reset();
        DeviceListActivity list = Steps.signIn("group@example.com", "secret1");
        LightScreenTest.Probe one = new LightScreenTest.Probe(DeviceListActivity.ayx_devicelist.get(2).mac);
        LightScreenTest.Probe two = new LightScreenTest.Probe(DeviceListActivity.ayx_devicelist.get(3).mac);

        // No type has been saved for the group yet, so its row opens the RGB with white screen.
        DeviceController_RGB12 rgb = openGroup(list, DeviceController_RGB12.class);
        assertEquals("Hall", ((TextView) rgb.findViewById(R.id.tv_title)).getText().toString());
        // opened without a heartbeat, the screen shows the last state it knew: a press sends the other one
        for (int i = 0; i < 2; i++) {
            LightScreenTest.press(rgb.findViewById(R.id.btn_on_off));
            boolean on = rgb.findViewById(R.id.mult_slide).getVisibility() == View.VISIBLE;
            // Each member's on/off byte must match what the screen now shows, whichever way the
            // press went.
            assertEquals(on, one.state()[4] != 0);
            assertEquals(on, two.state()[4] != 0);
        }

        choose(rgb, 1);
        LedControlLD12 ld = Steps.next(rgb, LedControlLD12.class);
        // Choosing type 1 stores 1 under the group id, which is where the next opening reads it
        // from.
        assertEquals("1", MyApp.ayxGetData("" + id[0]));
        // One drag on the group screen sets brightness to 1 % on both members.
        LightScreenTest.drag(ld.findViewById(R.id.slide_touch), -20);
        assertEquals(1, one.state()[7]);
        assertEquals(1, two.state()[7]);

        choose(ld, 2);
        LedControlSW12 sw = Steps.next(ld, LedControlSW12.class);
        LightScreenTest.press(sw.findViewById(R.id.btn_white_light));
        assertEquals(2, one.state()[4]);
        assertEquals(2, two.state()[4]);
        sw.finish();
        // Reopening the group opens the SW screen, the type saved last, instead of the RGB
        // default.
        assertEquals(LedControlSW12.class, openGroup(list, LedControlSW12.class).getClass());
    }

    /**
     * Selects the group tab, taps its first row and returns the screen that starts.
     */
    static <T extends Activity> T openGroup(DeviceListActivity list, Class<T> screen) {
        Steps.click(list, R.id.ayx_group);
        ListView groups = list.findViewById(R.id.list);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        Steps.idle();
        return Steps.next(list, screen);
    }
}
