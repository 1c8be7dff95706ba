/*
 * Drives the share sheet the way a user reaches it: a post is seeded into the backend store, a
 * list screen is opened, the post's row has its share button tapped, and the started
 * SocialShareActivity intent is opened. The sheet's buttons are then clicked and the results
 * checked through toasts, whether the sheet is finishing, and the store's reports and infos. Each
 * test starts logged out with the one seeded post, and every read or write of the store holds the
 * store's lock.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.JiYuScreens;
import com.pelnotra.icodestar.zandouji.logic.my.activity.MyJiYuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Store;

/** The share sheet: sharing through the share SDK stand-in, "report" and "delInfo". */
@RunWith(RobolectricTestRunner.class)
public class SocialShareActivityTest {

    private Backend server;
    /**
     * The post every test works on; its infoId links reports and deletions back to it, and its
     * text is how rows are found in a list.
     */
    private Store.Info post;

    @Before
    public void setUp() {
        server = BackendRule.start();
        // Logging out here means each test logs in itself when it needs a user; the weixin test
        // relies on nobody being logged in.
        BaseConstant.logout();
        JiYuScreens.bindServices();
        synchronized (server.store()) {
            // Seeded as a WORD post by author 2; the delete test expects the account it logs into
            // to own this post, since it expects the delete button.
            post = server.store().addInfo(Store.WORD, 2, "要分享的叽语");
        }
    }

    /** Taps 分享 on the post's row of a list and opens the sheet the row asks for. */
    private static Activity shareSheetFrom(PullAndSlideListView list, String text) throws Exception {
        // Finds the row that displays the given text; the click below is on that row's own share
        // button.
        View row = JiYuScreens.rowWith(list, text);
        row.findViewById(R.id.ItemType_Share_But).performClick();
        // Waits up to one second for the screen the click starts, and the next line fails unless
        // that screen is the share sheet.
        Intent next = Screens.nextStarted(1);
        assertEquals(SocialShareActivity.class.getName(), next.getComponent().getClassName());
        return Screens.open(next, 0.3);
    }

    private static Activity shareSheetFromTheJiYuTab(String text) throws Exception {
        // Main gets two seconds to load, then tab index 1, the JiYu tab, is tapped and given one
        // more second before its list is searched.
        MainActivity main = (MainActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 2);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        Screens.settle(1);
        return shareSheetFrom((PullAndSlideListView) main.findViewById(R.id.JiYu_List), text);
    }

    /** The ids of the posts a JiYu list holds. */
    private static List<Integer> postIds(PullAndSlideListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only ContentBean items are posts; any other kind of adapter item is passed over.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContentBean) {
                ids.add(((ContentBean) item).getId());
            }
        }
        return ids;
    }

    /**
     * Returns the report the given user filed against this test's post, or null when there is
     * none; the scan runs under the store lock.
     */
    private Store.Report reportOf(int userId) {
        synchronized (server.store()) {
            for (Store.Report report : server.store().reports) {
                if (report.userId == userId && report.infoId == post.infoId) {
                    return report;
                }
            }
        }
        return null;
    }

    @Test
    public void aJiYuIsSharedToWeiboAndReported() throws Exception {
        JiYuScreens.login("doudou@mail.example");
        Activity sheet = shareSheetFromTheJiYuTab("要分享的叽语");
        // Viewed by a logged-in user from the JiYu tab, the post offers report but not delete.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.but_share_action).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.but_share_delete).getVisibility());

        sheet.findViewById(R.id.tv_share_weiBo).performClick();
        assertEquals("分享成功", JiYuScreens.awaitToast("分享成功"));

        sheet.findViewById(R.id.but_share_action).performClick();
        // Reporting shows its toast and finishes the sheet, so the second report below needs a
        // newly opened sheet.
        assertEquals("举报成功，我们会尽快处理", JiYuScreens.awaitToast("举报成功，我们会尽快处理"));
        assertTrue(sheet.isFinishing());
        // The report is expected under user id 1, the account logged in at the start of this test.
        Store.Report report = reportOf(1);
        assertNotNull(report);
        // a JiYu is reported as type 3
        assertEquals(3, report.reportType);

        // A second report is refused by the server and the sheet says so.
        sheet = shareSheetFromTheJiYuTab("要分享的叽语");
        sheet.findViewById(R.id.but_share_action).performClick();
        // The same user reporting the same post again gets a refusal toast, and the sheet still
        // finishes.
        assertEquals("您已经举报过了", JiYuScreens.awaitToast("您已经举报过了"));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void weixinNeedsItsAppAndReportingNeedsALogin() throws Exception {
        Activity sheet = shareSheetFromTheJiYuTab("要分享的叽语");
        sheet.findViewById(R.id.tv_share_weiXin).performClick();
        // The latest toast is read right after the click with no waiting, so this message must
        // appear without any background work.
        assertEquals("你没有安装最新版本的微信，请先下载并安装！", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.but_share_action).performClick();
        // Reporting without a login is stopped in the app, and no report under user id 0 may exist
        // for the post afterwards.
        assertEquals("您还未登录，请先登录", JiYuScreens.awaitToast("您还未登录，请先登录"));
        assertNull(reportOf(0));
    }

    @Test
    public void deletingOwnJiYuRemovesItFromTheServerAndTheList() throws Exception {
        JiYuScreens.login("13800000001");
        // My JiYu screen gets 1.5 seconds to load the logged-in user's own posts.
        MyJiYuActivity mine = (MyJiYuActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyJiYuActivity.class), 1.5);
        PullAndSlideListView list = (PullAndSlideListView) mine.findViewById(R.id.MyJiYu_List);
        Activity sheet = shareSheetFrom(list, "要分享的叽语");
        // On the owner's own list the sheet offers delete.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.but_share_delete).getVisibility());

        sheet.findViewById(R.id.but_share_delete).performClick();
        assertEquals("删除成功", JiYuScreens.awaitToast("删除成功"));
        assertTrue(sheet.isFinishing());
        synchronized (server.store()) {
            // The post must be gone from the store, not only from the screen.
            assertFalse(server.store().infos.containsKey(post.infoId));
        }
        assertFalse(postIds(list).contains(post.infoId));
        // The list must still hold other posts, so the removal check above is not passed merely by
        // an empty list.
        assertFalse(postIds(list).isEmpty());
    }
}
