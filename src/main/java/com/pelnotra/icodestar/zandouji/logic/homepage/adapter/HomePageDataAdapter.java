package com.pelnotra.icodestar.zandouji.logic.homepage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.FollowFragment;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.NewFragment;
import com.pelnotra.icodestar.zandouji.logic.homepage.fragment.SpecialFragment;

/**
 * 首页 ViewPager 的适配器：0 NewFragment，1 SpecialFragment，2 FollowFragment，
 * 与 HomePageFragment 的标题按钮(TitleStyle_New/Special/Follow_Title)顺序一致。getItem 对同一位置总是返回同一个 Fragment。
 */
public class HomePageDataAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public HomePageDataAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[]{new NewFragment(), new SpecialFragment(), new FollowFragment()};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a state restore the pager reuses the fragments the FragmentManager kept, so the
        // held one is replaced by the one actually shown; getItem then returns the attached one.
        Object fragment = super.instantiateItem(container, position);
        fragments[position] = (Fragment) fragment;
        return fragment;
    }
}
