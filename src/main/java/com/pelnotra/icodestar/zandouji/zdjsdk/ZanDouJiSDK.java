/*
 * Singleton client that sends a ServerRequest's rData and rKey as a blocking form POST through
 * xUtils, passes the body through Utils.getDataFromServer, and maps the JSON onto a requested
 * class. Every post, postDebug and upload overload funnels into the four-argument post. The Debug
 * forms take their own base URL instead of the URL field, the upload forms attach a file, and the
 * translator forms hand the parsed object to an IDataTranslator. It also stores, reads and deletes
 * Java-serialized objects as named files in the app cache directory.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk;

import android.content.Context;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;
import com.pelnotra.icodestar.zandouji.utils.cryption.Utils;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZanDouJiSDK {
    private static final String TAG = "ZanDouJiSDK";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ZanDouJiSDK instance = null;
    /**
     * Operation name strings; none of them is read inside this class.
     */
    public static final String VIDEO_ITEMINFO = "itemInfo";
    public static final String INFO = "getInfo";
    public static final String REVIEW_LIST = "getReview";
    public static final String REVIEW_SET = "setReview";
    public static final String VIDEO_SET = "setVideo";//视频上传
    public static final String TOPIC_LIST = "topicList";
    public static final String UPLOAD_IMG = "upload";
    public static final String SET_ATTENTION = "setAttention";
    public static final String ATTENTION_LIST = "attentionList";
    public static final String COLLECTION = "setCollection";
    public static final String RESERVED_GET = "getReserved";
    public static final String USER_INFO = "userInfo";
    public static final String EXCELLENT_LIST = "getChoiceList";
    public static final String USER_INFO_COUNT = "getInfoCount";
    public static final String USER_COLLECTION_LIST = "myContList";
    public static final String CONTRIBUTE_LIST = "getContributeList";
    public static final String MESSAGE_LIST = "getMesList";
    public static final String UNREAD_MES_COUNT = "getUnreadMesCount";
    public static final String TOPIC_INFO_LIST = "topicInfoList";
    public static final String RECOMMEND_LIST = "recommendList";
    public static final String USER_QDHANDLE = "userQdStatus";

    //用户的url
    public static final String USER_LOGIN = "login";
    public static final String THIRD_LOGIN = "thirdLogin";
    public static final String BUNDLE_THIRD_USER = "buildThirdUser";//三方绑定用户
    public static final String UN_BUILD_USER = "unBuildUser";//三方解绑用户
    public static final String BUNDLE_USER = "buildUser";//三方绑定用户
    public static final String BUNDLE_USER_INFO = "buildUserInfo";//三方绑定用户信息
    public static final String USER_REG = "reg";
    public static final String USER_LOGOUT = "logout";
    public static final String USER_INFO_MOK = "modifyUserInfo";//修改用户信息

    public static final String USER_PWD_RESET = "forgetPwd";
    public static final String USER_PWD_MOD = "modifyPwd";
    public static final String SEND_PONE_CODE = "sendPhoneCode";//发送手机验证码
    public static final String PHONE_REST_PWD = "phoneRestPwd";//手机验证码重置密码
    public static final String QDHANDLE = "qdHandle";

    //荐文荐言类接口
    public static final String JYJY_SET = "setJyjy";
    public static final String JYJY_LIST = "getJyjyList";

    //APP类接口
    public static final String APP_SET = "setApp";
    public static final String APP_SEARCH = "searchApp";
    public static final String APP_DOWNLOAD = "downloadCount";

    public static final String REPORT = "report";
    public static final String OPERATE = "setOperate";
    public static final String MESSAGE_DEL = "delMessage";
    public static final String INFO_DEL = "delInfo";
    public static final String PLAYCOUNT = "playCount";
    public static final String SETDUAN = "setDuan";
    public static final String USER_JYJY_LIST = "myJyjyList";
    public static final String IOSApp = "setIOSApp";
    public static final String VIDEO_SERARCH = "searchVideo";

    /**
     * Public and mutable on the shared singleton: reassigning it redirects every overload that
     * does not take its own base URL.
     */
    public String URL = "http://api.example/api/index.php";

    /**
     * 获取实例
     */
    public static ZanDouJiSDK getInstance(){
        if(instance == null){
            synchronized(ZanDouJiSDK.class){
                // The second null check, made inside the lock, stops two threads that both saw
                // null from creating two instances.
                if(instance == null){
                    instance = new ZanDouJiSDK();
                }
            }
        }
        return instance;
    }

    private ZanDouJiSDK() {

    }

    public Object post(ServerRequest params, Class<?> resultClass) {
        return post(URL, params, resultClass, null);
    }
    /**
     * Always parses into ResultArrayResponse. If the request fails, the translator still runs and
     * receives null; only a null dt gives null without calling it. The (T) cast is unchecked, so a
     * wrong T shows up as a ClassCastException at the caller.
     */
    public <T> T post(ServerRequest params, IDataTranslator dt){
        ResultArrayResponse resultJson = (ResultArrayResponse)post(URL, params, ResultArrayResponse.class, null);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }
    /**
     * Same as above but parses into resultClass, so dt must accept that type.
     */
    public <T> T post(ServerRequest params, Class<?> resultClass, IDataTranslator dt){
        Object resultJson = post(URL, params, resultClass, null);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }

    /**
     * These mirror the three post overloads but target baseUrl, leaving the URL field untouched.
     */
    public Object postDebug(String baseUrl, ServerRequest params, Class<?> resultClass) {
        return post(baseUrl, params, resultClass, null);
    }
    public <T> T postDebug(String baseUrl, ServerRequest params, IDataTranslator dt){
        ResultArrayResponse resultJson = (ResultArrayResponse)post(baseUrl, params, ResultArrayResponse.class, null);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }
    public <T> T postDebug(String baseUrl, ServerRequest params, Class<?> resultClass, IDataTranslator dt){
        Object resultJson = post(baseUrl, params, resultClass, null);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }

    /**
     * Builds the form with rData and rKey every time, then either the file as uploadFile or the
     * fixed switch field, never both. params must be non-null. postSync blocks the calling thread
     * until the reply arrives. Any Throwable from the request, Utils.getDataFromServer or the JSON
     * mapping is printed and swallowed, so a null return means any one of those steps failed.
     */
    public  Object post(String baseUrl, ServerRequest params, Class<?> resultClass, String uploadFileName){
        RequestParams requestParams = new RequestParams(baseUrl);
        requestParams.addBodyParameter("rData", params.getrData());
        requestParams.addBodyParameter("rKey", params.getrKey());
        if(uploadFileName != null){
            requestParams.addBodyParameter("uploadFile", new File(uploadFileName));
        }else {
            requestParams.addBodyParameter("switch", "123");
        }
        Object temp = null;
        try {
            String responseBody = x.http().postSync(requestParams, String.class);
            responseBody = Utils.getDataFromServer(responseBody);
            DealwithJSON dealwithJSON = new DealwithJSON();
            temp = dealwithJSON.fromJson(responseBody, resultClass);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return temp;
    }

    /**
     * filePath becomes the uploadFile part; a null path turns this into a plain post with the
     * switch field.
     */
    public Object upload(String filePath, ServerRequest params, Class<?> resultClass){
        return post(URL, params, resultClass, filePath);
    }
    public <T> T upload(String filePath, ServerRequest params, IDataTranslator dt){
        ResultArrayResponse resultJson = (ResultArrayResponse)post(URL, params, ResultArrayResponse.class, filePath);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }
    public <T> T upload(String filePath, ServerRequest params, Class<?> resultClass, IDataTranslator dt){
        Object resultJson = post(URL, params, resultClass, filePath);
        return dt != null ? (T)dt.translate(resultJson) : null;
    }

    /**
     * 存储缓存
     */
    public void putCache(Context context, String cacheFileName, Object obj) {
        //如果obj为空就直接跳过这里
        if(obj != null){
            // Serializes obj into cacheDir/cacheFileName, replacing any earlier file with that
            // name. obj must be Serializable; otherwise the exception is printed and nothing is
            // thrown. A null obj writes nothing and keeps the old file.
            try {
                File cacheDir = context.getCacheDir();
                // 创建一个cacheFile文件
                File cacheFile = new File(cacheDir.getAbsolutePath()+"/"+cacheFileName);
                // 创建文件输出流
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    // 创建对象输出流
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    // 写对象
                    oos.writeObject(obj);
                    // Closing oos flushes its buffer into fos; the finally then closes fos even if
                    // writeObject threw.
                    oos.close();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取缓存
     */
    public Object getCache( Context context,String cacheFileName) {
        // Returns null when the file is absent or when opening or deserializing it fails; the
        // caller casts the result to whatever type putCache stored under the same name.
        Object obj = null;
        try {
            File cacheDir = context.getCacheDir();
            // 创建一个cacheFile文件
            File cacheFile = new File(cacheDir.getAbsolutePath()+"/"+cacheFileName);
            if(cacheFile.exists()){
                // 创建文件的输入流
                FileInputStream fis = new FileInputStream(cacheFile);
                try {
                    // 创建对象输入流
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    // 从对象输入流中读取一个对象
                    obj = ois.readObject();
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 删除缓存
     */
    public void deleteCache(Context context, String cacheFile){
        // Builds the same cacheDir/name path as putCache and getCache, so one name addresses one
        // entry; a missing file only logs.
        File cacheDIr = context.getCacheDir();
        if(cacheDIr == null){
            Log.i(TAG, "##### deleteCache: ====不存在缓存的文件夹");
        }else{
            File cacheFiles = new File(cacheDIr.getAbsolutePath()+"/"+cacheFile);
            if(cacheFiles.exists()){
                Log.i(TAG, "##### deleteCache: " + " ===缓存文件存在");
                cacheFiles.delete();
            }else{
                Log.i(TAG, "##### deleteCache: " + " === 缓存文件不存在");
            }
        }
    }

    /**
     * The int fields in these holders are compile-time constants, so
     * ZanDouJiSDK.ReportType.EXCELLENT and the like are read without any instance even though the
     * classes are inner classes.
     */
    public class ReportType{
        public static final int EXCELLENT = 1;//精选
        public static final int PUBLISH = 2;//发布
        public static final int JYJY = 3;//荐文荐言
    }

    public class Platform{
        public static final int ANDROID = 1;//安卓平台
        public static final int IOS = 2;//ios平台
    }

    public class Sex{
        public static final int MAN = 1;//男
        public static final int WOMEN = 2;//女
    }

    public class ReservedType{
        public static final int SLIDE = 1;//左滑
        public static final int EXIT = 2;//安卓退出
    }

    public class ContType{
        public static final int PUBLISH = 1;//收藏的内容是发布的内容
        public static final int COLLECT = 2;//收藏的内容是收藏的内容
    }

    public class InfoType {
        public static final int JOKE = 1;//段子
        public static final int VIDEO = 2;//视频
        public static final int APP = 3;//APP
        public static final int WORD = 4;//名言
        public static final int JYJY = 5;//荐文荐言
        public static final int ADV = 99;//广告

    }

    public class ActType {
        public static final int ACTTYPE_PRAISE = 1;//点赞
        public static final int ACTTYPE_TREAD = 2;//踩

    }

}
