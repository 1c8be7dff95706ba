/*
 * Drives the post details screen through the feed and directly, checking each step against the
 * Store behind home.server() and against the request log that home.calls and home.lastRequest read
 * by method name. The first test seeds a post with two reviews and opens its details from the feed
 * row's comment count. It then sends a text reply and a voice reply, and checks that the row's
 * count reaches 4 once the screen is destroyed. The second test checks that logged-out and blank
 * replies never send setReview. The third seeds twelve reviews and checks that loading more
 * continues from the tenth.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.HomeDetailsAdapter;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.JiYuReplyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

/** A post's details and comments, replies by text and voice, the row's counters afterwards. */
@RunWith(RobolectricTestRunner.class)
public class HomeDetailsActivityTest {

    private HomeTests home;
    private Store store;

    @Before
    public void setUp() {
        // Each test gets a new HomeTests, so the call counts asserted below start from zero for
        // that test.
        home = new HomeTests();
        store = home.server().store();
        // Registered in setUp, before any screen opens, so JiYuReplyService can be bound once the
        // details screen starts.
        HomeTests.bindable(JiYuReplyService.class);
    }

    /**
     * Seeds a joke by the account 13800000001 with one review each from two other accounts, so the
     * feed row starts at 2 and the details list shows both texts. The Store lock is held for the
     * whole seeding.
     */
    private Store.Info jokeWithComments() {
        synchronized (store) {
            Store.Info joke = store.addInfo(Store.JOKE, store.findAccount("13800000001").userId, "有评论的段子");
            store.addReview(joke, store.findAccount("jiyou@mail.example").userId, 0, "第一条评论", null, 0);
            store.addReview(joke, store.findAccount("doudou@mail.example").userId, 0, "第二条评论", null, 0);
            return joke;
        }
    }
    /**
     * The comment count of a post is the text of the discuss button on its feed row.
     */
    private static String comments(ListView list, int infoId) {
        return ((TextView) HomeTests.rowView(list, infoId).findViewById(R.id.ItemType_Discuss_But)).getText().toString();
    }

    @Test
    public void aCommentOpensTheDetailsAndAReplyShowsThereAndOnTheFeedRow() throws Exception {
        Store.Info joke = jokeWithComments();
        HomeTests.login("doudou@mail.example");
        ListView feed = HomeTests.feed(HomeTests.openMain());
        // Two seeded reviews give 2 here; the last check expects 4 after one text reply and one
        // voice reply.
        assertEquals("2", comments(feed, joke.infoId));
        HomeTests.rowView(feed, joke.infoId).findViewById(R.id.ItemType_Discuss_But).performClick();
        // The intent started by the click is built into an activity by hand, so the test can later
        // drive that activity's lifecycle down to destroy.
        Intent intent = Screens.nextStarted(1);

        ActivityController<HomeDetailsActivity> controller = Robolectric.buildActivity(HomeDetailsActivity.class, intent).setup();
        HomeDetailsActivity details = controller.get();
        ListView list = (ListView) details.findViewById(R.id.Home_List);
        // The list is filled by requests, so the test waits until the last seeded review is
        // visible before reading the request log.
        HomeTests.until(() -> Screens.texts(list).contains("第二条评论"), 3);
        // Exactly one getInfo for the post, and at least one getReview for its comments.
        assertEquals(1, home.calls("getInfo").size());
        assertTrue(!home.calls("getReview").isEmpty());
        String shown = Screens.texts(list);
        assertTrue(shown, shown.contains("有评论的段子") && shown.contains("第一条评论") && shown.contains("第二条评论"));

        EditText input = (EditText) details.findViewById(R.id.ReplyBoard_EditText);
        input.setText("我来回复");
        details.findViewById(R.id.ReplyBoard_Send_But).performClick();
        Screens.settle(3);
        // One setReview, and the Store holds the two seeded reviews plus this one: 3.
        assertEquals(1, home.calls("setReview").size());
        synchronized (store) {
            assertEquals(3, store.reviewsOf(joke.infoId).size());
        }
        assertTrue(Screens.texts(list).contains("我来回复"));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());

