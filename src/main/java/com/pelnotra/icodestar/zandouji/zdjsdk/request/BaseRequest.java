/*
 * Holds the common parameters of one server request: a fixed platform code and version string, the
 * interface name given at construction, device and push identifiers copied from BaseConstant, and
 * optional fields for paging, search, password changes, reporting and page tracking. Only
 * platform, version and interfaceName are fixed. Every other field is set through its setter and
 * stays zero or null until then.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

public class BaseRequest {
    
    /**
     * Taken from the SDK's platform constants; it cannot be changed per request.
     */
    private final int platform = ZanDouJiSDK.Platform.ANDROID;
    private final String version = "4.5";
    private String imei;
    private String deviceId;
    private String RegistrationID;
    
    /**
     * Set once per request; DataRequest passes it through from ServerRequest's constructor.
     */
    private final String interfaceName;
    private int page;
    private String keyword;
    private int reportType;
    
    /**
     * Password text fields are stored exactly as given; nothing in this class checks or transforms
     * them.
     */
    private String password;
    private String newPassword;
    private String checkPassword;
    private int isCheckPwd;
    private String phoneCode;
    
    /**
     * These int fields read as zero until their setters run.
     */
    private int contType;
    private int reservedType;
    private int actType;
    private int pageSource;
    private int pagePrev;
    
    private int updateWay;


    public BaseRequest(String interfaceName) {
        this.interfaceName = interfaceName;
        // The identifiers are read from the static BaseConstant fields once, at construction, so
        // later changes to those fields do not reach an existing request.
        setImei(BaseConstant.IMEI);
        setDeviceId(BaseConstant.DEVICE_ID);
        setRegistrationID(BaseConstant.JPUSH_ID);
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

    /**
     * Returns the same literal as the version field.
     */
    public String getVersion() {
        return "4.5";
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

    public int getUpdateWay() {
        return updateWay;
    }

    public void setUpdateWay(int updateWay) {
        this.updateWay = updateWay;
    }

}
