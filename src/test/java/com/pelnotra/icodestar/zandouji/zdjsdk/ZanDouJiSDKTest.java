/*
 * Sends a "getInfo" request through ZanDouJiSDK.post to the test backend and turns the reply into
 * a ContentBean with ContentBeanDataTranslate, built as JiYuDetailsActivity's task builds it.
 * Before the request, the expected values are read from the backend store under its lock: the
 * first WORD post met, its author's nickname and a comment on it. The backend's call log, counted
 * before and after, shows exactly one request went out, carrying the post's id. An unknown id
 * gives null.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnotra.icodestar.zandouji.BackendRule;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanDataTranslate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import backend.Store;

/** ZanDouJiSDK.post of "getInfo" into the translator JiYuDetailsActivity uses. */
@RunWith(RobolectricTestRunner.class)
public class ZanDouJiSDKTest {

    private Backend server;
    private int callsBefore;

    @Before
    public void setUp() {
        server = BackendRule.start();
        // Counted after start, so calls made by startup or earlier tests are excluded from the
        // count below.
        callsBefore = server.calls().size();
        // Each test starts logged out, so the request carries BaseConstant's values for that
        // state.
        BaseConstant.logout();
    }

    /** The request JiYuDetailsActivity's getJiYuTask builds for one post. */
    private static ContentBean getInfo(int infoId) {
        ServerRequest serverRequest = new ServerRequest("getInfo");
        serverRequest.getDataRequest().getUser().setMyUserId(BaseConstant.USER_ID);
        serverRequest.getDataRequest().getRequestParams().setImei(BaseConstant.IMEI);
        serverRequest.getDataRequest().getRequestParams().setDeviceId(BaseConstant.DEVICE_ID);
        serverRequest.getDataRequest().getInfo().setInfoId(infoId);
        // post returns the translated object, which is cast to ContentBean. An error code from the
        // server yields null, as the last assertion shows.
        return (ContentBean) ZanDouJiSDK.getInstance()
                .post(serverRequest, ResultResponse.class, new ContentBeanDataTranslate());
    }

    @Test
    public void getInfoBringsAJiYuPostWithItsAuthorAndComments() {
        Store.Info word = null;
        String author;
        Store.Review review = null;
        Store store = server.store();
        synchronized (store) {
            for (Store.Info i : store.infos.values()) {
                // The word == null check keeps the first WORD post in iteration order.
                if (i.typeId == Store.WORD && word == null) {
                    word = i;
                }
            }
            author = store.users.get(word.userId).nickName;
            // Keeps the last matching comment in iteration order. It is compared with the last
            // quote in the bean, so both orders must agree.
            for (Store.Review r : store.reviews.values()) {
                if (r.infoId == word.infoId) {
                    review = r;
                }
            }
        }
        assertNotNull("the seed has a comment on its word post", review);

        ContentBean bean = getInfo(word.infoId);

        assertNotNull(bean);
        assertEquals(word.infoId, bean.getId());
        assertEquals(Store.WORD, bean.getType());
        assertEquals(author, bean.getAuthor().getNickName());
        JYJYBean jiyu = bean.getJyjy();
        assertEquals(word.content, jiyu.getWord());
        List<JYJYBean> quotes = jiyu.getJyjy();
        // The comments arrive as the nested list of the JYJYBean, after the post's own word.
        assertEquals(review.content, quotes.get(quotes.size() - 1).getWord());

        List<Backend.Call> calls = server.calls();
        Backend.Call call = calls.get(calls.size() - 1);
        // Exactly one call, and it is the getInfo request made above.
        assertEquals(callsBefore + 1, calls.size());
        assertEquals("getInfo", call.interfaceName);
        // The call's request is the body as the server opened it, so finding "infoId":<id> there
        // shows it was decrypted.
        assertTrue("the request travels encrypted and the server opened it",
                call.request.contains("\"infoId\":" + word.infoId));

        // A post that is not there: the server's error code gives the caller no content.
        assertNull(getInfo(999999));
    }
}
