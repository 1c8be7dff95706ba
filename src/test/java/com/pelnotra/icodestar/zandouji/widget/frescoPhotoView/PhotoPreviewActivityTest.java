/*
 * Drives PhotoPreviewActivity in two ways: from a feed row's image after adding a two-image post
 * to the backend store, and directly by an intent with an "imageList" extra. It checks the
 * one-based page counter, the pager's page count, and the download button. The button writes the
 * shown image under zandouji_code_images on external storage, named after the last segment of its
 * address. It refuses an address that does not carry the image size, and answers a second press
 * for a saved file with the file_loaded toast.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Store;

/** The photo preview a feed row's image opens, and saving a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    /**
     * A fresh HomeTests for each test, giving the backend store and the main screen to open rows
     * from.
     */
    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    /**
     * Reads the bytes the media server serves for an address, to compare with the saved file byte
     * for byte.
     */
    private static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aRowsImagesPageWithACounterAndTheShownOneIsSaved() throws Exception {
        Store store = home.server().store();
        Store.Info joke;
        // The post and both images are added together under the store's lock.
        synchronized (store) {
            joke = store.addInfo(Store.JOKE, store.findAccount("13800000001").userId, "两张图");
            joke.imgPath.add(store.media.image("preview_1.png", 300, 200, 0xAA0000));
            joke.imgPath.add(store.media.image("preview_2.png", 200, 300, 0x00AA00));
        }
        HomeTests.rowView(HomeTests.feed(HomeTests.openMain()), joke.infoId).findViewById(R.id.ItemType_Image)
                .performClick();
        // The image click starts the preview by an intent, which is then caught and opened as its
        // own screen.
        Intent intent = Screens.nextStarted(1);
        Activity preview = Screens.open(intent, 2);

        TextView counter = (TextView) preview.findViewById(R.id.Photo_PagersNumber);
        // The counter starts at one: the first of two images shows "1/2", and moving to index 1
        // shows "2/2".
        assertEquals("1/2", counter.getText().toString());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.Photo_ImagePage);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);   // where a swipe ends
        Screens.settle(1);
        assertEquals("2/2", counter.getText().toString());

        // The expected name is the last segment of the second image's address, since that image is
        // the one shown after the page change.
        File saved = new File(Environment.getExternalStorageDirectory(), "zandouji_code_images/preview_2.png");
        // Deleted first, so a file left by an earlier run cannot satisfy the wait below.
        saved.delete();
        preview.findViewById(R.id.Photo_Download).performClick();
        // The save completes after the click returns, so the test polls for up to 5 for a
        // non-empty file.
        assertTrue(HomeTests.until(() -> saved.length() > 0, 5));
        assertArrayEquals(fetch(joke.imgPath.get(1)), Files.readAllBytes(saved.toPath()));

        // A second press on an image already saved writes nothing new and only toasts file_loaded.
        preview.findViewById(R.id.Photo_Download).performClick();
        assertEquals(preview.getString(R.string.file_loaded), HomeTests.lastToast());
    }

    @Test
    public void aPhotoWithoutItsSizeInTheAddressIsNotSaved() throws Exception {
        ArrayList<String> images = new ArrayList<String>();
        // Unlike the addresses media.image makes, this one carries no image size, so the download
        // is refused with image_load_error and no file is written.
        images.add("http://media.example/files/plain.png");
        Intent intent = new Intent(HomeTests.app(), PhotoPreviewActivity.class);
        intent.putStringArrayListExtra("imageList", images);
        Activity preview = Screens.open(intent, 1);

        // With a single image the page counter is hidden.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.Photo_PagersNumber).getVisibility());
        preview.findViewById(R.id.Photo_Download).performClick();
        assertEquals(preview.getString(R.string.image_load_error), HomeTests.lastToast());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "zandouji_code_images/plain.png").exists());
    }

    @Test
    public void aPhotoAddressWithoutAnExtensionIsSavedUnderItsName() throws Exception {
        ArrayList<String> images = new ArrayList<String>();
        // The image's name has no extension; the file is still saved under that bare name.
        images.add(home.server().store().media.image("no_extension", 40, 30, 0x0000AA));
        Intent intent = new Intent(HomeTests.app(), PhotoPreviewActivity.class);
        intent.putStringArrayListExtra("imageList", images);
        Activity preview = Screens.open(intent, 1);

        File saved = new File(Environment.getExternalStorageDirectory(), "zandouji_code_images/no_extension");
        saved.delete();
        preview.findViewById(R.id.Photo_Download).performClick();
        assertTrue(HomeTests.until(() -> saved.length() > 0, 5));
        assertArrayEquals(fetch(images.get(0)), Files.readAllBytes(saved.toPath()));
    }
}
