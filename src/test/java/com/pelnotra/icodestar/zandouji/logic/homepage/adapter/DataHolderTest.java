/*
 * Exercises the buttons of a feed row and of the ads on the main screen, checking each against the
 * Store and the request log. It covers praise, step and collect with their requests and row texts,
 * and the login prompts when logged out. It also covers the screens started by share, comment,
 * image and portrait, and the app dialog's market and download choices. Finally it checks that ad
 * taps open a web page and are counted. Each test seeds posts or ads under the Store lock before
 * opening the main screen, and the last test resets the ads' reservedType in finally.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.AdvBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.InfoBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.HomeTests;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.MainActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.SocialShareActivity;
import com.pelnotra.icodestar.zandouji.logic.login.activity.LoginActivity;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.utils.DownloadAppService;
import com.pelnotra.icodestar.zandouji.utils.WebActivity;
import com.pelnotra.icodestar.zandouji.widget.frescoPhotoView.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Store;

/** The actions of a feed row (DataHolder) and of the ads (AdDataHolder). */
@RunWith(RobolectricTestRunner.class)
public class DataHolderTest {

    private HomeTests home;
    private Store store;

    @Before
    public void setUp() {
        home = new HomeTests();
        store = home.server().store();
    }

    /** A joke of 小鸡 that nobody has touched yet; the newest post of the feed. */
    private Store.Info freshJoke(String image) {
        synchronized (store) {
            // The author is the account 13800000001; the portrait test later compares the started
            // intent with that account.
            Store.Info joke = store.addInfo(Store.JOKE, store.findAccount("13800000001").userId, "新鲜的段子");
            // A null image leaves imgPath empty; with a path, the row shows an image that can be
            // tapped.
            if (image != null) {
                joke.imgPath.add(image);
            }
            return joke;
        }
    }

