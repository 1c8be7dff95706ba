/*
 * Supplies the three pages of a ViewPager: position 1 is RecommendFragment, 2 is
 * NewPeopleFragment, and 0 or any other value is HotPeopleHallFragment. getItem builds a new
 * fragment each time it is called. FragmentPagerAdapter calls it only for a position whose
 * fragment it cannot find in the FragmentManager, so getCount and the switch must change together.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.HotPeopleHallFragment;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.NewPeopleFragment;
import com.pelnotra.icodestar.zandouji.logic.discover.hotnethall.fragment.RecommendFragment;

/**
 * 热门人气页的 ViewPager 适配器：0 热门，1 推荐，2 新人，与 HotPeopleHallActivity 的标题按钮顺序一致。
 */
public class HotPeopleHallPagerAdapter extends FragmentPagerAdapter {

    public HotPeopleHallPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new RecommendFragment();
            case 2:
                return new NewPeopleFragment();
            default:
                // Position 0 lands here as well as any out-of-range value.
                return new HotPeopleHallFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
