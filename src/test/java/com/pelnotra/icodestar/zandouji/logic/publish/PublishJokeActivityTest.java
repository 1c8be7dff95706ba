/*
 * Tests publishing a joke, and also provides two helpers that the app and video tests reuse.
 * publishFrom opens the title bar's publish popup and returns the screen started by the chosen
 * entry. pickPhoto answers a screen's album request with a real PNG file. The first test publishes
 * a joke with a photo, then refreshes the newest feed and checks that the joke comes first, with
 * its author's nickname and a formatted time. The other tests check that a network drop followed
 * by reconnection sends nothing, that blank text is refused, and that the publish button asks a
 * logged-out user to log in.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.receiver.NetBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;
import de.greenrobot.event.EventBus;

/** Publishing a joke from the home tab; it then tops the newest feed. */
@RunWith(RobolectricTestRunner.class)
public class PublishJokeActivityTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    /** Opens the publish popup of the home tab and taps one of its entries. */
    public static Activity publishFrom(MainActivity main, int entry) throws Exception {
        main.findViewById(R.id.TitleStyle_Publish_But).performClick();
        // The popup is reached through the shadow application's latest popup window, because it is
        // not part of the activity's view tree.
        shadowOf(HomeTests.app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        Intent intent = Screens.nextStarted(1);
        return Screens.open(intent, 1);
    }

    /** Answers the album the screen opened with a photo picked from the device. */
    public static void pickPhoto(Activity screen, String name) throws Exception {
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // The screen must have asked for content through ACTION_GET_CONTENT, and Robolectric only
        // records that request, so the test answers it.
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // A real 40 by 30 PNG is written into the app's external files directory, so the screen
        // can decode an actual image from the returned file Uri.
        File file = new File(screen.getExternalFilesDir(null), name);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aJokeWithAPhotoIsPublishedAndTopsTheNewestFeed() throws Exception {
        Store store = home.server().store();
        // Locking the store while checking and adding keeps a second add of the same account from
        // happening if the test runs again in the same process.
        synchronized (store) {
            if (store.findAccount("nopic@mail.example") == null) {
                store.addUser(Store.EMAIL, "nopic@mail.example", null, "123456", "没头像");
            }
        }
        HomeTests.login("nopic@mail.example");
        MainActivity main = HomeTests.openMain();
        Activity publish = publishFrom(main, R.id.Publish_Joke);

        publish.findViewById(R.id.PublishAdd_Image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Publish_Dialog_Photo_Btn).performClick();
        pickPhoto(publish, "joke.png");
        // The delete button only shows once a photo has been set.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.PublishAdd_Delete_Btn).getVisibility());
        ((EditText) publish.findViewById(R.id.PublishJoke_Content)).setText("我的第一个段子");
        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(3);

        // The single upload is the photo.
        assertEquals(1, home.calls("upload").size());
        assertEquals(publish.getString(R.string.publish_success), HomeTests.lastToast());
        assertTrue(publish.isFinishing());
        Store.Info joke = home.published("setDuan");
        assertEquals("我的第一个段子", joke.content);
        assertEquals(Store.JOKE, joke.typeId);
        assertEquals(1, joke.imgPath.size());

        PullAndSlideListView feed = HomeTests.feed(main);
        // Pull-refresh reloads the newest feed, which must now start with the joke just stored.
        feed.pullRefresh();
        Screens.settle(3);
        assertEquals(joke.infoId, (int) HomeTests.infoIds(feed).get(0));
        View row = HomeTests.rowView(feed, joke.infoId);
        assertEquals("我的第一个段子", ((TextView) row.findViewById(R.id.ItemType_Content_Text)).getText().toString());
        assertEquals("没头像", ((TextView) row.findViewById(R.id.ItemType_Name_Text)).getText().toString());
        // The time row must match DateUtils.getFormatDate applied to the stored createtime.
        assertEquals(com.lorvito.fanaolibs.utils.DateUtils.getFormatDate(joke.createtime),
                ((TextView) row.findViewById(R.id.ItemType_Time_Text)).getText().toString());
    }

    @Test
    public void aNetworkDropWhileWritingPublishesNothingWhenTheNetworkIsBack() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity publish = publishFrom(HomeTests.openMain(), R.id.Publish_Joke);
        ((EditText) publish.findViewById(R.id.PublishJoke_Content)).setText("还没写完");
        // These two posts imitate NetBroadcastReceiver losing and then regaining the network, and
        // the reconnect must not publish the unfinished draft.
        EventBus.getDefault().post(NetBroadcastReceiver.NETWORK_UNAVAILABLE);
        EventBus.getDefault().post(NetBroadcastReceiver.NETWORK_AVAILABLE);
        Screens.settle(2);
        assertTrue(home.calls("setDuan").isEmpty());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void anEmptyJokeIsNotSent() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity publish = publishFrom(HomeTests.openMain(), R.id.Publish_Joke);
        ((EditText) publish.findViewById(R.id.PublishJoke_Content)).setText("   ");
        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(1);
        assertEquals(publish.getString(R.string.content_donot_null), HomeTests.lastToast());
        assertTrue(home.calls("setDuan").isEmpty());
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void loggedOutThePublishButtonAsksToLogInFirst() throws Exception {
        MainActivity main = HomeTests.openMain();
        main.findViewById(R.id.TitleStyle_Publish_But).performClick();
        // No screen opens, only the login toast shows.
        assertEquals(main.getString(R.string.login_first), HomeTests.lastToast());
    }
}
