/*
 * Tests the app's broadcast receivers by sending broadcasts the way Android delivers them and
 * recording what the app posts on the default EventBus. Events is registered before each test and
 * unregistered after, and it collects EvenMessage codes, strings and Intents in arrival order. The
 * cases are: JPush registration and the id that login requests carry, push messages and opened
 * notifications, network changes, new chat messages and the head-icon receiver.
 */
package com.pelnotra.icodestar.zandouji.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.SignInActivity;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/** The receivers as Android delivers their broadcasts (the push type-51 branch is LoginAlertDialogActivityTest's). */
@RunWith(RobolectricTestRunner.class)
public class MyJpushReceiverTest {

    /** What the app posts on its event bus. */
    public static class Events {
        /**
         * Everything posted, in arrival order; tests compare its toString against expected text.
         */
        final List<Object> got = new ArrayList<Object>();

        public void onEvent(EvenMessage message) {
            // 10 also comes, late and from another thread, after the chat login of a login.
            if (message.getMessage() != 10) {
                // Every other code is stored as "EvenMessage n" so that a whole sequence can be
                // asserted as a single string.
                got.add("EvenMessage " + message.getMessage());
            }
        }

        public void onEvent(String text) {
            got.add(text);
        }

        /**
         * A new chat message arrives here as the broadcast Intent itself.
         */
        public void onEvent(Intent intent) {
            got.add(intent);
        }
    }

    private Application app;
    private Events events;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        events = new Events();
        // Registered for each test and unregistered in tearDown, so one test's collector never
        // receives events from another test.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Builds a JPush broadcast carrying a fixed title and alert plus the given extras JSON, which
     * decides where an opened notification leads.
     */
    private static Intent push(String action, String extras) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "赞逗及");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "你有新消息");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        return intent;
    }

    @Test
    public void theRegistrationIdGoesWithEveryLaterRequest() {
        Backend server = BackendRule.start();
        // Cleared first, so the assertion below shows that JPush initialisation is what sets it.
        BaseConstant.JPUSH_ID = null;
        JPushInterface.init(app);
        Screens.settle(0.2);
        String id = JPushInterface.getRegistrationID(app);
        assertEquals(id, BaseConstant.JPUSH_ID);

        new User(app).login("jiyou@mail.example", "123456");
        List<Backend.Call> calls = server.calls();
        String request = null;
        // Keeps the request of the last login call the server recorded.
        for (Backend.Call call : calls) {
            if ("login".equals(call.interfaceName)) {
                request = call.request;
            }
        }
        // The login request carries the registration id under RequestParams.RegistrationID.
        assertEquals(id, JSON.parseObject(request).getJSONObject("RequestParams").getString("RegistrationID"));
    }

    @Test
    public void aPushMessageTellsTheAppAndAnOpenedNotificationOpensItsPage() {
        // The message broadcast and the notification broadcast together post EvenMessage 11 and
        // then 12.
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"msg\":{\"type\":\"1\",\"mesCount\":\"2\"}}"));
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ""));
        Screens.settle(0.2);
        assertEquals("[EvenMessage 11, EvenMessage 12]", events.got.toString());

        // An opened notification whose extras hold a url opens SignInActivity with that url and
        // the notification's title.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"url\":\"http://share.example/sign.html\"}"));
        Screens.settle(0.2);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://share.example/sign.html", page.getStringExtra("url"));
        assertEquals("赞逗及", page.getStringExtra("title"));

        // Extras without a url open MainActivity instead.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}"));
        Screens.settle(0.2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Extras that are not JSON open nothing.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "不是JSON"));
        Screens.settle(0.2);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNetworkChangeAndANewChatMessageArePassedOnTheEventBus() {
        // A connectivity change posts EvenMessage 11 and then the string network_available.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle(0.2);
        assertEquals("[EvenMessage 11, network_available]", events.got.toString());

        events.got.clear();
        Intent message = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
        message.putExtra("msgid", "m1");
        message.putExtra("from", "zdj1");
        // Sent as an ordered broadcast; the receiver passes the Intent on unchanged, so its extras
        // can be read back.
        app.sendOrderedBroadcast(message, null);
        Screens.settle(0.2);
        assertEquals(1, events.got.size());
        assertEquals("zdj1", ((Intent) events.got.get(0)).getStringExtra("from"));

        events.got.clear();
        // A broadcast aimed directly at HeadIconChangedReceiver posts no event and starts no
        // screen.
        app.sendBroadcast(new Intent(app, HeadIconChangedReceiver.class));
        Screens.settle(0.2);
        assertTrue(events.got.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
