/*
 * Shows the device's non-system installed apps in a list under a search bar placed in the action
 * bar, and narrows that list by name. onCreate themes the action bar from App.skin and
 * App.colorsMap and installs an inflated AppSearchView whose text changes go to an
 * AppSearchChangeListener. It then builds appList once with loadInstalledApps and hands that same
 * list to an AppListAdapter. searchApps filters the cached appList without asking PackageManager
 * again, while each row's icon is fetched from PackageManager at bind time through loadAppIcon,
 * since only a name and a package are stored in each AppBean here.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.AppBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * app搜索页
 */
public class AppSearchActivity extends Activity {

    private static final String TAG = "AppSearchActivity";

    @ViewInject(R.id.app_search_listview)
    ListView appListView;

    /** actionbar自定义搜索框 */
    private EditText searchEditText;

    @ViewInject(R.id.search_appRL)
    private RelativeLayout searchLayout;

    /** actionbar -- 更新搜索框的背景布局 */
    private RelativeLayout actionBarSearchLayout;

    /** actionbar -- 回退按钮 */
    private ImageView backButton;
    private LinearLayout listContainer;

    /** 无应用提示view */
    @ViewInject(R.id.include_no_app)
    View noAppView;

    @ViewInject(R.id.tv_blank_page)
    TextView blankPageText;

    /** 无结果/无应用提示 */
    @ViewInject(R.id.iv_blank_page)
    private ImageView blankPageImage;

    /** 手机上安装的app列表 */
    private List<AppBean> appList = null;

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);
        ViewUtils.inject(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The second argument is a mask: of the three listed flags only DISPLAY_SHOW_CUSTOM is
            // set, so the title and home icon are switched off while the custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

            // Inflating with a null root drops the layout's own layout params, which is why
            // explicit MATCH_PARENT params are passed to setCustomView below; the cast requires
            // the layout's root element to be an AppSearchView.
            AppSearchView view = (AppSearchView) getLayoutInflater().inflate(R.layout.actionbar_custom_search_view, null);
            actionBarSearchLayout = (RelativeLayout) view.findViewById(R.id.search_app_actionBarRL);
            searchEditText = (EditText) view.findViewById(R.id.app_search_et);
            
            
            // Skin 0 keeps the layout's input styling and only sets the action bar drawable; any
            // other skin value swaps the action bar drawable and also recolors the input text
            // (color32) and the input background.
            if(App.skin == 0){
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.sumAcBarColor));
            }else{
                actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.nightAcBarColor));
                searchEditText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
                actionBarSearchLayout.setBackground(this.getResources().getDrawable(R.drawable.app_search_input_bg_nightshape));
            }
            
            backButton = (ImageView) view.findViewById(R.id.iv_app_back);
            backButton.setOnClickListener(new BackClickListener(this));
            // Each edit of the search field reaches this listener with the full current text,
            // through AppSearchView's text watcher.
            view.setOnChangeListener(new AppSearchChangeListener(this));
            
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        // 获取手机安装的app列表
        // 并显示在界面上
        appList = loadInstalledApps();
        
        AppListAdapter adapter = new AppListAdapter();
        // The adapter keeps a reference to this same list, not a copy.
        adapter.setItems(appList);
        appListView.setAdapter(adapter);
        appListView.setOnItemClickListener(new AppItemClickListener(this));

        searchLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
    }

    /**
     * Builds one AppBean per package whose ApplicationInfo lacks FLAG_SYSTEM, in the order
     * PackageManager reports them. Passing 0 as flags requests no extra package data. The result
     * is never null: when getInstalledPackages returns null the empty list is returned.
     */
    private List<AppBean> loadInstalledApps() {
        List<AppBean> apps = new ArrayList<AppBean>();
        PackageManager pm = this.getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> paklist = pm.getInstalledPackages(0);
        if (paklist != null) {
            int size = paklist.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pak = paklist.get(i);
                // 过滤系统应用
                ApplicationInfo appInfo = pak.applicationInfo;
                // Bit test on the flags word: any package with the FLAG_SYSTEM bit set is skipped,
                // whatever its other flags are.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    continue;
                } else {
                    // 应用名称
                    String appName = appInfo.loadLabel(pm).toString();
                    String pkg = pak.packageName;
                    AppBean app = new AppBean();
                    app.setName(appName);
                    app.setPkg(pkg);
                    apps.add(app);
                }
            }
            return apps;
        } else {
            return apps;
        }
    }


    /**
     * Returns null when the package cannot be found, for example if it was uninstalled after the
     * list was built; the row's ImageView then shows no icon.
     */
    private Drawable loadAppIcon(String pkg) {
        Drawable icon = null;
        PackageManager pm = this.getPackageManager();
        try {
            icon = pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * 根据关键字name，对app list进行过滤
     */
    final List<AppBean> searchApps(String name) {
        // Matching is a case-insensitive substring test on the app label: the query "NOTE" becomes
        // "note" and keeps "Notepad" and "My Notes" but not "Calendar". An empty query matches
        // every entry of appList. A fresh list is returned on each call, while null comes back if
        // appList was never loaded.
        if (appList != null) {
            List<AppBean> filterList = new ArrayList<AppBean>();
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppBean app = appList.get(i);
                if (app.getName().toLowerCase().contains(name.toLowerCase())) {
                    filterList.add(app);
                }
            }
            return filterList;
        } else {
            return null;
        }
    }

    @Override
    protected void onResume() {
        // Each MobclickAgent.onResume is paired with the onPause call below so the analytics
        // library can time the page session.
        super.onResume();
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPause(this);
    }

    /**
     * app区域adapter
     */
    class AppListAdapter extends BaseAdapter {

        /**
         * Rows are served straight from this list; setItems only swaps the reference and does not
         * call notifyDataSetChanged, so a caller replacing the list on a live ListView has to
         * notify it.
         */
        private List<AppBean> items = null;

        private AppListAdapter() {
        }

        public void setItems(List<AppBean> items) {
            this.items = items;
        }

        public List<AppBean> getItems() {
            return this.items;
        }

        /**
         * Bounds-checked lookup: null when no list is set or the position is outside 0..size-1,
         * e.g. position 5 of a 5-item list.
         */
        public AppBean getAppAt(int position) {
            if (items != null && (position >= 0 && position < items.size())) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Reports 0 rows when no list is set, so getView is not asked for any position then.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when the ListView has no view to
            // reuse, and every field below is rewritten so a reused row never keeps the previous
            // app's data.
            if (null == convertView) {
                convertView = View.inflate(parent.getContext(), R.layout.app_search_item_view, null);
            }

            // No bounds check here; the position is taken as valid because ListView only asks for
            // positions below getCount.
            AppBean app = items.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.item_img_iv);
            LinearLayout listItem = (LinearLayout) convertView.findViewById(R.id.search_appLL);
            // The icon is looked up from PackageManager on every bind, on the UI thread, with no
            // cache.
            icon.setImageDrawable(loadAppIcon(app.getPkg()));
            TextView text = (TextView) convertView.findViewById(R.id.item_name_tv);
            text.setText(app.getName());
            // Colors are read from App.colorsMap on each bind, so recycled rows pick up the
            // current colors.
            text.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            listItem.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
            
            return convertView;
        }

    }
}
