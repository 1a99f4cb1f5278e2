package com.velvemex.light1712;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.ayxtimer.weekValue;
import com.velvemex.light1712.newremo.DeviceController_096;
import com.velvemex.light1712.newremo.RemoTimerActivity;
import com.velvemex.light1712.newremo.ayxremotime_liset;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The remote timers of a remote controller (model 3 with a box, four zones): the list that the
 * remote screen's timer button opens, adding, editing, enabling and disabling, and deleting, as
 * the device keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTimerTest {
    private String devId;
    private ActivityController<ayxremotime_liset> timers;

    @Rule
    public final TestRule devices = Steps.devices("/remote-devices.txt");

    /** Opens the remote screen from the list, picks a zone (zone5..zone8 are Zone1..Zone4) and opens its timers. */
    private void openTimers(String account, int zone) {
        DeviceListActivity list = Steps.withDevices(account, "secret1", 1);
        devId = Steps.tap(list, "Remote 096 box");
        DeviceController_096 screen = Steps.next(list, DeviceController_096.class);
        Steps.click(screen, R.id.btn_zone);
        Steps.click(screen, zone);
        Steps.click(screen, R.id.btn_timer);
        timers = Robolectric.buildActivity(ayxremotime_liset.class, shadowOf(screen).getNextStartedActivity()).setup();
        Steps.idleFor(200);
    }

    /** The add screen from the list's add button; the list is paused behind it. */
    private RemoTimerActivity add() {
        Steps.click(timers.get(), R.id.tv_add);
        RemoTimerActivity add = Steps.next(timers.get(), RemoTimerActivity.class);
        timers.pause();
        return add;
    }

    /** Back in the list, which asks the device for its timers again. */
    private void back() {
        timers.resume();
        Steps.idleFor(200);
    }

    private ListView rows() {
        return timers.get().findViewById(R.id.list);
    }

    private String row(int position, int id) {
        return ((TextView) rows().getAdapter().getView(position, null, rows()).findViewById(id)).getText().toString();
    }

    private void clickRow(int position, int id) {
        rows().getAdapter().getView(position, null, rows()).findViewById(id).performClick();
        Steps.idleFor(200);
    }

    /** The timers that the device lists for model 3 in answer to the 0x4A query. */
    private List<byte[]> stored() {
        return Steps.ask(devId, 0x4A, 0, 0, 9, 0, 0, 0, 0, 0, 0, 3);
    }

    @Test
    public void addedTimerIsListedAsTheDeviceKeepsIt() {
        openTimers("timer1@mail.de", R.id.zone6);
        assertEquals(0, rows().getCount());
        RemoTimerActivity add = add();
        assertEquals(add.getResources().getColor(R.color.ayx_zone_tv_sel), ((TextView) add.findViewById(R.id.zone6)).getCurrentTextColor());
        add.wvHour.setCurrentItem(7);
        add.wvMinute.setCurrentItem(30);
        Steps.click(add, R.id.cb_off_onoff);
        Steps.click(add, R.id.l_on_timer_sel);
        ShadowActivity.IntentForResult forWeek = shadowOf(add).getNextStartedActivityForResult();
        Activity week = Robolectric.buildActivity(weekValue.class, forWeek.intent).setup().get();
        ListView days = week.findViewById(R.id.list);
        // Sunday and Monday, the first two rows
        for (int i = 0; i < 2; i++) {
            days.getAdapter().getView(i, null, days).findViewById(R.id.cb_onoff).performClick();
        }
        Steps.click(week, R.id.iv_left);
        shadowOf(add).receiveResult(forWeek.intent, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        String days_shown = add.getString(R.string.ayx_timer_rest) + ":" + add.getString(R.string.ayx_timer_mon) + " "
                + add.getString(R.string.ayx_timer_sun) + " ";
        assertEquals(days_shown, ((TextView) add.findViewById(R.id.timer_week_tip)).getText().toString());
        Steps.click(add, R.id.tv_add);
        assertEquals(add.getString(R.string.ayx_add_time_tip), Steps.toast());
        Steps.idleFor(100);
        assertTrue(add.isFinishing());

        back();
        assertEquals(1, rows().getCount());
        assertEquals("07:30", row(0, R.id.tv_time_value));
        assertEquals(days_shown, row(0, R.id.tv_week));
        assertEquals("Zone2", row(0, R.id.tv_time_zone));
        assertEquals(add.getString(R.string.ayx_timer_done) + ":" + add.getString(R.string.ayx_timer_done_on), row(0, R.id.tv_time_status));
    }

    /** A second tap on save while the add still waits for the device's answer sends nothing more. */
    @Test
    public void saveTappedAgainWhileTheAddWaitsSendsNothing() {
        openTimers("timer4@mail.de", R.id.zone5);
        RemoTimerActivity add = add();
        int before = sent();
        View save = add.findViewById(R.id.tv_add);
        save.performClick();
        save.performClick();
        Steps.idleFor(100);
        assertEquals(before + 1, sent());
        assertTrue(add.isFinishing());
    }

    /** The timer frames that the app has sent so far, as MyApp.sendCommand logs each frame. */
    private static int sent() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug")) {
            n += item.msg.startsWith("ayxsendData =4A") ? 1 : 0;
        }
        return n;
    }

    /** A report of a listed timer's id that belongs to another remote model leaves the listed timer as it is. */
    @Test
    public void timerOfAnotherModelLeavesTheListedOne() {
        openTimers("timer5@mail.de", R.id.zone5);
        Steps.click(add(), R.id.tv_add);
        back();
        assertEquals("00:00", row(0, R.id.tv_time_value));
        // another phone gives timer 1 to model 4 and lists model 4's timers
        Steps.ask(devId, 0x4A, 0, 0, 9, 1, 0x80, 5, 0, 0, 1, 4);
        Steps.ask(devId, 0x4A, 0, 0, 9, 0, 0, 0, 0, 0, 0, 4);
        Steps.idleFor(200);
        assertEquals("00:00", row(0, R.id.tv_time_value));
    }

    @Test
    public void editEnableDisableAndDeleteChangeTheDevicesTimer() {
        openTimers("timer2@mail.de", R.id.zone5);
        Steps.click(add(), R.id.tv_add);
        back();
        assertEquals(1, rows().getCount());

        rows().performItemClick(rows().getAdapter().getView(0, null, rows()), 0, 0);
        RemoTimerActivity edit = Steps.next(timers.get(), RemoTimerActivity.class);
        timers.pause();
        edit.wvHour.setCurrentItem(21);
        Steps.click(edit, R.id.tv_add);
        Steps.click(edit, R.id.iv_left);
        back();
        assertEquals(1, rows().getCount());
        assertEquals("21:00", row(0, R.id.tv_time_value));
        assertEquals(21, stored().get(0)[6]);

        // the checkbox turns the timer off and on again (bit 0x80 of byte 5)
        int enable = stored().get(0)[5] & 0xff;
        assertEquals(0x80, enable & 0x80);
        clickRow(0, R.id.iv_status);
        assertEquals(R.drawable.choice_off, shadowOf(rows().getAdapter().getView(0, null, rows()).findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
        assertEquals(enable & 0x7f, stored().get(0)[5] & 0xff);
        clickRow(0, R.id.iv_status);
        assertEquals(enable, stored().get(0)[5] & 0xff);

        clickRow(0, R.id.iv_del);
        assertEquals(0, rows().getCount());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void deviceWithEveryTimerTakenRejectsTheAdd() {
        openTimers("timer3@mail.de", R.id.zone5);
        for (int id = 1; id <= 31; id++) {
            Steps.ask(devId, 0x4A, 0, 0, 9, 0xFF, 0x80, id % 24, id, 0, 1, 3);
        }
        timers.pause();
        back();
        assertEquals(31, rows().getCount());
        RemoTimerActivity add = add();
        Steps.click(add, R.id.tv_add);
        Steps.idleFor(100);
        assertEquals(add.getString(R.string.ayx_add_time_tip3), Steps.toast());
        assertFalse(add.isFinishing());
    }
}
