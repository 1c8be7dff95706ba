/*
 * Round-trips a JSON reply with Chinese text through Des, using a key from
 * RequestConfig.createKey. It also checks Utils.getDataFromServer on the test backend's encrypted
 * envelope, on plain JSON and on text that is neither.
 */
package com.pelnotra.icodestar.zandouji.utils.cryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.pelnotra.icodestar.zandouji.network.connect.RequestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The request and reply encryption of the protocol. */
@RunWith(RobolectricTestRunner.class)
public class CryptionTest {

    private static final String JSON = "{\"Result\":{\"resultCode\":0,\"resultDescr\":\"成功\"},\"data\":{\"Info\":{\"content\":\"早睡早起身体好\"}}}";

    @Test
    public void desOpensWhatItSealedWithTheSameKeyOnly() throws Exception {
        String key = RequestConfig.createKey(8);
        String sealed = Des.encrypt(key, JSON);

        // The sealed form must not show the plaintext and must stay on one line, so it can travel
        // as a form value.
        assertFalse(sealed.contains("早睡"));
        assertFalse("form-safe text, one line", sealed.contains("\n"));
        assertEquals(JSON, Des.decrypt(key, sealed));
        // Changes only the first character of the key, swapping 'a' for 'b' or anything else for
        // 'a', so the new key always differs from the old one.
        String other = key.charAt(0) == 'a' ? "b" + key.substring(1) : "a" + key.substring(1);
        String opened;
        // A wrong key may throw or may return garbage. Either counts, as long as the original JSON
        // does not come back.
        try {
            opened = Des.decrypt(other, sealed);
        } catch (Exception e) {
            opened = null;
        }
        assertNotEquals(JSON, opened);
    }

    @Test
    public void anEncryptedReplyIsOpenedAndPlainJsonPassesThrough() {
        String envelope = Backend.wrapEncrypted(JSON);
        assertFalse(envelope.contains("resultCode"));

        assertEquals(JSON, Utils.getDataFromServer(envelope));
        assertEquals(JSON, Utils.getDataFromServer(JSON));
        // Input that is neither an envelope nor JSON comes back unchanged.
        assertEquals("not json", Utils.getDataFromServer("not json"));
    }
}
