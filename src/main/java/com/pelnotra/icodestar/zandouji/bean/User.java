/*
 * Wraps the account-related server calls and the local caching around them. Each network method
 * builds a ServerRequest named by an action string, fills a UserRequest inside its DataRequest,
 * posts it through DataAdapter, and reads the result code that post left in a StateResponse. login
 * and thirdLogin write the session id and user id into BaseConstant statics; the other calls that
 * send USER_ID and SESSION_ID read them from there, so they need a successful login first. A
 * successful login also saves profile data to PreferenceUtils, SharedPreferences and the cache
 * DAOs, then starts a chat SDK login whose callback adds up unread counts and posts an event.
 * logout clears the global state, the chat session and the saved preferences.
 */
package com.pelnotra.icodestar.zandouji.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.dao.AccountCacheEntityDao;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.UnreadMesCountDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.UserBeanDataTranslate;
import com.pelnotra.icodestar.zandouji.dao.UserCacheEntityDao;
import com.pelnotra.icodestar.zandouji.db.DbOpenHelper;
import com.pelnotra.icodestar.zandouji.db.FCache;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.DataAdapter;
import com.pelnotra.icodestar.zandouji.logic.message.utils.EvenMessage;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;
import com.pelnotra.icodestar.zandouji.utils.common.PreferenceUtils;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.DataRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.UserRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.BundleListInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.PublishNumResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.BundleInfoDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.PublishNumBeanDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.SystemDataTranslate;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User的javaBean 记录用户相关信息的字段名(键值)
 */

public class User {

    /**
     * 根据用户Id
     */
    public static final String ID = "id";
    /**
     * 根据用户登录名
     */
    public static final String ACCOUNT = "account";
    /**
     * 根据用户Id
     */
    public static final String ACCOUNTID = "id";

    /**
     * These key strings are also column names in the cache tables, used to read the row maps that
     * listCache returns. ID and ACCOUNTID share "id", and NAME and ACCOUNTNAME share "name", so
     * either constant of a pair reads the same column.
     */
    public static final String NAME = "name";

    /**
     * Column key read by getUserInfo(int) to fill the avatar of a cached user.
     */
    public static final String AVAIAR = "avatar";
    public static final String ACCOUNTNAME = "name";
    /**
     * getUserInfo(int) reads this column back, which lets setUserInfo carry the cached session id
     * into the row it rewrites.
     */
    public static final String SESSIONID = "sessionId";
    /**
     * Read by getAccount to fill the password of the cached account.
     */
    public static final String PASSWORID = "password";
    /**
     * 根据用户唯一Id
     */
    public static final String USERID = "user_id";
    /**
     * 用户表中的userId和账户表中的userId
     */
    public static final String ACCOUNTUSERID = "userId";
    /**
     * Same value as USERID. getAccount parses this column with Integer.parseInt, and USERID builds
     * the "user_id= ?" selection used by getUserInfo(int), cleanInfo and clearUserInfo.
     */
    public static final String ACCOUNTUSER_ID = "user_id";

    /**
     * The row maps hold text, so getUserInfo(int) parses this column with Integer.parseInt; a
     * non-numeric value throws NumberFormatException.
     */
    public static final String SEX = "sex";

    public static final String SIGNATURE = "signature";
    // 关注
    public static final String ATTENTIONCOUNT = "attentionCount";

    // 粉丝
    public static final String FANSCOUNT = "fansCount";
    public static final String UNREADCOUNT = "unreadCount";
    private static final String TAG = "User";
    /**
     * Static, so every instance shares one endpoint. It stays null until the first User is
     * constructed, and each constructor call assigns the same value again.
     */
    private static String URL = null;
    /**
     * Supplies the preference files, PreferenceUtils and the DAOs. Every local read or write in
     * this class goes through it.
     */
    private Context mContext = null;
    /**
     * Every preference helper assigns this field again before using it, so no state passes from
     * one call to the next through it.
     */
    private SharedPreferences pref;
    private int userId;

    /**
     * Setting the shared URL here means the request methods must be called on a constructed
     * instance, not before one exists.
     */
    public User(Context context) {
        this.mContext = context;
        URL = "http://app.example/api/index.php";
    }

