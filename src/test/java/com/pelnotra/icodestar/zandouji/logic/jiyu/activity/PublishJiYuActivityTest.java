/*
 * Publishes JiYu posts as the logged-in jiyou account, starting from the JiYu tab's publish
 * button. A text post enables the button once text is typed, sends setJyjy, finishes the screen,
 * and after answer hands back the result, the tab's list shows the new post on top. A voice post
 * is recorded on the ViewPager's second page and uploaded with uploadAudio before setJyjy. A
 * recording under five seconds is refused. callsBefore lets each test read only the interface
 * names sent after setUp started the server.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** Publishing a JiYu as text or voice ("setJyjy", "uploadAudio"), started from the JiYu tab's button. */
@RunWith(RobolectricTestRunner.class)
public class PublishJiYuActivityTest {

    private Backend server;
    private int callsBefore;

    @Before
    public void setUp() {
        server = BackendRule.start();
        // Counted right after the server starts, so interfaces(server, callsBefore) includes the
        // login's calls as well as the test's own.
        callsBefore = server.calls().size();
        BaseConstant.logout();
        JiYuScreens.bindServices();
        JiYuScreens.login("jiyou@mail.example");
    }

    /** Opens the main screen on its JiYu tab. */
    private static MainActivity openJiYuTab() throws Exception {
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        return main;
    }

    /** Taps the JiYu tab's publish button and opens the screen it starts for a result. */
    private static Activity openPublish(MainActivity main) throws Exception {
        main.findViewById(R.id.Style_Publish_But).performClick();
        // peek leaves the started intent queued, so answer can take it later with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(PublishJiYuActivity.class.getName(), next.intent.getComponent().getClassName());
        return Screens.open(next.intent, 0.5);
    }

    /** Hands the finished publish screen's result back to the tab that started it. */
    private static void answer(MainActivity main, Activity publish) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The publish screen's result code is passed back with no data, which is what makes the
        // tab refresh its list.
        shadowOf(main).receiveResult(started.intent, shadowOf(publish).getResultCode(), null);
        Screens.settle(1);
    }

    /** The words of the first post the JiYu tab's list holds. */
    private static String topWord(MainActivity main) {
        PullAndSlideListView list = (PullAndSlideListView) main.findViewById(R.id.JiYu_List);
        // Header rows are skipped; the first ContentBean item is the top post.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContentBean) {
                return ((ContentBean) item).getJyjy().getWord();
            }
        }
        return null;
    }

    private static void record(Activity publish, double seconds) {
        ((ViewPager) publish.findViewById(R.id.PublishJiYu_ViewPager)).setCurrentItem(1);
        Screens.settle(0.3);
        publish.findViewById(R.id.PublishJiYu_GifView).performClick();
        Screens.settle(seconds);
        publish.findViewById(R.id.PublishJiYu_GifView).performClick();
        Screens.settle(0.5);
    }

    private List<Store.Info> postsOfJiYou() {
        List<Store.Info> posts = new ArrayList<Store.Info>();
        synchronized (server.store()) {
            for (Store.Info info : server.store().infos.values()) {
                // User 3 is the jiyou account. The last match is the newest post only if infos
                // keeps the order in which posts were added.
                if (info.userId == 3 && info.typeId == Store.JIYU) {
                    posts.add(info);
                }
            }
        }
        return posts;
    }

    @Test
    public void aTextAndAVoiceArePublished() throws Exception {
        MainActivity main = openJiYuTab();
        Activity publish = openPublish(main);
        View button = publish.findViewById(R.id.PublishJiYu_Publish_But);
        // The button stays disabled while there is nothing to publish.
        assertFalse(button.isEnabled());
        ((EditText) publish.findViewById(R.id.PublishJiYu_Text_Edit)).setText("发一条文字叽语");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals("叽语发布成功", JiYuScreens.awaitToast("叽语发布成功"));
        assertTrue(publish.isFinishing());
        List<Store.Info> posts = postsOfJiYou();
        assertEquals("发一条文字叽语", posts.get(posts.size() - 1).content);
        // back on the tab, the list refreshes and the new post tops it
        answer(main, publish);
        assertEquals("发一条文字叽语", topWord(main));

        publish = openPublish(main);
        // Six seconds is above the five-second minimum that the second test checks.
        record(publish, 6);
        assertTrue(Screens.texts(publish.getWindow().getDecorView()).contains("点击播放"));
        // Clearing toasts keeps the earlier success toast from satisfying this wait.
        ShadowToast.reset();
        publish.findViewById(R.id.PublishJiYu_Publish_But).performClick();
        assertEquals("叽语发布成功", JiYuScreens.awaitToast("叽语发布成功"));
        assertTrue(publish.isFinishing());
        posts = postsOfJiYou();
        Store.Info voice = posts.get(posts.size() - 1);
        assertTrue(voice.audioLength >= 6);
        // A voice post has empty text content.
        assertEquals("", voice.content);
        // the post's voice is the file the screen recorded and uploaded
        String file = voice.url.substring(voice.url.indexOf("/files/") + "/files/".length());
        synchronized (server.store()) {
            assertTrue(server.store().media.get(file).bytes.length > 0);
        }
        List<String> names = JiYuScreens.interfaces(server, callsBefore);
        // lastIndexOf skips the text post's earlier setJyjy, so the check is that the audio upload
        // came before the voice post was published.
        assertTrue(names.indexOf("uploadAudio") < names.lastIndexOf("setJyjy"));
    }

    @Test
    public void aVoiceUnderFiveSecondsIsNotPublished() throws Exception {
        Activity publish = openPublish(openJiYuTab());
        record(publish, 2);
        // Two seconds is under the minimum, so a toast refuses the recording and the publish
        // button stays disabled.
        assertEquals("录音不能少于5秒", JiYuScreens.toast());
        assertFalse(publish.findViewById(R.id.PublishJiYu_Publish_But).isEnabled());

        // The text page keeps its own state: nothing typed, nothing to publish.
        ((ViewPager) publish.findViewById(R.id.PublishJiYu_ViewPager)).setCurrentItem(0);
        Screens.settle(0.3);
        // Switching to the text page shows that its own state is kept: with nothing typed, the
        // button is still disabled.
        assertFalse(publish.findViewById(R.id.PublishJiYu_Publish_But).isEnabled());
        assertFalse(publish.isFinishing());
        // No setJyjy was sent at all during this test.
        assertFalse(JiYuScreens.interfaces(server, callsBefore).contains("setJyjy"));
    }
}
