/*
 * Drives the timer screens in the Robolectric runtime. Each test builds a signed-in account with
 * paired devices through Steps, opens a control screen's timer list, adds timers on TimerActivity
 * by setting its hour and minute wheels, and picks repeat days on weekValue. The list shows new or
 * changed rows only after Steps.resume brings it back to the front, so each return from a child
 * screen is followed by one. assertRow checks the single row the list must then hold.
 */
package com.velvemex.light1712;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.ayxtimer.ayxtime_list;
import com.velvemex.light1712.ayxtimer.weekValue;
import com.velvemex.light1712.control12.LedControlLD12;
import com.velvemex.light1712.newcontrol.LedControlLD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud timers from a control screen's timer button: the list, the timer screen and its repeat days. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    @Before
    public void setUp() {
        Steps.reset();
    }

    @Test
    public void aDeviceTimerIsAddedEditedSwitchedAndDeleted() {
        // withDevices signs up, pairs one device and signs in again, so the device list's first
        // row is that light.
        ayxtime_list timers = timers(Steps.withDevices("timer1@example.com", "secret1", 1));

        Steps.click(timers, R.id.tv_add);
        TimerActivity timer = Steps.next(timers, TimerActivity.class);
        // Wheel item index equals the value shown: hour item 7 and minute item 5 come out as
        // "07:05" in the row.
        timer.wvHour.setCurrentItem(7);
        timer.wvMinute.setCurrentItem(5);
        // A new timer's action is Turn off (the third test leaves it untouched and sees that), so
        // one click makes it Turn on.
        Steps.click(timer, R.id.cb_off_onoff);
        Steps.click(timer, R.id.l_on_timer_sel);
        // peek leaves the intent queued so Steps.next can still pop it; it is kept to hand the day
        // picker's result back to the matching request below.
        Intent pick = shadowOf(timer).peekNextStartedActivityForResult().intent;
        weekValue week = Steps.next(timer, weekValue.class);
        ListView days = week.findViewById(R.id.list);
        // Rows 1 and 5 show up as "Mon" and "Fri" in the repeat tip.
        Steps.row(days, 1).findViewById(R.id.cb_onoff).performClick();
        Steps.row(days, 5).findViewById(R.id.cb_onoff).performClick();
        Steps.click(week, R.id.iv_left);
        // The runtime does not route the day picker's result back by itself, so it is delivered
        // here by hand.
        shadowOf(timer).receiveResult(pick, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());
        assertEquals("Repeat:Mon Fri ", ((TextView) timer.findViewById(R.id.timer_week_tip)).getText().toString());
        Steps.click(timer, R.id.tv_add);
        assertTrue(timer.isFinishing());
        Steps.resume(timers);
        ListView rows = timers.findViewById(R.id.list);
        assertRow(rows, "07:05", "Action:Turn on", "Repeat:Mon Fri ", R.drawable.choice_on);

        // Tapping the row reopens TimerActivity on that timer, with its wheels already at the
        // stored time.
        Steps.tapRow(rows, 0);
        timer = Steps.next(timers, TimerActivity.class);
        assertEquals(7, timer.wvHour.getCurrentItem());
        timer.wvMinute.setCurrentItem(30);
        // A second toggle turns the saved Turn on back to Turn off.
        Steps.click(timer, R.id.cb_off_onoff);
        Steps.click(timer, R.id.tv_add);
        assertTrue(timer.isFinishing());
        Steps.resume(timers);
        assertRow(rows, "07:30", "Action:Turn off", "Repeat:Mon Fri ", R.drawable.choice_on);

        // The status button toggles the timer's enabled state; the row's background changes
        // between choice_on and choice_off.
        Steps.row(rows, 0).findViewById(R.id.iv_status).performClick();
        Steps.idle();
        Steps.resume(timers);
        assertRow(rows, "07:30", "Action:Turn off", "Repeat:Mon Fri ", R.drawable.choice_off);
        Steps.row(rows, 0).findViewById(R.id.iv_status).performClick();
        Steps.idle();
        Steps.resume(timers);
        assertRow(rows, "07:30", "Action:Turn off", "Repeat:Mon Fri ", R.drawable.choice_on);

        // Swiping shows the row's menu buttons before the delete button is pressed.
        Steps.swipe(rows, 0).findViewById(R.id.iv_del).performClick();
        Steps.idle();
        Steps.resume(timers);
        assertEquals(0, rows.getChildCount());
    }

    /** Two rows deleted before the cloud has answered the first: both timers go. */
    @Test
    public void twoTimersDeletedQuicklyBothGo() {
        ayxtime_list timers = timers(Steps.withDevices("timer3@example.com", "secret1", 1));
        // Hours 7 and 8; the list is not resumed between adds, as each tv_add on the list starts a
        // fresh TimerActivity.
        for (int i = 0; i < 2; i++) {
            Steps.click(timers, R.id.tv_add);
            TimerActivity timer = Steps.next(timers, TimerActivity.class);
            timer.wvHour.setCurrentItem(7 + i);
            Steps.click(timer, R.id.tv_add);
        }
        Steps.resume(timers);
        ListView rows = timers.findViewById(R.id.list);
        assertEquals(2, rows.getChildCount());

        // Both deletes are pressed before the looper runs, so the second starts while the first is
        // still unanswered; zero rows afterwards shows neither delete was lost.
        Steps.row(rows, 0).findViewById(R.id.iv_del).performClick();
        Steps.row(rows, 1).findViewById(R.id.iv_del).performClick();
        Steps.idleFor(100);
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void aDueGroupTimerSwitchesTheLightsAndTheOpenListRefreshes() {
        DeviceListActivity list = Steps.withDevices("timer2@example.com", "secret1", 2);
        // Two devices make a group of rows 0 and 1; the group list is what create returns.
        ListView groups = GroupTest.create(list, "Hall", GroupTest.LD, 0, 1);
        String on = list.getString(R.string.light_status_open), off = list.getString(R.string.light_status_close);
        assertEquals(on, Steps.text(groups, 0, R.id.tv_status));
        Steps.tapRow(groups, 0);
        // A group opens LedControlLD12, while a single device opens LedControlLD.
        LedControlLD12 control = Steps.next(list, LedControlLD12.class);
        Steps.click(control, R.id.btn_timer);
        ayxtime_list timers = Steps.next(control, ayxtime_list.class);
        Steps.click(timers, R.id.tv_add);
        TimerActivity timer = Steps.next(timers, TimerActivity.class);
        // Two minutes ahead; Calendar handles rollover, so 23:59 becomes hour 0, minute 1 on the
        // wheels.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MINUTE, 2);
        timer.wvHour.setCurrentItem(due.get(Calendar.HOUR_OF_DAY));
        timer.wvMinute.setCurrentItem(due.get(Calendar.MINUTE));
        Steps.click(timer, R.id.tv_add);
        Steps.resume(timers);
        ListView rows = timers.findViewById(R.id.list);
        String time = String.format("%02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
        // No action toggle and no repeat days give "Turn off" and "Once".
        assertRow(rows, time, "Action:Turn off", "Repeat:Once", R.drawable.choice_on);

        // Three minutes of looper time pass the due time. With no resume, the open list must
        // refresh itself: the one-shot timer shows disabled, and the group and both device rows
        // show off.
        Steps.idleFor(3 * 60000);
        assertRow(rows, time, "Action:Turn off", "Repeat:Once", R.drawable.choice_off);
        assertEquals(off, Steps.text(groups, 0, R.id.tv_status));
        ListView devices = list.findViewById(R.id.device_list);
        assertEquals(off, Steps.text(devices, 0, R.id.tv_status));
        assertEquals(off, Steps.text(devices, 1, R.id.tv_status));
    }

    /** The timer list of the first device, opened from its control screen's timer button. */
    static ayxtime_list timers(DeviceListActivity list) {
        // Row 0 is the first device, a light opened by LedControlLD; the short idle lets the tap's
        // work finish, as Steps.tap does.
        Steps.tapRow((ListView) list.findViewById(R.id.device_list), 0);
        Steps.idleFor(100);
        LedControlLD control = Steps.next(list, LedControlLD.class);
        Steps.click(control, R.id.btn_timer);
        return Steps.next(control, ayxtime_list.class);
    }

    static void assertRow(ListView rows, String time, String action, String days, int status) {
        // Requires exactly one row; the status check compares the resource id that the status
        // button's background was inflated from.
        assertEquals(1, rows.getChildCount());
        assertEquals(time, Steps.text(rows, 0, R.id.tv_time_value));
        assertEquals(action, Steps.text(rows, 0, R.id.tv_time_status));
        assertEquals(days, Steps.text(rows, 0, R.id.tv_week));
        assertEquals(status, shadowOf(Steps.row(rows, 0).findViewById(R.id.iv_status).getBackground()).getCreatedFromResId());
    }
}
