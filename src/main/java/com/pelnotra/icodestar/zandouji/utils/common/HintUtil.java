/*
 * Maps a server result code to a Chinese message for display. hintLanguage is a single switch over
 * ServerResponseState constants, grouped by topic with short markers. Each case returns directly,
 * and every code without a case falls to a general failure text, so the method never returns null.
 * The context argument is not read by the shown code.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

/**
 * 服务器返回码转为提示语
 */
public class HintUtil {

    /**
     * 返回码对应的中文提示，未知的返回码给出通用提示
     */
    public static String hintLanguage(int code, Context context) {
        // Case labels must be distinct compile-time constants. If two ServerResponseState codes
        // shared a value, this class would not compile.
        switch (code) {
            // OK also maps to a message, so the method returns text for success as well as for
            // failures.
            case ServerResponseState.OK:
                return "操作成功";
            // 通用
            case ServerResponseState.ACCOUNT_LOGIN_ERROR:
                return "账号或密码错误，请重新登录";
            case ServerResponseState.ACCOUNT_UNLOGIN:
                return "您还未登录，请先登录";
            case ServerResponseState.ACCOUNT_LOGIN_OTHER_DEVICE:
                return "您的账号已在其他设备登录";
            case ServerResponseState.ACCOUNT_LOCK_FOREVER:
                return "该账号已被永久锁定";
            case ServerResponseState.ACCOUNT_LOCK_TEMP:
                return "该账号已被临时锁定，请稍后再试";
            case ServerResponseState.DATABASE_ERROR:
                return "服务器处理出错，请稍后再试";
            // DATA_EMPTY gets a neutral "no data" text rather than an error wording.
            case ServerResponseState.DATA_EMPTY:
                return "暂无数据";
            case ServerResponseState.API_ERROR:
                return "访问的接口错误";
            case ServerResponseState.DATA_KEY_ERROR:
                return "请求数据有误";
            case ServerResponseState.USER_NOT_EXIST:
                return "用户不存在";
            case ServerResponseState.DATA_NULL:
                return "提交的数据为空";
            case ServerResponseState.PARAM_ESSENTIAL_MISS:
                return "缺少必要的参数";
            case ServerResponseState.PARAM_ERROR:
                return "参数错误";
            case ServerResponseState.UNKNOWN:
                return "未知错误，请稍后再试";
            case ServerResponseState.CONTENT_NOT_EXIST:
                return "该内容不存在或已被删除";
            // 邮件
            case ServerResponseState.EMAIL_EXIST:
                return "该邮箱已被注册";
            case ServerResponseState.EMAIL_ERROR:
                return "邮箱格式错误";
            case ServerResponseState.EMAIL_NOT_EXIST:
                return "该邮箱没有注册过，请重新输入";
            case ServerResponseState.EMAIL_SEND_FAILURE:
                return "发送邮件失败，请稍后再试";
            // 密码
            case ServerResponseState.PASSWORD_NOT_MATCH:
                return "两次密码输入不一致";
            // The wording repeats the rule of 6 to 12 letters or digits, the same rule
            // FormatDao.formatPwd checks on the device.
            case ServerResponseState.PASSWORD_FORMAT_ERROR:
                return "密码格式错误，密码为6-12位字母或数字";
            case ServerResponseState.PASSWORD_ERROR:
                return "密码错误，请检查";
            case ServerResponseState.PASSWORD_SAME:
                return "与上次输入内容相同";
            // 用户
            case ServerResponseState.USER_NICK_TOO_LONG:
                return "昵称太长";
            case ServerResponseState.USER_NICK_FORMAT_ERROR:
                return "昵称格式错误";
            // 录音内容
            case ServerResponseState.VOICE_DURATION_TOO_SHORT:
                return "录音时间太短";
            case ServerResponseState.FILE_TOO_BIG:
                return "文件太大";
            case ServerResponseState.FILE_NOT_IMG:
                return "文件不是图片格式";
            case ServerResponseState.FILE_NOT_VOICE:
                return "文件不是音频格式";
            // 文字描述
            case ServerResponseState.WORD_TOO_LONG:
                return "字数过长，请缩减字数";
            // 权限
            case ServerResponseState.CONTENT_DEL_FORBIDDEN:
                return "该内容不能被删除";
            case ServerResponseState.NOTICE_DEL_FORBIDDEN:
                return "该系统消息不能被删除";
            case ServerResponseState.NOTICE_NOT_EXIST:
                return "该系统消息不存在";
            case ServerResponseState.COMMENT_NOT_EXIST:
                return "该评论不存在，请检查";
            // 操作
            case ServerResponseState.CONTENT_PRAISEED:
                return "您已经赞过了";
            case ServerResponseState.CONTENT_TREADED:
                return "您已经踩过了";
            case ServerResponseState.CONTENT_COLLECTED:
                return "您已经收藏过了";
            case ServerResponseState.CONTENT_REPORTED:
                return "您已经举报过了";
            // Both codes reject the kind of content rather than its data.
            case ServerResponseState.CONTENT_TYPE_NOT_APP:
                return "不支持的分类类型";
            case ServerResponseState.CONTENT_TYPE_NOT_VOICEANDVIDEO:
                return "只支持语音和视频";
            // Any value without a case, including negative or unknown codes, gets this generic
            // message asking the user to retry later.
            default:
                return "操作失败，请稍后再试";
        }
    }
}
