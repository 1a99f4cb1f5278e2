/*
 * Tests the user info screen and the device list's side drawer. Each test signs up and signs in
 * through Steps, opens the drawer by clicking its button and drawing frames, and reaches
 * UserInfoActivity from the drawer's settings entry. The gallery, camera and crop apps are played
 * by the test itself. It takes each intent the screen starts for a result, writes PNGs of known
 * width made by png where the intent says, and answers with receiveResult. Shown images are then
 * identified by bitmap width. tearDown clears the devices property that one test sets directly.
 */
package com.velvemex.light1712;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velvemex.light1712.ayx.AyxnetAmazonTip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info and the drawer: avatar, nickname, delete the account, the drawer's entries, back and log out. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        Steps.reset();
    }

    @After
    public void tearDown() {
        // Cleared after each test so a later test in the run does not read a device file, or a
        // missing one, that was set here.
        System.clearProperty("stubs.devices");
    }

    /** Opens user info from the drawer. */
    static UserInfoActivity userInfo(DeviceListActivity list) {
        drawer(list);
        Steps.click(list, R.id.btn_setting);
        return Steps.next(list, UserInfoActivity.class);
    }

    /**
     * Opens the drawer with the title's left button (closing it first if it is open), and lets
     * the slide run: the screen draws its frames, as a phone's display does.
     */
    static void drawer(DeviceListActivity list) {
        DrawerLayout drawer = list.findViewById(R.id.layout_drawer);
        // The first pass makes sure the drawer is closed and the second opens it, so the slide
        // always starts from closed, even when an earlier call left it open.
        for (boolean open : new boolean[]{false, true}) {
            if (drawer.isDrawerOpen(Gravity.LEFT) != open) {
                Steps.click(list, R.id.iv_left);
            }
            View screen = list.getWindow().getDecorView();
            // Drawing the whole window into an off-screen bitmap lets the drawer's slide advance
            // as it does on a display.
            Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
            // Each frame advances 16 ms; 100 frames (1.6 s) bound the wait, and the assert below
            // fails if the drawer never settles.
            for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.LEFT) != open; frame++) {
                screen.draw(canvas);
                Steps.idleFor(16);
            }
            assertEquals(open, drawer.isDrawerOpen(Gravity.LEFT));
        }
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap is enough: the tests only compare widths.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int width(Activity activity, int id) {
        // Width of the bitmap behind an ImageView, used to tell which picture it shows.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the avatar dialog: 0 the gallery, 1 the camera. */
    static Intent pick(UserInfoActivity info, int row) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.ayx_list);
        // getView builds a fresh row for the position, which is passed as both position and id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Steps.idle();
        // get, not peek, removes the intent so the next call sees the following request.
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    /** The crop app: reads the picture it was given and writes a square of {@code size} to the file it was told. */
    static int crop(UserInfoActivity info, int size) throws IOException {
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // The crop request must be the next one started for a result after the picture arrives.
        assertEquals("com.android.camera.action.CROP", asked.intent.getAction());
        int given;
        try (InputStream picture = info.getContentResolver().openInputStream(asked.intent.getData())) {
            // Returning the source width lets the caller check which picture went to crop: 40 from
            // the gallery, 64 from the camera.
            given = BitmapFactory.decodeStream(picture).getWidth();
        }
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen reads the cropped picture from this file itself, so the answer intent can be
        // empty.
        try (OutputStream file = new FileOutputStream(out.getPath())) {
            file.write(png(size, size));
        }
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        Steps.idle();
        return given;
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedStoredAndShown() throws IOException {
        Steps.signUp(EMAIL, "secret1");
        DeviceListActivity list = Steps.signIn(EMAIL, "secret1");
        UserInfoActivity info = userInfo(list);
        // With a rationale due, tapping the avatar shows a camera tip and starts request 68, which
        // the test dismisses.
        shadowOf(info.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Steps.click(info, R.id.img_head);
        assertEquals(info.getString(R.string.ayx_carme_tip), Steps.toast());
        ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(68, ask.requestCode);
        shadowOf(info).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);   // dismissed

        // Without a rationale the same request code is used, and a permission request asks for the
        // camera first.
        shadowOf(info.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Steps.click(info, R.id.img_head);
        assertEquals(68, shadowOf(info).getNextStartedActivityForResult().requestCode);
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(info.getApplication()).grantPermissions(asked);
        // Three grant codes are handed back by hand under request 68; after that the source dialog
        // opens.
        info.onRequestPermissionsResult(68, asked, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = pick(info, 0);
        assertEquals("image/*", gallery.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's 40x30 picture is served for this content address.
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(40, 30)));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Steps.idle();
        // Crop saw width 40 and wrote 24; the avatar shows 24, and the path stored under user_logo
        // names an existing file.
        assertEquals(40, crop(info, 24));
        assertEquals(24, width(info, R.id.img_head));
        assertTrue(new File(MyApp.ayxGetData("user_logo")).exists());

        Steps.click(info, R.id.layout_camera);
        // A cancelled capture leaves the avatar at 24.
        shadowOf(info).receiveResult(pick(info, 1), Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).peekNextStartedActivity().getAction());
        assertEquals(24, width(info, R.id.img_head));
        Steps.click(info, R.id.layout_camera);
        Intent camera = pick(info, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's 64x48 photo is written to the address the screen gave, and the answer
        // carries no intent.
        try (OutputStream photo = info.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(png(64, 48));
        }
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Steps.idle();
        assertEquals(64, crop(info, 32));
        assertEquals(32, width(info, R.id.img_head));

        Steps.click(info, R.id.iv_left);
        assertTrue(info.isFinishing());
        drawer(list);
        // Both the drawer and a newly opened user info show the 32-wide picture.
        assertEquals(32, width(list, R.id.iv_avatar));
        assertEquals(32, width(userInfo(list), R.id.img_head));
    }

    @Test
    public void editedNicknameShowsHereAndInTheDrawer() {
        Steps.signUp(EMAIL, "secret1");
        DeviceListActivity list = Steps.signIn(EMAIL, "secret1");
        UserInfoActivity info = userInfo(list);
        // Before any edit, the drawer's nickname is the account's email.
        assertEquals(EMAIL, text(list, R.id.tv_nick_name));
        Steps.click(info, R.id.ayx_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(EMAIL, ((EditText) dialog.findViewById(R.id.et_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Ann");
        dialog.findViewById(R.id.btn_ok).performClick();
        Steps.idle();
        assertEquals("Ann", text(info, R.id.ayx_nickname));

        Steps.click(info, R.id.iv_left);
        drawer(list);
        assertEquals("Ann", text(list, R.id.tv_nick_name));
        assertEquals("Ann", text(userInfo(list), R.id.ayx_nickname));
        // The nickname still reads "Ann" after signIn starts the app anew.
        list = Steps.signIn(EMAIL, "secret1");
        drawer(list);
        assertEquals("Ann", text(list, R.id.tv_nick_name));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() {
        // One light is paired from this file.
        System.setProperty("stubs.devices", UserInfoTest.class.getResource("/list-devices.txt").getPath());
        UserInfoActivity info = userInfo(Steps.withDevices(EMAIL, "secret1", 1));
        System.setProperty("stubs.devices", "no such file");   // no light waits for the list's BLE scan
        Steps.click(info, R.id.tv_regit_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Steps.idle();
        // Deleting needs a confirmation; success shows a toast, closes user info and opens login.
        assertEquals(info.getString(R.string.ayx_reg_right), Steps.toast());
        assertTrue(info.isFinishing());
        LoginActivity login = Steps.next(info, LoginActivity.class);
        // CLEAR_TOP closes the device list under it, which then polls no more: the login screen is not started again
        Steps.shown.pause().stop().destroy();
        // Two minutes of looper time give a polling device list ample chances to start login
        // again.
        Steps.idleFor(120000);
        assertNull(shadowOf(login).getNextStartedActivity());
        // The stored account name is cleared after deletion, unlike after logout.
        assertEquals("", text(login, R.id.edt_phone_or_email_num));
        AccountTest.logIn(login, EMAIL, "secret1");
        // Logging in as the deleted account shows ayx_error_tip3 and starts no screen.
        assertEquals(info.getString(R.string.ayx_error_tip3), Steps.toast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void drawerShowsTheUserOpensVoiceAssistantBackTwiceLeavesAndLogsOut() {
        Steps.signUp(EMAIL, "secret1");
        DeviceListActivity list = Steps.signIn(EMAIL, "secret1");
        drawer(list);
        assertEquals(EMAIL, text(list, R.id.tv_nick_name));
        assertEquals(EMAIL, text(list, R.id.tv_email));
        // The version line is R.string.ver_ formatted with "2.7".
        assertEquals(list.getString(R.string.ver_, "2.7"), text(list, R.id.tv_ver));
        Steps.click(list, R.id.tv_amazon);
        assertEquals(list.getString(R.string.ayx_amazon_title), text(Steps.next(list, AyxnetAmazonTip.class), R.id.tv_title));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast; the second moves the task to the back.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(list.getString(R.string.ayx_app_bakc), Steps.toast());
        assertFalse(shadowOf(list).isTaskMovedToBack());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(list).isTaskMovedToBack());

        Steps.click(list, R.id.btn_logout);
        assertTrue(list.isFinishing());
        // A fresh login screen keeps the email, clears the password and, with no stored password,
        // does not go on to the device list.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Steps.idle();
        assertEquals(EMAIL, text(login, R.id.edt_phone_or_email_num));
        assertEquals("", text(login, R.id.et_password));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
