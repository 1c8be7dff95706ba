/*
 * Tests profile editing as the sign-up screens open it: avatar upload, saving, and leaving without
 * a nickname. signUpAndOpen registers and logs in an account directly through User, then opens the
 * screen with the session and user ids as extras. chooseAvatar plays the gallery-and-crop path: it
 * creates an image file behind a new MediaStore row, answers the gallery request with that file,
 * then writes a PNG where the crop request wants its output and answers that too. Server state is
 * read from the Store while holding its monitor.
 */
package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.app;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.awaitToast;
import static com.pelnotra.icodestar.zandouji.logic.login.activity.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

/** Profile editing, as the sign-up screens open it. */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {

    private AccountScreens screens;

    @Before
    public void setUp() {
        screens = new AccountScreens();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /** A new account, logged in, and the profile screen as the sign-up screens open it. */
    private UserEditActivity signUpAndOpen(String email) throws Exception {
        User user = new User(app());
        // registerByEmail answers 0 on success; it and the login are the first two requests in
        // every test here.
        assertEquals(0, user.registerByEmail(email, "abc123", "abc123"));
        user.login(email, "abc123");
        Intent intent = new Intent(app(), UserEditActivity.class);
        intent.putExtra("sessionId", BaseConstant.SESSION_ID);
        intent.putExtra("userId", BaseConstant.USER_ID);
        return screens.open(intent);
    }

    private static void png(File file) throws Exception {
        // Creates missing parent folders so a file can be written at whatever path the provider or
        // crop request names.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // A blank 24 by 24 bitmap is enough for a valid PNG file.
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Picks a gallery photo through the avatar dialog and answers the crop screen. */
    private static void chooseAvatar(UserEditActivity edit) throws Exception {
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        photo.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        Uri row = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // The provider assigns the file path; it is read back so a file can be written where the
        // row points.
        Cursor cursor = app().getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File picked = new File(cursor.getString(0));
        cursor.close();
        png(picked);

        edit.findViewById(R.id.iv_my_UserLoginHead).performClick();
        // The latest dialog is the avatar chooser, and tv_byLocal picks from the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_byLocal).performClick();
        ShadowActivity shadow = shadowOf(edit);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // Answering the gallery request with the picked file's URI makes the screen ask for a
        // crop.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs under Robolectric, so the test writes the cropped image where the
        // request expects it.
        png(new File(output.getPath()));
        // An empty OK result completes the crop step.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theChosenAvatarIsUploadedAndDoneSavesTheProfileThenOffersFollows() throws Exception {
        final UserEditActivity edit = signUpAndOpen("profile@mail.example");
        type(edit, R.id.et_userNickname, "新朋友");
        type(edit, R.id.et_characterSignContent, "你好");
        edit.findViewById(R.id.rb_radioButtonGirl).performClick();
        edit.findViewById(R.id.but_done).performClick();
        // Done with no avatar is refused on the device with a toast and sends no profile update.
        assertEquals("请设置头像", awaitToast("请设置头像"));
        assertFalse(screens.interfaces().contains("modifyUserInfo"));

        chooseAvatar(edit);
        // The upload starts on its own after the crop; the test waits for its request, then a
        // second more for the reply.
        AccountScreens.until(() -> screens.interfaces().contains("upload"));
        Screens.settle(1);
        edit.findViewById(R.id.but_done).performClick();

        // Saving the profile leads on to AttentionActivity.
        screens.openNext(AttentionActivity.class);
        // Indices 0 and 1 hold reg and login from signUpAndOpen, so 2 and 3 must be the upload and
        // the profile update.
        assertEquals(java.util.Arrays.asList("upload", "modifyUserInfo"), screens.interfaces().subList(2, 4));
        Store store = screens.server.store();
        synchronized (store) {
            Store.User user = store.users.get(BaseConstant.USER_ID);
            assertEquals("新朋友", user.nickName);
            assertEquals("你好", user.signature);
            // The girl button is stored as sex 2.
            assertEquals(2, user.sex);
            assertTrue("the uploaded file is the avatar: " + user.avatar, user.avatar.contains("/files/"));
            // Takes the file name between the last slash and the query: for …/files/a.png?v=1 that
            // is a.png, which must be a key of the store's media.
            String stored = user.avatar.substring(user.avatar.lastIndexOf('/') + 1, user.avatar.indexOf('?'));
            assertTrue(user.avatar, store.media.get(stored) != null);
        }
    }

    @Test
    public void anAvatarTheServerRefusesShowsItsWord() throws Exception {
        UserEditActivity edit = signUpAndOpen("refused@mail.example");
        Store store = screens.server.store();
        synchronized (store) {
            // A new server session for the same user makes the device's session stale, so the
            // upload is refused with the server's message.
            store.openSession(store.users.get(BaseConstant.USER_ID));
        }
        chooseAvatar(edit);
        assertEquals("您的账号已在其他设备登录", awaitToast("您的账号已在其他设备登录"));
    }

    @Test
    public void leavingWithoutANicknameLogsTheNewAccountOut() throws Exception {
        UserEditActivity edit = signUpAndOpen("leaver@mail.example");
        // Back before any nickname is set logs the new account out and returns to the login
        // screen.
        edit.findViewById(R.id.ib_myUserInfo_back).performClick();
        screens.openNext(LoginActivity.class);
        AccountScreens.until(() -> screens.interfaces().contains("logout"));
        assertTrue(screens.interfaces().contains("logout"));
        assertFalse(BaseConstant.isLogined());
        assertTrue(edit.isFinishing());
    }
}
