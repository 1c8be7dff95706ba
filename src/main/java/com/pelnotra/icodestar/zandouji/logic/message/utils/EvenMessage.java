/*
 * An event object passed through EventBus, carrying a code and, for some codes, a list position or
 * a content id. The code is fixed when the object is made, while position and infoId are set
 * afterwards and stay 0 if never set. A receiver should read them only for the codes that carry
 * them.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

/**
 * EventBus 传递的消息：消息码，以及部分消息附带的列表位置或内容ID。
 * 消息码：3 重发失败的消息（附位置），6 收起键盘，9 消息已发送，10 未读消息数变化，
 * 11 网络状态变化，12 收到推送，14 内容已删除（附内容ID）。
 */
public class EvenMessage {

    /** 消息码 */
    private int message;

    /** 列表中的位置 */
    private int position;

    /** 内容ID */
    private int infoId;

    public EvenMessage(int message) {
        this.message = message;
    }

    public int getMessage() {
        return message;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }
}
