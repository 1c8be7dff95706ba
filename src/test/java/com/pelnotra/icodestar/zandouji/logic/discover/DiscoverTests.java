package com.pelnotra.icodestar.zandouji.logic.discover;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/**
 * What the discover tests share: the backend calls made since a test began, login through the
 * app's own User, the text of the app's toast and going offline.
 */
public final class DiscoverTests {

    private final Backend server;
    private final int callsBefore;

    /** Starts the backend stand-in if needed, logs out and remembers how many calls it has seen. */
    public DiscoverTests() {
        server = BackendRule.start();
        callsBefore = server.calls().size();
        BaseConstant.logout();
    }

    public Backend server() {
        return server;
    }

    /** The requests (plain JSON) of the calls with this interface name made since this test began. */
    public List<JSONObject> requests(String interfaceName) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        List<Backend.Call> calls = server.calls();
        for (Backend.Call call : calls.subList(callsBefore, calls.size())) {
            if (interfaceName.equals(call.interfaceName)) {
                found.add(JSON.parseObject(call.request));
            }
        }
        return found;
    }

    /** The last such request, failing when there was none. */
    public JSONObject lastRequest(String interfaceName) {
        List<JSONObject> found = requests(interfaceName);
        assertTrue("no " + interfaceName + " request", !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** Logs in as the login screen does, and answers the user id. */
    public static int login(String account) {
        new User(RuntimeEnvironment.getApplication()).login(account, "123456");
        assertTrue(BaseConstant.USER_ID > 0);
        return BaseConstant.USER_ID;
    }

    /** The text of the toast shown last, or null when none was shown. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : Screens.texts(toast.getView()).trim();
    }

    /** Asks for the next page as the list does at its end: calls its listener's onLoading. */
    public static void loadMore(PullAndSlideListView list) throws Exception {
        Field field = PullAndSlideListView.class.getDeclaredField("onRefreshListener");
        field.setAccessible(true);
        ((PullAndSlideListView.OnRefreshListener) field.get(list)).onLoading();
    }

    /** A page as a WebView gets it from the backend stand-in. */
    public static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The bridge calls of a page's links, each {function, json, name} as its JavaScript passes them. */
    public static List<String[]> links(String page) {
        List<String[]> calls = new ArrayList<String[]>();
        Matcher m = Pattern.compile("android\\.(function\\d)\\('(.*?)','(.*?)'\\)").matcher(page);
        while (m.find()) {
            String json = m.group(2).replace("&quot;", "\"").replace("&amp;", "&").replace("\\'", "'");
            calls.add(new String[]{m.group(1), json, m.group(3)});
        }
        return calls;
    }

    /** Calls a bridge object's method as a page's link does. */
    public static void call(Object bridge, String[] link) throws Exception {
        bridge.getClass().getMethod(link[0], String.class, String.class).invoke(bridge, link[1], link[2]);
    }

    /** Turns the device's network off. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }
}
