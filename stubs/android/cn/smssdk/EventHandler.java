/*
 * Stand-in for the Mob SMS verification SDK, which no registry serves. The app subclasses it to
 * hear the answers to its requests.
 */
package cn.smssdk;

/**
 * 短信验证事件回调（在后台线程调用）
 */
public class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_*
     * @param result SMSSDK.RESULT_COMPLETE 或 SMSSDK.RESULT_ERROR
     * @param data   完成时为请求的结果，出错时为 Throwable，其 message 是带 detail 的 JSON
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
