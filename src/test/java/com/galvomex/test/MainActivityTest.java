package com.galvomex.test;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pelnotra.icodestar.zandouji.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The galvomex library's own screen, registered in the manifest, with its R from aapt's extra packages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theScreenShowsItsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("赞逗及", Screens.texts(screen.findViewById(android.R.id.content)).trim());
    }
}
