/*
 * Robolectric tests of the picture maker. They open it with a title, write in the visible text
 * boxes, make a preview and publish, then count the user's creations in the Store before and
 * after. The title extra comes back as getPictureList's Info.title and as the maker's description.
 * The tests also cover refusing empty text and publishing without a login, the focus-driven resize
 * bar, and the offline empty view.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** Pictures: writing on the maker's pictures, previewing and publishing to the 秀圈. */
@RunWith(RobolectricTestRunner.class)
public class PictureActivityTest {

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /** Opens the maker as the discover page's link does. */
    private static Activity openMaker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        // The discover link passes this title; it becomes the getPictureList request's Info.title.
        intent.putExtra("params", "图说动漫");
        return Screens.open(intent, 3);
    }

    /** The text boxes of the maker's pictures that show one. */
    private static List<EditText> boxes(Activity maker) {
        LinearLayout pictures = (LinearLayout) maker.findViewById(R.id.ll_view);
        List<EditText> boxes = new ArrayList<EditText>();
        for (int i = 0; i < pictures.getChildCount(); i++) {
            // Returns null for a picture whose layout has no text box; hidden boxes are left out
            // too, so indexes count only boxes the user can type in.
            View box = pictures.getChildAt(i).findViewById(R.id.et_pictureText);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                boxes.add((EditText) box);
            }
        }
        return boxes;
    }

    private List<Store.Creation> creationsOf(int userId) {
        List<Store.Creation> found = new ArrayList<Store.Creation>();
        Store store = t.server().store();
        synchronized (store) {
            // Keeps the store's order, so indexes in the result line up with the order in which
            // creations were added to the list.
            for (Store.Creation c : store.creations) {
                if (c.userId == userId) {
                    found.add(c);
                }
            }
        }
        return found;
    }

    @Test
    public void aUserWritesOnAPictureAndPublishesIt() throws Exception {
        int userId = DiscoverTests.login("jiyou@mail.example");
        // Taken before the maker opens, so the later size shows exactly how many creations
        // publishing added.
        int made = creationsOf(userId).size();
        Activity maker = openMaker();
        assertEquals("图说动漫", t.lastRequest("getPictureList").getJSONObject("Info").getString("title"));
        // The pictures returned for this title show two text boxes between them.
        assertEquals(2, boxes(maker).size());
        boxes(maker).get(0).setText("周末愉快");
        maker.findViewById(R.id.but_madePhoto).performClick();
        // The preview is the screen the make button started.
        Activity preview = Screens.open(Screens.nextStarted(1), 1);

        preview.findViewById(R.id.but_publishPhoto).performClick();
        Screens.settle(3);
        assertEquals("上传图片成功！", DiscoverTests.lastToast());
        List<Store.Creation> mine = creationsOf(userId);
        assertEquals(made + 1, mine.size());
        // The entry at the old count is the first one beyond those that existed before; its url
        // points under /files/, where the upload was stored.
        assertTrue(mine.get(made).url.contains("/files/"));

        // The maker opens again on the same pictures.
        Intent again = Screens.nextStarted(1);
        assertEquals(PictureActivity.class.getName(), again.getComponent().getClassName());
        Activity maker2 = Screens.open(again, 3);
        assertEquals("图说动漫", ((TextView) maker2.findViewById(R.id.tv_pictureDescription)).getText().toString());
        assertEquals("图说动漫", t.lastRequest("getPictureList").getJSONObject("Info").getString("title"));
    }

    @Test
    public void withNoTextOrNoLoginNothingIsMadeOrSent() throws Exception {
        Activity maker = openMaker();
        // Both boxes are empty, so the maker only toasts and starts no preview.
        maker.findViewById(R.id.but_madePhoto).performClick();
        Screens.settle(1);
        assertEquals("请输入文字！", DiscoverTests.lastToast());
        assertEquals(null, Screens.nextStarted(0.5));

        // Text in the second box alone is enough to make a preview.
        boxes(maker).get(1).setText("早上好");
        maker.findViewById(R.id.but_madePhoto).performClick();
        Activity preview = Screens.open(Screens.nextStarted(1), 1);
        // Nobody is logged in, so publishing stops at the toast and no setCreate request is sent.
        preview.findViewById(R.id.but_publishPhoto).performClick();
        Screens.settle(1);
        assertEquals("请先登录哦！", DiscoverTests.lastToast());
        assertTrue(t.requests("setCreate").isEmpty());
    }

    @Test
    public void typingInABoxSwapsTheTitleForTheResizeBarWhichGrowsTheBox() throws Exception {
        Activity maker = openMaker();
        EditText box = boxes(maker).get(0);
        // Focusing a box swaps the title bar for the resize bar.
        box.requestFocus();
        Screens.settle(0.5);
        assertEquals(View.VISIBLE, maker.findViewById(R.id.view_upOrDown).getVisibility());
        assertEquals(View.GONE, maker.findViewById(R.id.view_title).getVisibility());
        // The box's parent is the area the buttons resize.
        View area = (View) box.getParent();
        int before = area.getMeasuredHeight();
        maker.findViewById(R.id.but_editTextUp).performClick();
        Screens.settle(0.5);
        // Each tap changes the height by 10 pixels; for example, 200 becomes 210 after up and 200
        // again after down.
        assertEquals(before + 10, area.getMeasuredHeight());
        maker.findViewById(R.id.but_editTextDown).performClick();
        Screens.settle(0.5);
        assertEquals(before, area.getMeasuredHeight());
    }

    @Test
    public void offlineTheMakerSaysThereIsNoNetwork() throws Exception {
        // Offline before opening, so no getPictureList request is sent.
        DiscoverTests.offline();
        Activity maker = openMaker();
        assertTrue(Screens.texts(maker.findViewById(R.id.view_empty)).contains(maker.getString(R.string.network_no)));
        assertTrue(t.requests("getPictureList").isEmpty());
    }
}
