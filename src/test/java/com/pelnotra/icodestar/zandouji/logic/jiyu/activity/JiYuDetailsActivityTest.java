/*
 * Tests a JiYu's details screen against a server that BackendRule starts. The reader begins logged
 * out, the reply and listen services are bound, and one WORD post with one comment is added. One
 * test opens the post from the JiYu tab, replies to the comment by text and then by voice, and
 * checks the counts back in the list. Other tests check that a comment is praised only once, that
 * comments load page by page, and that a logged-out reader or a deleted post is handled. send
 * resets toasts before each send so the awaited toast belongs to that send.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/** A JiYu's details ("getInfo", "getReview"), text and voice replies, comment praise. */
@RunWith(RobolectricTestRunner.class)
public class JiYuDetailsActivityTest {

    private Backend server;
    private Store.Info post;
    private Store.Review comment;

    @Before
    public void setUp() {
        // The server has to run before setUp touches its store or any screen makes calls.
        server = BackendRule.start();
        BaseConstant.logout();
        // The services are bound before any screen that binds to them is opened.
        JiYuScreens.bindServices();
        synchronized (server.store()) {
            post = server.store().addInfo(Store.WORD, 2, "详情里的叽语");
            // post and comment are kept as fields, so tests compare ids, reply targets and praise
            // counts against these store objects.
            comment = server.store().addReview(post, 3, 0, "第一条评论", null, 0);
        }
    }

