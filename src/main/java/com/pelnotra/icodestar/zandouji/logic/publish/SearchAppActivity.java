/*
 * Lets the user pick one installed, non-system app and hands its PackageInfo back to the caller as
 * the activity result. onCreate wires the list, its click listener and the text watcher, then
 * getApp starts an AsyncTask that queries installed packages off the main thread and fills piList
 * in onPostExecute. The text watcher keeps editContent in step with the box and toggles the search
 * and clear buttons. Pressing search filters piList by label into searchApps and shows either the
 * matches or the no-data view. A search made before the background load finishes does nothing,
 * because piList is still null.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.AppAdapter;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索手机应用界面
 */
@ContentView(R.layout.activity_search_app)
public class SearchAppActivity extends BaseActivity {

    @ViewInject(R.id.Search_Search_Btn)
    private Button searchBtn = null;
    @ViewInject(R.id.Search_Content_Edit)
    private EditText searchEdit = null;
    @ViewInject(R.id.PublishApp_List)
    private ListView listView = null;
    /**
     * Shows either the full non-system list from AppInfo or the filtered matches; both paths
     * replace its data through setData.
     */
    private AppAdapter adapter = null;

    /**
     * Assigned in getApp before the task starts, then used by the background query and by
     * loadLabel while filtering.
     */
    private PackageManager pm = null;
    /**
     * Null until AppInfo.onPostExecute runs, then holds only apps without FLAG_SYSTEM; it is the
     * source every search filters.
     */
    private ArrayList<PackageInfo> piList = null;

    /**
     * Mirrors the box text after each edit; it is null before the first edit, which
     * TextUtils.isEmpty treats the same as an empty box.
     */
    private String editContent;
    /**
     * One list reused across searches: it is cleared at the start of each filter, and the adapter
     * receives this same object.
     */
    private ArrayList<PackageInfo> searchApps = new ArrayList<PackageInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.color1);

        initUI();
        // Runs after initUI because onPostExecute calls adapter.setData, so the adapter must
        // already exist.
        getApp();
    }

    private void initUI() {
        adapter = new AppAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        searchEdit.addTextChangedListener(textWatcher);
    }

    @ViewInject(R.id.tv_noData_desc)
    private TextView tv_noData_desc;
    @ViewInject(R.id.Search_Clear_Btn)
    private ImageView Search_Clear_Btn;
    @ViewInject(R.id.view_search_app_noData)
    private View view_search_app_noData;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                editContent = s.toString();
                // The search button is enabled only while the box holds text, and its colour
                // switches between color4 and color5 on the same test.
                searchBtn.setEnabled(s.length() > 0);
                Search_Clear_Btn.setVisibility(s.length() > 0 ? View.VISIBLE
                        : View.GONE);
                searchBtn
                        .setTextColor(s.length() > 0 ? getBaseContext()
                                .getResources().getColor(R.color.color4)
                                : getBaseContext().getResources().getColor(
                                R.color.color5));
            }
        }
    };

    @Event(value = {R.id.Search_Back_Btn, R.id.Search_Search_Btn,R.id.Search_Clear_Btn}, type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.Search_Back_Btn:
                finish();
                break;
            case R.id.Search_Search_Btn:
                searchApp();
                // Hides the soft keyboard after searching so it no longer covers the result list.
                InputMethodManager im = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                break;
            case R.id.Search_Clear_Btn:
                if (searchEdit != null) {
                    // Clearing the text fires afterTextChanged, which also disables the search
                    // button; the next line hides the clear button directly.
                    searchEdit.setText("");
                }
                Search_Clear_Btn.setVisibility(View.GONE);
                break;
        }
    }

    // 获取手机上的应用信息
    private void getApp() {
        pm = getPackageManager();
        new AppInfo().execute();

    }

    private void searchApp() {
        if (TextUtils.isEmpty(editContent)) {
            ZandoJiToast.shows(this, "请输入查找内容", Toast.LENGTH_SHORT);
        } else {
            searchAppInfo();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Intent intent = new Intent();
            // Reads the row's tag as AppAdapter.ViewHolder and returns its PackageInfo under
            // "info" with RESULT_OK.
            intent.putExtra("info", ((AppAdapter.ViewHolder) view.getTag()).pi);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Filters the loaded list by each app's display label and switches between the list and the
     * no-data view.
     */
    private void searchAppInfo() {
        if (piList != null) {
            searchApps.clear();
            String appName;
            for (int i = 0; i < piList.size(); i++) {
                appName = piList.get(i).applicationInfo.loadLabel(pm)
                        .toString();
                // Plain case-sensitive substring test: "Map" matches "Maps" but "map" does not.
                if (appName.contains(editContent)) {
                    searchApps.add(piList.get(i));
                }
            }
            // With zero matches, the list is hidden and the no-data text is set; any later match
            // restores the list and hides that view.
            if (searchApps.size() == 0) {
                listView.setVisibility(View.GONE);
                view_search_app_noData.setVisibility(View.VISIBLE);
                tv_noData_desc.setText(getResources().getString(R.string.search_noData));
            } else {
                listView.setVisibility(View.VISIBLE);
                view_search_app_noData.setVisibility(View.GONE);
                adapter.setData(searchApps);
            }
        }

    }

    // 获取手机应用数据的异步
    private class AppInfo extends AsyncTask<Void, Void, List<PackageInfo>> {
        @Override
        protected List<PackageInfo> doInBackground(Void... params) {
            // Runs on the worker thread, so the package query does not block the UI.
            return pm.getInstalledPackages(PackageManager.GET_INSTRUMENTATION);
        }

        @Override
        protected void onPostExecute(List<PackageInfo> packageInfos) {
            super.onPostExecute(packageInfos);
            piList = new ArrayList<PackageInfo>();
            // An empty package list leaves piList empty but non-null, and the adapter keeps its
            // current data.
            if (!packageInfos.isEmpty()) {
                for (PackageInfo pi : packageInfos) {
                    // Keeps only packages whose FLAG_SYSTEM bit is clear.
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        piList.add(pi);
                    }
                }
                adapter.setData(piList);
            }
        }
    }

    // 搜索手机应用数据的异步
    private class SearchAppInfo extends AsyncTask<Void, Void, List<PackageInfo>> {
        @Override
        protected List<PackageInfo> doInBackground(Void... params) {
            return pm.getInstalledPackages(PackageManager.GET_INSTRUMENTATION);
        }

        @Override
        protected void onPostExecute(List<PackageInfo> packageInfos) {
            super.onPostExecute(packageInfos);
            if (packageInfos.size() != 0) {
                String appName;
                ArrayList<PackageInfo> searchApps = new ArrayList<PackageInfo>();

                for (int i = 0; i < packageInfos.size(); i++) {
                    appName = packageInfos.get(i).applicationInfo.loadLabel(pm)
                            .toString();
                    if (appName.contains(editContent)) {

                        searchApps.add(packageInfos.get(i));
                    }
                }
                if (searchApps.size() == 0) {
                    listView.setVisibility(View.GONE);
                    view_search_app_noData.setVisibility(View.VISIBLE);
                    tv_noData_desc.setText(getResources().getString(R.string.search_noData));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    view_search_app_noData.setVisibility(View.GONE);
                    adapter.setData(searchApps);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session here; it is paired with the MobclickAgent.onPause call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
