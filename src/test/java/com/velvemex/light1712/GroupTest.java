/*
 * Robolectric tests that work the group tab of DeviceListActivity through Steps: creating a group
 * on CreateGropActivity, expanding it and opening its light screen, editing it on
 * EditGropActivity, and deleting members or whole groups from swiped rows. Each test starts after
 * Steps.reset() with a signed-in list of stub devices. The helpers share the tab's ListView, which
 * create returns after the list is resumed. create clicks the group tab before its add button, and
 * each test resumes the list after a screen closes and before it reads the tab's rows.
 */
package com.velvemex.light1712;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.control12.LedControlLD12;
import com.velvemex.light1712.control12.LedControlSW12;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Groups on the group tab: create, open by control type, edit, remove a member, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /** Rows of the group type dialog. */
    static final int LD = 0, SW = 1;

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from Steps' reset state and not from what an
        // earlier test left.
        Steps.reset();
    }

    @Test
    public void createGivesItsToastsAndEditChangesNameMembersAndType() {
        DeviceListActivity list = Steps.withDevices("group1@example.com", "secret1", 3);
        Steps.click(list, R.id.ayx_group);
        Steps.click(list, R.id.iv_right);
        CreateGropActivity create = Steps.next(list, CreateGropActivity.class);
        // Saving with no name is refused with the name toast; saving with a name but no ticked
        // device gives the add-device toast, and the screen stays open.
        Steps.click(create, R.id.tv_right);
        assertEquals(create.getString(R.string.ayx_group_name_not_null), Steps.toast());
        Steps.type(create, R.id.ed_device_name, "Hall");
        Steps.click(create, R.id.tv_right);
        assertEquals(create.getString(R.string.ayx_group_device_add), Steps.toast());
        assertFalse(create.isFinishing());
        // Leaves this unsaved create screen by its left icon, so the create helper below opens a
        // new one.
        Steps.click(create, R.id.iv_left);

        // Ticks rows 0 and 2 with type row SW; expanding group 0 then lists the group name
        // followed by its two members.
        ListView groups = create(list, "Hall", SW, 0, 2);
        assertEquals(Arrays.asList("Hall", "Light 7", "Light 12"), expand(groups, 0));
        // Tapping the group row opens the screen for the group's saved type, which is the class 12
        // SW screen here.
        Steps.tapRow(groups, 0);
        Steps.next(list, LedControlSW12.class);

        EditGropActivity edit = edit(list, groups, 0);
        // The edit screen's left icon closes it without saving, so the second edit still shows the
        // name Hall.
        Steps.click(edit, R.id.iv_left);
        assertTrue(edit.isFinishing());
        edit = edit(list, groups, 0);
        assertEquals("Hall", ((TextView) edit.findViewById(R.id.ed_device_name)).getText().toString());
        ListView devices = edit.findViewById(R.id.list);
        // The ticks toggle membership: row 0 (Light 7, already a member) drops out and row 1
        // (Light 7 new) joins, while row 2 (Light 12) stays.
        Steps.row(devices, 0).findViewById(R.id.cb_onoff).performClick();
        Steps.row(devices, 1).findViewById(R.id.cb_onoff).performClick();
        Steps.type(edit, R.id.ed_device_name, "Desk");
        Steps.click(edit, R.id.ledtype);
        Steps.pick(LD);
        // On the edit screen tv_left saves the changes, while tv_right deletes the group, as the
        // next test shows.
        Steps.click(edit, R.id.tv_left);
        assertTrue(edit.isFinishing());
        Steps.resume(list);
        assertEquals(Arrays.asList("Desk", "Light 7 new", "Light 12"), expand(groups, 0));
        Steps.tapRow(groups, 0);
        Steps.next(list, LedControlLD12.class);
    }

    @Test
    public void membersAndGroupsLeaveTheTabAtOnce() {
        DeviceListActivity list = Steps.withDevices("group3@example.com", "secret1", 3);
        // Hall gets rows 0 and 1 (Light 7, Light 7 new), Desk gets row 2 and Den gets row 0, in
        // that order on the tab.
        create(list, "Hall", LD, 0, 1);
        create(list, "Desk", LD, 2);
        ListView groups = create(list, "Den", LD, 0);
        EditGropActivity edit = edit(list, groups, 2);
        // Row 2 is Den, the third group created; tv_right deletes it, and after the resume only
        // Hall and Desk remain.
        Steps.click(edit, R.id.tv_right);
        assertTrue(edit.isFinishing());
        Steps.resume(list);
        assertEquals(Arrays.asList("Hall", "Desk"), names(groups));

        // Expanding Hall puts its members under it, so row 2 is now the member Light 7 new, not
        // Desk.
        assertEquals(Arrays.asList("Hall", "Light 7", "Light 7 new", "Desk"), expand(groups, 0));
        Steps.swipe(groups, 2).findViewById(R.id.iv_del).performClick();
        Steps.idle();
        assertEquals(Arrays.asList("Hall", "Light 7", "Desk"), names(groups));
        // Deleting the Hall group row also takes its expanded member row off the tab, leaving only
        // Desk.
        Steps.swipe(groups, 0).findViewById(R.id.iv_del).performClick();
        // Lays the list out before idling, so the check covers the rows drawn before the cloud's
        // answer as well as after it.
        frame(groups);
        Steps.idle();
        assertEquals(Arrays.asList("Desk"), names(groups));
        expand(groups, 0);
        // Row 1 is Desk's only member; deleting it leaves no rows at all, so the group disappears
        // with it.
        Steps.swipe(groups, 1).findViewById(R.id.iv_del).performClick();
        frame(groups);
        Steps.idle();
        assertEquals(0, groups.getChildCount());
    }

    /** Creates a group of the given rows of the create screen, with the type of that dialog row, from the group tab. */
    static ListView create(DeviceListActivity list, String name, int type, int... rows) {
        Steps.click(list, R.id.ayx_group);
        Steps.click(list, R.id.iv_right);
        CreateGropActivity create = Steps.next(list, CreateGropActivity.class);
        Steps.type(create, R.id.ed_device_name, name);
        ListView devices = create.findViewById(R.id.list);
        // Each index ticks that row's checkbox; with no rows, the save would be refused like the
        // first save of the earlier test, and the finishing check would fail.
        for (int row : rows) Steps.row(devices, row).findViewById(R.id.cb_onoff).performClick();
        Steps.click(create, R.id.ledtype);
        Steps.pick(type);
        Steps.click(create, R.id.tv_right);
        assertTrue(create.isFinishing());
        Steps.resume(list);
        // Looked up after the resume, so the caller gets the tab's list with the new group in it.
        return list.findViewById(R.id.list);
    }

    /** Draws the list as the phone does on its next frame, which comes before the cloud's answer. */
    static void frame(View list) {
        // Measures at exactly the list's current size and lays it out at its current bounds, so
        // rows are rebuilt from the adapter at once instead of on a later pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * Swipes the row to reveal its edit icon, clicks it and returns the EditGropActivity that the
     * list starts.
     */
    static EditGropActivity edit(DeviceListActivity list, ListView groups, int row) {
        Steps.swipe(groups, row).findViewById(R.id.iv_edit).performClick();
        return Steps.next(list, EditGropActivity.class);
    }

    /** Opens the group at that row with its arrow, and gives the names the tab then shows. */
    static List<String> expand(ListView groups, int row) {
        Steps.row(groups, row).findViewById(R.id.iv_arr).performClick();
        // Idles so the expansion is applied before the rows are read.
        Steps.idle();
        return names(groups);
    }

    /**
     * Reads tv_name from each laid-out child, so the result counts only rows currently drawn
     * (getChildCount), not every adapter item.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(Steps.text(list, i, R.id.tv_name));
        return names;
    }
}
