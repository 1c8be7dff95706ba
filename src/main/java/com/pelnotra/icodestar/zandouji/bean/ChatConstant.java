/*
 * String constants used by chat code: reserved list-item user names, keys for extra fields
 * attached to messages, and cache folder paths.
 */
package com.pelnotra.icodestar.zandouji.bean;

public class ChatConstant {
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String KEFU = "kefu";

    /**
     * 环信消息扩展字段
     */
    public static final String FROMUSERID = "fromUserId";
    public static final String FROMAVATAR = "fromAvatar";
    public static final String FROMEASEMOBID = "fromEasemobId";
    public static final String FROMNICKNAME = "fromNickName";
    public static final String TOUSERID = "toUserId";
    public static final String TOAVATAR = "toAvatar";
    public static final String TOEASEMOBID = "toEasemobId";
    public static final String TONICKNAME = "toNickName";
    public static final String CONTENT = "content";
    public static final String GIFIMAGENAME = "gifImageName";

    /**
     * 缓存文件夹
     */
    public static final String CACHE_DIR = "/zaina/";
    /**
     * Both paths start with a slash. Appending to a base directory that has no trailing slash
     * therefore gives, for base /data, /data/zaina/image.
     */
    public static final String CACHE_DIR_IMAGE = "/zaina/image";
}
