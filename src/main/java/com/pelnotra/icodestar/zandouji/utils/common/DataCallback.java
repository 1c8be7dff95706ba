/*
 * Serves as the base for request callbacks: subclasses implement onSuccess and onFailure, and
 * onStart, onLoading and onServerStatus default to doing nothing. setResult first converts the raw
 * response with the IDataTranslator set through setDataTranslate, if one is set, then delivers it.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ServerStateDataTranslate;

public abstract class DataCallback<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current, boolean isUploading) {
	}

	protected abstract void onSuccess(T t);

	public abstract void onFailure(ErrorVO error);

	protected void onServerStatus(StateResponse state) {

	}

	@SuppressWarnings("unchecked")
	public void setResult(Object objectValue) {
		final T t;
		if (mDT != null) {
			t = (T) mDT.translate(objectValue);
		} else {
			t = (T) objectValue;
		}
		onSuccess(t);
		// Runs after onSuccess and receives the raw objectValue, not the translated value.
		onServerStatus(ServerStateDataTranslate.getState(objectValue));
	}

	protected IDataTranslator mDT = null;

	public final void setDataTranslate(IDataTranslator<T> dt) {
		mDT = dt;
	}

	@SuppressWarnings("rawtypes")
	public final IDataTranslator getDataTranslate() {
		return mDT;
	}
}
