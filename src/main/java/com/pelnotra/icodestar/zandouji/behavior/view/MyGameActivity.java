/*
 * Shows a game list loaded for App.USER_ID and lets each row's collect state change. When the
 * network is up, onCreate starts LoadGameListTask, which fetches the list from GameDao off the UI
 * thread and stores it in games. It then either attaches adapter or shows the empty layout.
 * AddCollectTask and CancelCollectTask send a user id and a content id to CollectDao. On code 0
 * they broadcast the change, set isCollect on the row at position and refresh the adapter, so
 * games must already be filled.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.common.result.OperationResult;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.CollectDao;
import com.pelnotra.icodestar.zandouji.user.dao.GameDao;
import com.pelnotra.icodestar.zandouji.utils.ErrorMessages;
import com.pelnotra.icodestar.zandouji.utils.NetworkUtils;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends BaseActivity {

	private static final String TAG = "MyGameActivity";

	@ViewInject(R.id.iv_title_back)
	private ImageView backButton;

	@ViewInject(R.id.tv_title_name)
	private TextView titleText;

	@ViewInject(R.id.lv_mygame)
	private ListView gameListView;

	@ViewInject(R.id.game_no_data)
	private LinearLayout noDataLayout;

	@ViewInject(R.id.game_no_data_iv)
	private ImageView noDataImage;

	@ViewInject(R.id.titleBar)
	private View titleBar;

	/**
	 * Built in the constructor but given to gameListView only after a non-empty load, so the list
	 * stays unbound while offline or empty.
	 */
	private BaseAdapter adapter;

	/**
	 * Filled on the worker thread by loadGames; the collect tasks and sendCollectBroadcast index
	 * into it by position, so it must be non-null before any of them finish.
	 */
	ArrayList<ContentBean> games;

	/**
	 * Same object as this, used as the Context for DAOs, toasts and error messages inside the
	 * inner tasks.
	 */
	MyGameActivity activity;

	@ViewInject(R.id.attention_no_net)
	private LinearLayout noNetworkLayout;

	@ViewInject(R.id.page_no_network_img)
	private ImageView noNetworkImage;

	/**
	 * Row index read when a collect task finishes; it has to be set before that task is started
	 * and must stay within games.
	 */
	int position;

	public MyGameActivity() {
		adapter = new GameListAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygame);
		ViewUtils.inject(this);

		activity = this;

		backButton.setOnClickListener(new GameBackClickListener(this));
		titleText.setText("我的游戏");

		// Without a network no load task starts, so games stays null and only the no-network
		// layout is shown.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			new LoadGameListTask().execute();
		} else {
			gameListView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
		}

		gameListView.setOnItemClickListener(new GameItemClickListener(this));

		// 设置页面颜色风格
		if (App.skin == 1) {
			// Night styling only when App.skin is 1; every key must exist in App.colorsMap, since
			// Color.parseColor throws on a null or malformed string.
			titleBar.setBackgroundColor(Color
					.parseColor(App.colorsMap.get("color1")));
			backButton.setImageDrawable(getResources().getDrawable(
					R.drawable.nav_btn_back_nor_night));
			gameListView.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color38")));
			noDataLayout.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
			noDataImage.setBackgroundResource(R.drawable.prompt_bg_1_night);
			noNetworkLayout.setBackgroundColor(Color.parseColor(App.colorsMap
					.get("color43")));
			noNetworkImage
					.setBackgroundResource(R.drawable.prompt_bg_data_night);
		}
	}

	private class LoadGameListTask extends AsyncTask<String, Void, List<ContentBean>> {

		@Override
		protected List<ContentBean> doInBackground(String... params) {
			return loadGames(params);
		}

		@Override
		protected void onPostExecute(List<ContentBean> result) {
			showGames(result);
		}

		protected List<ContentBean> loadGames(String... p) {
			GameDao dao = new GameDao(getBaseContext());
			// Assigns the shared field as well as returning the list, so the collect tasks and
			// sendCollectBroadcast later read this same list.
			games = dao.getGameList(1, 2, 0, 6, App.USER_ID);
			return games;
		}

		protected void showGames(List<ContentBean> result) {
			// AsyncTask's own onPostExecute is empty, so this call does not change anything.
			super.onPostExecute(result);

			// A null result and an empty list both end in the no-data layout.
			if (result != null && !result.isEmpty()) {
				// 刷新DataList数据
				gameListView.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.GONE);
				gameListView.setAdapter(adapter);
			} else {
				gameListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	class GameViewHolder {
		TextView nameText;
		TextView descText;
		TextView timeText;
		TextView countText;
	}

	class AddCollectTask extends AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... params) {
			return addCollect(params);
		}

		@Override
		protected void onPostExecute(OperationResult result) {
			handleAddResult(result);
		}

		protected OperationResult addCollect(Integer... p) {
			// Expects two params in order, user id then content id; fewer throws
			// ArrayIndexOutOfBoundsException, and a null element throws on unboxing.
			int userId = p[0];
			int contentId = p[1];

			CollectDao dao = new CollectDao(activity);
			OperationResult result = dao.updateCollect(userId, contentId);
			return result;
		}

		protected void handleAddResult(OperationResult result) {
			super.onPostExecute(result);
			Log.i(TAG, "#AddCollectTask getCode = " + (result != null ? String.valueOf(result.getCode()) : "null"));
			// Code 0 means success; any other code shows the ErrorMessages text, and a null result
			// is only logged.
			if (result != null && result.getCode() == 0) {
				if (result.getCode() == 0) {
					sendCollectBroadcast(position);
					ToastUtils toast = ToastUtils.getInstance();
					toast.showToast(activity, null, getResources().getString(R.string.cellent_success));

					// Writes the bean back at the same index and calls notifyDataSetChanged so
					// visible rows rebind with the new flag.
					ContentBean gameBean = games.get(position);
					gameBean.setIsCollect(1);
					games.set(position, gameBean);
					adapter.notifyDataSetChanged();
				}
			} else if (result != null) {
				ToastUtils toast = ToastUtils.getInstance();
				new ErrorMessages();
				toast.showToast(activity, null, ErrorMessages.getMessage(result.getCode(), activity));

			}
		}
	}

	class CancelCollectTask extends AsyncTask<Integer, Void, OperationResult> {

		@Override
		protected OperationResult doInBackground(Integer... params) {
			return cancelCollect(params);
		}

		@Override
		protected void onPostExecute(OperationResult result) {
			handleCancelResult(result);
		}

		protected OperationResult cancelCollect(Integer... p) {
			int userId = p[0];
			int contentId = p[1];

			CollectDao dao = new CollectDao(activity);
			// Same updateCollect call as AddCollectTask; this task differs only in writing
			// isCollect 0 afterward and showing no success toast.
			OperationResult result = dao.updateCollect(userId, contentId);
			return result;
		}

		protected void handleCancelResult(OperationResult result) {
			super.onPostExecute(result);
			Log.i(TAG, "#CancelCollectTask getCode = " + (result != null ? String.valueOf(result.getCode()) : "null"));
			if (result != null && result.getCode() == 0) {
				if (result.getCode() == 0) {
					sendCollectBroadcast(position);
					ContentBean gameBean = games.get(position);
					gameBean.setIsCollect(0);
					games.set(position, gameBean);
					adapter.notifyDataSetChanged();
				}
			} else if (result != null) {
				ToastUtils toast = ToastUtils.getInstance();
				new ErrorMessages();
				toast.showToast(activity, null, ErrorMessages.getMessage(result.getCode(), activity));

			}
		}
	}

	private void sendCollectBroadcast(int index) {
		Intent intent = new Intent();
		intent.setAction("com.pelnotra.icodestar.zandouji.collectview");
		// The id is read from games at send time, so index must still be valid when the task
		// finishes.
		intent.putExtra("collectbeanId", games.get(index).getId());
		sendBroadcast(intent);
	}
}
