package com.pelnotra.icodestar.zandouji.logic.message.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat message body as ChatActivity encodes it and ChatHolder decodes it. */
@RunWith(RobolectricTestRunner.class)
public class Base64UtilsTest {

    @Test
    public void aChineseMessageBodyComesBackUnchanged() throws Exception {
        JSONObject body = new JSONObject();
        body.put("fromNickName", "豆豆");
        body.put("content", "你好，今天吃了吗？😀\n第二行");
        body.put("fromUserId", 1);
        String text = body.toString();

        String encoded = Base64Utils.getBase64(text);

        assertFalse(encoded.contains("豆"));
        assertFalse(encoded.contains("\n"));
        assertEquals(text, Base64Utils.getFromBase64(encoded));
        assertEquals("你好，今天吃了吗？😀\n第二行", new JSONObject(Base64Utils.getFromBase64(encoded)).getString("content"));
        // What is no Base64 gives an empty body rather than an exception.
        assertEquals("", Base64Utils.getFromBase64("%%%"));
        assertEquals("", Base64Utils.getFromBase64(null));
    }
}