    /**
     * 通过邮箱注册
     *
     * @return 结果码
     */
    public int registerByEmail(String userName, String password, String checkPassword) {
        // Same pattern as every other server call: the "reg" action picks the operation, and the
        // user plus the check password travel in the DataRequest. The result code is read from
        // state right after post returns, so this relies on post having filled state by then.
        String url = URL;
        ServerRequest sr = new ServerRequest("reg");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserName(userName);
        ur.setPassword(password);
        dr.setUser(ur);
        dr.getRequestParams().setCheckPassword(checkPassword);
        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int rc = state.getResultCode();
        return rc;
    }

    /**
     * 通过手机注册
     *
     * @return 结果码
     */
    public int registerByTel(String phoneNum, String password, String checkPassword, int acType, String checkCode) {
        // Unlike registerByEmail, this also sends acType and the SMS check code. The phone number
        // travels in the user-name field.
        String url = URL;
        ServerRequest sr = new ServerRequest("reg");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserName(phoneNum);
        ur.setPassword(password);
        ur.setAcType(acType);

        dr.setUser(ur);
        dr.getRequestParams().setCheckPassword(checkPassword);
        dr.getRequestParams().setPhoneCode(checkCode);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int rc = state.getResultCode();
        return rc;
    }

    /**
     * 请求发送手机验证码
     */
    public int SendPhoneCode(String phoneNum, int pageSource, String code) {
        String url = URL;
        // isCheck is fixed at 1. The caller's code rides in the user's phoneCode field, and
        // pageSource goes into the request params.
        ServerRequest sr = new ServerRequest("sendPhoneCode");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserName(phoneNum);
        ur.setIsCheck(1);
        ur.setPhoneCode(code);

        dr.setUser(ur);
        dr.getRequestParams().setPageSource(pageSource);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int rc = state.getResultCode();
        return rc;
    }

    /**
     * Posts the credentials. On success it sets the global session, caches the profile and
     * account, and starts the chat login. The returned bean always carries the server result code.
     */
    public LoginUserBean login(String name, String password) {
        String url = URL;
        LoginUserBean loginUserBean = new LoginUserBean();
        ServerRequest sr = new ServerRequest("login");
        DataRequest dr = sr.getDataRequest();

        UserRequest ur = new UserRequest();
        if (name.contains("@")) {
            ur.setAcType(0);
        } else {
            ur.setAcType(1);
        }
        ur.setUserName(name);
        ur.setPassword(password);

        dr.setUser(ur);

        sr.setrData(dr);
        DealwithJSON dj = new DealwithJSON();
        dj.toJSON(dr);

        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        // post returns the translated UserBean, or null; null leads to the failure branch below.
        UserBean ubean = op.post(url, sr, c, state, new UserBeanDataTranslate());
        if (ubean != null) {
            // Later calls such as getUnreadMesCount, uploadAvatar, changePassword and setUserInfo
            // send these statics, so they only work after this assignment.
            BaseConstant.SESSION_ID = ubean.getSessionId();
            BaseConstant.USER_ID = ubean.getUserId();

            // 缓存当前用关注量和粉丝量
            saveCacheUserInfo(ATTENTIONCOUNT, ubean.getAttentionCount());
            // Both counts go into the "sp_name" preferences through saveCacheUserInfo and are read
            // back with getCacheUserInfo.
            saveCacheUserInfo(FANSCOUNT, ubean.getFansCount());

            //保存自己的头像信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserPic(ubean.getAvatar());
            //保存自己的昵称信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserNickName(ubean.getNickName());
            //保存自己的签名信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserQianming(ubean.getEasemob().getUsername());
            //保存自己的密码信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserPassword(ubean.getEasemob().getPassword());

            // id and user_id both receive the server user id. That way getUserInfo(int), which
            // queries "user_id= ?", finds this row and parses the id column back to the same
            // number.
            UserCacheEntityDao userCacheEntityDao = new UserCacheEntityDao(mContext);
            UserCacheBean user = new UserCacheBean();
            user.setName(ubean.getNickName());
            user.setAvatar(ubean.getAvatar());
            user.setId(ubean.getUserId());
            user.setUser_id(ubean.getUserId());
            user.setSessionId(ubean.getSessionId());

            user.setSex(ubean.getSex());
            user.setSignature(ubean.getSignature());
            userCacheEntityDao.addCache(user);
            List<UserBean> usercaches = new ArrayList<UserBean>();
            usercaches.add(ubean);


            AccountBean accountBean = new AccountBean();
            accountBean.setUserId(ubean.getUserId());
            accountBean.setAccount(name);
            accountBean.setPassword(password);

            AccountCacheEntityDao accountCacheEntityDao = new AccountCacheEntityDao(mContext);
            // Called with a null selection and null arguments before the new row is added, unlike
            // cleanInfo, which filters by user_id. getAccount later reads the account cache with
            // no filter.
            accountCacheEntityDao.deleteCache(null, null);
            AccountCacheBean accountCacheBean = new AccountCacheBean();
            accountCacheBean.setAccount(name);
            accountCacheBean.setPassword(password);
            accountCacheBean.setUser_id(ubean.getUserId());
            accountCacheBean.setUserId(ubean.getUserId());
            accountCacheEntityDao.addCache(accountCacheBean);

            List<AccountBean> usercaches2 = new ArrayList<AccountBean>();
            usercaches2.add(accountBean);

            loginUserBean.setId(ubean.getUserId());
            loginUserBean.setName(ubean.getNickName());
            loginUserBean.setEasemob(ubean.getEasemob());
            loginUserBean.setUser(ubean);
            // Passed into eMlogin so the asynchronous success callback can add it to the SDK's
            // unread count.
            final int userGetUnreadCount = ubean.getUnreadCount();
            String emaccount = ubean.getEasemob().getUsername();
            String password2 = ubean.getEasemob().getPassword();
            String sAppkey = ubean.getEasemob().getAppkey();
            // The chat login runs last, after all local caching. Its outcome never changes the
            // bean returned here, because failures are only logged in the callback.
            eMlogin(emaccount, password2, sAppkey, userGetUnreadCount);
        } else {
            // An id of 0 marks a failed login. getUserInfo(int) likewise treats user id 0 as no
            // user.
            loginUserBean.setId(0);
            loginUserBean.setName("");
        }
        // The result code is set in both branches, so callers read the server's reason from it
        // even when id is 0.
        int rc = state.getResultCode();
        loginUserBean.setResult(rc);
        return loginUserBean;
    }

