/*
 * Runs the sharing flow between two accounts through the drawer's share screen. The owner's share
 * is refused for an empty account, for the owner's own account and when no device is ticked. It is
 * then sent to a friend, shown in the sent list and on its detail screen, and after signing in as
 * the friend it appears as a shared device and in the received list. Removing it on either side
 * empties that list, and the friend's device list is empty again after signing in anew. The static
 * helpers open, send, details and remove carry the shared steps, and Steps.reset separates the two
 * sign-ins.
 */
package com.velvemex.light1712;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shares from the drawer: send one, see it sent and received with its devices, remove it from either side. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The friend's password matches the owner's, so one constant serves both sign-ins.
     */
    static final String OWNER = "owner@example.com", FRIEND = "friend@example.com", PASSWORD = "secret1";

    @Before
    public void setUp() {
        // Every test starts from Steps.reset, before any account is signed up.
        Steps.reset();
    }

    @Test
    public void sharedDevicesReachTheOtherAccountWhichSeesAndRemovesTheShare() {
        // The friend's account exists before the owner shares with it.
        Steps.signUp(FRIEND, PASSWORD);
        ShareActivity share = open(Steps.withDevices(OWNER, PASSWORD, 2));
        Steps.click(share, R.id.tv_add);
        AddShareActivity add = Steps.next(share, AddShareActivity.class);
        // The errors appear in this order: no account typed, the owner's own account, then no
        // device ticked.
        Steps.click(add, R.id.tv_add);
        assertEquals(add.getString(R.string.read_acount_info), Steps.toast());
        Steps.type(add, R.id.tv_account, OWNER);
        Steps.click(add, R.id.tv_add);
        assertEquals(add.getString(R.string.share_acount_self), Steps.toast());
        Steps.type(add, R.id.tv_account, FRIEND);
        Steps.click(add, R.id.tv_add);
        assertEquals(add.getString(R.string.share_no_sel), Steps.toast());
        Steps.click(add, R.id.iv_left);

        // Row 1 holds the device named "Light 7 new", which the detail screens and the friend's
        // list must show.
        ListView sent = send(share, FRIEND, 1);
        assertEquals(FRIEND, Steps.text(sent, 0, R.id.tv_email));
        Steps.tapRow(sent, 0);
        details(share, FRIEND, "Light 7 new");

        // Resets again so that the friend signs in instead of the owner.
        Steps.reset();
        DeviceListActivity theirs = Steps.signIn(FRIEND, PASSWORD);
        ListView devices = theirs.findViewById(R.id.device_list);
        assertEquals(1, devices.getChildCount());
        assertEquals("Light 7 new", Steps.text(devices, 0, R.id.tv_name));
        // A device received through a share shows the share icon in its row.
        assertEquals(View.VISIBLE, Steps.row(devices, 0).findViewById(R.id.share_icon).getVisibility());
        share = open(theirs);
        // btn_reg_email switches to the received shares, list2.
        Steps.click(share, R.id.btn_reg_email);
        ListView received = share.findViewById(R.id.list2);
        assertEquals(OWNER, Steps.text(received, 0, R.id.tv_email));
        Steps.tapRow(received, 0);
        details(share, OWNER, "Light 7 new");
        remove(received);
        assertEquals(0, received.getChildCount());

        Steps.reset();
        // Once the received share is removed, a fresh sign-in lists no devices for the friend.
        assertEquals(0, ((ListView) Steps.signIn(FRIEND, PASSWORD).findViewById(R.id.device_list)).getChildCount());
    }

    @Test
    public void aSentShareRemovedStaysRemoved() {
        Steps.signUp(FRIEND, PASSWORD);
        ShareActivity share = open(Steps.withDevices(OWNER, PASSWORD, 2));
        ListView sent = send(share, FRIEND, 0);
        assertEquals(1, sent.getChildCount());
        remove(sent);
        // Resuming reloads the lists, so the removed share must not come back.
        Steps.resume(share);
        assertEquals(0, sent.getChildCount());
    }

    /** The drawer's share entry. */
    static ShareActivity open(DeviceListActivity list) {
        Steps.click(list, R.id.iv_left);
        Steps.click(list, R.id.tv_share_device);
        return Steps.next(list, ShareActivity.class);
    }

    /** Shares the device of that row with the account, and gives the list of sent shares. */
    static ListView send(ShareActivity share, String account, int row) {
        Steps.click(share, R.id.tv_add);
        AddShareActivity add = Steps.next(share, AddShareActivity.class);
        Steps.type(add, R.id.tv_account, account);
        // Ticks the checkbox of that device row so the share has a device.
        Steps.row((ListView) add.findViewById(R.id.list), row).findViewById(R.id.cb_onoff).performClick();
        Steps.click(add, R.id.tv_add);
        Dialog done = ShadowDialog.getLatestDialog();
        // A successful share opens a dialog whose title is share_right; its OK button closes the
        // add screen.
        assertEquals(add.getString(R.string.share_right), ((TextView) done.findViewById(R.id.t_title)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(add.isFinishing());
        // Resumed so that the share screen reloads its list of sent shares.
        Steps.resume(share);
        return share.findViewById(R.id.list);
    }

    static void details(ShareActivity share, String account, String device) {
        // A tapped share opens share_msg_view, which shows the account and the devices in the
        // share.
        share_msg_view details = Steps.next(share, share_msg_view.class);
        assertEquals(account, ((TextView) details.findViewById(R.id.tv_email)).getText().toString());
        ListView devices = details.findViewById(R.id.list);
        assertEquals(1, devices.getChildCount());
        assertEquals(device, Steps.text(devices, 0, R.id.tv_device_name));
    }

    /** Swipes the first share, taps its delete icon and confirms. */
    static void remove(ListView shares) {
        // The delete icon is reached only after the row is swiped, and the removal waits for the
        // dialog's OK.
        Steps.swipe(shares, 0).findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Steps.idle();
    }
}
