/*
 * Talks to the account server for registration, SMS codes, password reset and change, password and
 * third-party login, binding and unbinding of third-party accounts, unread counts, profile reads
 * and edits, avatar upload and logout. Most request methods follow one pattern: fill a UserRequest
 * with credentials or the current App.USER_ID and App.SESSION_ID, attach it to the DataRequest of
 * a ServerRequest named by an action string, and post it through ContentCacheReader.read to the
 * URL taken from resources. Each such call then reads the result code that the reader writes into
 * a StateResponse. A successful login stores the session in App static fields, in UserInfoStore,
 * in the local user and account tables through the DAOs and in SharedPreferences, then starts the
 * chat login. The constructor must run before any other method, because it sets the static context
 * and URL that every instance shares.
 */
package com.pelnotra.icodestar.zandouji.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.adapter.dao.UploadListener;
import com.pelnotra.icodestar.zandouji.adapter.server.request.BaseRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.DataRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.UserRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.response.BundleListInfoResponse;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.adapter.server.response.StateResponse;
import com.pelnotra.icodestar.zandouji.cache.FCache;
import com.pelnotra.icodestar.zandouji.chat.utils.UserInfoStore;
import com.pelnotra.icodestar.zandouji.content.dao.BundleListDataTranslate;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;
import com.pelnotra.icodestar.zandouji.user.bean.AccountBean;
import com.pelnotra.icodestar.zandouji.user.bean.AccountCacheBean;
import com.pelnotra.icodestar.zandouji.user.bean.LoginUserBean;
import com.pelnotra.icodestar.zandouji.user.bean.UserBean;
import com.pelnotra.icodestar.zandouji.user.bean.UserCacheBean;
import com.pelnotra.icodestar.zandouji.user.cache.AccountCacheEntity;
import com.pelnotra.icodestar.zandouji.user.cache.UserCacheEntity;
import com.pelnotra.icodestar.zandouji.user.dao.AccountCacheEntityDao;
import com.pelnotra.icodestar.zandouji.user.dao.SystemDataTranslate;
import com.pelnotra.icodestar.zandouji.user.dao.UnreadMesCountDataTranslate;
import com.pelnotra.icodestar.zandouji.user.dao.UserBeanDataTranslate;
import com.pelnotra.icodestar.zandouji.user.dao.UserCacheEntityDao;
import com.easemob.chat.EMChatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User {
	private static final String TAG = "User";

	/**
	 * Key names for account-cache columns. getAccount and getAccountById read the same strings as
	 * literals, so renaming a constant here does not change those reads.
	 */
	public static final String ACCOUNT = "account";
	public static final String ACCOUNTID = "id";
	public static final String ACCOUNTUSERID = "userId";
	public static final String ACCOUNTNAME = "name";
	public static final String ACCOUNTUSER_ID = "user_id";

	/**
	 * Key names for cached user fields. login also uses ATTENTIONCOUNT and FANSCOUNT as int keys
	 * in the "sp_name" preferences file.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String AVAIAR = "avatar";
	public static final String SEX = "sex";
	public static final String USERID = "user_id";
	public static final String SESSIONID = "sessionId";
	public static final String UNREADCOUNT = "unreadCount";
	public static final String PASSWORID = "password";
	public static final String ATTENTIONCOUNT = "attentionCount";
	public static final String FANSCOUNT = "fansCount";

	/**
	 * Reassigned on every preference read or write, so it only holds whichever file was opened
	 * last. No method relies on its earlier value.
	 */
	private SharedPreferences pref;

	/**
	 * Static and overwritten by each constructor call, so every User instance uses the context of
	 * the most recently created one.
	 */
	private static Context mContext;

	private int userId;

	/**
	 * Server endpoint read from the server_url string resource in the constructor. It is null
	 * until the first User is built, and every request method posts to it.
	 */
	private static String URL = null;

	/**
	 * Both assignments are static, so creating a User with another context changes the context and
	 * URL for all existing instances too.
	 */
	public User(Context context) {
		mContext = context;
		URL = mContext.getString(R.string.server_url);
	}

	/**
	 * Registers by user name and password through the "reg" action and returns only the server's
	 * result code. setInfo treats a code of 0 as success.
	 */
	public int register(String account, String password, String checkPassword) {

		String url = URL;
		int resultCode = 0;

		ServerRequest sRequest = new ServerRequest("reg");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserName(account);
		user.setPassword(password);
		dataRequest.setUser(user);
		// The confirmation password goes into the shared request params, not into the UserRequest.
		dataRequest.getRequestParams().setCheckPassword(checkPassword);
		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();

		StateResponse state = new StateResponse();
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());

		resultCode = state.getResultCode();

		return resultCode;
	}

	/**
	 * Differs from register only by adding mAcType to the user and phoneCode to the params; both
	 * methods use the same "reg" action.
	 */
	public int registerByTel(String account, String password,
			String checkPassword, int mAcType, String phoneCode) {

		String url = URL;
		int resultCode = 0;

		ServerRequest sRequest = new ServerRequest("reg");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserName(account);
		user.setPassword(password);
		user.setAcType(mAcType);
		dataRequest.setUser(user);
		dataRequest.getRequestParams().setCheckPassword(checkPassword);
		dataRequest.getRequestParams().setPhoneCode(phoneCode);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		resultCode = state.getResultCode();

		return resultCode;
	}

	/**
	 * Resets the password through the "phoneRestPwd" action, using the account, the new password,
	 * its confirmation and the SMS code the user received. Returns the result code.
	 */
	public int phoneRestPwd(String account, String password,
			String checkPassword, String phoneCode) {

		String url = URL;
		int resultCode = 0;

		ServerRequest sRequest = new ServerRequest("phoneRestPwd");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserName(account);
		user.setPassword(password);
		dataRequest.setUser(user);
		dataRequest.getRequestParams().setCheckPassword(checkPassword);
		dataRequest.getRequestParams().setPhoneCode(phoneCode);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());

		resultCode = state.getResultCode();
		return resultCode;
	}

	/**
	 * Binds a phone or mail login to the user who is already signed in, via "buildUser". It sends
	 * App.USER_ID and App.SESSION_ID, so call it only after a login has filled them.
	 */
	public int phoneOrMailRegister(int mAcType, String mName,
			String mPhoneCode, String password, String chekPassword) {
		String url = URL;
		int resultCode = 0;

		ServerRequest sRequest = new ServerRequest("buildUser");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		user.setUserName(mName);
		user.setAcType(mAcType);
		user.setPassword(password);
		dataRequest.getRequestParams().setCheckPassword(chekPassword);
		dataRequest.getRequestParams().setPhoneCode(mPhoneCode);
		dataRequest.getRequestParams().setIsCheckPwd(0);

		dataRequest.setUser(user);
		dataRequest.getRequestParams();

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		resultCode = state.getResultCode();

		return resultCode;
	}

	/**
	 * Asks the server to send a verification code for mName via "sendPhoneCode". pageSource is
	 * passed through in the params, and isCheck is always 1 here.
	 */
	public int SendPhoneCode(String mName, int pageSource) {
		String url = URL;
		int resultCode = 0;

		ServerRequest sRequest = new ServerRequest("sendPhoneCode");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();

		user.setUserName(mName);
		user.setIsCheck(1);
		dataRequest.setUser(user);
		dataRequest.getRequestParams().setPageSource(pageSource);
		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		resultCode = state.getResultCode();
		return resultCode;
	}

	public LoginUserBean login(final String name, String pwd) {
		String url = URL;

		LoginUserBean lubean = new LoginUserBean();

		ServerRequest sRequest = new ServerRequest("login");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setAcType(name.contains("@") ? 0 : 1);
		user.setUserName(name);
		user.setPassword(pwd);
		dataRequest.setUser(user);

		sRequest.setrData(dataRequest);
		ContentCacheReader cParser = new ContentCacheReader();

		StateResponse state = new StateResponse();

		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());

		// A non-null bean means the reader parsed a user, and only then is any state changed. The
		// session and user id go into the App statics first because later requests read them from
		// there.
		if (ubean != null) {
			App.SESSION_ID = ubean.getSessionId();
			App.USER_ID = ubean.getId();
			// The counts go to the "sp_name" file and are read back by getCacheUserInfo, which
			// gives 0 if login never stored them.
			saveCacheUserInfo(User.ATTENTIONCOUNT, ubean.getAttentionCount());
			saveCacheUserInfo(User.FANSCOUNT, ubean.getFansCount());

			System.out
					.println("App.USER_ID =" + App.USER_ID
							+ ",App.mesCount=" + App.mesCount
							+ " ,attentionCount = "
							+ ubean.getAttentionCount() + " ,fansCount"
							+ ubean.getFansCount());

			// Profile and chat credentials are copied into UserInfoStore. logout later clears
			// these same fields to empty strings.
			UserInfoStore.getInstance(mContext).setAvatar(ubean.getAvatar());
			UserInfoStore.getInstance(mContext).setName(ubean.getName());
			UserInfoStore.getInstance(mContext).setEasemobUsername(
					ubean.getEasemob().getUsername());
			UserInfoStore.getInstance(mContext).setEasemobPassword(
					ubean.getEasemob().getPassword());

			int id = ubean.getId();

			// The user row is written to the local table under user_id, where getInfo and setInfo
			// read it back.
			UserCacheEntityDao cacheDao = new UserCacheEntityDao(mContext);

			UserCacheBean cacheBean = new UserCacheBean();
			cacheBean.setName(ubean.getName());
			cacheBean.setAvatar(ubean.getAvatar());
			cacheBean.setId(ubean.getId());
			cacheBean.setUser_id(ubean.getId());
			cacheBean.setSessionId(ubean.getSessionId());
			cacheBean.setSex(ubean.getSex());
			cacheDao.addCache(cacheBean);

			List userList = new ArrayList();
			userList.add(ubean);

			AccountBean accountBean = new AccountBean();
			accountBean.setUserId(ubean.getId());
			accountBean.setAccount(name);
			accountBean.setPassword(pwd);

			AccountCacheEntityDao accountDao = new AccountCacheEntityDao(
					mContext);

			// The account cache is cleared with a null selection before the new row is added.
			// getAccount reads whatever rows remain and keeps the last one.
			int flag = accountDao.deleteCache(null, null);
			Log.i(TAG, "#login deleteCache = " + flag);

			AccountCacheBean accountCache = new AccountCacheBean();
			accountCache.setAccount(name);
			accountCache.setPassword(pwd);
			accountCache.setUser_id(ubean.getId());
			accountCache.setUserId(ubean.getId());
			accountDao.addCache(accountCache);

			List accounts = new ArrayList();
			accounts.add(accountBean);

			Log.i(TAG, "#login user id = " + ubean.getId() + " and Avatar = "
					+ ubean.getAvatar() + " and name = " + ubean.getName()
					+ " and sex = " + ubean.getSex());

			lubean.setId(ubean.getId());
			lubean.setName(ubean.getName());

			lubean.setEasemob(ubean.getEasemob());

			// The unread count is passed to the chat login listener and is not stored in
			// App.mesCount, unlike in thirdLogin.
			int messageCount = ubean.getUnreadCount();
			eMlogin(ubean.getEasemob().getUsername(), ubean.getEasemob()
					.getPassword(), ubean.getEasemob().getAppkey(),
					messageCount);
		} else {
			// On failure the returned bean carries id 0 and an empty name. Callers should check
			// the result code, which is set on both paths below.
			Log.i(TAG, "" + getClass().getName()
					+ "#register obj instanceof ServerStateVO code = "
					+ state.getResultCode() + " and desc = "
					+ state.getResultDescr());
			lubean.setId(0);
			lubean.setName("");

		}
		lubean.setResult(state.getResultCode());
		return lubean;
	}

	/**
	 * 
	 * @param userName
	 *            环信用户名
	 * @param password
	 *            密码
	 * @param appKey
	 */
	public static void eMlogin(String userName, String password, String appKey,
			int messageCount) {
		// The chat login is asynchronous. EMLoginListener receives the outcome together with
		// messageCount, so this method returns before the chat session is ready.
		EMChatManager.getInstance().login(userName, password,
				new EMLoginListener(messageCount));
	}

	/**
	 * 第三方登录
	 * 
	 * @param paramsMap
	 * @param acType
	 */
	public LoginUserBean thirdLogin(HashMap<String, String> paramsMap,
			int acType) {
		// The provider name and uid are read from the map under "thirdName" and "uid". The same
		// keys are later saved to the "thirdLoginInfos" preferences.
		String url = URL;
		LoginUserBean lubean = new LoginUserBean();
		String mThirdName = paramsMap.get("thirdName");
		String mThirdUid = paramsMap.get("uid");
		ServerRequest sRequest = new ServerRequest("thirdLogin");
		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();

		user.setThirdName(mThirdName);
		user.setThirdUid(mThirdUid);
		user.setAcType(acType);
		dataRequest.setUser(user);

		sRequest.setrData(dataRequest);
		ContentCacheReader cParser = new ContentCacheReader();

		StateResponse state = new StateResponse();

		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());

		// Unlike login, this path also sets App.mesCount and App.acType from the response.
		if (ubean != null) {
			App.SESSION_ID = ubean.getSessionId();
			App.USER_ID = ubean.getId();
			App.mesCount = ubean.getUnreadCount();
			App.acType = ubean.getAcType();
			UserInfoStore.getInstance(mContext).setAvatar(ubean.getAvatar());
			UserInfoStore.getInstance(mContext).setName(ubean.getName());
			UserInfoStore.getInstance(mContext).setEasemobUsername(
					ubean.getEasemob().getUsername());
			UserInfoStore.getInstance(mContext).setEasemobPassword(
					ubean.getEasemob().getPassword());
			int id = ubean.getId();

			// Provider, uid and acType are saved as strings so that getThirdLoginInfo can return
			// them later, with "" for a missing key. An acType of 2 is stored as "2".
			saveThirdLoginInfo("thirdName", paramsMap.get("thirdName"));
			saveThirdLoginInfo("uid", paramsMap.get("uid"));
			saveThirdLoginInfo("acType", "" + acType);

			// Local caches are written only when the server returns a name. A user without a name
			// still gets a session and a chat login, but no cached rows.
			if (ubean.getName() != null) {
				UserCacheEntityDao cacheDao = new UserCacheEntityDao(mContext);

				UserCacheBean cacheBean = new UserCacheBean();
				cacheBean.setName(ubean.getName());
				cacheBean.setAvatar(ubean.getAvatar());
				cacheBean.setId(ubean.getId());
				cacheBean.setUser_id(ubean.getId());
				cacheBean.setSessionId(ubean.getSessionId());
				cacheBean.setSex(ubean.getSex());
				cacheDao.addCache(cacheBean);

				List userList = new ArrayList();
				userList.add(ubean);
				// Besides the DAO row, the user list is also put into FCache under the user id.
				FCache.getInstance().put(userList, UserCacheEntity.class,
						ubean.getId(), mContext);

				AccountBean accountBean = new AccountBean();
				accountBean.setUserId(ubean.getId());
				AccountCacheEntityDao accountDao = new AccountCacheEntityDao(
						mContext);

				// Same clearing as in login, but the new account row holds only the user id. No
				// account name or password is stored for a third-party login.
				int flag = accountDao.deleteCache(null, null);
				Log.i(TAG, "#login deleteCache = " + flag);
				AccountCacheBean accountCache = new AccountCacheBean();
				accountCache.setUser_id(ubean.getId());
				accountCache.setUserId(ubean.getId());
				accountDao.addCache(accountCache);
				List accounts = new ArrayList();
				accounts.add(accountBean);
				FCache.getInstance().put(accounts, AccountCacheEntity.class,
						ubean.getId(), mContext);

				Log.i(TAG, "#login user id = " + ubean.getId()
						+ " and Avatar = " + ubean.getAvatar() + " and name = "
						+ ubean.getName() + " and sex = " + ubean.getSex()
						+ " and actype = " + ubean.getAcType());
			}

			lubean.setId(ubean.getId());
			lubean.setName(ubean.getName());
			int messageCount = ubean.getUnreadCount();
			eMlogin(ubean.getEasemob().getUsername(), ubean.getEasemob()
					.getPassword(), ubean.getEasemob().getAppkey(),
					messageCount);
		} else {
			Log.i(TAG, "" + getClass().getName()
					+ "#register obj instanceof ServerStateVO code = "
					+ state.getResultCode() + " and desc = "
					+ state.getResultDescr());
			lubean.setId(0);
			lubean.setName("");

		}
		lubean.setResult(state.getResultCode());
		return lubean;
	}

	/**
	 * 征获用户绑定信息
	 */
	public LoginUserBean getBundleInfo() {
		LoginUserBean lubean = new LoginUserBean();
		String url = URL;

		ServerRequest sRequest = new ServerRequest("buildUserInfo");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		dataRequest.setUser(user);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		// The cast to a list matches BundleListDataTranslate being passed as the translator. The
		// list and the result code are both returned in lubean.
		ArrayList<UserBean> ubeans = (ArrayList<UserBean>) cParser.read(url,
				sRequest, BundleListInfoResponse.class, state,
				new BundleListDataTranslate());
		lubean.setResult(state.getResultCode());
		lubean.setUserbeans(ubeans);
		return lubean;
	}

	/**
	 * 绑定第三方
	 */
	public LoginUserBean setBuildThirdUser(HashMap<String, String> params) {
		LoginUserBean lubean = new LoginUserBean();
		String url = URL;
		ServerRequest sRequest = new ServerRequest("buildThirdUser");
		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		user.setThirdName(params.get("thirdName"));
		user.setThirdUid(params.get("uid"));
		// params must hold "mAcType" as a decimal string: "3" gives 3, while a missing or
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		user.setAcType(Integer.parseInt(params.get("mAcType")));
		dataRequest.setUser(user);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		cParser.read(url, sRequest, ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		lubean.setResult(state.getResultCode());
		return lubean;
	}

	/** 解除绑定第三方请求 */
	public LoginUserBean UnBuildThirdUser(ArrayList<UserBean> lists, int position) {
		LoginUserBean lubean = new LoginUserBean();
		String url = URL;
		ServerRequest sRequest = new ServerRequest("unBuildUser");
		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		// position must be a valid index into lists or get throws. A null entry at that index
		// makes the method return null instead of a bean, so callers must handle a null result.
		UserBean userBean = lists.get(position);
		if (userBean == null) {
			lubean = null;
			return lubean;
		}
		user.setThirdName(userBean.getThirdName());
		user.setThirdUid(userBean.getThirdUid());
		// The list index itself is sent as the account type; for example, position 2 sends acType
		// 2.
		user.setAcType(position);
		dataRequest.setUser(user);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		cParser.read(url, sRequest, ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		lubean.setResult(state.getResultCode());
		return lubean;

	}

	/** 请求未读消息条数 */
	public LoginUserBean getUnreadMesCount() {
		LoginUserBean lubean = new LoginUserBean();
		String url = URL;
		ServerRequest sRequest = new ServerRequest("getUnreadMesCount");
		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		dataRequest.setUser(user);
		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		// UnreadMesCountDataTranslate fills the bean's message field. The result code is returned
		// even when no bean was parsed.
		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UnreadMesCountDataTranslate());
		int resultCode = state.getResultCode();
		if (ubean != null) {
			lubean.setMessage(ubean.getMessage());
		}
		lubean.setResult(resultCode);
		return lubean;
	}

	/**
	 * userId is only logged; the lookup reads every account row. With several rows the loop
	 * overwrites the same bean, so the last row wins. An empty list returns null.
	 */
	public AccountBean getAccount(int userId) {
		Log.i(TAG, "#getAccount userId: " + userId);

		AccountCacheEntityDao accountDao = new AccountCacheEntityDao(mContext);

		List<Map<String, String>> accounts = accountDao.listCache(null, null);
		AccountBean accountBean = null;
		if ((accounts == null) || (accounts.isEmpty()))
			accountBean = null;
		else
			accountBean = new AccountBean();

		for (Map map : accounts) {
			// The DAO returns values as strings, so id and user_id are parsed. A non-numeric value
			// throws NumberFormatException.
			accountBean.setId(Integer.parseInt((String) map.get("id")));
			accountBean.setAccount((String) map.get("account"));
			accountBean.setPassword((String) map.get("password"));
			accountBean.setUserId(Integer.parseInt((String) map.get("user_id")));
		}
		if (accountBean != null)
			Log.i(TAG,
					"#getAccount accountBean getAccount: "
							+ accountBean.getAccount());
		else
			accountBean = null;
		return accountBean;
	}

	/**
	 * Same mapping as getAccount, but the rows are filtered with a "user_id= ?" selection, with
	 * the id bound as a string such as "42".
	 */
	public AccountBean getAccountById(int userId) {
		Log.i(TAG, "#getAccount userId: " + userId);

		AccountCacheEntityDao accountDao = new AccountCacheEntityDao(mContext);

		List<Map<String, String>> accounts = accountDao
				.listCacheById("user_id= ?",
						new String[] { "" + userId });

		AccountBean accountBean = null;
		if ((accounts == null) || (accounts.isEmpty()))
			accountBean = null;
		else
			accountBean = new AccountBean();

		for (Map map : accounts) {
			accountBean.setId(Integer.parseInt((String) map.get("id")));
			accountBean.setAccount((String) map.get("account"));
			accountBean.setPassword((String) map.get("password"));
			accountBean.setUserId(Integer.parseInt((String) map.get("user_id")));
		}
		if (accountBean != null)
			Log.i(TAG,
					"#getAccount accountBean getAccount: "
							+ accountBean.getAccount());
		else
			accountBean = null;
		return accountBean;
	}

	/**
	 * Deletes only the cached account row for this user id. The user-profile table and the
	 * preferences are left unchanged.
	 */
	public void cleanInfo(int userId) {
		AccountCacheEntityDao accountDao = new AccountCacheEntityDao(mContext);
		accountDao.deleteCache("user_id= ?", new String[] { "" + userId });
	}

	/**
	 * An id of 0 counts as "no user" and returns null without touching the database. Otherwise the
	 * last matching row of the user cache is mapped, and an empty result gives null.
	 */
	public UserBean getInfo(int id) {
		UserBean userBean = null;

		if (id != 0) {
			UserCacheEntityDao cacheDao = new UserCacheEntityDao(mContext);
			List<Map<String, String>> users = cacheDao
					.listCache("user_id= ?", new String[] { id + "" });

			if ((users == null) || (users.isEmpty()))
				userBean = null;
			else
				userBean = new UserBean();

			for (Map map : users) {
				userBean.setId(Integer.parseInt((String) map.get("id")));
				userBean.setName((String) map.get("name"));
				userBean.setAvatar((String) map.get("avatar"));
				userBean.setSessionId((String) map.get("sessionId"));
				// sex is stored as text and parsed, so a null or non-numeric value throws
				// NumberFormatException here.
				userBean.setSex(Integer.parseInt((String) map.get("sex")));
			}
		}

		return userBean;
	}

	/**
	 * Fetches another user's profile with "userInfo", sending both the target id and the viewer
	 * id. The parsed bean is returned directly and is not cached.
	 */
	public UserBean getUserInfo(int userId, int myUserId) {

		String url = URL;

		ServerRequest sRequest = new ServerRequest("userInfo");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserId(userId);
		user.setMyUserId(myUserId);
		dataRequest.setUser(user);

		ContentCacheReader cParser = new ContentCacheReader();

		StateResponse state = new StateResponse();

		UserBean ubean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());
		Log.i(TAG, "#getInfo ubean = " + ubean);

		return ubean;
	}

	/**
	 * Sends the new profile with "modifyUserInfo". The local user row is refreshed only if the
	 * result code is 0 and a bean came back, and the method returns true only in that case.
	 */
	public boolean setInfo(String avatar, String nickname, int sex) {
		String url = URL;
		boolean saved = false;

		ServerRequest sRequest = new ServerRequest("modifyUserInfo");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);
		user.setAvatar(avatar);
		user.setNickName(nickname);
		user.setSex(sex);
		dataRequest.setUser(user);

		ContentCacheReader cParser = new ContentCacheReader();

		StateResponse state = new StateResponse();

		UserBean userBean = (UserBean) cParser.read(url, sRequest,
				ResponseResultResponse.class, state,
				new UserBeanDataTranslate());

		DealwithJSON djsob = new DealwithJSON();
		Log.i(TAG, "setInfo ubStr = " + djsob.toJSON(userBean));

		if ((state.getResultCode() == 0) && (userBean != null)) {
			// The response bean's id is set to the current user id before the local lookup, so the
			// cached row is found under App.USER_ID.
			userBean.setId(App.USER_ID);

			UserBean oldBean = getInfo(userBean.getId());
			Log.i(TAG, "setInfo oldStr = " + djsob.toJSON(userBean));
			// The session id is carried over from the existing cached row, so rewriting the row
			// keeps it.
			if (oldBean != null) {
				userBean.setSessionId(oldBean.getSessionId());
			}

			ArrayList list = new ArrayList();
			list.add(userBean);

			Log.i(TAG, "setInfo userBean = " + userBean.toString());
			UserCacheEntityDao cacheDao = new UserCacheEntityDao(mContext);

			UserCacheBean cacheBean = new UserCacheBean();
			Log.i(TAG, "userBean.getName() = " + userBean.getName()
					+ " ,userBean.getAvatar() = " + userBean.getAvatar()
					+ " ,userBean.getId() = " + userBean.getId()
					+ " ,userBean.getSex() = " + userBean.getSex());
			cacheBean.setName(userBean.getName());
			cacheBean.setAvatar(userBean.getAvatar());
			cacheBean.setId(userBean.getId());
			cacheBean.setUser_id(userBean.getId());
			cacheBean.setSessionId(userBean.getSessionId());
			cacheBean.setSex(userBean.getSex());
			cacheDao.addCache(cacheBean);
			saved = true;
		}
		return saved;
	}

	/**
	 * Triggers the "forgetPwd" action for an account. No translator is passed because only the
	 * result code is needed, and that code replaces the initial -1.
	 */
	public Integer forgotPassword(String account) {
		String url = URL;
		Integer resultCode = Integer.valueOf(-1);

		ServerRequest sRequest = new ServerRequest("forgetPwd");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserName(account);
		dataRequest.setUser(user);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		cParser.read(url, sRequest, ResponseResultResponse.class, state, null);
		resultCode = Integer.valueOf(state.getResultCode());
		return resultCode;
	}

	/**
	 * The old password goes in the user object. The new one is sent as both checkPassword and
	 * newPassword, so the confirmation always equals the new value.
	 */
	public Integer changePassword(String oldPassword, String newPassword) {
		String url = URL;
		Integer resultCode = Integer.valueOf(-1);

		ServerRequest sRequest = new ServerRequest("modifyPwd");

		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();
		user.setSessionId(App.SESSION_ID);
		user.setUserId(App.USER_ID);
		user.setPassword(oldPassword);

		BaseRequest param = dataRequest.getRequestParams();
		param.setCheckPassword(newPassword);
		param.setNewPassword(newPassword);

		dataRequest.setUser(user);
		dataRequest.setRequestParams(param);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		cParser.read(url, sRequest, ResponseResultResponse.class, state, null);
		resultCode = Integer.valueOf(state.getResultCode());
		return resultCode;
	}

	/**
	 * Local state is cleared after the request whatever its result code: App.logout runs, the
	 * UserInfoStore fields are emptied and acType is reset to 0. The user is signed out locally
	 * even if the server call failed.
	 */
	public Integer logout() {
		String url = URL;
		Integer resultCode = Integer.valueOf(-1);

		ServerRequest sRequest = new ServerRequest("logout");

		DataRequest dataRequest = sRequest.getDataRequest();
		UserRequest user = new UserRequest();
		user.setSessionId(App.SESSION_ID);
		user.setUserId(App.USER_ID);

		BaseRequest param = dataRequest.getRequestParams();

		dataRequest.setUser(user);
		dataRequest.setRequestParams(param);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();
		StateResponse state = new StateResponse();
		cParser.read(url, sRequest, ResponseResultResponse.class, state, null);
		resultCode = Integer.valueOf(state.getResultCode());

		App.logout();

		UserInfoStore.getInstance(mContext).setAvatar("");
		UserInfoStore.getInstance(mContext).setName("");
		UserInfoStore.getInstance(mContext).setEasemobUsername("");
		UserInfoStore.getInstance(mContext).setEasemobPassword("");
		UserInfoStore.getInstance(mContext).setSessionId("");
		App.acType = 0;
		return resultCode;
	}

	/**
	 * Uploads the file at path as the "uploadFile" part under the "upload" action. Nothing is
	 * returned; the outcome is delivered to listener.
	 */
	public void uploadAvatar(String path, UploadListener listener) {
		String url = URL;

		ServerRequest sRequest = new ServerRequest("upload");

		DataRequest dataRequest = sRequest.getDataRequest();

		UserRequest user = new UserRequest();
		user.setUserId(App.USER_ID);
		user.setSessionId(App.SESSION_ID);

		dataRequest.setUser(user);

		sRequest.setrData(dataRequest);

		ContentCacheReader cParser = new ContentCacheReader();

		// A null listener skips the translator setup and is still passed to upload as it is.
		if (listener != null) {
			listener.setDataTranslate(new SystemDataTranslate());
		}

		cParser.upload(url, sRequest, ResponseResultResponse.class,
				"uploadFile", path, listener);
	}

	/**
	 * Third-party login data lives in the "thirdLoginInfos" file, separate from the "sp_name" file
	 * used for counts. commit writes synchronously before returning.
	 */
	public void saveThirdLoginInfo(String key, String value) {
		pref = mContext.getSharedPreferences("thirdLoginInfos",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns "" for a key that was never saved.
	 */
	public String getThirdLoginInfo(String key) {
		pref = mContext.getSharedPreferences("thirdLoginInfos",
				Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * Counts are stored with putInt in "sp_name"; commit blocks until the write finishes.
	 */
	public void saveCacheUserInfo(String key, int value) {
		pref = mContext.getSharedPreferences("sp_name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * A key that was never saved reads as 0.
	 */
	public int getCacheUserInfo(String key) {
		pref = mContext.getSharedPreferences("sp_name",
				Context.MODE_PRIVATE);
		return pref.getInt(key, 0);
	}
}