    /**
     * Logs in through the chat SDK's asynchronous callback. userGetUnreadCount is final so the
     * anonymous EMCallBack can capture it after the calling method has returned.
     */
    private void eMlogin(String emaccount, String password2, String sAppkey, final int userGetUnreadCount) {
        EMChatManager.getInstance().login(emaccount, password2, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The total is the server-reported unread count from the login response plus the
                // SDK's own unread chat messages. For example, 3 from the server and 5 from the
                // SDK gives 8, which is stored in both MES_COUNT and mesCount.
                BaseConstant.MES_COUNT = userGetUnreadCount + EMChatManager.getInstance().getUnreadMsgsCount();
                BaseConstant.mesCount = BaseConstant.MES_COUNT;
                //更新未读消息的总数
				EventBus.getDefault().post(new EvenMessage(10));
            }

            // Progress updates are ignored.
            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String s) {
                // On failure the counts in BaseConstant keep whatever values they had, and no
                // event is posted.
                Log.i(TAG, "### 环信登录失败信息 s =" + s);
            }

        });
    }

    /**
     * Needs a logged-in session because it sends USER_ID and SESSION_ID. The check password, check
     * code and the isCheckPwd flag go in the request params.
     */
    public int bindEmailOrPhone(int actType, String name, String checkCode, String password, String checkPassword, int isCheckPwd) {
        String url = URL;
        ServerRequest sr = new ServerRequest("buildUser");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);
        ur.setUserName(name);// 绑定的邮箱或者手机号
        ur.setAcType(actType);// 支持类型 0:邮箱 1:手机
        ur.setPassword(password);

        dr.getRequestParams().setCheckPassword(checkPassword);
        dr.getRequestParams().setPhoneCode(checkCode);
        dr.getRequestParams().setIsCheckPwd(isCheckPwd);

        dr.setUser(ur);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class<ResponseResultResponse> c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int rc = state.getResultCode();
        return rc;
    }


    /**
     * 查询未读消息数
     *
     * @return 带结果码和消息的LoginUserBean
     */
    public LoginUserBean getUnreadMesCount() {
        // Sends the session statics and uses a dedicated translate. The message is copied only
        // when a bean comes back, while the result code is set either way.
        LoginUserBean loginUserBean = new LoginUserBean();
        String url = URL;
        ServerRequest sr = new ServerRequest("getUnreadMesCount");

        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);
        dr.setUser(ur);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        // This translate turns the response into a UserBean whose message field is the only part
        // used here.
        UserBean ub = op.post(url, sr, c, state, new UnreadMesCountDataTranslate());
        int rc = state.getResultCode();
        if (ub != null) {
            loginUserBean.setMessage(ub.getMessage());
        }
        loginUserBean.setResult(rc);
        return loginUserBean;
    }

    /**
     * 缓存第三方登录基本信息
     *
     * @param key
     * @param value
     */
    public void saveThirdLoginInfo(String key, String value) {
        // Writes to the private "thirdLoginInfos" file. commit writes synchronously and returns a
        // success flag, which is ignored here.
        pref = mContext.getSharedPreferences("thirdLoginInfos", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 取得第三方登录基本信息
     *
     * @param key
     */
    public String getThirdLoginInfo(String key) {
        String value = "";
        // For a key that was never saved, getString returns the default already held in value.
        pref = mContext.getSharedPreferences("thirdLoginInfos", Context.MODE_PRIVATE);
        value = pref.getString(key, value);
        return value;
    }

    /**
     * 缓存用户部分信息
     *
     * @param key
     * @param value
     */
    private void saveCacheUserInfo(String key, int value) {
        // Integer values go to the private "sp_name" file, separate from the third-party login
        // strings.
        pref = mContext.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 取缓存用户某项
     *
     * @param key
     */
    public int getCacheUserInfo(String key) {
        // Returns 0 for a key that was never stored, for example the attention count before any
        // login.
        int value = 0;
        pref = mContext.getSharedPreferences("sp_name", Context.MODE_PRIVATE);
        value = pref.getInt(key, value);
        return value;
    }

    /**
     * 第三方登录
     *
     * @param userinfos
     */
    public LoginUserBean thirdLogin(HashMap<String, String> userinfos, int mAcType) {
        // Logs in with a third-party identity taken from the map. On success it follows login's
        // path, with extra global and preference writes.
        String url = URL;
        LoginUserBean loginUserBean = new LoginUserBean();
        ServerRequest sr = new ServerRequest("thirdLogin");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setAcType(mAcType);
        // HashMap.get returns null for a missing "uid" or "thirdName" key, and that null is sent
        // unchanged.
        ur.setThirdUid(userinfos.get("uid"));
        ur.setThirdName(userinfos.get("thirdName"));

        dr.setUser(ur);

        sr.setrData(dr);

        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        UserBean ubean = op.post(url, sr, c, state, new UserBeanDataTranslate());

        Log.i(TAG, "##### thirdLogin:  === " + (ubean != null ? ubean.getUserId() : null));


        /**
         * 根据登录返回信息来，存储相关信息
         */
        if (ubean != null) {
            // Unlike login, this stores the server unread count in MES_COUNT right away and
            // records AC_TYPE. eMlogin replaces MES_COUNT with the summed total if the chat login
            // succeeds.
            BaseConstant.SESSION_ID = ubean.getSessionId();
            BaseConstant.USER_ID = ubean.getUserId();
            BaseConstant.MES_COUNT = ubean.getUnreadCount();// 未读消息的数目
            BaseConstant.AC_TYPE = ubean.getAcType();

            //保存自己的头像信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserPic(ubean.getAvatar());
            //保存自己的昵称信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserNickName(ubean.getNickName());
            //保存自己的签名信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserQianming(ubean.getEasemob().getUsername());
            //保存自己的密码信息到本地
            PreferenceUtils.getInstance(mContext)
                    .setSettingUserPassword(ubean.getEasemob().getPassword());

            // The third-party identity is kept in "thirdLoginInfos" so getThirdLoginInfo can
            // return it later. Concatenating with "" stores mAcType as text.
            saveThirdLoginInfo("thirdName", userinfos.get("thirdName"));
            saveThirdLoginInfo("uid", userinfos.get("uid"));
            saveThirdLoginInfo("acType", "" + mAcType);
            // The user and account caches are written only when the server returned a nickname.
            // Without one, they are left untouched.
            if (ubean.getNickName() != null) {

                UserCacheEntityDao userCacheEntityDao = new UserCacheEntityDao(mContext);
                UserCacheBean user = new UserCacheBean();
                user.setName(ubean.getNickName());
                user.setAvatar(ubean.getAvatar());
                user.setId(ubean.getUserId());
                user.setUser_id(ubean.getUserId());
                user.setSessionId(ubean.getSessionId());

                user.setSex(ubean.getSex());
                user.setSignature(ubean.getSignature());
                userCacheEntityDao.addCache(user);
                List<UserBean> usercaches = new ArrayList<UserBean>();
                usercaches.add(ubean);
                // Besides the DAO row, the bean list is also handed to FCache under the entity
                // class and the user id.
                FCache.getInstance().put(usercaches,
                        UserCacheEntity.class, ubean.getUserId(), mContext);

                AccountBean accountBean = new AccountBean();
                accountBean.setUserId(ubean.getUserId());

                AccountCacheEntityDao accountCacheEntityDao = new AccountCacheEntityDao(mContext);
                // The same clearing call as in login precedes the add. This account row has user
                // ids only, with no account name or password.
                accountCacheEntityDao.deleteCache(null, null);
                AccountCacheBean accountCacheBean = new AccountCacheBean();
                accountCacheBean.setUser_id(ubean.getUserId());
                accountCacheBean.setUserId(ubean.getUserId());
                accountCacheEntityDao.addCache(accountCacheBean);

                List<AccountBean> accountcaches = new ArrayList<AccountBean>();
                accountcaches.add(accountBean);
                FCache.getInstance().put(accountcaches,
                        AccountCacheEntity.class, ubean.getUserId(), mContext);
            }
            // These fields and the chat login run whatever the nickname check decided.
            loginUserBean.setId(ubean.getUserId());
            loginUserBean.setName(ubean.getNickName());
            loginUserBean.setUser(ubean);
            final int userGetUnreadCount = ubean.getUnreadCount();
            String emaccount = ubean.getEasemob().getUsername();
            String password = ubean.getEasemob().getPassword();
            String sAppkey = ubean.getEasemob().getAppkey();
            // 环信登录
            eMlogin(emaccount, password, sAppkey, userGetUnreadCount);
        } else {

            loginUserBean.setId(0);
            loginUserBean.setName("");

        }
        int rc = state.getResultCode();
        loginUserBean.setResult(rc);
        return loginUserBean;
    }




    /**
     * 头像上传
     *
     * @param filename
     */
    public void uploadAvatar(String filename, DataCallback dcs) {
        // Returns nothing; the upload's outcome reaches the caller through dcs. The file is sent
        // under the form field name "uploadFile".
        String url = URL;
        ServerRequest sr = new ServerRequest("upload");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);

        dr.setUser(ur);
        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        if (dcs != null) {
            Log.i(TAG, "### 上传用户头像返回的数据 dcs = " + dcs);
            // The callback gets a SystemDataTranslate before the upload starts, so the response is
            // translated by it. With a null dcs, no translate is set here.
            dcs.setDataTranslate(new SystemDataTranslate());
        }
        op.upload(url, sr, ResponseResultResponse.class, "uploadFile", filename, dcs);
    }

    /**
     * 通过UserID 得到UserInfo信息，本地数据库获取 不用登陆
     *
     * @param userId
     */
    public UserBean getUserInfo(int userId) {
        // Reads only the local user cache, with no server call. A userId of 0 skips the query and
        // returns null.
        UserBean ub = null;
        // 在本地查询用户信息
        if (userId != 0) {
            // 查询数据库，此Id是用户表中id,不用Sessionid
            UserCacheEntityDao dao = new UserCacheEntityDao(mContext);
            // The id is bound as a string argument to the "user_id= ?" selection built from
            // USERID.
            List<Map<String, String>> listCache = dao.listCache(USERID
                    + "= ?", new String[]{"" + userId});

            if (listCache != null && !listCache.isEmpty()) {
                ub = new UserBean();
            }

            // Every matching row writes into the same bean, so when several rows match, the last
            // one wins. ID and SEX are parsed from text.
            for (Map<String, String> map : listCache) {
                ub.setUserId(Integer.parseInt(map.get(ID)));
                ub.setNickName(map.get(ACCOUNTNAME));
                ub.setAvatar(map.get(AVAIAR));
                ub.setSessionId(map.get(SESSIONID));
                ub.setSex(Integer.parseInt(map.get(SEX)));
                ub.setSignature(map.get(SIGNATURE));
            }
        }
        return ub;
    }
    /**
     * 清除用户信息
     */
    public void cleanInfo(int id) {
        // Deletes account cache rows whose user_id equals id. Only the account cache is touched;
        // the user cache is not.
        AccountCacheEntityDao dao = new AccountCacheEntityDao(mContext);
        dao.deleteCache(User.USERID + "= ?", new String[]{"" + id});
    }


    /**
     * 通过UserID 得到UserInfo信息
     *
     * @param userId
     */
    public UserBean getUserInfo(int userId, int myUserId) {
        // Remote lookup of userId's profile on behalf of myUserId. No session is sent, and the
        // result code in state is dropped, so callers only see the bean, which is null when post
        // produced none.
        String url = URL;
        ServerRequest sr = new ServerRequest("userInfo");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(userId);
        ur.setMyUserId(myUserId);
        dr.setUser(ur);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        UserBean userBean = op.post(url, sr, c, state, new UserBeanDataTranslate());
        return userBean;
    }


    /**
     * 清除用户信息
     *
     * @param userId
     */
    public void clearUserInfo(int userId) {
        // Same deletion as cleanInfo: removes account cache rows for this user_id and leaves the
        // user cache alone.
        AccountCacheEntityDao dao = new AccountCacheEntityDao(mContext);
        dao.deleteCache(User.USERID + "= ?", new String[]{"" + userId});


    }

    /**
     * Notifies the server, then tears down local state whatever the server answers. Returns the
     * server result code.
     */
    public Integer logout(int id) {
        String url = URL;
        ServerRequest sr = new ServerRequest("logout");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(id);
        // Read before BaseConstant.logout() runs below, so the request carries the session that is
        // being ended.
        ur.setSessionId(BaseConstant.SESSION_ID);

        dr.setUser(ur);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        // A null translate means nothing from the body is used; only the result code in state
        // matters.
        op.post(url, sr, c, state, null);
        int rc = state.getResultCode();
        // 更改全局变量
        BaseConstant.logout();

        /**
         * 退出当前账户，退出环信账号
         */
        EMChatManager.getInstance().logout();
        // 关闭数据库
        DbOpenHelper.getInstance(mContext).closeDB();
        //清除本地的头像信息
        PreferenceUtils.getInstance(mContext)
                .setSettingUserPic("");
        //清除本地的昵称信息
        PreferenceUtils.getInstance(mContext)
                .setSettingUserNickName("");
        //清除本地的签名信息
        PreferenceUtils.getInstance(mContext)
                .setSettingUserQianming("");
        //清除本地的密码信息
        PreferenceUtils.getInstance(mContext)
                .setSettingUserPassword("");
        // Resets the account type that thirdLogin set.
        BaseConstant.AC_TYPE = 0;
        return rc;
    }

    /**
     * Sends new profile values with the session statics. It returns true only when the result code
     * is 0 and a bean came back, and only then refreshes the local user cache.
     */
    public boolean setUserInfo(String filename, String nickname, int sex, String userSignature) {
        boolean flag = false;
        String url = URL;
        ServerRequest sr = new ServerRequest("modifyUserInfo");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);
        ur.setAvatar(filename);
        ur.setNickName(nickname);
        ur.setSex(sex);
        ur.setSignature(userSignature);
        dr.setUser(ur);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        UserBean userBean = op.post(url, sr, c, state, new UserBeanDataTranslate());
        DealwithJSON dj = new DealwithJSON();
        dj.toJSON(userBean);
        int rc = state.getResultCode();
        if (rc == 0 && userBean != null) {
            flag = true;
            // The response bean takes the logged-in USER_ID, which is then used to look up the
            // cached row. The new row built below therefore keeps the earlier cached session id
            // rather than the one in the response.
            userBean.setUserId(BaseConstant.USER_ID);
            UserBean oldUserBean = getUserInfo(userBean.getUserId());
            dj.toJSON(userBean);
            if (oldUserBean != null) {
                userBean.setSessionId(oldUserBean.getSessionId());
            }
            List<UserBean> userBeansCaches = new ArrayList<UserBean>();
            userBeansCaches.add(userBean);
            UserCacheEntityDao dao = new UserCacheEntityDao(mContext);
            UserCacheBean userCacheBean = new UserCacheBean();
            userCacheBean.setName(userBean.getNickName());
            userCacheBean.setAvatar(userBean.getAvatar());
            userCacheBean.setId(userBean.getUserId());
            userCacheBean.setUser_id(userBean.getUserId());
            userCacheBean.setSessionId(userBean.getSessionId());
            userCacheBean.setSex(userBean.getSex());
            userCacheBean.setSignature(userBean.getSignature());
            dao.addCache(userCacheBean);
        }
        return flag;
    }

    /**
     * Reads every account cache row with no filter; the id argument plays no part in the query.
     * Each row overwrites the same bean, so the last row returned wins, and the method returns
     * null when the cache is empty.
     */
    public AccountBean getAccount(int id) {
        AccountBean ccb = null;
        AccountCacheEntityDao dao = new AccountCacheEntityDao(mContext);
        List<Map<String, String>> listCache = dao.listCache(null, null);
        if (listCache != null && !listCache.isEmpty()) {
            ccb = new AccountBean();
        }

        for (Map<String, String> map : listCache) {
            ccb.setId(Integer.parseInt(map.get(ID)));
            ccb.setAccount(map.get(ACCOUNT));
            ccb.setPassword(map.get(PASSWORID));
            ccb.setUserId(Integer.parseInt(map.get(ACCOUNTUSER_ID)));
        }

        return ccb;
    }

    /**
     * 忘记邮箱密码
     *
     * @param Mailaddress
     * @return 结果码
     */
    public Integer getPwdByEmail(String Mailaddress) {
        // The "forgetPwd" action receives only the address, in the user-name field. A null
        // translate leaves only the result code.
        String url = URL;

        ServerRequest sr = new ServerRequest("forgetPwd");
        DataRequest dr = sr.getDataRequest();

        UserRequest ur = new UserRequest();
        ur.setUserName(Mailaddress);

        dr.setUser(ur);

        sr.setrData(dr);

        DataAdapter op = new DataAdapter();
        Class<ResponseResultResponse> c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, null);
        int rc = state.getResultCode();

        return rc;
    }

    // 手机重置密码
    public int phoneResetPwd(String phoneNum, String password, String checkPassword, String checkCode) {

        // The phone number, new password, its confirmation and the SMS check code go to the
        // "phoneRestPwd" action. No session is needed.
        String url = URL;
        ServerRequest sr = new ServerRequest("phoneRestPwd");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserName(phoneNum);
        ur.setPassword(password);

        dr.setUser(ur);
        dr.getRequestParams().setCheckPassword(checkPassword);
        dr.getRequestParams().setPhoneCode(checkCode);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        Class c = ResponseResultResponse.class;
        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int rc = state.getResultCode();
        return rc;
    }


    /**
     * 修改密码
     *
     * @return 结果码
     */
    public Integer changePassword(String oldPassword, String newPassword) {
        // The old password goes in the user's password field. newPassword fills both the check and
        // the new-password params, so no separate confirmation is sent.
        String url = URL;
        ServerRequest sr = new ServerRequest(ZanDouJiSDK.USER_PWD_MOD);
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setSessionId(BaseConstant.SESSION_ID);
        ur.setUserId(BaseConstant.USER_ID);
        ur.setPassword(oldPassword);

        dr.setUser(ur);
        dr.getRequestParams().setCheckPassword(newPassword);
        dr.getRequestParams().setNewPassword(newPassword);

        sr.setrData(dr);
        DataAdapter op = new DataAdapter();
        StateResponse state = new StateResponse();
        op.post(url, sr, ResponseResultResponse.class, state, null);
        return state.getResultCode();
    }

    /**
     * 获取账号绑定信息
     */
    public LoginUserBean getBundleInfo() {
        // Uses BundleListInfoResponse with a translate that yields a list of UserBean, one per
        // bound account. The list is stored as returned, so it may be null when post produced
        // nothing.
        LoginUserBean loginUserBean = new LoginUserBean();
        String url = URL;
        ServerRequest sr = new ServerRequest("buildUserInfo");

        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);

        dr.setUser(ur);

        DataAdapter op = new DataAdapter();
        Class c = BundleListInfoResponse.class;

        StateResponse state = new StateResponse();
        ArrayList<UserBean> users = op.post(url, sr, c, state, new BundleInfoDataTranslate());

        int rc = state.getResultCode();
        loginUserBean.setResult(rc);
        loginUserBean.setUserbeans(users);
        return loginUserBean;
    }

    /**
     * Binds a third-party identity to the logged-in user. Only the result code is returned in the
     * bean.
     */
    public LoginUserBean setBundleThirdUser(HashMap<String, String> userInfos) {

        String url = URL;
        LoginUserBean loginUserBean = new LoginUserBean();
        ServerRequest sr = new ServerRequest("buildThirdUser");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);
        ur.setThirdName(userInfos.get("thirdName"));
        ur.setThirdUid(userInfos.get("uid"));
        // The map carries the type as text under "mAcType". A missing or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        ur.setAcType(Integer.parseInt(userInfos.get("mAcType")));

        dr.setUser(ur);

        DataAdapter op = new DataAdapter();
        Class<ResponseResultResponse> c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int resulrCode = state.getResultCode();
        loginUserBean.setResult(resulrCode);
        return loginUserBean;
    }

    /**
     * Unbinds the account of type mAcType. The list from getBundleInfo is indexed by type, so type
     * 2 reads the third element.
     */
    public LoginUserBean unBundleThirdUser(ArrayList<UserBean> bundleInfo, int mAcType) {

        String url = URL;
        LoginUserBean loginUserBean = new LoginUserBean();
        ServerRequest sr = new ServerRequest("unBuildUser");
        DataRequest dr = sr.getDataRequest();
        UserRequest ur = new UserRequest();

        ur.setUserId(BaseConstant.USER_ID);
        ur.setSessionId(BaseConstant.SESSION_ID);
        UserBean userBean = bundleInfo.get(mAcType);

        // An empty slot for that type returns null instead of a bean with a result code, so
        // callers must handle both cases. An index beyond the list throws
        // IndexOutOfBoundsException.
        if (userBean == null) {
            return null;
        }
        ur.setThirdName(userBean.getThirdName());
        ur.setThirdUid(userBean.getThirdUid());
        ur.setAcType(mAcType);

        dr.setUser(ur);

        DataAdapter op = new DataAdapter();
        Class<ResponseResultResponse> c = ResponseResultResponse.class;

        StateResponse state = new StateResponse();
        op.post(url, sr, c, state, new UserBeanDataTranslate());
        int resulrCode = state.getResultCode();
        loginUserBean.setResult(resulrCode);
        return loginUserBean;
    }


    /**
     * 获取当前用户的信息数量
     * @return 翻译后的PublishNumBean，失败时为null
     */
    public PublishNumBean getData() {
        // Uses the post overload that takes no StateResponse and returns the raw response object.
        // That object is translated here with a Context-aware translator, so no result code is
        // available.
        PublishNumBean bean = null;
        String url = URL;
        ServerRequest request = new ServerRequest("getInfoCount");
        DataRequest dr = request.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setSessionId(BaseConstant.SESSION_ID);
        ur.setUserId(BaseConstant.USER_ID);
        dr.setUser(ur);
        DataAdapter op = new DataAdapter();
        Object obj = op.post(url, request, PublishNumResponse.class);

        if (obj != null) {
            PublishNumBeanDataTranslate trans = new PublishNumBeanDataTranslate(
                    mContext);
            bean = trans.translate(obj);
        }
        return bean;
    }

    /**
     * 获取指定用户的信息数量
     * @return 翻译后的PublishNumBean，失败时为null
     */
    public PublishNumBean getData(int userId) {
        // Same as getData(), but for any user id and without the session id.
        PublishNumBean bean = null;
        String url = URL;
        ServerRequest request = new ServerRequest("getInfoCount");
        DataRequest dr = request.getDataRequest();
        UserRequest ur = new UserRequest();
        ur.setUserId(userId);
        dr.setUser(ur);
        DataAdapter op = new DataAdapter();
        Object obj = op.post(url, request, PublishNumResponse.class);

        if (obj != null) {
            PublishNumBeanDataTranslate trans = new PublishNumBeanDataTranslate(
                    mContext);
            bean = trans.translate(obj);
        }
        return bean;
    }

}
