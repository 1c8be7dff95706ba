/*
 * Opens the follow page of the home tab in three states. Logged in as an account that follows
 * others, it makes one attentionNews request and lists the first ten of followedPosts, with the
 * not-logged-in view gone. Logged out, it sends no request, and the not-logged-in view's button
 * starts LoginActivity. An account that follows nobody gets the all_fans_data toast and the empty
 * view.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The follow page of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    private HomeTests home;

    @Before
    public void setUp() {
        home = new HomeTests();
    }

    /**
     * Switches the home tab by clicking the follow title and waits before looking up the fragment.
     */
    private static FollowFragment openFollowPage(MainActivity main) {
        main.findViewById(R.id.TitleStyle_Follow_Title).performClick();
        Screens.settle(3);
        return HomeTests.homePage(main, FollowFragment.class);
    }

    /** What the users userId follows published, newest first. */
    private List<Integer> followedPosts(int userId) {
        Store store = home.server().store();
        List<Integer> ids = new ArrayList<Integer>();
        synchronized (store) {
            // Each match goes to the front, reversing the iteration order of store.infos. Only the
            // four contribution types whose author userId follows are kept.
            for (Store.Info i : store.infos.values()) {
                boolean contribution = i.typeId == Store.JOKE || i.typeId == Store.WEB_VIDEO
                        || i.typeId == Store.APP || i.typeId == Store.LOCAL_VIDEO;
                if (contribution && store.follows(userId, i.userId)) {
                    ids.add(0, i.infoId);
                }
            }
        }
        // No page cap here; the test cuts the list to ten itself.
        return ids;
    }

    @Test
    public void loggedInTheFollowPageShowsWhatTheFollowedPublished() throws Exception {
        HomeTests.login("doudou@mail.example");
        FollowFragment page = openFollowPage(HomeTests.openMain());

        assertEquals(1, home.calls("attentionNews").size());
        List<Integer> expected = followedPosts(home.server().store().findAccount("doudou@mail.example").userId);
        // Without this check an empty list would match an empty page, so doudou must follow
        // someone who has posted.
        assertTrue(!expected.isEmpty());
        ListView list = (ListView) page.getView().findViewById(R.id.Follow_Data_list);
        // The first page holds at most ten posts.
        assertEquals(expected.subList(0, Math.min(10, expected.size())), HomeTests.infoIds(list));
        assertEquals(View.GONE, page.getView().findViewById(R.id.Follow_NotLogged_View).getVisibility());
    }

    @Test
    public void loggedOutItAsksToLogInAndItsButtonOpensTheLogin() throws Exception {
        FollowFragment page = openFollowPage(HomeTests.openMain());

        assertTrue(home.calls("attentionNews").isEmpty());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.Follow_NotLogged_View).getVisibility());
        page.getView().findViewById(R.id.NotLogged_Login_But).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void whoFollowsNobodyIsToldThereIsNothingMore() throws Exception {
        Store store = home.server().store();
        synchronized (store) {
            // The account is added only when findAccount finds none, so an existing one is reused.
            if (store.findAccount("nobody@mail.example") == null) {
                store.addUser(Store.EMAIL, "nobody@mail.example", null, "123456", "路人");
            }
        }
        HomeTests.login("nobody@mail.example");
        FollowFragment page = openFollowPage(HomeTests.openMain());

        // With nothing to show, the all_fans_data string comes as a toast and the empty view
        // becomes visible.
        assertEquals(page.getString(R.string.all_fans_data), HomeTests.lastToast());
        View empty = page.getView().findViewById(R.id.Follow_EmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