    private static Intent detailsOf(int infoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiYuDetailsActivity.class);
        intent.putExtra(JiYuDetailsActivity.SET_INFOID, infoId);
        return intent;
    }

    private static ListView comments(JiYuDetailsActivity details) {
        return (ListView) details.findViewById(R.id.JiYuDetails_List);
    }

    /** Sends what the reply board holds and waits for the reloaded comments. */
    private static void send(JiYuDetailsActivity details) throws Exception {
        // Clearing old toasts makes sure the awaited toast comes from this tap and not from an
        // earlier send.
        ShadowToast.reset();
        details.findViewById(R.id.ReplyBoard_Send_But).performClick();
        // awaitToast polls for up to five seconds and then returns whatever toast is latest, so a
        // mismatch shows the actual text.
        assertEquals("回复成功", JiYuScreens.awaitToast("回复成功"));
        // One more second lets the comment list reload after the reply.
        Screens.settle(1);
    }

    @Test
    public void aPostTappedInTheListOpensWithItsCommentsAndTakesTextAndVoiceReplies() throws Exception {
        JiYuScreens.login("doudou@mail.example");
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        PullAndSlideListView list = (PullAndSlideListView) main.findViewById(R.id.JiYu_List);
        View row = JiYuScreens.rowWith(list, "详情里的叽语");
        row.findViewById(R.id.JiyuContentItem_Message).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(JiYuDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built through a controller so that the test can later pause, stop and
        // destroy it to return to the list.
        ActivityController<JiYuDetailsActivity> controller = Robolectric.buildActivity(JiYuDetailsActivity.class, next).setup();
        JiYuDetailsActivity details = controller.get();
        Screens.settle(1.5);
        String shown = Screens.texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("详情里的叽语"));
        assertTrue(shown.contains("叽友"));
        assertTrue(shown.contains("第一条评论"));

        // A tap on a comment addresses the reply to its writer.
        View commentRow = JiYuScreens.rowWith(comments(details), "第一条评论");
        // Tapping the comment row makes that comment the reply target, which the replyTo check
        // below depends on.
        commentRow.findViewById(R.id.JiYuDetails_JiYuItemView).performClick();
        ((EditText) details.findViewById(R.id.ReplyBoard_EditText)).setText("谢谢你的评论");
        send(details);
        Store.Review reply = null;
        synchronized (server.store()) {
            for (Store.Review r : server.store().reviewsOf(post.infoId)) {
                if ("谢谢你的评论".equals(r.content)) {
                    reply = r;
                }
            }
        }
        assertNotNull(reply);
        // The reply points at the tapped comment and is filed under user 1, the account logged in
        // above.
        assertEquals(comment.reviewId, reply.replyTo);
        assertEquals(1, reply.userId);
        shown = Screens.texts(details.getWindow().getDecorView());
        // The shown reply is prefixed with the addressed writer's name.
        assertTrue(shown.contains("@叽友 谢谢你的评论"));
        assertEquals("", ((EditText) details.findViewById(R.id.ReplyBoard_EditText)).getText().toString());

        // A voice reply: record on the voice board, then send.
        details.findViewById(R.id.ReplyBoard_Voice_Keyboard_Switch_But).performClick();
        // The first tap starts recording and the second stops it; the 2.5 seconds between them
        // give an audioLength of at least 2.
        details.findViewById(R.id.PublishJiYu_GifView).performClick();
        Screens.settle(2.5);
        details.findViewById(R.id.PublishJiYu_GifView).performClick();
        Screens.settle(0.5);
        // The send button is enabled only once a recording exists.
        assertTrue(details.findViewById(R.id.ReplyBoard_Send_But).isEnabled());
        send(details);
        Store.Review voice = null;
        synchronized (server.store()) {
            for (Store.Review r : server.store().reviewsOf(post.infoId)) {
                if (r.audioLength > 0) {
                    voice = r;
                }
            }
        }
        assertNotNull(voice);
        assertTrue(voice.audioLength >= 2);
        assertTrue(voice.url.endsWith(".spx"));
        // The voice length is shown with the ″ mark after it.
        assertTrue(Screens.texts(details.getWindow().getDecorView()).contains(voice.audioLength + "″"));

        // Back in the list, the post counts the three comments.
        controller.pause().stop().destroy();
        Screens.settle(0.5);
        row = JiYuScreens.rowWith(list, "详情里的叽语");
        // "3" counts the first comment, the text reply and the voice reply.
        assertEquals("3", ((TextView) row.findViewById(R.id.ItemType_Discuss_But)).getText().toString());
    }

    @Test
    public void aCommentIsPraisedOnce() throws Exception {
        JiYuScreens.login("jiyou@mail.example");
        JiYuDetailsActivity details = (JiYuDetailsActivity) Screens.open(detailsOf(post.infoId), 1.5);
        TextView praise = (TextView) JiYuScreens.rowWith(comments(details), "第一条评论")
                .findViewById(R.id.JiYuDetails_Praise_Text);

        praise.performClick();
        // The test waits up to five seconds for the server's comment to reach one praise.
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comment.praise == 1;
            }
        }, 5);
        Screens.settle(0.3);
        assertEquals(1, comment.praise);
        assertEquals("1", praise.getText().toString());

        // A second tap only brings up a toast, and the praise count stays at 1 on both the server
        // and the screen.
        praise.performClick();
        assertEquals("您已经赞过了", JiYuScreens.awaitToast("您已经赞过了"));
        assertEquals(1, comment.praise);
        assertEquals("1", praise.getText().toString());
    }

    @Test
    public void commentsComePageByPageUntilNoneAreLeft() throws Exception {
        synchronized (server.store()) {
            for (int i = 0; i < 10; i++) {
                // Ten more comments bring the post to eleven, one more than a page shows.
                server.store().addReview(post, 1, 0, "翻页评论" + i, null, 0);
            }
        }
        JiYuDetailsActivity details = (JiYuDetailsActivity) Screens.open(detailsOf(post.infoId), 1.5);
        PullAndSlideListView list = (PullAndSlideListView) comments(details);
        // content, title, ten comments, plus the list's header and footer
        assertEquals(14, list.getAdapter().getCount());

        // Asking for the next page adds the eleventh comment, so the count goes from 14 to 15.
        JiYuScreens.loadMore(list);
        Screens.settle(1);
        assertEquals(15, list.getAdapter().getCount());
        // If the ten added comments take the ids after comment and are shown newest first, the
        // last row shown is comment.reviewId + 1, and the request names it as the cursor.
        assertTrue(JiYuScreens.lastRequest(server, "getReview").contains("\"reviewId\":" + (comment.reviewId + 1)));

        JiYuScreens.loadMore(list);
        Screens.settle(1);
        // Once nothing is left, the count stays at 15 and a toast says so.
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("没有更多数据了", JiYuScreens.toast());
    }

    @Test
    public void loggedOutTheCommentButtonAsksToLogInAndAGonePostClosesTheScreen() throws Exception {
        JiYuDetailsActivity details = (JiYuDetailsActivity) Screens.open(detailsOf(post.infoId), 1.5);
        // Logged out, the comment button only shows a toast and leaves the screen open.
        details.findViewById(R.id.ItemType_Discuss_But).performClick();
        assertEquals("请先登录", JiYuScreens.toast());
        assertFalse(details.isFinishing());

        synchronized (server.store()) {
            // Once the post is gone from the store, opening its details shows a toast and finishes
            // the screen.
            server.store().removeInfo(post.infoId);
        }
        details = (JiYuDetailsActivity) Screens.open(detailsOf(post.infoId), 1.5);
        assertEquals("该内容不存在或已被删除", JiYuScreens.toast());
        assertTrue(details.isFinishing());
    }
}
