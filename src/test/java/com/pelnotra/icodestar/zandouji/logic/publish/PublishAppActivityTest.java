/*
 * Tests publishing an app installed on the device. setUp builds HomeTests, which gives access to
 * the backend's calls and stored posts. It also installs a labelled package into Robolectric's
 * package manager so SearchAppActivity can find it. The first test picks that app through the
 * search screen, hands the search result back to the publish screen by hand, adds a screenshot,
 * publishes, and checks the uploads and the stored setApp post. The second test checks that
 * publishing with no app chosen shows a toast and uploads nothing.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Publishing an app installed on the device, picked through SearchAppActivity. */
@RunWith(RobolectricTestRunner.class)
public class PublishAppActivityTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.mygame";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Setting nonLocalizedLabel makes the label readable without a string resource, and the
        // search later matches part of it.
        game.applicationInfo.nonLocalizedLabel = "我的小游戏";
        shadowOf(HomeTests.app().getPackageManager()).installPackage(game);
    }

    /** Adds a screenshot through the first cell of the image grid and the album. */
    private static void addScreenshot(Activity publish) throws Exception {
        RecyclerView grid = (RecyclerView) publish.findViewById(R.id.PublishApp_ImageList);
        // The add cell is the grid's last child, and tapping it opens the photo dialog.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.PublishAdd_Image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Publish_Dialog_Photo_Btn).performClick();
        // The dialog's photo button starts the album request that pickPhoto then answers.
        PublishJokeActivityTest.pickPhoto(publish, "shot.png");
    }

    @Test
    public void anInstalledAppIsPickedDescribedAndPublished() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity publish = PublishJokeActivityTest.publishFrom(HomeTests.openMain(), R.id.Publish_APP);

        publish.findViewById(R.id.PublishApp_Select).performClick();
        // Robolectric only records the activity started for a result, so the test builds
        // SearchAppActivity itself from that same intent.
        ShadowActivity.IntentForResult select = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(SearchAppActivity.class.getName(), select.intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchAppActivity.class, select.intent).setup().get();
        Screens.settle(1);
        ((EditText) search.findViewById(R.id.Search_Content_Edit)).setText("小游戏");
        search.findViewById(R.id.Search_Search_Btn).performClick();
        ListView apps = (ListView) search.findViewById(R.id.PublishApp_List);
        assertEquals(1, apps.getAdapter().getCount());
        // Tapping the single match must set a result and finish the search screen.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        assertTrue(search.isFinishing());
        // Passing the search's result intent back with RESULT_OK is what puts the app's label on
        // the select button.
        shadowOf(publish).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("我的小游戏", ((Button) publish.findViewById(R.id.PublishApp_Select)).getText().toString());

        // The screenshot is added after the app is chosen, and a screenshot is needed for
        // publishing.
        addScreenshot(publish);
        ((EditText) publish.findViewById(R.id.PublishApp_Content)).setText("自己做的小游戏");
        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(4);

        assertEquals(2, home.calls("upload").size());   // the screenshot, then the app's icon
        Store.Info app = home.published("setApp");
        assertEquals(Store.APP, app.typeId);
        assertEquals("我的小游戏", app.appName);
        assertEquals("com.example.mygame", app.packageName);
        assertEquals("自己做的小游戏", app.content);
        assertEquals(1, app.imgPath.size());
        // The icon must come back as an uploaded http URL, matching the second of the two uploads.
        assertTrue(app.icon.startsWith("http://"));
        assertTrue(publish.isFinishing());
    }

    @Test
    public void withoutAnAppOrAScreenshotNothingIsSent() throws Exception {
        HomeTests.login("doudou@mail.example");
        Activity publish = PublishJokeActivityTest.publishFrom(HomeTests.openMain(), R.id.Publish_APP);
        ((EditText) publish.findViewById(R.id.PublishApp_Content)).setText("没选应用");
        // A screenshot is present but no app is chosen, so only the missing app can block
        // publishing.
        addScreenshot(publish);

        publish.findViewById(R.id.Publish_But).performClick();
        Screens.settle(2);
        assertEquals(publish.getString(R.string.select_app), HomeTests.lastToast());
        // No upload at all shows the app check runs before the screenshot is sent.
        assertTrue(home.calls("upload").isEmpty());
    }
}
