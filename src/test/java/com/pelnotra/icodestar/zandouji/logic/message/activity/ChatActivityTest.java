/*
 * Drives ChatActivity end to end under Robolectric against a backend started fresh for each test,
 * logged in as one fixed account. Each test reaches the chat by tapping the private-message button
 * on a user's page, then types into the reply board. Helpers read the conversation the chat
 * manager keeps for that peer, named "zdj" plus the user id (so "zdj2" for user 2), and decode
 * each message's Base64 JSON body. They also poll a message's status until it turns SUCCESS or
 * FAIL. The tests cover a text and an expression, a failed message resent from its mark, and
 * history loaded page by page after a new login.
 */
package com.pelnotra.icodestar.zandouji.logic.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;
import com.pelnotra.icodestar.zandouji.logic.message.utils.Base64Utils;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import backend.Store;

/** Private chat with the Easemob chat stand-in, opened from a user page. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Backend started anew in setUp; whenever a test reads or edits its store directly, it locks
     * the store with synchronized first.
     */
    private Backend server;

    @Before
    public void setUp() {
        server = BackendRule.start();
        // Clears the session that BaseConstant still holds from an earlier test, so the login
        // below starts from nothing.
        BaseConstant.logout();
        JiYuScreens.bindServices();
        JiYuScreens.login("doudou@mail.example");
    }

    /** Opens a user's page as a JiYu row does and taps 私信 once the page has the user's data. */
    private static ChatActivity chatFromUserPage(int userId, String nickName) throws Exception {
        // The extras "userId" and "mNickName" are the keys the user page reads to know whose page
        // to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("mNickName", nickName);
        // The 1.5 settle gives the user page's own request time to answer before chatFrom taps the
        // button.
        return chatFrom((UserHomeActivity) Screens.open(intent, 1.5));
    }

    private static ChatActivity chatFrom(UserHomeActivity page) throws Exception {
        // My_Fans_But is the button that starts the chat; the assertion below fails the test if
        // the tap opened any other screen.
        page.findViewById(R.id.My_Fans_But).performClick();
        Intent next = Screens.nextStarted(1);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        return (ChatActivity) Screens.open(next, 0.5);
    }

    /**
     * Sets the reply text, taps send, then settles 0.2 so the new message is in the conversation
     * before the caller reads last().
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.ReplyBoard_EditText)).setText(text);
        chat.findViewById(R.id.ReplyBoard_Send_But).performClick();
        Screens.settle(0.2);
    }

    private static EMMessage last(EMConversation conversation) {
        // The newest loaded message sits at index getMsgCount() - 1, so the conversation needs at
        // least one loaded message.
        return conversation.getMessage(conversation.getMsgCount() - 1);
    }

    private static JSONObject bodyOf(EMMessage message) throws Exception {
        // The text body holds Base64 of a JSON string. A body that is not Base64 decodes to an
        // empty string, and parsing that throws, which fails the test.
        return new JSONObject(Base64Utils.getFromBase64(((TextMessageBody) message.getBody()).getMessage()));
    }

    /**
     * Returns false if the status is not reached within the limit of 3, so each caller wraps it in
     * assertTrue.
     */
    private static boolean waitForStatus(final EMMessage message, final EMMessage.Status status) throws Exception {
        return JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.status == status;
            }
        }, 3);
    }

    @Test
    public void aTextAndAnExpressionSentFromAJiYuAuthorsPageShowInTheConversation() throws Exception {
        // Adds a JiYu post by user 2 whose text lets the row be found in the feed below.
        synchronized (server.store()) {
            server.store().addInfo(Store.WORD, 2, "私信前的叽语");
        }
        // Opens the home screen; tab 1 is the one that holds JiYu_List, which is read next.
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        View row = JiYuScreens.rowWith((PullAndSlideListView) main.findViewById(R.id.JiYu_List), "私信前的叽语");
        // Tapping the author's portrait opens that author's user page, which chatFrom then uses.
        row.findViewById(R.id.JiYu_UserPortrait_Img).performClick();
        ChatActivity chat = chatFrom((UserHomeActivity) Screens.open(Screens.nextStarted(1), 1.5));
        // The chat title shows user 2's nickname, taken from the backend's data.
        assertEquals("小鸡", ((TextView) chat.findViewById(R.id.tv_titleStyleDescription)).getText().toString());
        EMConversation conversation = EMChatManager.getInstance().getConversation("zdj2");

        send(chat, "你好小鸡");
        EMMessage message = last(conversation);
        assertTrue(waitForStatus(message, EMMessage.Status.SUCCESS));
        assertEquals("zdj2", message.getTo());
        JSONObject body = bodyOf(message);
        assertEquals("你好小鸡", body.getString("content"));
        // Sender name and id come from the logged-in account: nickname 豆豆, user id 1.
        assertEquals("豆豆", body.getString("fromNickName"));
        assertEquals(1, body.getInt("fromUserId"));
        Screens.settle(0.3);
        assertTrue(Screens.texts(chat.getWindow().getDecorView()).contains("你好小鸡"));
        // After a successful send the reply box is cleared.
        assertEquals("", ((EditText) chat.findViewById(R.id.ReplyBoard_EditText)).getText().toString());

        // The expression picker sends the tapped expression as a message of its own.
        chat.findViewById(R.id.ReplyBoard_Expression_But).performClick();
        Screens.settle(0.3);
        GridView grid = (GridView) chat.findViewById(R.id.ReplyBoard_GirdView);
        // Taps the first expression cell; the picker sends it at once, with no separate send tap.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Screens.settle(0.3);
        message = last(conversation);
        assertTrue(waitForStatus(message, EMMessage.Status.SUCCESS));
        // An expression message has empty content and names its image in gifImageName.
        assertEquals("", bodyOf(message).getString("content"));
        assertTrue(bodyOf(message).getString("gifImageName").length() > 0);
        Screens.settle(0.3);
        PullAndSlideListView list = (PullAndSlideListView) chat.findViewById(R.id.Chat_ListView);
        // The adapter holds two entries beyond the messages (see olderMessagesComePageByPage) and
        // one child follows the newest row, so the newest message is second from the end.
        View shown = list.getChildAt(list.getChildCount() - 2);
        ImageView expression = (ImageView) shown.findViewById(R.id.iv_chatcontent);
        assertEquals(View.VISIBLE, expression.getVisibility());
        // An expression is shown as an animation, not as a still image.
        assertTrue(expression.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void aMessageThatFailedIsResentFromItsMark() throws Exception {
        // Conversation "zdj3" belongs to user 3, whose page is opened here.
        ChatActivity chat = chatFromUserPage(3, "叽友");
        EMConversation conversation = EMChatManager.getInstance().getConversation("zdj3");
        // Signed out of chat, the message cannot go.
        BaseConstant.getInstance().emlogout();
        send(chat, "先发不出去");
        EMMessage message = last(conversation);
        assertTrue(waitForStatus(message, EMMessage.Status.FAIL));
        Screens.settle(0.3);
        // A failed send also shows this toast.
        assertEquals("发送失败，请检查网络连接", JiYuScreens.toast());
        PullAndSlideListView list = (PullAndSlideListView) chat.findViewById(R.id.Chat_ListView);
        // The failed row shows its status mark; tapping the mark is the only way to resend.
        View mark = JiYuScreens.rowWith(list, "先发不出去").findViewById(R.id.msg_status);
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Logs back in so the resend can succeed.
        JiYuScreens.login("doudou@mail.example");
        mark.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // tv_sure confirms the resend dialog the mark opened.
        dialog.findViewById(R.id.tv_sure).performClick();
        // The same message object turns SUCCESS, so the resend reuses it rather than adding a new
        // one.
        assertTrue(waitForStatus(message, EMMessage.Status.SUCCESS));
        Screens.settle(0.3);
        // The row is looked up again because the list may have rebound its views after the status
        // changed.
        mark = JiYuScreens.rowWith(list, "先发不出去").findViewById(R.id.msg_status);
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void olderMessagesComePageByPage() throws Exception {
        ChatActivity chat = chatFromUserPage(2, "小鸡");
        final EMConversation conversation = EMChatManager.getInstance().getConversation("zdj2");
        // Sends 22 messages, more than one history page of 20.
        for (int i = 0; i < 22; i++) {
            send(chat, "第" + i + "条");
        }
        assertTrue(waitForStatus(last(conversation), EMMessage.Status.SUCCESS));
        // getAllMsgCount counts stored history too, which getMsgCount does not until pages are
        // loaded.
        final int total = conversation.getAllMsgCount();

        // A new session keeps the history in the chat database, not in memory.
        JiYuScreens.login("doudou@mail.example");
        // After the new login only one message stays loaded in memory.
        JiYuScreens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversation.getMsgCount() == 1;
            }
        }, 2);
        chat = chatFromUserPage(2, "小鸡");
        // Opening the chat loads one page of 20 older messages on top of the single one already
        // loaded: 1 + 20 = 21.
        assertEquals(21, conversation.getMsgCount());
        assertEquals("第21条", bodyOf(last(conversation)).getString("content"));

        PullAndSlideListView list = (PullAndSlideListView) chat.findViewById(R.id.Chat_ListView);
        // Each pull adds at most 20 messages, capped at total; with total 22 and 21 loaded, one
        // pull reaches 22 and ends the loop.
        while (conversation.getMsgCount() < total) {
            int before = conversation.getMsgCount();
            list.pullRefresh();
            Screens.settle(0.3);
            assertEquals(Math.min(total, before + 20), conversation.getMsgCount());
            // The adapter always counts two entries more than the loaded messages.
            assertEquals(conversation.getMsgCount() + 2, list.getAdapter().getCount());
        }
        // One more pull when everything is loaded only shows the all-loaded toast and leaves the
        // count unchanged.
        list.pullRefresh();
        Screens.settle(0.3);
        assertEquals("所有数据已加载完成", JiYuScreens.toast());
        assertEquals(total, conversation.getMsgCount());
    }
}
