/*
 * Holds the interface-name strings that select a server operation, such as lists, uploads, account
 * actions, sign-in, check-in and settings. The ServerRequest constructor takes an interface name,
 * and DataRequest passes it to BaseRequest, where it becomes that request's final interfaceName. A
 * value is carried as a plain string, so it must match the server's name exactly, including case.
 * These are static final String literals, which makes them compile-time constants that Java copies
 * into every class using them, so a changed value only takes effect where callers are recompiled.
 */
package com.pelnotra.icodestar.zandouji.adapter.server;

/**
 * Holds only static constants and no instance state. USER_PWD_MOD, USER_PWD_RESET and
 * PHONE_REST_PWD are three separate names, as are USER_LOGIN and THIRD_LOGIN, so choose by the
 * string value sent rather than by similar wording. To add an operation, add one more string here.
 * Nothing in the code shown checks these names against a list, so any string given to
 * ServerRequest reaches the request unchanged.
 */
public class ServerInterfaceName {
	/**
	 * 获取追段子列表
	 */
	public final static String CONTRIBUTE_LIST = "getContributeList";
	/**
	 * 获取段子的精彩评论列表
	 */
	public final static String EXCELLENT_LIST = "getChoiceList";
	/**
	 * 获取追视频列表
	 */
	public final static String TOPIC_LIST = "topicList";
	/**
	 * 评论分享
	 */
	public final static String REVIEW_SET = "setReview";
	/**
	 * 获取分享列表
	 */
	public final static String REVIEW_LIST = "getReview";
	/**
	 * 图片上传
	 */
	public final static String UPLOAD_IMG = "upload";
	/**
	 * 语音上传
	 */
	public final static String UPLOAD_AUDIO = "uploadAudio";
	/**
	 * 开始及退出时调用记录日志
	 */
	public final static String RESERVED_GET = "getReserved";
	/***
	 * 操作
	 */
	public final static String OPERATE = "setOperate";
	/**
	 * 用户信息修改mik
	 */
	public final static String USER_INFO_MOK = "modifyUserInfo";
	/**
	 * 用户密码修改
	 * 
	 */
	public final static String USER_PWD_MOD = "modifyPwd";
	/**
	 * 图片与语音上传
	 */
	public final static String JYJY_SET = "setJyjy";
	/**
	 * 用户密码重置
	 */
	public final static String USER_PWD_RESET = "forgetPwd";
	/**
	 * 用户登录
	 */
	public final static String USER_LOGIN = "login";
	/**
	 * 图片点赞收藏
	 */
	public final static String COLLECTION = "setCollection";
	/**
	 * 注销
	 */
	public final static String USER_LOGOUT = "logout";
	/**
	 * 注册
	 */
	public final static String USER_REG = "reg";
	/**
	 * 获取消息列表
	 */
	public final static String MESSAGE_LIST = "getMesList";
	/**
	 * 获取用户个人信息
	 */
	public final static String USER_INFO = "userInfo";
	/**
	 * 获取用户精彩评论列表
	 */
	public final static String USER_JYJY_LIST = "myJyjyList";
	/**
	 * 获取用户收藏列表
	 */
	public final static String USER_COLLECTION_LIST = "myContList";
	/**
	 * 获取用户提交内容汇总
	 */
	public final static String USER_INFO_COUNT = "getInfoCount";
	/**
	 * 延期上传
	 */
	public final static String SETDUAN = "setDuan";
	/**
	 * 获取未读信息
	 */
	public final static String UNREAD_MES_COUNT = "getUnreadMesCount";
	/**
	 * 删除评论
	 */
	public final static String MESSAGE_DEL = "delMessage";
	/**
	 * 获取签到信息
	 */
	public final static String USER_QDHANDLE = "userQdStatus";
	/**
	 * 签到
	 */
	public final static String QDHANDLE = "qdHandle";
	/**
	 * app下载
	 */
	public final static String APP_DOWNLOAD = "downloadCount";
	/**
	 * 绑定用户
	 */
	public final static String BUNDLE_USER = "buildUser";
	/**
	 * 更新用户信息
	 */
	public final static String BUNDLE_USER_INFO = "buildUserInfo";
	/**
	 * 第三方登录
	 */
	public final static String THIRD_LOGIN = "thirdLogin";
	/**
	 * 第三方用户绑定
	 */
	public final static String BUNDLE_THIRD_USER = "buildThirdUser";
	/**
	 * 解除绑定用户
	 */
	public final static String UN_BUILD_USER = "unBuildUser";
	/**
	 * 随机视频
	 */
	public final static String VIDEO_SERARCH = "searchVideo";
	
	/**
	 * IOSapp
	 */
	public final static String IOSApp = "setIOSApp";
	/**
	 * 视频详细
	 */
	public final static String  VIDEO_ITEMINFO = "itemInfo";
	/**
	 * 视频点赞收藏
	 */
	public final static String VIDEO_SET = "setVideo";
	/**
	 * 话题详细
	 */
	public final static String TOPIC_INFO_LIST = "topicInfoList";
	/**
	 * 设置播放数量
	 */
	public final static String PLAYCOUNT = "playCount";
	/**
	 * 删除信息
	 */
	public final static String INFO_DEL = "delInfo";
	/**
	 * APP搜索
	 */
	public final static String APP_SEARCH = "searchApp";
	/**
	 * 应用设定
	 */
	public final static String APP_SET = "setApp";
	/**
	 * 获取jyjy列表
	 */
	public final static String JYJY_LIST = "getJyjyList";
	/**
	 * 报告
	 */
	public final static String REPORT = "report";
	/**
	 * 关注列表
	 */
	public final static String ATTENTION_LIST = "attentionList";
	/**
	 * 获取验证码
	 */
	public final static String SEND_PONE_CODE = "sendPhoneCode";
	/**
	 * 手机密码重置
	 */
	public final static String PHONE_REST_PWD = "phoneRestPwd";
	/**
	 * 关注设置
	 */
	public final static String SET_ATTENTION = "setAttention";
	
}
