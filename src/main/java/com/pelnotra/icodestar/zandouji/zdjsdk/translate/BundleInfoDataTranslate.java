/*
 * Extracts the bound-user list from a bundle list response. translate checks that the input is a
 * BundleListInfoResponse with an OK result code, then returns the UserBean list held by its data
 * without converting elements. A wrong type, a failed code, missing data or a missing list all
 * give null, so callers cannot tell these cases apart.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.BundleInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.BundleListInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <b>绑定用户列表数据转换器</b>
 * </p>
 * <p>
 * 完成绑定用户列表数据从绑定用户列表响应信息结构到绑定用户列表的转换
 * </p>
 * 
 * 
 */
public class BundleInfoDataTranslate implements IDataTranslator<ArrayList<UserBean>> {
	@Override
	public ArrayList<UserBean> translate(Object originData) {
		if (!(originData instanceof BundleListInfoResponse)) {
			return null;
		}
		BundleListInfoResponse rrr = (BundleListInfoResponse) originData;
		StateResponse sr = rrr.getResult();
		if (sr.getResultCode() != ServerResponseState.OK) {
			// ResultCode为非0失败，返回null
			return null;
		}
		BundleInfoResponse dr = rrr.getData();
		if (dr == null) {
			return null;
		}
		ArrayList<UserBean> userList = dr.getUser();
		if (userList == null) {
			return null;
		}
		return userList;
	}

	/**
	 * Cached rows are not translated here; the result is null for any input.
	 */
	@Override
	public ArrayList<UserBean> translteFromCache(List<CacheBase> cache) {
		return null;
	}


}
