/*
 * Exercises the home screen's device list under Robolectric: loading own and shared devices and
 * their status, on/off from device and group rows, rename, delete, leaving a shared device,
 * pull-to-refresh and the web tab. Every test reads its lights from list-devices.txt through the
 * stubs.devices property and signs in through Steps. Rows are then read with names, row and text,
 * which first idle 50 ms so the list is drawn. group and share call TuyaHomeSdk directly with
 * DeviceListActivity.ayx_devicelist and Constant.HOME_ID, so they must follow a sign-in, and the
 * screen shows what they made only after a new signIn.
 */
package com.velvemex.light1712;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.velvemex.light1712.database.LedDevice;
import com.velvemex.light1712.ayx.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's device list: loading, status, on/off, rename, delete, leave, web tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DeviceListTest {
    /**
     * Two accounts, so B can share a light with A.
     */
    static final String A = "anna@example.com", B = "ben@example.com", PW = "secret1";

    @Before
    public void setUp() {
        Steps.reset();
        // Set before each test so the pairing helpers and the list draw their lights from this
        // file.
        System.setProperty("stubs.devices", DeviceListTest.class.getResource("/list-devices.txt").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.devices");
    }

    @Test
    public void listShowsOwnAndSharedDevicesAndRefreshes() throws Exception {
        Steps.signUp(A, PW);
        // B pairs a light and shares it with A
        Steps.withDevices(B, PW, 1);
        // ayx_devicelist holds the devices of whoever signed in last, here B, so its first entry
        // is B's light; its mac serves as the device id.
        share(DeviceListActivity.ayx_devicelist.get(0).mac, A);

        // the first sign-in makes A's home, the next finds it
        Steps.signIn(A, PW);
        // The first sign-in sets Constant.HOME_ID to A's new home, and the next sign-in must find
        // the same id instead of making another.
        long home = Constant.HOME_ID;
        assertNotEquals(0, home);
        // Lamp A already belongs to B, so pairing two more gives A Lamp B and Dark lamp.
        Steps.pair(2);
        DeviceListActivity list = Steps.signIn(A, PW);
        assertEquals(home, Constant.HOME_ID);
        ListView rows = devices(list);
        // A's own lights come first in pairing order, then the shared Lamp A. Only the shared row
        // shows share_icon, and Dark lamp reads Offline.
        assertEquals(Arrays.asList("Lamp B", "Dark lamp", "Lamp A"), names(rows));
        assertEquals("On", text(row(rows, "Lamp B"), R.id.tv_status));
        assertEquals("Offline", text(row(rows, "Dark lamp"), R.id.tv_status));
        assertEquals(View.INVISIBLE, row(rows, "Lamp B").findViewById(R.id.share_icon).getVisibility());
        assertEquals("On", text(row(rows, "Lamp A"), R.id.tv_status));
        assertEquals(View.VISIBLE, row(rows, "Lamp A").findViewById(R.id.share_icon).getVisibility());

        // Lamp D is paired after the list loaded, so only the pull shows it, at the end after the
        // shared Lamp A.
        Steps.pair(1);
        pull(list);
        assertEquals("Searching for devices…", Steps.toast());
        assertEquals(Arrays.asList("Lamp B", "Dark lamp", "Lamp A", "Lamp D"), names(rows));
        assertEquals("On", text(row(rows, "Lamp D"), R.id.tv_status));
    }

    @Test
    public void onOffFromDeviceRowAndGroupRow() {
        DeviceListActivity list = Steps.withDevices(A, PW, 2);
        ListView rows = devices(list);
        // Tapping the on button of a light that is On turns it Off and leaves the other light as
        // it was.
        row(rows, "Lamp A").findViewById(R.id.on_btn).performClick();
        Steps.idle();
        assertEquals("Off", text(row(rows, "Lamp A"), R.id.tv_status));
        assertEquals("On", text(row(rows, "Lamp B"), R.id.tv_status));

        // With Lamp A Off and Lamp B On, the group row reads Off. Tapping it turns both lights On,
        // and their device rows follow without a reload.
        group("Both", "Lamp A", "Lamp B");
        list = Steps.signIn(A, PW);
        rows = devices(list);
        Steps.click(list, R.id.ayx_group);
        ListView groups = list.findViewById(R.id.list);
        assertEquals(Arrays.asList("Both"), names(groups));
        assertEquals("Off", text(row(groups, "Both"), R.id.tv_status));
        row(groups, "Both").findViewById(R.id.on_btn).performClick();
        Steps.idle();
        assertEquals("On", text(row(groups, "Both"), R.id.tv_status));
        assertEquals("On", text(row(rows, "Lamp A"), R.id.tv_status));
        assertEquals("On", text(row(rows, "Lamp B"), R.id.tv_status));
        // Lamp B is checked because it was On before the group first switched, so its change shows
        // that the group's tap reached it.
        row(groups, "Both").findViewById(R.id.on_btn).performClick();
        Steps.idle();
        assertEquals("Off", text(row(groups, "Both"), R.id.tv_status));
        assertEquals("Off", text(row(rows, "Lamp B"), R.id.tv_status));
    }

    @Test
    public void renameDeleteAndLeaveSharedDevice() {
        Steps.signUp(A, PW);
        Steps.withDevices(B, PW, 1);
        share(DeviceListActivity.ayx_devicelist.get(0).mac, A);
        Steps.signIn(A, PW);
        // Lamp A went to B, so pairing three gives A Lamp B, Dark lamp and Lamp D.
        Steps.pair(3);
        Steps.signIn(A, PW);
        // Lamp B alone in two groups next to each other, and with Lamp D in a third
        group("Only B", "Lamp B");
        group("B again", "Lamp B");
        group("B and D", "Lamp B", "Lamp D");
        DeviceListActivity list = Steps.signIn(A, PW);
        ListView rows = devices(list);
        assertEquals(Arrays.asList("Lamp B", "Dark lamp", "Lamp D", "Lamp A"), names(rows));

        // A left swipe shows the row's holderview with its edit and delete buttons.
        swipe(list, row(rows, "Lamp D"));
        assertEquals(View.VISIBLE, row(rows, "Lamp D").findViewById(R.id.holderview).getVisibility());
        row(rows, "Lamp D").findViewById(R.id.iv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_name)).setText("Desk");
        dialog.findViewById(R.id.btn_ok).performClick();
        // After the looper runs, the dialog is gone and the row shows the new name in the same
        // place.
        Steps.idle();
        assertEquals(false, dialog.isShowing());
        assertEquals(Arrays.asList("Lamp B", "Dark lamp", "Desk", "Lamp A"), names(rows));

        swipe(list, row(rows, "Lamp B"));
        // Deleting Lamp B also removes both groups that held only Lamp B, while B and D stays with
        // only Desk left in it.
        row(rows, "Lamp B").findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Steps.idle();
        assertEquals(Arrays.asList("Dark lamp", "Desk", "Lamp A"), names(rows));
        Steps.click(list, R.id.ayx_group);
        ListView groups = list.findViewById(R.id.list);
        assertEquals(Arrays.asList("B and D"), names(groups));
        // iv_arr expands the group row, listing its remaining member Desk below it.
        row(groups, "B and D").findViewById(R.id.iv_arr).performClick();
        assertEquals(Arrays.asList("B and D", "Desk"), names(groups));

        Steps.click(list, R.id.ayx_device);
        swipe(list, row(rows, "Lamp A"));
        assertEquals(View.VISIBLE, row(rows, "Lamp A").findViewById(R.id.share_icon).getVisibility());
        // The shared Lamp A is deleted the same way as an owned light, and only its row goes.
        row(rows, "Lamp A").findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Steps.idle();
        assertEquals(Arrays.asList("Dark lamp", "Desk"), names(rows));
        // the cloud kept it all
        assertEquals(Arrays.asList("Dark lamp", "Desk"), names(devices(Steps.signIn(A, PW))));
    }

    /** Devices deleted elsewhere (here four in a row) all leave the list when it reloads. */
    @Test
    public void devicesTheCloudNoLongerReportsLeaveTheList() throws Exception {
        DeviceListActivity list = Steps.withDevices(A, PW, 5);
        ListView rows = devices(list);
        assertEquals(Arrays.asList("Lamp A", "Lamp B", "Dark lamp", "Lamp D", "Lamp E"), names(rows));
        for (int i = 0; i < 4; i++) {
            // Removes the first four lights directly through the SDK while the list still shows
            // them.
            TuyaHomeSdk.newDeviceInstance(DeviceListActivity.ayx_devicelist.get(i).mac).removeDevice(DONE);
        }
        Steps.idle();
        // Only the pull reloads the list; after it, Lamp E is the one row left.
        pull(list);
        assertEquals(Arrays.asList("Lamp E"), names(rows));
    }

    /** Logging out and in again in the same run of the app shows the groups again. */
    @Test
    public void groupsShowAgainAfterLoggingOutAndIn() {
        Steps.withDevices(A, PW, 1);
        group("Hall", "Lamp A");
        DeviceListActivity list = Steps.signIn(A, PW);
        Steps.click(list, R.id.btn_logout);
        assertEquals(true, list.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the password is typed, so the login must take the account from the stored name.
        Steps.type(login, R.id.et_password, PW);
        Steps.click(login, R.id.login_button);
        list = Steps.next(login, DeviceListActivity.class);
        // Six seconds let the list load before the group tab is read.
        Steps.idleFor(6000);
        Steps.click(list, R.id.ayx_group);
        assertEquals(Arrays.asList("Hall"), names(list.findViewById(R.id.list)));
    }

    /** A device whose row has not been drawn yet answers the poll too: scrolled to, it shows On; its DMX label leaves with its row. */
    @Test
    @Config(qualifiers = "h470dp")
    public void devicesBelowTheScreenShowTheirStatus() {
        // On a 470dp screen not all six rows fit, so Lamp F has no row view until the list
        // scrolls.
        DeviceListActivity list = Steps.withDevices(A, PW, 6);
        ListView rows = devices(list);
        assertEquals(null, row(rows, "Lamp F"));
        // Scrolls so the sixth device, Lamp F, is shown.
        rows.setSelection(5);
        View dmxBox = row(rows, "Lamp F");
        assertEquals("On", text(dmxBox, R.id.tv_status));
        // Lamp F's row shows On and the label DMX:007.
        assertEquals("DMX:007", text(dmxBox, R.id.ayx_dmx));
        // scrolling back, the list hands the DMX box's row view to a normal light
        assertEquals("", text(rows.getAdapter().getView(0, dmxBox, rows), R.id.ayx_dmx));
    }

    @Test
    public void webTabOpensItsPage() {
        Steps.signUp(A, PW);
        DeviceListActivity list = Steps.signIn(A, PW);
        // The ayx_search tab swaps the device view for ayx_webview, retitles the screen and loads
        // the discovery page.
        Steps.click(list, R.id.ayx_search);
        assertEquals("Discover", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ayx_webview).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.ayx_device_view).getVisibility());
        WebView web = list.findViewById(R.id.webView);
        assertEquals("https://www.lightvendor.example/down/smart_appad/discovery.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Callback for SDK calls whose result is not read; an error throws AssertionError carrying the
     * SDK's code.
     */
    static final IResultCallback DONE = new IResultCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(String code, String error) {
            throw new AssertionError(code);
        }
    };

    /**
     * The same for calls with a result, generic so that one helper fits any result type.
     */
    static <T> ITuyaResultCallback<T> ok() {
        return new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
            }

            @Override
            public void onError(String code, String error) {
                throw new AssertionError(code);
            }
        };
    }

    /** A group of the signed-in account's devices with these names, made with the create screen's call. */
    static void group(String name, String... devices) {
        List<String> ids = new ArrayList<>();
        for (String device : devices) {
            // Each name is matched against the last signed-in account's devices: a name with no
            // match adds nothing, and a name matching several devices adds each of them.
            for (LedDevice d : DeviceListActivity.ayx_devicelist) if (d.name.equals(device)) ids.add(d.mac);
        }
        TuyaHomeSdk.newHomeInstance(Constant.HOME_ID).createGroup("group", name, ids, ok());
        // Idling lets the SDK's answer arrive before the caller signs in again to see the group.
        Steps.idle();
    }

    /** The signed-in account shares its device with the account {@code to}, by the share screen's call. */
    static void share(String devId, String to) {
        // The country code is passed as Steps.CODE without its first character.
        TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(Constant.HOME_ID, Steps.CODE.substring(1), to,
                Arrays.asList(devId), ok());
        Steps.idle();
    }

    static ListView devices(DeviceListActivity list) {
        return list.findViewById(R.id.device_list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The names the rows on screen show, top down. */
    static List<String> names(ListView rows) {
        // Only rows that have child views are read, so rows scrolled off screen are left out.
        Steps.idleFor(50);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(text(rows.getChildAt(i), R.id.tv_name));
        return names;
    }

    static View row(ListView rows, String name) {
        Steps.idleFor(50);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.tv_name))) return rows.getChildAt(i);
        }
        // Gives null when no drawn row has the name, as for Lamp F before
        // devicesBelowTheScreenShowTheirStatus scrolls.
        return null;
    }

    /** A finger dragged across the pull-to-refresh layout around the list. */
    static void drag(ViewGroup view, float x0, float y0, float x1, float y1) {
        // All events share the down time t: ten moves 10 ms apart, then the up at t+110. Dragging
        // from y 20 to 700, for example, moves 68 px per step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        Steps.idle();
    }

    /** Pulls the list down and waits until the refresh has run and the list is polled again. */
    static void pull(DeviceListActivity list) throws Exception {
        SwipeRefreshLayout layout = list.findViewById(R.id.device_swipRefresh);
        // Drags at mid-width from 20 to 700 px down, far enough to start the refresh.
        drag(layout, layout.getWidth() / 2f, 20, layout.getWidth() / 2f, 700);
        Steps.idleFor(1000);
        assertEquals(true, layout.isRefreshing());
        // Robolectric runs the spinner's animation but leaves out the call that a drawn frame makes at its end
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Skips the list itself and calls onAnimationEnd on the layout's other children, which
            // include the spinner.
            if (layout.getChildAt(i) != devices(list)) end.invoke(layout.getChildAt(i));
        }
        // the refresh runs on a thread of its own and stops the spinner when done
        for (int i = 0; i < 500 && layout.isRefreshing(); i++) {
            // At most 500 rounds of 10 ms, about five seconds of real time; each round idles so
            // the thread's posts to the main looper run.
            Thread.sleep(10);
            Steps.idle();
        }
        assertEquals(false, layout.isRefreshing());
        // Six more seconds let the list's next poll update the statuses.
        Steps.idleFor(6000);
    }

    /** Swipes a row to the left, which shows its edit and delete buttons. */
    static void swipe(DeviceListActivity list, View row) {
        ViewGroup layout = list.findViewById(R.id.device_swipRefresh);
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags from 90% to 10% of the width at the row's middle height.
        drag(layout, layout.getWidth() * 0.9f, y, layout.getWidth() * 0.1f, y);
    }
}
