// Stand-in for the app's backend server, which cannot be had: the server side of the app's
// encryption (private RSA key, DES), used to open requests and to seal reply envelopes.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.alibaba.fastjson.JSONObject;

/**
 * Requests carry rKey = RSA(public key, 8-character DES key) and rData = DES(key, JSON). Reply
 * envelopes carry rKey = RSA(private key, fresh DES key) and rData = DES(key, JSON), which the
 * app opens with its public key.
 */
public final class Crypto {

    /** The server's private key (PKCS#8, Base64); its public half is in the app's Rsa class. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANth/aMIoLjJFx88tlXG2YsM8TapuLFDVs4VNUrOjNg17S+7ARONzMoJcLeqSBR28AbT8AuOFm6Jl92v3HYjpmBsV//zIIrjS4+7smhabnGCLEy3+YhU02vFSKZJAFESsVfDipWriUP+aAsdxG9QWH/sLgzWPq7vFzdTZ3H8ZlxlAgMBAAECgYAnfM6WzRuCzz1Ac+Dc9SccinaTcH6sN3L1MqeOQLnkw+YesIIL1zrshcD6aiXBuzvOetDq/4cFm/IQJtKfmCCexoLSSD4NebtRdxPLxTcIFwHlXM+LglIVX232+3RIY0QrBmD5ZLuXmvsJMlldZrq9+sq+L0UUgMXrPxi37mboUQJBAPuCsqHO+Ux2JjMyyCt3lNteOxvPwtHmmn5wZpxkeghtzfeFAToTL2MMGLJvD9yt+3Ukyw5FPmvb9Z1CqH6LvBUCQQDfTHtlBwdzdAxXq1H4SneKwBAmyRakIduiNn8GCqW/sJQAT/T3539nw/W7Ngp1xgJUTvVQhZhAd7C81YPiyCMRAkBVIKmhhtJuhNbtIVULEVB652wOP8XrEahc/2JbsM51J+U8z/HYXEH/vkplqp2tzd18itWHoPw9uZdqgPNS0az5AkB3VLkQuVvrABZkd4KbrLgLpy46e/Ykio+ENZlWUjRXp3bAX/pqzQUSH+/fNzcJz2KJSZThjjNaKFyD3ZrYg9nxAkEAtC56zcWmJE8YTf/MJx2BiI9I4AWOxmOAcywWV9Bl1C00gguBJQZO5IAGeq9SRstFP3fiZuMDVgv979uKdM2icg==";

    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String DES = "DES/ECB/PKCS5Padding";
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** Opens a request: the DES key from rKey, then the JSON text from rData. */
    public static String openRequest(String rKey, String rData) throws Exception {
        Cipher rsa = Cipher.getInstance(RSA);
        rsa.init(Cipher.DECRYPT_MODE, privateKey());
        String key = new String(rsa.doFinal(decode(rKey)), StandardCharsets.UTF_8);
        return desDecrypt(key, rData);
    }

    /** Wraps a JSON text into the encrypted {"rKey","rData"} envelope that Utils.getDataFromServer opens. */
    public static String wrap(String json) {
        try {
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
            }
            Cipher rsa = Cipher.getInstance(RSA);
            rsa.init(Cipher.ENCRYPT_MODE, privateKey());
            String rKey = Base64.getEncoder().encodeToString(
                    rsa.doFinal(key.toString().getBytes(StandardCharsets.UTF_8)));
            JSONObject envelope = new JSONObject(true);
            envelope.put("rKey", rKey);
            envelope.put("rData", desEncrypt(key.toString(), json));
            return envelope.toJSONString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String desEncrypt(String key, String plain) throws Exception {
        Cipher des = Cipher.getInstance(DES);
        des.init(Cipher.ENCRYPT_MODE, desKey(key));
        return Base64.getEncoder().encodeToString(des.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String desDecrypt(String key, String data) throws Exception {
        Cipher des = Cipher.getInstance(DES);
        des.init(Cipher.DECRYPT_MODE, desKey(key));
        return new String(des.doFinal(decode(data)), StandardCharsets.UTF_8);
    }

    private static javax.crypto.SecretKey desKey(String key) throws Exception {
        return SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    /** Base64 as sent in a form; a '+' turned into a space by a query string is put back. */
    private static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text.trim().replace(' ', '+'));
    }
}
