/*
 * Checks DataAdapter's cached path. A first post fetches getJyjyList from the server, and the
 * callback saves the list into FCache under JYJYCacheEntity and the current user id. A post with
 * no URL then reads the cache alone and has to return the same items in the same order. The reply
 * and the save can finish after the call returns, so the test polls each of them, settling the
 * main looper between tries, for at most 50 rounds of 0.1 s.
 */
package com.pelnotra.icodestar.zandouji.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.JYJYCacheEntity;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.DataAdapter;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.utils.common.ErrorVO;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanListDataTranslate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The cached path of DataAdapter. post(Context, ...) answers at once with what FCache
 * holds for the cache class and delivers the server's list to the callback, which saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class FCacheTest {

    /**
     * The .example host reaches the server through the proxy that BackendRule sets.
     */
    private static final String URL = "http://app.example/zdjn/zdjapi/index.php";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackendRule.start();
        // After logout USER_ID is 0, so the list is fetched and cached for user 0.
        BaseConstant.logout();
    }

    /** Keeps the list the server sent and saves it as the app's data providers do. */
    private class SavingCallback extends DataCallback<List<ContentBean>> {
        /**
         * received stays null on failure, which lets the later assertNotNull tell failure from
         * success; done ends the wait either way.
         */
        List<ContentBean> received;
        boolean done;

        @Override
        protected void onSuccess(List<ContentBean> list) {
            received = list;
            // The list is saved under the same entity class and user id that cachedList reads;
            // with any other key the second read would find nothing.
            FCache.getInstance().put(list, JYJYCacheEntity.class, BaseConstant.USER_ID, context);
            done = true;
        }

        @Override
        public void onFailure(ErrorVO error) {
            done = true;
        }
    }

    /**
     * Sets user id, updateWay 0 and infoId 0, then answers what post returns at once from the
     * cache; the first test call ignores that value.
     */
    private List<ContentBean> jiyuList(SavingCallback callback) {
        ServerRequest request = new ServerRequest("getJyjyList");
        request.getDataRequest().getUser().setUserId(BaseConstant.USER_ID);
        request.getDataRequest().getRequestParams().setUpdateWay(0);
        request.getDataRequest().getInfo().setInfoId(0);
        return new DataAdapter().post(context, URL, request, ResultArrayResponse.class,
                JYJYCacheEntity.class, BaseConstant.USER_ID, new ContentBeanListDataTranslate(), callback);
    }

    /** What the cache alone answers (no URL: no request). */
    private List<ContentBean> cachedList() {
        // With a null URL, request and callback, post can only answer from FCache.
        return new DataAdapter().post(context, null, null, ResultArrayResponse.class,
                JYJYCacheEntity.class, BaseConstant.USER_ID, new ContentBeanListDataTranslate(), null);
    }

    @Test
    public void aSecondReadAnswersWithTheListTheFirstOneSaved() {
        SavingCallback callback = new SavingCallback();
        jiyuList(callback);
        // Waits for the callback, up to 50 × 0.1 s of looper time.
        for (int i = 0; i < 50 && !callback.done; i++) {
            Screens.settle(0.1);
        }
        assertNotNull("the server's list reached the callback", callback.received);
        assertFalse(callback.received.isEmpty());

        // FCache saves on a thread of its own.
        List<ContentBean> cached = cachedList();
        // Polls until the cached count matches, since the save may not have finished yet.
        for (int i = 0; i < 50 && cached.size() != callback.received.size(); i++) {
            Screens.settle(0.1);
            cached = cachedList();
        }

        assertEquals(callback.received.size(), cached.size());
        // Matching id and word item by item shows the cache kept the list in order, not just its
        // length.
        for (int i = 0; i < cached.size(); i++) {
            assertEquals(callback.received.get(i).getId(), cached.get(i).getId());
            assertEquals(callback.received.get(i).getJyjy().getWord(), cached.get(i).getJyjy().getWord());
        }
        // The next request answers with the cache at once, before the server replies.
        assertEquals(cached.size(), jiyuList(null).size());
    }
}