    /**
     * Reads the text of a TextView inside a row; praise, step and collect show their counts or
     * states this way.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void praiseStepAndCollectReachTheServerAndShowOnTheRow() throws Exception {
        Store.Info praised = freshJoke(null);
        Store.Info stepped = freshJoke(null);
        HomeTests.login("doudou@mail.example");
        int doudou = store.findAccount("doudou@mail.example").userId;
        ListView list = HomeTests.feed(HomeTests.openMain());

        View row = HomeTests.rowView(list, praised.infoId);
        row.findViewById(R.id.ItemType_Praise_But).performClick();
        Screens.settle(2);
        // Praise goes out as setOperate with actType 1, and both the Store count and the button
        // text become 1.
        assertEquals(1, home.lastRequest("setOperate").getJSONObject("RequestParams").getIntValue("actType"));
        assertEquals(1, praised.praise);
        assertEquals("1", text(row, R.id.ItemType_Praise_But));
        // A second praise is refused on the device with the already-praised toast, so there is
        // still only one setOperate.
        row.findViewById(R.id.ItemType_Praise_But).performClick();
        Screens.settle(1);
        assertEquals("你已赞过喔~", HomeTests.lastToast());
        assertEquals(1, home.calls("setOperate").size());

        View other = HomeTests.rowView(list, stepped.infoId);
        other.findViewById(R.id.ItemType_Step_But).performClick();
        Screens.settle(2);
        // Step raises tread to 1 on the other post, and its button shows 1.
        assertEquals(1, stepped.tread);
        assertEquals("1", text(other, R.id.ItemType_Step_But));

        // Collect toggles. The first click stores the collection, the button reads 已收藏 and the
        // toast 添加收藏. A second click removes it and the button is back to 收藏.
        row.findViewById(R.id.ItemType_Collection_Text).performClick();
        Screens.settle(2);
        synchronized (store) {
            assertTrue(store.collected(doudou, praised.infoId));
        }
        assertEquals("已收藏", text(row, R.id.ItemType_Collection_Text));
        assertEquals("添加收藏", HomeTests.lastToast());
        row.findViewById(R.id.ItemType_Collection_Text).performClick();
        Screens.settle(2);
        synchronized (store) {
            assertTrue(!store.collected(doudou, praised.infoId));
        }
        assertEquals("收藏", text(row, R.id.ItemType_Collection_Text));
    }

    @Test
    public void loggedOutPraiseAndCollectAskToLogInFirst() throws Exception {
        Store.Info joke = freshJoke(null);
        View row = HomeTests.rowView(HomeTests.feed(HomeTests.openMain()), joke.infoId);

        // Logged out, praise shows the login toast at once, without waiting.
        row.findViewById(R.id.ItemType_Praise_But).performClick();
        assertEquals("请先登录喔~", HomeTests.lastToast());
        row.findViewById(R.id.ItemType_Collection_Text).performClick();
        Screens.settle(1);
        // Neither praise nor collect reaches the server, and praise stays 0.
        assertTrue(home.calls("setOperate").isEmpty());
        assertTrue(home.calls("setCollection").isEmpty());
        assertEquals(0, joke.praise);
    }

    @Test
    public void shareCommentImageAndAuthorOpenTheirScreens() throws Exception {
        String image;
        synchronized (store) {
            // A 300 by 200 image made in the Store's media is attached to the post, so the row has
            // an image to tap.
            image = store.media.image("row_test.png", 300, 200, 0x336699);
        }
        Store.Info joke = freshJoke(image);
        Store.User author = store.findAccount("13800000001");
        View row = HomeTests.rowView(HomeTests.feed(HomeTests.openMain()), joke.infoId);

        row.findViewById(R.id.ItemType_Share_But).performClick();
        Intent share = Screens.nextStarted(1);
        assertEquals(SocialShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(joke.infoId, ((InfoBean) share.getParcelableExtra("share_info")).getInfoId());
        // share_info carries the whole post, and the action extra must be 2.
        assertEquals(2, share.getIntExtra("action", 0));

        row.findViewById(R.id.ItemType_Discuss_But).performClick();
        Intent details = Screens.nextStarted(1);
        assertEquals(HomeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(joke.infoId, details.getIntExtra("infoId", 0));
        // Opened from the row, the details screen is told to go to the comment list.
        assertTrue(details.getBooleanExtra("go_to_comment_list", false));

        row.findViewById(R.id.ItemType_Image).performClick();
        Intent preview = Screens.nextStarted(1);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the post's image list, here its only image.
        assertEquals(Arrays.asList(image), preview.getStringArrayListExtra("imageList"));

        row.findViewById(R.id.ItemType_Portrait_Image).performClick();
        Intent user = Screens.nextStarted(1);
        assertEquals(UserHomeActivity.class.getName(), user.getComponent().getClassName());
        // The portrait opens the author's home with id, avatar and nick name.
        assertEquals(author.userId, user.getIntExtra("userId", 0));
        assertEquals(author.avatar, user.getStringExtra("userAvatar"));
        assertEquals(author.nickName, user.getStringExtra("mNickName"));
    }

    @Test
    public void theAppButtonOffersItsMarketsAndAdsAreCountedAndOpened() throws Exception {
        Store.Info app;
        Store.Info adRow;
        Store.Ad ad;
        synchronized (store) {
            // An app post with package, name, screenshot and download file, plus an inline ad
            // whose own feed row is tied to it by advId.
            app = store.addInfo(Store.APP, store.findAccount("doudou@mail.example").userId, "好玩的游戏");
            app.appName = "跳一跳";
            app.packageName = "com.example.tiao";
            app.imgPath.add(store.media.image("tiao.png", 360, 640, 0x445566));
            app.url = store.media.appFile(app.packageName, app.appName);
            ad = store.addAd("行内广告", "http://share.example/inline", store.media.image("inline_ad.png", 720, 300, 0x778899), 1, 0, 0);
            adRow = store.addInfo(Store.AD, 0, ad.title);
            adRow.advId = ad.advId;
        }
        // The click count before any tap, so the test can check for exactly one more afterwards.
        int clicks = ad.clicks;
        MainActivity main = HomeTests.openMain();
        ListView list = HomeTests.feed(main);

        HomeTests.rowView(list, app.infoId).findViewById(R.id.ItemType_Download_But).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup markets = (ViewGroup) dialog.findViewById(R.id.ll_showAppMarket);
        // The dialog lists two choices, the market entry and the download string; spaces are
        // dropped before comparing.
        assertEquals("应用市场\n" + main.getString(R.string.download) + "\n",
                Screens.texts(markets).replace(" ", ""));
        markets.getChildAt(0).performClick();
        Intent market = Screens.nextStarted(1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.packageName, market.getDataString());
        // Reopening the dialog and taking the second choice starts DownloadAppService with the
        // app's URL and name.
        HomeTests.rowView(list, app.infoId).findViewById(R.id.ItemType_Download_But).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_showAppMarket)).getChildAt(1).performClick();
        Intent download = shadowOf(HomeTests.app()).getNextStartedService();
        // Started services are read in order until DownloadAppService is found.
        while (!DownloadAppService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(HomeTests.app()).getNextStartedService();   // skips the bound listen service
        }
        assertEquals(app.url, download.getStringExtra("appUrl"));
        assertEquals(app.appName, download.getStringExtra("appName"));

        // Tapping the inline ad opens WebActivity at the ad's URL and raises its click count by
        // one.
        HomeTests.rowView(list, adRow.infoId).findViewById(R.id.ItemType_AdImage).performClick();
        Intent web = Screens.nextStarted(1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ad.url, web.getStringExtra("url"));
        Screens.settle(2);
        assertEquals(clicks + 1, ad.clicks);

        // The adapter item at position 1 must carry the ad list; its view's AD_Image holds the
        // banner pages.
        assertNotNull("the banner is the first row", ((HomeListBean) list.getAdapter().getItem(1)).getAdvList());
        ViewGroup banner = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.AD_Image);
        banner.getChildAt(0).performClick();
        Intent bannerWeb = Screens.nextStarted(1);
        assertEquals(WebActivity.class.getName(), bannerWeb.getComponent().getClassName());
        Screens.settle(2);
        // Two advCount requests in all: one for the inline ad and one for the banner page.
        assertEquals(home.calls("advCount").size(), 2);
    }

    @Test
    public void aBannerPageOpensItsOwnAdWhenAnAdWithoutImageWasLeftOutAndMayAskToLogIn() throws Exception {
        Store.Ad blank;
        Store.Ad shown;
        synchronized (store) {
            // Both ads are added with reservedType 1. The first is given no generated image, while
            // the second gets one.
            blank = store.addAd("无图广告", "http://share.example/blank", "", 1, 0, 1);
            shown = store.addAd("第二个广告", "http://share.example/second",
                    store.media.image("ad_test.png", 720, 300, 0x123456), 1, 1, 1);
        }
        try {
            ListView list = HomeTests.feed(HomeTests.openMain());
            ViewPager pager = (ViewPager) list.getAdapter().getView(1, null, list).findViewById(R.id.AD_Image);
            // The last banner page must belong to the ad with an image, even though the imageless
            // ad was added first.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            View page = pager.getChildAt(pager.getChildCount() - 1);
            assertEquals(shown.advId, Integer.parseInt(((AdvBean) page.getTag()).getAdvId()));
            page.performClick();   // an ad for logged-in users asks a logged-out one to log in first
            Intent login = Screens.nextStarted(1);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // LoginActivity is started carrying the ad's URL and isComicsToLogin true.
            assertEquals(shown.url, login.getStringExtra("url"));
            assertTrue(login.getBooleanExtra("isComicsToLogin", false));
        } finally {
            synchronized (store) {
                // Runs whether the test passes or fails, so neither ad keeps reservedType 1
                // afterwards.
                blank.reservedType = 0;
                shown.reservedType = 0;
            }
        }
    }
}
