/*
 * Exercises the people hall, whose pages hold a HotPeopleHallFragment, a RecommendFragment and a
 * NewPeopleFragment list, against the test server. listOf finds a page's list through the support
 * fragment manager, and row scrolls a list until a nickname shows. listTypes reads the type sent
 * with each recommendList request, and follows checks the store's follow records under its lock.
 * The tests check following from a row, the login prompt, the tabs and pager keeping in step, and
 * opening a user's home.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.discover.DiscoverTests;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.HotPeopleHallFragment;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.NewPeopleFragment;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.RecommendFragment;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The people hall: its three lists, following a user from one, and opening a user. */
@RunWith(RobolectricTestRunner.class)
public class HotPeopleHallActivityTest {

    private DiscoverTests t;

    @Before
    public void setUp() {
        t = new DiscoverTests();
    }

    /**
     * Returns the activity with its own type, since listOf needs its support fragment manager.
     */
    private static HotPeopleHallActivity openHall() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotPeopleHallActivity.class);
        intent.putExtra("params", "热门人物");
        return (HotPeopleHallActivity) Screens.open(intent, 3);
    }

    /**
     * Matches fragments by class, so the first fragment of that class is used; a class that is not
     * among the fragments fails the test.
     */
    private static PullAndSlideListView listOf(HotPeopleHallActivity hall, Class<? extends Fragment> page) {
        for (Fragment f : hall.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (PullAndSlideListView) f.getView().findViewById(R.id.HotPeopleHall_List);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * The row of the user with this nickname, scrolling the list to it, or null. Other tests
     * add users and follows, so a seed user may sit below the first screen.
     */
    private static View row(PullAndSlideListView list, String nickName) {
        // Each pass selects the next position and settles before scanning the children, so rows
        // below the first screen are reached; for a list of n rows it scans at most n screens
        // before returning null.
        for (int first = 0; first < list.getCount(); first++) {
            list.setSelection(first);
            Screens.settle(0.1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(nickName)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private List<Integer> listTypes() {
        List<Integer> types = new ArrayList<Integer>();
        // Collects each request's RequestParams.type in the order the requests were sent; the
        // tests check only which values occur.
        for (JSONObject request : t.requests("recommendList")) {
            types.add(request.getJSONObject("RequestParams").getIntValue("type"));
        }
        return types;
    }

    private boolean follows(int userId, String nickName) {
        Store store = t.server().store();
        synchronized (store) {
            // A follow holds only ids, so the followed user's nickname is looked up through
            // store.users by otherUserId.
            for (Store.Follow f : store.follows) {
                if (f.userId == userId && nickName.equals(store.users.get(f.otherUserId).nickName)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void theFirstSeedUserFollowsAndUnfollowsSomeoneFromTheHall() throws Exception {
        // 豆豆 has user id 1.
        int userId = DiscoverTests.login("doudou@mail.example");
        HotPeopleHallActivity hall = openHall();
        // Opening the hall sends a recommendList request with type 2.
        assertTrue(listTypes().contains(2));
        PullAndSlideListView hot = listOf(hall, HotPeopleHallFragment.class);
        View row = row(hot, "叽友");
        // On failure the message is the list's whole text, which shows which names were listed.
        assertNotNull(Screens.texts(hot), row);
        Button follow = (Button) row.findViewById(R.id.but_attention);
        assertEquals("关注", follow.getText().toString());

        // Following needs no confirmation: the first tap stores the follow and the button reads
        // 已关注; the second tap removes it and shows cancel_success.
        follow.performClick();
        Screens.settle(2);
        assertTrue(follows(userId, "叽友"));
        assertEquals("已关注", follow.getText().toString());
        assertEquals(hall.getString(R.string.attention_success), DiscoverTests.lastToast());

        follow.performClick();
        Screens.settle(2);
        assertFalse(follows(userId, "叽友"));
        assertEquals(hall.getString(R.string.cancel_success), DiscoverTests.lastToast());
    }

    @Test
    public void withNoLoginFollowingAsksToLogIn() throws Exception {
        HotPeopleHallActivity hall = openHall();
        // Without a login the follow button shows the login prompt and sends no setAttention
        // request.
        row(listOf(hall, HotPeopleHallFragment.class), "叽友").findViewById(R.id.but_attention).performClick();
        Screens.settle(1);
        assertEquals("请先登录喔！", DiscoverTests.lastToast());
        assertTrue(t.requests("setAttention").isEmpty());
    }

    @Test
    public void theTabsAndPagesFollowEachOtherAndEachPageListsItsPeople() throws Exception {
        DiscoverTests.login("doudou@mail.example");
        HotPeopleHallActivity hall = openHall();
        ViewPager pager = (ViewPager) hall.findViewById(R.id.vp_hotPeopleHall);
        RadioGroup tabs = (RadioGroup) hall.findViewById(R.id.TitleStyle_Title_Group);

        // Checking the new-people tab moves the pager to item 2, and moving the pager to item 1
        // checks the recommend tab, so each follows the other.
        tabs.check(R.id.TitleStyle_NewPeople_Title);
        Screens.settle(3);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        Screens.settle(1);
        assertEquals(R.id.TitleStyle_Recommend_Title, tabs.getCheckedRadioButtonId());
        // After the pages have been shown, all three types, 1, 2 and 3, have been requested.
        assertTrue(listTypes().containsAll(java.util.Arrays.asList(1, 2, 3)));

        // 豆豆 already follows 小鸡: the recommendations leave her out. The new people page lists
        // the newest users (other tests add some), each with its follow state.
        PullAndSlideListView recommend = listOf(hall, RecommendFragment.class);
        assertNotNull(row(recommend, "叽友"));
        assertEquals(null, row(recommend, "小鸡"));
        PullAndSlideListView newPeople = listOf(hall, NewPeopleFragment.class);
        // Scrolls back to the top, so the child right after the header views is the newest user.
        newPeople.setSelection(0);
        Screens.settle(0.2);
        View newest = newPeople.getChildAt(newPeople.getHeaderViewsCount());
        String name = ((TextView) newest.findViewById(R.id.tv_peopleName)).getText().toString();
        // The expected text depends on the store: 已关注 if user 1, 豆豆, follows that user, and 关注
        // otherwise.
        assertEquals(follows(1, name) ? "已关注" : "关注",
                ((Button) newest.findViewById(R.id.but_attention)).getText().toString());

        // The row's adapter position is found from its view and used as both the position and the
        // id. The user home that opens must be for an id above 1, that is, not 豆豆.
        int at = newPeople.getPositionForView(newest);
        newPeople.performItemClick(newest, at, at);
        Intent next = Screens.nextStarted(1);
        assertEquals(UserHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("userId", 0) > 1);
    }
}