        // The switch moves the reply board from keyboard to voice. Two clicks on the GIF view
        // around a wait make a recording, which is then sent.
        details.findViewById(R.id.ReplyBoard_Voice_Keyboard_Switch_But).performClick();
        View record = details.findViewById(R.id.PublishJiYu_GifView);
        record.performClick();
        Screens.settle(3);
        record.performClick();
        Screens.settle(1);
        details.findViewById(R.id.ReplyBoard_Send_But).performClick();
        Screens.settle(3);
        // The voice reply needs one uploadAudio before its setReview, which makes two setReview
        // calls in all.
        assertEquals(1, home.calls("uploadAudio").size());
        assertEquals(2, home.calls("setReview").size());
        synchronized (store) {
            // Index 0 is the voice reply, so reviewsOf lists the newest first. The stored review
            // must carry an http URL and a length above zero.
            Store.Review voice = store.reviewsOf(joke.infoId).get(0);
            assertTrue(voice.url.startsWith("http://") && voice.audioLength > 0);
        }

        // The feed row is checked only after the details screen is paused, stopped and destroyed.
        // It must then show 4: the 2 seeded reviews plus the text reply and the voice reply.
        controller.pause().stop().destroy();
        Screens.settle(1);
        assertEquals("4", comments(feed, joke.infoId));
    }

    @Test
    public void loggedOutOrBlankRepliesAreRefusedOnTheDevice() throws Exception {
        Store.Info joke = jokeWithComments();
        // Opened straight from an intent that carries only the post id, with nobody logged in.
        Intent intent = new Intent(HomeTests.app(), HomeDetailsActivity.class);
        intent.putExtra("infoId", joke.infoId);
        HomeDetailsActivity details = (HomeDetailsActivity) Screens.open(intent, 3);
        EditText input = (EditText) details.findViewById(R.id.ReplyBoard_EditText);

        input.setText("没登录也想说");
        details.findViewById(R.id.ReplyBoard_Send_But).performClick();
        Screens.settle(1);
        // A non-empty reply while logged out is refused with the login toast.
        assertEquals("请先登录", HomeTests.lastToast());

        HomeTests.login("doudou@mail.example");
        // Input made only of spaces counts as empty and gets the no-input warning.
        input.setText("   ");
        details.findViewById(R.id.ReplyBoard_Send_But).performClick();
        Screens.settle(1);
        assertEquals(details.getString(R.string.Warning_No_Input), HomeTests.lastToast());
        // Neither refused attempt reaches the server, and the Store still has only the 2 seeded
        // reviews.
        assertTrue(home.calls("setReview").isEmpty());
        synchronized (store) {
            assertEquals(2, store.reviewsOf(joke.infoId).size());
        }
    }

    @Test
    public void moreCommentsLoadFromTheLastOneShown() throws Exception {
        Store.Info joke;
        synchronized (store) {
            joke = store.addInfo(Store.JOKE, store.findAccount("13800000001").userId, "很多评论");
            // Twelve reviews, two more than the first page holds.
            for (int i = 1; i <= 12; i++) {
                store.addReview(joke, store.findAccount("jiyou@mail.example").userId, 0, "评论" + i, null, 0);
            }
        }
        Intent intent = new Intent(HomeTests.app(), HomeDetailsActivity.class);
        intent.putExtra("infoId", joke.infoId);
        HomeDetailsActivity details = (HomeDetailsActivity) Screens.open(intent, 3);
        PullAndSlideListView list = (PullAndSlideListView) details.findViewById(R.id.Home_List);
        // The comment adapter sits under a HeaderViewListAdapter, because the list has header
        // views.
        HomeDetailsAdapter comments = (HomeDetailsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page shows 10 of the 12 reviews.
        assertEquals(10, comments.getCommentCount());

        HomeTests.loadMore(list, 3);
        int lastShown;
        synchronized (store) {
            // Index 9 is the tenth review, the last one on the first page. The load-more request
            // must carry its reviewId, and afterwards all 12 reviews are listed.
            lastShown = store.reviewsOf(joke.infoId).get(9).reviewId;
        }
        assertEquals(lastShown, home.lastRequest("getReview").getJSONObject("Review").getIntValue("reviewId"));
        assertEquals(12, comments.getCommentCount());
    }
}
