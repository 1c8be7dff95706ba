/*
 * Checks the collection screens by driving them with real request flows. Each test signs up a
 * fresh user through User, then publishes and collects posts by posting the same interface calls a
 * screen would send, synchronously through xUtils. shown() unwraps the list's header adapter to
 * read info ids in display order. The tests cover newest-first paging with a pull that brings a
 * new item, the empty state, a collect-change broadcast reaching a row, and the older two-page
 * collect screen.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.NewDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.my.fragment.MyCollectJYJYFragment;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** My collections: MyCollectNewActivity, and MyCollectActivity with its two pages. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectNewActivityTest {

    private Application app;
    private Backend server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        BaseConstant.logout();
    }

    /** Registers and logs in a new user, as the sign-up screens do. */
    private void register() {
        // System.nanoTime() makes the email unique, so tests never share an account or its
        // collections.
        String mail = "keep" + System.nanoTime() + "@mail.example";
        User user = new User(app);
        // registerByEmail returns 0 when sign-up succeeds; login then fills BaseConstant.USER_ID
        // and SESSION_ID for send().
        assertEquals(0, user.registerByEmail(mail, "123456", "123456"));
        user.login(mail, "123456");
    }

    /** Publishes a joke as the logged-in user and answers its id. */
    private int publish(String content) throws Throwable {
        // The new post's id is found afterwards as the user's highest info id, which relies on ids
        // growing with each post.
        send("setDuan", "content", content);
        return lastPost();
    }

    /** The newest post of the logged-in user. */
    private int lastPost() {
        synchronized (server.store()) {
            // Stays 0 if the logged-in user has no posts.
            int last = 0;
            for (Store.Info i : server.store().infos.values()) {
                if (i.userId == BaseConstant.USER_ID) {
                    last = Math.max(last, i.infoId);
                }
            }
            return last;
        }
    }

    /** Collects a post with the request a feed row sends. */
    private void collect(int infoId) throws Throwable {
        send("setCollection", "infoId", infoId);
    }

    /**
     * Every call carries the interface name, the user id and session from BaseConstant, one info
     * field, and isCollect 0; postSync blocks until the backend answers and its reply is ignored.
     */
    private void send(String name, String infoKey, Object infoValue) throws Throwable {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(app, "http://api.example/api/index.php");
        params.addRequestParams("interfaceName", name);
        params.addUserParams("userId", BaseConstant.USER_ID);
        params.addUserParams("sessionId", BaseConstant.SESSION_ID);
        params.addInfoParams(infoKey, infoValue);
        params.addInfoParams("isCollect", 0);
        params.commit();
        x.http().postSync(params, String.class);
    }

    /** The info ids a collection list shows, top first. */
    private static List<Integer> shown(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        // The list wraps its adapter in a HeaderViewListAdapter, so item i of the wrapped adapter
        // is data row i.
        NewDataAdapter adapter = (NewDataAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Counts only the data rows by leaving out headers and footers.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            ids.add(((HomeListBean) adapter.getItem(i)).getInfo().getInfoId());
        }
        return ids;
    }

    @Test
    public void theCollectionsShowNewestFirstPageAfterPageAndAPullBringsANewOne() throws Throwable {
        register();
        List<Integer> posts = new ArrayList<Integer>();
        for (int i = 1; i <= 13; i++) {
            // Inserting at 0 keeps the list newest first: posts.get(0) is post 13 and
            // posts.get(12) is post 1.
            posts.add(0, publish("收藏的第" + i + "个段子"));
        }
        // Collects post 1 up to post 12, oldest first, and leaves post 13 (index 0) uncollected
        // for now.
        for (int i = 12; i >= 1; i--) {
            collect(posts.get(i));
        }
        MyCollectNewActivity screen = (MyCollectNewActivity) Screens.open(new Intent(app, MyCollectNewActivity.class), 3);
        assertEquals("我的收藏", ((TextView) screen.findViewById(R.id.TitleStyle_Back_But)).getText().toString());
        PullAndSlideListView list = (PullAndSlideListView) screen.findViewById(R.id.view_myCollectList);
        // The first page holds 10 items, newest first: indices 1 through 10, from post 12 down to
        // post 3.
        assertEquals(posts.subList(1, 11), shown(list));

        // The next page adds the last two, indices 11 and 12.
        MyContributeActivityTest.loadMore(list);
        assertEquals(posts.subList(1, 13), shown(list));

        // Collecting post 13 and pulling down puts it on top, so the list then matches posts
        // exactly.
        collect(posts.get(0));
        list.pullRefresh();
        Screens.settle(2);
        assertEquals(posts, shown(list));

        // A collect change made on another screen reaches the row.
        UpdateContentBean change = new UpdateContentBean();
        change.setContentId(posts.get(0));
        change.setIsCollect(0);
        // The adapter listens for this action and updates the row whose id matches contentId.
        Intent intent = new Intent("NewDataAdapter");
        intent.putExtra("contentBean", change);
        app.sendBroadcast(intent);
        Screens.settle(0.5);
        NewDataAdapter adapter = (NewDataAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(0, ((HomeListBean) adapter.getItem(0)).getInfo().getIsCollect());
    }

    @Test
    public void withNothingCollectedTheScreenSaysSo() throws Throwable {
        register();
        MyCollectNewActivity screen = (MyCollectNewActivity) Screens.open(new Intent(app, MyCollectNewActivity.class), 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.My_Collect_EmptyView).getVisibility());
        assertEquals("还没有收藏任何内容", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
    }

    @Test
    public void theOlderCollectScreenShowsCollectedPostsAndCollectedJiYu() throws Throwable {
        register();
        // An older collect screen shows collected posts on one page and collected JiYu on the
        // other.
        int joke = publish("旧收藏页的段子");
        collect(joke);
        send("setJyjy", "content", "今天的叽语：收藏起来");
        // The JiYu post is the user's newest, so lastPost() returns its id.
        int jiyu = lastPost();
        collect(jiyu);
        MyCollectActivity screen = (MyCollectActivity) Screens.open(new Intent(app, MyCollectActivity.class), 3);
        assertEquals(Integer.valueOf(joke), shown((ListView) screen.findViewById(R.id.list_myContribute_JYTG)).get(0));

        ((ViewPager) screen.findViewById(R.id.vp_myCollect)).setCurrentItem(1);
        Screens.settle(3);
        View page = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCollectJYJYFragment) {
                page = f.getView();
            }
        }
        ListView jiyuList = (ListView) page.findViewById(R.id.My_Collect_JiYu_List);
        // Only the single collected JiYu post is listed, leaving out header and footer.
        assertEquals(1, jiyuList.getCount() - jiyuList.getHeaderViewsCount() - jiyuList.getFooterViewsCount());
        assertTrue(Screens.texts(jiyuList).contains("今天的叽语"));
    }
}
