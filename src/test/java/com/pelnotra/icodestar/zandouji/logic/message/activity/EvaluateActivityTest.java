/*
 * Exercises the message screen EvaluateActivity against a backend started for each test. setUp
 * creates a new account with one post and one comment on it by user 3, logs in, and records how
 * many backend calls were made, so later checks see only the calls the test caused. open() starts
 * the screen for one message type and waits until the list has rows beyond its two fixed entries
 * or its empty layout shows. The tests check the mesType each page asks for, replying to and
 * deleting a comment, paging, and the offline state.
 */
package com.pelnotra.icodestar.zandouji.logic.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.JiYuDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/** The message screen ("getMesList"): comments, likes and notices, replying, "delMessage". */
@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {

    /**
     * Static, so it keeps growing across tests in the run and each setUp builds an email no
     * earlier test used.
     */
    private static int accounts = 0;

    private Backend server;
    /**
     * Size of the call log taken after login, so interfaces(server, callsBefore) leaves out the
     * login's own requests.
     */
    private int callsBefore;
    private Store.User me;
    private Store.Info post;
    private Store.Review comment;

    @Before
    public void setUp() {
        server = BackendRule.start();
        BaseConstant.logout();
        JiYuScreens.bindServices();
        // A new account for each test, so its messages are only those made here.
        String account = "messages" + (++accounts) + "@mail.example";
        synchronized (server.store()) {
            // The account's password is "123456" and its nickname 收消息的人, which the comment row
            // shows as @收消息的人.
            me = server.store().addUser(Store.EMAIL, account, null, "123456", "收消息的人");
            post = server.store().addInfo(Store.WORD, me.userId, "我的叽语");
            comment = server.store().addReview(post, 3, 0, "叽友来评论", null, 0);
        }
        JiYuScreens.login(account);
        // Must come after login, or the login calls would count as calls made by the test.
        callsBefore = server.calls().size();
    }

    private static EvaluateActivity open(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class);
        // SET_TYPE picks which page the screen shows and which mesType it requests.
        intent.putExtra(EvaluateActivity.SET_TYPE, type);
        final EvaluateActivity screen = (EvaluateActivity) Screens.open(intent, 0.5);
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter holds two entries even with no messages, so a count above 2 means
                // rows have arrived; otherwise the wait ends when the empty layout shows, within a
                // limit of 5.
                return list(screen).getAdapter().getCount() > 2
                        || screen.findViewById(R.id.ListEmpty_Refresh_Layout).getVisibility() == View.VISIBLE;
            }
        }, 5);
        Screens.settle(0.3);
        return screen;
    }

    private static PullAndSlideListView list(EvaluateActivity screen) {
        return (PullAndSlideListView) screen.findViewById(R.id.Evaluate_ListView);
    }

    /**
     * Scans the store's messages under its lock and returns false when none has the id, which
     * includes an id of 0.
     */
    private boolean hasMessage(int messageId) {
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) {
                if (m.messageId == messageId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aCommentIsListedAnsweredAndDeleted() throws Exception {
        EvaluateActivity screen = open(EvaluateActivity.TYPE_PINGLUN);
        String shown = Screens.texts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("评论/回复"));
        assertTrue(shown.contains("叽友"));
        assertTrue(shown.contains("叽友来评论"));
        assertTrue(shown.contains("@收消息的人：我的叽语"));
        // The comment page asks for types 1 and 2 together in one request.
        assertTrue(JiYuScreens.lastRequest(server, "getMesList").contains("\"mesType\":\"1,2\""));

        View row = JiYuScreens.rowWith(list(screen), "叽友来评论");
        // Tapping the comment text opens the post's details with the post id as SET_INFOID.
        row.findViewById(R.id.ItemType_Content_Text).performClick();
        Intent next = Screens.nextStarted(0.5);
        assertEquals(JiYuDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(post.infoId, next.getIntExtra(JiYuDetailsActivity.SET_INFOID, 0));

        // The reply button opens the reply board; sending hides it again after success.
        row.findViewById(R.id.ItemType_Discuss_But).performClick();
        assertTrue(screen.findViewById(R.id.Evaluate_Replyboard).isShown());
        ((EditText) screen.findViewById(R.id.ReplyBoard_EditText)).setText("谢谢叽友");
        screen.findViewById(R.id.ReplyBoard_Send_But).performClick();
        assertEquals("回复成功", JiYuScreens.awaitToast("回复成功"));
        Store.Review reply = null;
        synchronized (server.store()) {
            // Finds the reply by its text among the post's reviews; if more than one matches, the
            // last one wins.
            for (Store.Review r : server.store().reviewsOf(post.infoId)) {
                if ("谢谢叽友".equals(r.content)) {
                    reply = r;
                }
            }
        }
        assertNotNull(reply);
        // The reply answers the comment: replyTo holds the comment's review id and userId holds
        // the current user's id.
        assertEquals(comment.reviewId, reply.replyTo);
        assertEquals(me.userId, reply.userId);
        assertFalse(screen.findViewById(R.id.Evaluate_Replyboard).isShown());

        // Finds the message record that the comment created for this user; it stays 0 if none
        // exists, and the next assertion then fails.
        int messageId = 0;
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) {
                if (m.userId == me.userId && m.reviewId == comment.reviewId) {
                    messageId = m.messageId;
                }
            }
        }
        assertTrue(hasMessage(messageId));
        row = JiYuScreens.rowWith(list(screen), "叽友来评论");
        // A long press opens a dialog whose only item reads 删除; ll_copy_text is that item's tap
        // area.
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.ll_copy_tv)).getText().toString());
        dialog.findViewById(R.id.ll_copy_text).performClick();
        final EvaluateActivity shownScreen = screen;
        // The list is empty again when only its two fixed entries remain.
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(shownScreen).getAdapter().getCount() == 2;
            }
        }, 5);
        assertFalse(hasMessage(messageId));
        // The delete reached the backend as a delMessage call made after login.
        assertTrue(JiYuScreens.interfaces(server, callsBefore).contains("delMessage"));
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("暂时没有消息", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
    }

    @Test
    public void likesAndNoticesHaveTheirOwnPagesWithoutReplies() throws Exception {
        synchronized (server.store()) {
            server.store().addMessage(me.userId, 3, 1, post.infoId, null);
        }
        EvaluateActivity screen = open(EvaluateActivity.TYPE_ZANWODE);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("赞我的"));
        assertTrue(JiYuScreens.lastRequest(server, "getMesList").contains("\"mesType\":\"3\""));
        // the like, but not the comment
        assertEquals(3, list(screen).getAdapter().getCount());
        View row = JiYuScreens.rowWith(list(screen), "豆豆");
        // Likes cannot be answered, so their rows hide the reply button.
        assertEquals(View.GONE, row.findViewById(R.id.ItemType_Discuss_But).getVisibility());

        screen = open(EvaluateActivity.TYPE_TONGZHI);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("通知"));
        // Notices ask for types 4 and 5; this account has none, so only the two fixed entries
        // remain.
        assertTrue(JiYuScreens.lastRequest(server, "getMesList").contains("\"mesType\":\"4,5\""));
        assertEquals(2, list(screen).getAdapter().getCount());
        assertEquals("暂时没有消息", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
    }

    @Test
    public void messagesComePageByPage() throws Exception {
        synchronized (server.store()) {
            for (int i = 0; i < 10; i++) {
                // Ten more comments on the post make eleven comment messages in all.
                server.store().addReview(post, 1, 0, "翻页消息" + i, null, 0);
            }
        }
        EvaluateActivity screen = open(EvaluateActivity.TYPE_PINGLUN);
        // The first page holds 10 messages: 10 + 2 fixed entries = 12.
        assertEquals(12, list(screen).getAdapter().getCount());

        JiYuScreens.loadMore(list(screen));
        Screens.settle(1);
        // The second page brings the eleventh message: 11 + 2 = 13.
        assertEquals(13, list(screen).getAdapter().getCount());

        JiYuScreens.loadMore(list(screen));
        // A third request finds nothing and shows this toast, leaving the list as it was.
        assertEquals("没有更多数据了", JiYuScreens.awaitToast("没有更多数据了"));
        assertEquals(13, list(screen).getAdapter().getCount());
    }

    @Test
    public void offlineTheScreenSaysSoAndAsksNothing() throws Exception {
        // Marks the device as offline, so the screen must show its no-network state without asking
        // the backend.
        JiYuScreens.offline();
        EvaluateActivity screen = open(EvaluateActivity.TYPE_PINGLUN);
        assertEquals("网络未连接，请检查网络设置", ((TextView) screen.findViewById(R.id.ListEmpty_Tips_Text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ListEmpty_Refresh_Layout).getVisibility());
        assertFalse(JiYuScreens.interfaces(server, callsBefore).contains("getMesList"));
    }
}
