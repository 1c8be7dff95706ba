package com.pelnotra.icodestar.zandouji.logic.jiyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuListenService;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuReplyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the JiYu and message tests share: bound services, login, toasts, list gestures. */
public final class JiYuScreens {

    private static JiYuListenService listen;

    private JiYuScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Creates the reply and listen services and hands their binders to bindService, as Android
     * does for the services the manifest registers (Robolectric binds nothing by itself).
     */
    public static void bindServices() {
        for (Class<? extends Service> type : new Class[]{JiYuReplyService.class, JiYuListenService.class}) {
            Service service = Robolectric.buildService(type).create().get();
            Intent intent = new Intent(app(), type);
            if (service instanceof JiYuListenService) {
                listen = (JiYuListenService) service;
            }
            shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app(), type), service.onBind(intent));
        }
    }

    /** Whether the listen overlay is in a window now. */
    public static boolean listenOverlayShown() throws Exception {
        Field field = JiYuListenService.class.getDeclaredField("JiYuListen_View");
        field.setAccessible(true);
        View overlay = (View) field.get(listen);
        return overlay.getParent() != null;
    }

    /** Logs in through the app's own call, as LoginActivity does. */
    public static void login(String account) {
        BaseConstant.logout();
        new User(app()).login(account, "123456");
        Screens.settle(0.3);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The text of the latest toast (the app's toasts have their own view), or "". */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        return toast.getView() != null ? Screens.texts(toast.getView()).trim() : ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds of app time. */
    public static boolean waitFor(Callable<Boolean> condition, double seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.call()) {
                return true;
            }
            Screens.settle(0.1);
        }
        return condition.call();
    }

    /** Waits for a toast with the text and answers the latest toast's text. */
    public static String awaitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        }, 5);
        return toast();
    }

    /** The interface names the server received after the given count of calls. */
    public static List<String> interfaces(Backend server, int after) {
        List<String> names = new ArrayList<String>();
        List<Backend.Call> calls = server.calls();
        for (Backend.Call call : calls.subList(after, calls.size())) {
            names.add(call.interfaceName);
        }
        return names;
    }

    /** The plain request of the last call of that interface. */
    public static String lastRequest(Backend server, String interfaceName) {
        String request = null;
        for (Backend.Call call : server.calls()) {
            if (interfaceName.equals(call.interfaceName)) {
                request = call.request;
            }
        }
        return request;
    }

    /** Asks for the next page as the list does at its end: calls its listener's onLoading. */
    public static void loadMore(PullAndSlideListView list) throws Exception {
        Field field = PullAndSlideListView.class.getDeclaredField("onRefreshListener");
        field.setAccessible(true);
        ((PullAndSlideListView.OnRefreshListener) field.get(list)).onLoading();
    }

    /** The shown row of a list (or any view group) whose texts contain the text, or null. */
    public static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }
}
