package com.pelnotra.icodestar.zandouji.logic.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.HomePageFragment;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.NewFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import de.greenrobot.event.EventBus;
import backend.Store;

/** What the tests of the home tab and publishing share. */
public final class HomeTests {

    private final Backend server;
    private final int callsBefore;

    /**
     * Starts the backend stand-in, notes where this test's calls begin and logs out. The screens
     * of earlier tests stay registered on the EventBus singleton, so it starts empty again.
     */
    public HomeTests() {
        server = com.pelnotra.icodestar.zandouji.BackendRule.start();
        callsBefore = server.calls().size();
        BaseConstant.logout();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    public Backend server() {
        return server;
    }

    /** The calls with the given interface name this test made, oldest first. */
    public List<Backend.Call> calls(String interfaceName) {
        List<Backend.Call> found = new ArrayList<Backend.Call>();
        List<Backend.Call> all = server.calls();
        for (Backend.Call call : all.subList(callsBefore, all.size())) {
            if (interfaceName.equals(call.interfaceName)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The plain request of the last call with that name, or null. */
    public JSONObject lastRequest(String interfaceName) {
        List<Backend.Call> found = calls(interfaceName);
        return found.isEmpty() ? null : JSON.parseObject(found.get(found.size() - 1).request);
    }

    /** The post the last call with that name published (its reply's data.Info.infoId). */
    public Store.Info published(String interfaceName) {
        List<Backend.Call> found = calls(interfaceName);
        int infoId = JSON.parseObject(found.get(found.size() - 1).reply)
                .getJSONObject("data").getJSONObject("Info").getIntValue("infoId");
        synchronized (server.store()) {
            return server.store().infos.get(infoId);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in through the app's own code, as LoginActivity does. */
    public static void login(String account) {
        new User(app()).login(account, "123456");
    }

    /** Takes the device off the network. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Puts the device on Wi-Fi. */
    public static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
    }

    /** Puts the device on mobile data. */
    public static void mobile() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
    }

    /** A connected network that names its type, as a device's does. */
    private static void network(int type, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Lets a bindService of the app reach the service as Android would: the service is created
     * and its onBind binder is handed to the caller's connection.
     */
    public static void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(app(), type);
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app(), type), service.onBind(intent));
    }

    /** Opens the main screen as the splash does; its home tab shows the newest feed. */
    public static MainActivity openMain() throws Exception {
        return (MainActivity) Screens.open(new Intent(app(), MainActivity.class), 4);
    }

    /** One of the pages of the home tab (New, Special, Follow). */
    public static <T extends Fragment> T homePage(MainActivity main, Class<T> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("index");
        for (Fragment f : ((HomePageFragment) home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the home tab");
    }

    /** The newest feed's list on the home tab. */
    public static PullAndSlideListView feed(MainActivity main) {
        return (PullAndSlideListView) homePage(main, NewFragment.class).getView().findViewById(R.id.LatestList_List);
    }

    /** The row view a list's adapter builds for a post, as the list asks for it. */
    public static View rowView(ListView list, int infoId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeListBean && ((HomeListBean) item).getInfo() != null
                    && ((HomeListBean) item).getInfo().getInfoId() == infoId) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for post " + infoId);
    }

    /** The feed rows a list holds (its adapter's items). */
    public static List<HomeListBean> rows(ListView list) {
        List<HomeListBean> rows = new ArrayList<HomeListBean>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeListBean) {
                rows.add((HomeListBean) item);
            }
        }
        return rows;
    }

    /** Ids of the content rows of a list, skipping the ad banner. */
    public static List<Integer> infoIds(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (HomeListBean row : rows(list)) {
            if (row.getInfo() != null) {
                ids.add(row.getInfo().getInfoId());
            }
        }
        return ids;
    }

    /** Asks for the next page as the list does at its end: calls its listener's onLoading. */
    public static void loadMore(PullAndSlideListView list, double seconds) throws Exception {
        Field f = PullAndSlideListView.class.getDeclaredField("onRefreshListener");
        f.setAccessible(true);
        ((PullAndSlideListView.OnRefreshListener) f.get(list)).onLoading();
        Screens.settle(seconds);
    }

    /**
     * Runs the main looper in small steps until the condition holds, at most the given seconds of
     * app time (for what shows only for a while, such as the refresh tip).
     */
    public static boolean until(BooleanSupplier condition, double seconds) {
        for (int i = 0; i < seconds * 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** The text of the last toast the app showed (ZandoJiToast or a plain one), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView text = (TextView) toast.getView().findViewById(R.id.tv_toastShow);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server's topics, newest first. */
    public List<Store.Topic> topics() {
        Store store = server().store();
        List<Store.Topic> topics;
        synchronized (store) {
            topics = new ArrayList<Store.Topic>(store.topics.values());
        }
        topics.sort((a, b) -> new BigDecimal(b.topicPublishTime).compareTo(new BigDecimal(a.topicPublishTime)));
        return topics;
    }

    /** The ids of a topic's posts, newest first. */
    public List<Integer> postsOf(Store.Topic topic) {
        Store store = server().store();
        List<Integer> ids = new ArrayList<Integer>();
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                if (i.topicId == topic.topicId) {
                    ids.add(0, i.infoId);
                }
            }
        }
        return ids;
    }
}
