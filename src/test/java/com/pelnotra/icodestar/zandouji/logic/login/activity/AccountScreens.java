package com.pelnotra.icodestar.zandouji.logic.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.dao.AccountCacheEntityDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the tests of the account screens (login, sign-up, settings) share: a logged-out start,
 * screens opened as Android would and closed after the test (the SMS stand-in keeps the handlers
 * a screen registers until it is destroyed), typing, the last toast and the calls the backend
 * stand-in received since the start.
 */
public class AccountScreens {

    public final Backend server = BackendRule.start();
    private final int callsBefore;
    private final List<ActivityController<? extends Activity>> opened =
            new ArrayList<ActivityController<? extends Activity>>();

    /** Logged out, with no saved account: the app's singletons outlive a test. */
    public AccountScreens() {
        callsBefore = server.calls().size();
        BaseConstant.logout();
        new AccountCacheEntityDao(app()).deleteCache(null, null);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the screen an intent names and lets it load. */
    public <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        Screens.settle(1);
        @SuppressWarnings("unchecked")
        T activity = (T) controller.get();
        return activity;
    }

    public <T extends Activity> T open(Class<T> type) throws ClassNotFoundException {
        return open(new Intent(app(), type));
    }

    /**
     * The next screen of the app that it starts within the given seconds, or null; system
     * screens with no component (the permission request) are passed over.
     */
    public static Intent next(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            Intent next = Screens.nextStarted(0.1);
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    /** Opens the next screen the app starts, which must be of the given class. */
    public <T extends Activity> T openNext(Class<T> expected) throws ClassNotFoundException {
        Intent next = next(8);
        assertNotNull("no screen opened, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Destroys every screen this test opened. */
    public void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.close();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        opened.clear();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the app until the condition holds (background work included), for up to about ten
     * seconds of real time; answers whether it held.
     */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Screens.settle(0.1);
        }
        return condition.getAsBoolean();
    }

    /** Waits for that toast and answers the last toast shown. */
    public static String awaitToast(final String expected) {
        until(() -> expected.equals(toast()));
        return toast();
    }

    /** The text of the last ZandoJiToast shown, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_toastShow)).getText().toString();
    }

    /** The interface names of the calls the server received since this test began. */
    public List<String> interfaces() {
        List<String> names = new ArrayList<String>();
        for (Backend.Call call : calls()) {
            names.add(call.interfaceName);
        }
        return names;
    }

    public List<Backend.Call> calls() {
        List<Backend.Call> all = server.calls();
        return all.subList(callsBefore, all.size());
    }

    /** The last call of that interface since this test began. */
    public Backend.Call last(String interfaceName) {
        Backend.Call found = null;
        for (Backend.Call call : calls()) {
            if (interfaceName.equals(call.interfaceName)) {
                found = call;
            }
        }
        assertNotNull(interfaceName + " was not sent", found);
        return found;
    }

    /** Takes the device offline until the test ends. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
