/*
 * A pull-and-slide list that holds a content data provider and a content type. refresh only
 * records the type and a selection flag. setFirstData then starts a background task with the
 * recorded type, so refresh should run first if a type other than 0 is wanted.
 */
package com.pelnotra.icodestar.zandouji.widget.customUI;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.IContentDataProvider;
import com.lorvito.fanaolibs.widget.pullAndSlideListView.PullAndSlideListView;

import java.util.List;

public class PsnPublishListView extends PullAndSlideListView {
	private static final String TAG = "PsnPublishListView";
	private IContentDataProvider mDataProvider;
	private boolean mIsSetSelection;
	private int mType;

	public PsnPublishListView(Context context) {
		super(context);

	}

	public PsnPublishListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public PsnPublishListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Nothing is loaded here; mType is read by the next setFirstData call.
	 */
	public void refresh(int type, boolean isSetSelection) {
		mType = type;
		mIsSetSelection = isSetSelection;

	}

	public void setFirstData(IContentDataProvider dataProvider) {
		this.mDataProvider = dataProvider;
		if (dataProvider != null) {
			FirstDataTask firstDataTask = new FirstDataTask();
			// The task receives the parameters 0, 0 and the current mType, and its doInBackground
			// runs off the UI thread.
			firstDataTask.execute(0, 0, mType);

		}

	}

	class FirstDataTask extends AsyncTask<Integer, Integer, List<ContentBean>> {

		@Override
		protected List<ContentBean> doInBackground(Integer... params) {

			return null;
		}

	}

}
