/*
 * Groups the integer codes sent in request fields such as platform, contType, reservedType,
 * actType and reportType, with one nested class per field.
 */
package com.pelnotra.icodestar.zandouji.adapter.server;

public class ServerParamValue {
	/**
	 * 评论、分享、收藏类型
	 */
	public class InfoType{
		/**
		 * Only InfoType uses 0, as the catch-all. Every other group starts at 1, so an int request
		 * field left at its default 0 matches none of them.
		 */
		public final static int ALL = 0;
		public final static int JOKE = 1;
		public final static int VIDEO = 2;
		public final static int APP = 3;
	}
	/**
	 * 点赞、踩
	 */
	public class ActType{
		public final static int ACTTYPE_PRAISE = 1;//点赞
		public final static int ACTTYPE_TREAD = 2;//踩
	}
	/**
	 * 平台类型
	 */
	public class Platform{
		public final static int ANDROID = 1;//安卓
		public final static int IOS = 2;//苹果
	}
	/**
	 * 性别
	 */
	public class Sex{
		public final static int MAN = 1;
		public final static int WOMEN = 2;
	}
	/**
	 * 发表或收藏类型
	 */
	public class ContType{
		public final static int PUBLISH = 1;//发表
		public final static int COLLECT = 2;//收藏
	}
	
	/**
	 * 汇报类型
	 */
	public class ReportType{
		public final static int EXCELLENT = 1;//段子评论
		public final static int PUBLISH = 2;//段子发表
		public final static int JYJY = 3;//论坛
		
	}
	
	/**
	 * 日志类型
	 */
	public class ReservedType{
		public final static int SLIDE = 1;//滑动打开
		public final static int EXIT = 2;//退出
		
	}
}
