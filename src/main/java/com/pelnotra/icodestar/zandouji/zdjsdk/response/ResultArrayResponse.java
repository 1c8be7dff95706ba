/*
 * Pairs the inherited Result status with a list of DataArrayResponse items, which stays null if
 * never filled.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import java.util.List;

/**通用类  的json解析类
 */

public class ResultArrayResponse  extends ResultState{
	private List<DataArrayResponse> data;
	
	public List<DataArrayResponse> getData() {
		return data;
	}
	
}
