package com.pelnotra.icodestar.zandouji.zdjsdk.response;

//服务器返回码常量
public class ServerResponseState {

	// 通用
	public static final int OK = 0;// 成功
	/**
	 * Codes are not in numeric order, so search for a clash before adding one. Two names with the
	 * same value cannot both be case labels in one switch.
	 */
	public static final int ACCOUNT_LOGIN_ERROR = 1027;/* 账户登入错误 */
	public static final int ACCOUNT_UNLOGIN = 1003;/* 账户未登入 */
	public static final int ACCOUNT_LOGIN_OTHER_DEVICE = 1002;/* 账户在其它设备登入 */
	public static final int ACCOUNT_LOCK_FOREVER = 1028;/* 账户被永久锁 */
	public static final int ACCOUNT_LOCK_TEMP = 1029;/* 账户被临时锁 */
	public static final int DATABASE_ERROR = 9999;/* 数据库处理出错 */
	public static final int DATA_EMPTY = 1001;/* 数据为空 */
	public static final int API_ERROR = 1005;/* 访问的API错误 */
	public static final int DATA_KEY_ERROR = 1004;/* 键值对错误 */
	public static final int USER_NOT_EXIST = 1006;/* 用户不存在 */
	/**
	 * These are the only three-digit codes, so a range check such as code >= 1000 would miss them.
	 */
	public static final int DATA_NULL = 101;/* 传给服务器的数据为空 */
	public static final int PARAM_ESSENTIAL_MISS = 102;/* 传给服务器的必要参数缺失 */
	public static final int PARAM_ERROR = 1010;/* 参数错误 */
	public static final int UNKNOWN = 1011;/* 未知错误 */
	public static final int CONTENT_NOT_EXIST = 1031;/* 内容不存在 */
	// 邮件
	public static final int EMAIL_EXIST = 1026;/* 邮箱已被注册 */
	public static final int EMAIL_ERROR = 1023;/* 邮箱格式错误 */
	public static final int EMAIL_NOT_EXIST = 1038;/* 该邮箱没有注册过，请重新输入 */
	public static final int EMAIL_SEND_FAILURE = 1050;/* 发送邮件失败 */
	// 密码
	public static final int PASSWORD_NOT_MATCH = 1025;/* 两次密码输入不一致 */
	public static final int PASSWORD_FORMAT_ERROR = 1024;/* 密码格式错误 */
	public static final int PASSWORD_ERROR = 1046;/* 密码错误，请检查 */
	public static final int PASSWORD_SAME = 1049;/* 与上次输入内容相同 */
	// 用户
	public static final int USER_NICK_TOO_LONG = 1037;/* 用户昵称太长 */
	public static final int USER_NICK_FORMAT_ERROR = 1030;/* 用户昵称格式错误 */
	// 录音内容
	public static final int VOICE_DURATION_TOO_SHORT = 1022;/* 录音时长太短 */
	public static final int FILE_TOO_BIG = 1042;/* 文件大小超出 */
	public static final int FILE_NOT_IMG = 1041;/* 文件不是图片格式 */
	public static final int FILE_NOT_VOICE = 1043;/* 文件不是音频格式 */
	// 文字描述
	public static final int WORD_TOO_LONG = 1021;/* 字数过长，请缩减字数 */
	// 权限
	public static final int CONTENT_DEL_FORBIDDEN = 1044;/* 该内容不能被删除 */
	public static final int NOTICE_DEL_FORBIDDEN = 1045; /* 该系统消息不能被删除 */
	public static final int NOTICE_NOT_EXIST = 1051; /* 发短信提醒时该系统消息不存在 */
	public static final int COMMENT_NOT_EXIST = 1052; /* 该评论不存在，请检查 */

	// 用户
	public static final int CONTENT_PRAISEED = 1032;/* 动态被赞过 */
	public static final int CONTENT_TREADED = 1033;/* 动态被踩过 */
	public static final int CONTENT_COLLECTED = 1034;/* 该动态已被收藏 */
	public static final int CONTENT_REPORTED = 1035;/* 该动态已被举报 */

	/**
	 * OK (0) and DATA_EMPTY (1001) repeat StateResponse.OK and NOT_DATA, so keep the two sets
	 * equal.
	 */
	public static final int CONTENT_TYPE_NOT_APP = 1047;/* 不支持的分类类型 */
	public static final int CONTENT_TYPE_NOT_VOICEANDVIDEO = 1048;/* 只支持语音和视频 */

}
