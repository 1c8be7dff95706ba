/*
 * Robolectric test that starts the Speex library's MainActivity through an explicit intent, then
 * checks its visible text and the title of its settings menu item.
 */
package com.example.speexdemo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;

import com.pelnotra.icodestar.zandouji.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The Speex library's own screen, registered in the manifest, with its R from aapt's extra packages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theScreenShowsItsLayoutAndItsMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // trim removes the whitespace around the collected text, so only the layout's wording is
        // compared.
        assertEquals("赞逗及", Screens.texts(screen.findViewById(android.R.id.content)).trim());
        // onCreateOptionsMenu is called directly on a RoboMenu, so the inflated items can be
        // looked up by id.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals("设置", menu.findItem(R.id.menu_settings).getTitle().toString());
    }
}
