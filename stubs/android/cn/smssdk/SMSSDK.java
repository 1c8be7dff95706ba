/*
 * Stand-in for the Mob SMS verification SDK, which no registry serves. No SMS is sent: asking for
 * a code makes a random 4-digit code and keeps it for that phone number; the code is written to
 * the log and can be read with lastCodeFor(phone), which stands for the phone's SMS inbox.
 * Submitting a code answers RESULT_COMPLETE when it is the one made for that number and
 * RESULT_ERROR otherwise. Answers go to the registered handlers on a background thread, as the
 * SDK's do.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 短信验证码
 */
public class SMSSDK {

    private static final String TAG = "SMSSDK";

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    /** 每个手机号最近一次发出的验证码 */
    static final Map<String, String> CODES = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private SMSSDK() {
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /** 给手机号发一个新的验证码 */
    public static void getVerificationCode(final String country, final String phone) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String code = String.format("%04d", RANDOM.nextInt(10000));
                synchronized (CODES) {
                    CODES.put(phone, code);
                }
                Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
                answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
            }
        });
    }

    /** 校验手机号收到的验证码 */
    public static void submitVerificationCode(final String country, final String phone, final String code) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String expected = lastCodeFor(phone);
                if (expected != null && expected.equals(code)) {
                    answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, request(country, phone));
                } else {
                    String detail = expected == null ? "请先获取验证码" : "验证码错误";
                    answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(errorJson(detail)));
                }
            }
        });
    }

    /**
     * 替身的“短信收件箱”：最近一次发给该手机号的验证码，没有时为 null
     */
    public static String lastCodeFor(String phone) {
        synchronized (CODES) {
            return CODES.get(phone);
        }
    }

    private static void answer(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(event, result, data);
        }
    }

    /** 完成时回调的数据：请求的国家代码和手机号 */
    private static HashMap<String, Object> request(String country, String phone) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    private static String errorJson(String detail) {
        JSONObject error = new JSONObject();
        try {
            error.put("detail", detail);
        } catch (JSONException e) {
            Log.w(TAG, "error not built", e);
        }
        return error.toString();
    }
}
