package com.pelnotra.icodestar.zandouji;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.icodestar.zandouji.logic.login.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the backend stand-in, launches StartActivity as Android
 * would, follows the splash to the screen it opens and prints what that screen shows. Its name
 * keeps it out of the test run; run it with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendRule.start();
        Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName());
        System.out.print(Screens.texts(splash.getWindow().getDecorView()));

        Intent next = Screens.nextStarted(15);
        if (next == null) {
            System.out.println("(the splash opened no other screen)");
            return;
        }
        Activity screen = Screens.open(next, 5);
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(screen.getWindow().getDecorView()));
    }
}
