/*
 * Robolectric tests that post ZanDouJiRequestParams through HttpConnect to a local Backend and
 * read the reply the way screens do. setUp starts the backend through BackendRule and calls
 * BaseConstant.logout before each test. The post helper commits the params, sends them and pumps
 * the main looper until the Reply callback reports onFinished. The tests then parse the data with
 * fastjson, or read the result code, and compare the outcome with the Backend's Store.
 */
package com.lorvito.fanaolibs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.Screens;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.HomeListBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.common.Callback;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Store;

/** HttpConnect with ZanDouJiRequestParams, parsed as the screens parse it. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectTest {

    private Context context;
    private Backend server;

    /** What a screen's CommonCallback receives. */
    private static class Reply implements Callback.CommonCallback<ZanDouJiDataBean> {
        /**
         * Only the last success result and the last error are kept; onCancelled records nothing,
         * so a cancel leaves both result and error null.
         */
        ZanDouJiDataBean result;
        Throwable error;
        boolean finished;

        @Override
        public void onSuccess(ZanDouJiDataBean result) {
            this.result = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            finished = true;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = BackendRule.start();
        BaseConstant.logout();
    }

    private Reply post(ZanDouJiRequestParams params) {
        // commit runs after every field has been added by the builders below and before the params
        // are posted.
        params.commit();
        Reply reply = new Reply();
        new HttpConnect(context).post(params, reply);
        // Settles up to 50 times for 0.1 s each, about 5 seconds in all, and stops early once
        // onFinished has run.
        for (int i = 0; i < 50 && !reply.finished; i++) {
            Screens.settle(0.1);
        }
        assertTrue("the callback was called", reply.finished);
        // A transport or parse error fails the test here, so callers of post only ever get a
        // finished reply that carries a result.
        assertEquals(null, reply.error);
        return reply;
    }

    /** The request NewFragment.requestData builds. */
    private Reply contributeList(int updateWay, int infoId) {
        // updateWay and infoId choose the page: 0 and 0 ask for the newest items, while 1 with an
        // id asks for items newer than that id.
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://service.example/zdjn/zdjapi/index.php");
        params.addRequestParams("interfaceName", "getContributeList");
        params.addRequestParams("page", 1);
        params.addRequestParams("updateWay", updateWay);
        params.addInfoParams("infoId", infoId);
        params.addUserParams("userId", BaseConstant.USER_ID);
        return post(params);
    }

    @Test
    public void theNewListComesBackAsHomeListBeansNewestFirst() {
        List<Integer> feedTypes = Arrays.asList(Store.JOKE, Store.WEB_VIDEO, Store.APP, Store.LOCAL_VIDEO, Store.AD);
        int newest = 0;
        Store store = server.store();
        // The Store is read under its own lock, and the test takes the same lock before every read
        // of store.infos.
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                // Only infos of the five feed types count, so newest is the highest id that should
                // appear in this list.
                if (feedTypes.contains(i.typeId)) {
                    newest = Math.max(newest, i.infoId);
                }
            }
        }

        Reply reply = contributeList(0, 0);

        assertTrue(reply.result.getResult().isSuccess());
        List<HomeListBean> list = JSON.parseArray(reply.result.getData(), HomeListBean.class);
        assertEquals(newest, list.get(0).getInfo().getInfoId());
        // Starting at Integer.MAX_VALUE and requiring id < last makes the order strictly
        // descending, so a repeated id also fails.
        int last = Integer.MAX_VALUE;
        for (HomeListBean row : list) {
            int id = row.getInfo().getInfoId();
            assertTrue("newest first", id < last);
            last = id;
            synchronized (store) {
                assertEquals(store.infos.get(id).content, row.getInfo().getContent());
            }
        }
    }

    @Test
    public void errorCodesReachTheCallback() {
        int newest;
        Store store = server.store();
        synchronized (store) {
            newest = 0;
            // Every info id is scanned, not only the feed types, so no info in the store is newer
            // than this one.
            for (int id : store.infos.keySet()) {
                newest = Math.max(newest, id);
            }
        }
        // A pull refresh with nothing newer, which NewFragment shows no toast for.
        Reply empty = contributeList(1, newest);
        assertFalse(empty.result.getResult().isSuccess());
        assertEquals(ServerResponseState.DATA_EMPTY, empty.result.getResult().getResultCode());

        // FollowFragment's request with no session (not logged in), then with a session that is
        // not the server's: both refused as not logged in.
        for (String session : new String[]{null, "no-such-session"}) {
            // The request reads BaseConstant.SESSION_ID after it is set: the first pass sends
            // null, and the second sends a session the server never issued.
            BaseConstant.SESSION_ID = session;
            ZanDouJiRequestParams params = new ZanDouJiRequestParams(context, "http://service.example/api/index.php");
            params.addRequestParams("interfaceName", "attentionNews");
            params.addRequestParams("updateWay", 0);
            params.addInfoParams("infoId", 0);
            params.addUserParams("userId", BaseConstant.USER_ID);
            params.addUserParams("sessionId", BaseConstant.SESSION_ID);
            Reply refused = post(params);
            assertEquals(ServerResponseState.ACCOUNT_UNLOGIN, refused.result.getResult().getResultCode());
            // A refusal also carries a description, not just the code.
            assertNotNull(refused.result.getResult().getResultDescr());
        }
    }
}
