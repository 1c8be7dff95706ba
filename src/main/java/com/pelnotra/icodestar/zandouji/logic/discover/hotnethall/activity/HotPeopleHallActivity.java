/*
 * Hosts three swipeable pages (hot, recommended and new people) in a ViewPager fed by
 * HotPeopleHallPagerAdapter, with a RadioGroup of title tabs above them. Two listeners keep the
 * pager and tabs in step: selecting a page checks its tab, and checking a tab moves the pager.
 * Both listeners use the same index order 0, 1, 2, and the left title button closes the screen.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter.HotPeopleHallPagerAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 注释：热门人气页面
 * 第一步：依附ViewPager的滑动事件处理,热门、推荐、新人
 */
@ContentView(R.layout.activity_hotpeoplehall)
public class HotPeopleHallActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HotPeopleHallActivity";
    @ViewInject(R.id.TitleStyle_left_But)
    private ImageButton TitleStyle_left_But; //标题栏

    @ViewInject(R.id.vp_hotPeopleHall)
    private ViewPager vp_hotPeopleHall;

    @ViewInject(R.id.TitleStyle_Title_Group)
    private RadioGroup TitleStyle_Title_Group;

    private HotPeopleHallPagerAdapter adapter; //ViewPager 适配器
    private Context context;  //上下文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStatusBarColor(R.color.color2);
        this.context = this;
        initUI();
    }
    /**
    *注释:初始化UI
    */
    private void initUI() {
        TitleStyle_left_But.setOnClickListener(this);
        // The pager adapter is built on the activity's support fragment manager.
        adapter = new HotPeopleHallPagerAdapter(getSupportFragmentManager());
        vp_hotPeopleHall.setAdapter(adapter);
        // Both listeners are attached here; adding a page means extending the switch in each one,
        // keeping index and tab id paired the same way in both.
        vp_hotPeopleHall.addOnPageChangeListener(pageChangeListener);
        TitleStyle_Title_Group.setOnCheckedChangeListener(changeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_left_But:
                finish();
                break;
        }
    }
    /**
     *注释:ViewPager滑动监听事件，依附事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps page index to tab: 0 is TitleStyle_HotPeopleHall_Title, 1 is
            // TitleStyle_Recommend_Title and 2 is TitleStyle_NewPeople_Title; any other index
            // leaves the tabs unchanged.
            switch (position){
                case 0:
                    TitleStyle_Title_Group.check(R.id.TitleStyle_HotPeopleHall_Title);
                    break;
                case 1:
                    TitleStyle_Title_Group.check(R.id.TitleStyle_Recommend_Title);
                    break;
                case 2:
                    TitleStyle_Title_Group.check(R.id.TitleStyle_NewPeople_Title);
                    break;
            }
        }
    };
    /**
    *注释: RadioGroup监听事件，依附于ViewPager
    */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reverses the mapping in onPageSelected: a checked tab moves the pager to its index,
            // so tapping the recommend tab shows page 1.
            switch (checkedId){
                case R.id.TitleStyle_HotPeopleHall_Title:
                    vp_hotPeopleHall.setCurrentItem(0);
                    break;
                case R.id.TitleStyle_Recommend_Title:
                    vp_hotPeopleHall.setCurrentItem(1);
                    break;
                case R.id.TitleStyle_NewPeople_Title:
                    vp_hotPeopleHall.setCurrentItem(2);
                    break;
            }
        }
    };
}
