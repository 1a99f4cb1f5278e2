/*
 * Walks the add-device flow under Robolectric on a 1000dp-high screen, so every row of the lists
 * is laid out and can be clicked. setUp gives the phone a connected Wi-Fi named HomeNet and the
 * location permissions. The system property stubs.devices names a file of lights waiting in
 * pairing mode, and it decides what each screen finds. typeList and bleScreen lead from a
 * signed-in device list to the add screens and pause that list while they cover it. The list is
 * resumed at the end so it reloads and shows what was paired.
 */
package com.velvemex.light1712;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.wifible.wifibleConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding devices: the + button, the type list, the pairing guides, Wi-Fi EZ pairing and BLE + Wi-Fi pairing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AddDeviceTest {
    /**
     * One account for every test; the lights are paired to it and none is shared.
     */
    static final String A = "anna@example.com", PW = "secret1";
    /**
     * Path of the test resource list-devices.txt, set as stubs.devices whenever lights should be
     * found waiting.
     */
    static final String DEVICES = AddDeviceTest.class.getResource("/list-devices.txt").getPath();

    @Before
    public void setUp() {
        Steps.reset();
        // the phone is on the Wi-Fi "HomeNet"
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi name given here is the one the pairing screens must prefill.
        shadowOf(wifi).setSSID("HomeNet");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Location is granted by default because the + button asks for it;
        // deniedLocationOpensNothing takes the fine permission back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void tearDown() {
        // System properties outlive a test, so the property is cleared to keep the next test from
        // reading this one's file.
        System.clearProperty("stubs.devices");
    }

    /** Signs in with no light in pairing mode, taps + and gives the type list. */
    static AddDeviceTypeActivity typeList() {
        System.setProperty("stubs.devices", "no such file");   // no settings: no light waits
        Steps.signUp(A, PW);
        DeviceListActivity list = Steps.signIn(A, PW);
        Steps.click(list, R.id.iv_right);
        // Steps.shown is paused because the new screen covers the device list; done and
        // wifiPairingAddsTheLight resume it.
        Steps.shown.pause();
        return Steps.next(list, AddDeviceTypeActivity.class);
    }

    @Test
    public void typeListOpensEachGuide() {
        AddDeviceTypeActivity types = typeList();
        ListView rows = types.findViewById(R.id.list);
        // Gives the looper 50 ms to lay out the rows before they are read.
        Steps.idleFor(50);
        // The five types in list order, with the guide each opens, that guide's picture and the
        // ayx_led_mode it passes on. For example, row 1 (the WL5-WP controller) opens
        // led_type_control12 with control12_icon and passes mode "4", while row 2 opens the same
        // guide with control13_icon and mode "5".
        String[] names = {"Wi-Fi light", "Wi-Fi controller (WL5-WP)", "Wi-Fi controller (type 13)", "2.4 GHz light", "433 MHz / DMX box"};
        Class<?>[] guides = {led_type_three.class, led_type_control12.class, led_type_control12.class, led_type_four.class, led_type_five.class};
        int[] pictures = {R.drawable.deng_xhdpi, R.drawable.control12_icon, R.drawable.control13_icon, R.drawable.deng_xhdpi, R.drawable.deng_xhdpi};
        String[] modes = {"1", "4", "5", "2", "3"};
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString());
            // The guides are left open, so the type list must still answer clicks while they are
            // stacked above it.
            rows.performItemClick(rows.getChildAt(i), i, 0);
            Activity guide = Steps.next(types, guides[i].asSubclass(Activity.class));
            assertEquals("Put the light into pairing mode", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(pictures[i], shadowOf(((ImageView) guide.findViewById(R.id.iv_big)).getDrawable()).getCreatedFromResId());
            Steps.click(guide, R.id.btn_sure);
            ConfigurationActivity wifi = Steps.next(guide, ConfigurationActivity.class);
            assertEquals(modes[i], wifi.getIntent().getStringExtra("ayx_led_mode"));
            assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.et_wifi_name)).getText().toString());
        }
    }

    @Test
    public void wifiPairingAddsTheLight() {
        AddDeviceTypeActivity types = typeList();
        ListView rows = types.findViewById(R.id.list);
        Steps.idleFor(50);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        led_type_three guide = Steps.next(types, led_type_three.class);
        // the user puts the light into pairing mode, as the guide says
        System.setProperty("stubs.devices", DEVICES);
        Steps.click(guide, R.id.btn_sure);
        ConfigurationActivity wifi = Steps.next(guide, ConfigurationActivity.class);
        // Tapping next with no Wi-Fi password only toasts; pairing starts on the second tap.
        Steps.click(wifi, R.id.next_btn);
        assertEquals("Please enter the Wi-Fi password", Steps.toast());
        Steps.type(wifi, R.id.et_wifi_pwd, "wifi-pass");
        Steps.click(wifi, R.id.next_btn);
        // Cancel at once ends that pairing: the light is not taken and no failure dialog comes later
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // After 65 seconds the same dialog object must still be the latest one and hidden, so the
        // cancelled attempt showed nothing new and did not close the screen.
        Steps.idleFor(65000);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing() || wifi.isFinishing());
        // The second attempt reuses that dialog and reads "Pairing finished" within 3 seconds. Its
        // cancel button then closes the Wi-Fi screen, the guide and the type list together.
        Steps.click(wifi, R.id.next_btn);
        Steps.idleFor(3000);
        assertEquals("Pairing finished", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(wifi.isFinishing() && guide.isFinishing() && types.isFinishing());
        Steps.shown.resume();
        // The resumed list gets 6 seconds to reload and poll before its rows are read.
        Steps.idleFor(6000);
        ListView listed = DeviceListTest.devices(Steps.shown.get());
        assertEquals(Arrays.asList("Lamp A"), DeviceListTest.names(listed));
        assertEquals("On", DeviceListTest.text(DeviceListTest.row(listed, "Lamp A"), R.id.tv_status));
    }

    /** Without the location permission, + explains in a toast why it needs it and opens nothing. */
    @Test
    public void deniedLocationOpensNothing() {
        // Only the fine permission is denied; the coarse and background ones stay granted from
        // setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Steps.signUp(A, PW);
        DeviceListActivity list = Steps.signIn(A, PW);
        Steps.click(list, R.id.iv_right);
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // The permission request shows up as a started activity with the system's request action,
        // and its answer is delivered by hand just below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(list).getNextStartedActivity().getAction());
        // The first permission is answered as denied and the other two as granted (0 is
        // PERMISSION_GRANTED).
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertTrue(Steps.toast().startsWith("The app require to visit your location permission"));
        // After the explaining toast, no further activity was started.
        assertSame(null, shadowOf(list).getNextStartedActivity());
    }

    /** Signs in while six lights are in pairing mode, whose BLE the list hears: + opens BLE pairing, whose scan finds them. */
    static wifibleConfig bleScreen() {
        // With waiting lights set before sign-in, + opens the BLE pairing screen wifibleConfig
        // directly, where typeList, with no file, gets the type list.
        System.setProperty("stubs.devices", DEVICES);
        Steps.signUp(A, PW);
        DeviceListActivity list = Steps.signIn(A, PW);
        Steps.click(list, R.id.iv_right);
        Steps.shown.pause();
        wifibleConfig ble = Steps.next(list, wifibleConfig.class);
        // Two seconds of scanning find all six lights, in this order.
        Steps.idleFor(2000);
        assertEquals(Arrays.asList("Lamp A", "Lamp B", "Dark lamp", "Lamp D", "Lamp E", "Lamp F"), column(ble, R.id.blewifi_name));
        return ble;
    }

    /** One text or icon of each row of the BLE pairing list. */
    static List<Object> column(wifibleConfig ble, int id) {
        ListView rows = ble.findViewById(R.id.list);
        Steps.idleFor(50);
        List<Object> column = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View view = rows.getChildAt(i).findViewById(id);
            // A TextView gives its text and any other view gives the drawable resource its
            // background was made from, so status icons compare as R.drawable ids.
            column.add(view instanceof TextView ? ((TextView) view).getText().toString()
                    : shadowOf(view.getBackground()).getCreatedFromResId());
        }
        return column;
    }

    /** The BLE screen's Wi-Fi dialog: the SSID is the phone's; the password is typed and confirmed. */
    static void confirmWifi() {
        // The Wi-Fi dialog is taken as the latest dialog, opened by a row's status button or by
        // Add all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HomeNet", ((TextView) dialog.findViewById(R.id.et_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_pwd)).setText("wifi-pass");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Confirming closes the dialog, and pairing runs after it.
        assertEquals(false, dialog.isShowing());
    }

    /** Leaves the BLE screen with its right button and gives the names the device list then shows. */
    static List<String> done(wifibleConfig ble) {
        TextView right = ble.findViewById(R.id.tv_right);
        // After a pairing the right button reads Done, where it read Add all when the screen
        // opened.
        assertEquals("Done", right.getText().toString());
        right.performClick();
        assertTrue(ble.isFinishing());
        Steps.shown.resume();
        Steps.idleFor(6000);
        return DeviceListTest.names(DeviceListTest.devices(Steps.shown.get()));
    }

    @Test
    public void blePairingOfOneLight() {
        wifibleConfig ble = bleScreen();
        ((ListView) ble.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.blewifi_status).performClick();
        confirmWifi();
        // Ten seconds are enough for one pairing: only the second icon turns to wifible_sel, and
        // the counter reads 1 set up.
        Steps.idleFor(10000);
        int add = R.drawable.wifible_add;
        assertEquals(Arrays.asList(add, R.drawable.wifible_sel, add, add, add, add), column(ble, R.id.blewifi_status));
        assertEquals("Found 6 device(s), 1 set up", ((TextView) ble.findViewById(R.id.search_tip_text)).getText().toString());
        assertEquals(Arrays.asList("Lamp B"), done(ble));
    }

    @Test
    public void blePairingOfAllFound() {
        wifibleConfig ble = bleScreen();
        TextView right = ble.findViewById(R.id.tv_right);
        assertEquals("Add all", right.getText().toString());
        // Add all asks for the Wi-Fi once and pairs all six lights; 45 seconds let every one
        // finish.
        right.performClick();
        confirmWifi();
        Steps.idleFor(45000);
        int sel = R.drawable.wifible_sel;
        assertEquals(Arrays.asList(sel, sel, sel, sel, sel, sel), column(ble, R.id.blewifi_status));
        assertEquals("Found 6 device(s), 6 set up", ((TextView) ble.findViewById(R.id.search_tip_text)).getText().toString());
        assertEquals(Arrays.asList("Lamp A", "Lamp B", "Dark lamp", "Lamp D", "Lamp E", "Lamp F"), done(ble));
    }

    /** A failed pairing's timeout does not fail the next light; Lamp A was paired elsewhere meanwhile. */
    @Test
    public void blePairingAfterAFailure() {
        wifibleConfig ble = bleScreen();
        // Lamp A is taken by another pairing before it is picked here, so its pairing on this
        // screen cannot succeed.
        Steps.pair(1);
        ListView rows = ble.findViewById(R.id.list);
        rows.getChildAt(0).findViewById(R.id.blewifi_status).performClick();
        confirmWifi();
        // After 76.5 seconds Lamp A's row shows wifible_error while the other rows are untouched.
        Steps.idleFor(76500);
        int add = R.drawable.wifible_add;
        assertEquals(Arrays.asList(R.drawable.wifible_error, add, add, add, add, add), column(ble, R.id.blewifi_status));
        // No Wi-Fi dialog is confirmed for the second light, so the network given for the first is
        // reused; its pairing must still end in wifible_sel.
        rows.getChildAt(1).findViewById(R.id.blewifi_status).performClick();
        Steps.idleFor(10000);
        assertEquals(Arrays.asList(R.drawable.wifible_error, R.drawable.wifible_sel, add, add, add, add), column(ble, R.id.blewifi_status));
    }

    /** The BLE screen does not scan while it is away, and scans again when it is back. */
    @Test
    public void bleScanRestsWhileTheScreenIsAway() {
        wifibleConfig ble = bleScreen();
        TextView counter = ble.findViewById(R.id.search_tip_text);
        Steps.idleFor(5000);
        // Only onPause runs, as when another screen covers this one.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(ble);
        // The device file is swapped to one with more lights while paused, so a scan that kept
        // running would raise the count.
        System.setProperty("stubs.devices", AddDeviceTest.class.getResource("/light-devices.txt").getPath());
        Steps.idleFor(3000);
        assertEquals("Found 6 device(s), 0 set up", counter.getText().toString());
        Steps.resume(ble);
        Steps.idleFor(5000);
        // Once resumed, the scan reports the 30 lights of the new file.
        assertEquals("Found 30 device(s), 0 set up", counter.getText().toString());
    }
}
