/*
 * Carries the parameters shared by every server call: the fixed platform and version, device
 * identifiers copied from App at construction, the interface name, and optional fields for paging,
 * keyword, passwords, phone code and type codes. DataRequest creates one from its interface name,
 * and ServerRequest serializes it to JSON together with the other sections before encryption.
 */
package com.pelnotra.icodestar.zandouji.adapter.server.request;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.adapter.server.ServerParamValue;

public class BaseRequest {
	/**
	 * 系统类型
	 */
	final private int platform = ServerParamValue.Platform.ANDROID;
	/**
	 * 版本号
	 */
	final private String version = "1.0";
	/**
	 * 手机IMEI号
	 */
	private String imei;

	/**
	 * 用户uuid
	 */
	private String deviceId;
	/**
	 * 接口名称
	 */
	private final String interfaceName;
	/**
	 * 消息推送Id
	 */
	private String RegistrationID;
	/**
	 * 关键字
	 */
	private String keyword;
	/**
	 * 页码
	 */
	private int page;
	/**
	 * 类型
	 */
	private int reportType;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 新密码
	 */
	private String newPassword;
	/**
	 * 验证是否真确密码
	 */
	private String checkPassword;
	/**
	 * 是否更改密码
	 */
	private int isCheckPwd;
	
	/**
	 * Phone verification code; like the password fields, it stays null unless its setter fills it.
	 */
	private String phoneCode;
	/**
	 * 发表或收藏
	 */
	private int contType;
	/**
	 * 日志类型
	 */
	private int reservedType;
	/**
	 * 操作类型
	 */
	private int actType;
	/**
	 * 来源页索引
	 */
	private int pageSource;
	/**
	 * 来自页索引
	 */
	private int pagePrev;
	
	
	/**
	 * App.IMEI, App.DEVICE_ID and App.JPUSH_ID are read only once, here. A request built before
	 * those are filled keeps whatever values they held then, unless the setters overwrite them
	 * later.
	 */
	public BaseRequest(String interfaceName) {
		this.interfaceName = interfaceName;
		this.setImei( App.IMEI );
		this.setDeviceId( App.DEVICE_ID );
		this.setRegistrationID( App.JPUSH_ID );
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public int getPlatform() {
		return platform;
	}

	public int getIsCheckPwd() {
		return isCheckPwd;
	}

	public void setIsCheckPwd(int isCheckPwd) {
		this.isCheckPwd = isCheckPwd;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getVersion() {
		return version;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * reportType stays 0 until it is set, and 0 is not one of the ReportType codes, which run from
	 * 1 to 3.
	 */
	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getCheckPassword() {
		return checkPassword;
	}

	public void setCheckPassword(String checkPassword) {
		this.checkPassword = checkPassword;
	}

	public String getRegistrationID() {
		return RegistrationID;
	}

	public void setRegistrationID(String registrationID) {
		this.RegistrationID = registrationID;
	}

	public int getContType() {
		return contType;
	}

	public void setContType(int contType) {
		this.contType = contType;
	}

	public int getReservedType() {
		return reservedType;
	}

	public void setReservedType(int reservedType) {
		this.reservedType = reservedType;
	}

	public int getActType() {
		return actType;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public int getPageSource() {
		return pageSource;
	}

	public void setPageSource(int pageSource) {
		this.pageSource = pageSource;
	}

	public int getPagePrev() {
		return pagePrev;
	}

	public void setPagePrev(int pagePrev) {
		this.pagePrev = pagePrev;
	}
	
	
}
