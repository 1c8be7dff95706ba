/*
 * Hosts the home screen: a three-page ViewPager whose pages 0, 1 and 2 match the new, special and
 * follow titles in a RadioGroup, plus a publish button and a through-list button. Checking a title
 * sets the page, and selecting a page checks its title, so the two stay in step. On resume and
 * pause the fragment passes visibility to the current child page. It also relays REFRESH_HOME to
 * that page by posting a page-specific EventBus string. The publish popup is built once in
 * onCreateView and sized on its first show.
 */
package com.pelnotra.icodestar.zandouji.logic.homepage.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.ThroughActivity;
import com.pelnotra.icodestar.zandouji.logic.homepage.adapter.HomePageDataAdapter;
import com.pelnotra.icodestar.zandouji.logic.publish.PublishAppActivity;
import com.pelnotra.icodestar.zandouji.logic.publish.PublishJokeActivity;
import com.pelnotra.icodestar.zandouji.logic.publish.VideoListActivity;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;

import de.greenrobot.event.EventBus;

/**
 * Function:首页
 */
public class HomePageFragment extends Fragment {
  private static final String TAG = "HomePageFragment";
  /** 首页刷新UI */
  public static final String REFRESH_HOME = "refresh_home";
  /** 跳转到videolist界面 */
  public final int MAIN_TO_VIDEOLIST_ACTIVITY_FLAG = 200;
  private View rootView = null;
  private RadioGroup titleGroup = null;
  /** 发表按钮 */
  private ImageButton publishBut = null;
  /** 分享按钮 */
  private ImageButton shareBut = null;
  private ViewPager viewPager = null;
  private HomePageDataAdapter dataAdapter = null;
  private PopupWindow publishPop = null;
  /** 状态条上方距离数值 */
  private int statusBarTop = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is reused across view recreation. On reuse it is detached from its old parent and
    // the pager adapter is notified so the pages refresh.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
      initUI(rootView);
      initPublish();
    } else {
      ViewGroup viewGroup = (ViewGroup) rootView.getParent();
      if (viewGroup != null)
        viewGroup.removeView(rootView);
      dataAdapter.notifyDataSetChanged();
    }
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only while resumed, so REFRESH_HOME is handled only then.
    EventBus.getDefault().register(this);
    int curItem = viewPager.getCurrentItem();
    // Tells the current page it is visible again, so for example FollowFragment can reload for a
    // new user or restore its scroll.
    Fragment fragment = dataAdapter.getItem(curItem);
    if (fragment != null && fragment.isAdded()) {
      fragment.setUserVisibleHint(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    int curItem = viewPager.getCurrentItem();
    // Hides the current page, letting FollowFragment save its position and release videos.
    dataAdapter.getItem(curItem).setUserVisibleHint(false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }
  
  /** eventbus返回监听事件 */
  public void onEventMainThread(String updateUI) {
    // Maps the current page to that page's refresh string; index 2 posts
    // FollowFragment.REFRESH_FOLLOW, and other indexes post nothing.
    if (updateUI.equals(REFRESH_HOME)) {
      if (viewPager != null) {
        int itemIndex = viewPager.getCurrentItem();
        switch (itemIndex) {
        case 0:
          EventBus.getDefault().post("refresh_new");
          break;
        case 1:
          EventBus.getDefault().post("refresh_special");
          break;
        case 2:
          EventBus.getDefault().post(FollowFragment.REFRESH_FOLLOW);
          break;
        }
      }
    }
  }
  
  /** 初始化UI */
  private void initUI(View rootView) {
    // 发表
    publishBut = (ImageButton) rootView.findViewById(R.id.TitleStyle_Publish_But);
    publishBut.setOnClickListener(onClickListener);
    // 直通列表
    shareBut = (ImageButton) rootView.findViewById(R.id.TitleStyle_Share_But);
    shareBut.setOnClickListener(onClickListener);
    
    // The pages are nested inside this fragment, so they use the child fragment manager.
    dataAdapter = new HomePageDataAdapter(getChildFragmentManager());
    viewPager = (ViewPager) rootView.findViewById(R.id.HomePage_ViewPager);
    viewPager.setAdapter(dataAdapter);
    viewPager.addOnPageChangeListener(onPageChangeListener);
    // A limit of 2 keeps all three pages alive from any position, so switching tabs does not
    // destroy a page's views.
    viewPager.setOffscreenPageLimit(2);
    
    titleGroup = (RadioGroup) rootView.findViewById(R.id.TitleStyle_Title_Group);
    titleGroup.setOnCheckedChangeListener(onCheckedChangeListener);
  }
  
  /** 初始化发表 */
  private void initPublish() {
    // Inflated with no parent, then wrapped in a popup with no size; the width stays 0 until
    // showPublish sets it.
    View publish = LayoutInflater.from(getContext()).inflate(R.layout.view_publish, null);
    publish.findViewById(R.id.Publish_Close_But).setOnClickListener(publishClicklistener);
    publish.findViewById(R.id.Publish_APP).setOnClickListener(publishClicklistener);
    publish.findViewById(R.id.Publish_Joke).setOnClickListener(publishClicklistener);
    publish.findViewById(R.id.Publish_Video).setOnClickListener(publishClicklistener);
    publishPop = new PopupWindow(publish);
    // 设置焦点
    publishPop.setFocusable(true);
  }
  
  /** 展示发表 */
  private void showPublish() {
    // Sizing happens only on the first show: full screen width, and height equal to the screen
    // height minus the top of the visible frame. Example: a 1920px screen with a frame top of 75
    // gives 1845, and the popup is shown at y 75.
    if (publishPop.getWidth() == 0) {
      Rect outRect = new Rect();
      getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
      statusBarTop = outRect.top;
      int width = getResources().getDisplayMetrics().widthPixels;
      int height = getResources().getDisplayMetrics().heightPixels - outRect.top;
      publishPop.setWidth(width);
      publishPop.setHeight(height);
    }
    // Shown with no gravity at x 0, just below the status bar.
    publishPop.showAtLocation(publishBut, Gravity.NO_GRAVITY, 0, statusBarTop);
  }
  
  private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      // Each title id maps to its page index; onPageSelected below does the reverse.
      switch (checkedId) {
      case R.id.TitleStyle_New_Title:
        viewPager.setCurrentItem(0);
        break;
      case R.id.TitleStyle_Special_Title:
        viewPager.setCurrentItem(1);
        break;
      case R.id.TitleStyle_Follow_Title:
        viewPager.setCurrentItem(2);
        break;
      }
    }
  };

  private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
    
    @Override
    public void onPageSelected(int position) {
      switch (position) {
      case 0:
        titleGroup.check(R.id.TitleStyle_New_Title);
        break;
      case 1:
        titleGroup.check(R.id.TitleStyle_Special_Title);
        break;
      case 2:
        titleGroup.check(R.id.TitleStyle_Follow_Title);
        break;
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
  };

  private View.OnClickListener onClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.TitleStyle_Publish_But:
        // Publishing needs a logged-in user (USER_ID > 0); otherwise a login-first toast is shown.
        if (BaseConstant.USER_ID > 0)
          showPublish();
        else
          ZandoJiToast.shows(getContext(), getResources().getString(R.string.login_first), Toast.LENGTH_SHORT);
        break;
      case R.id.TitleStyle_Share_But:
        // The share button opens ThroughActivity.
        startActivity(new Intent(getActivity(), ThroughActivity.class));
        break;
      }
    }
  };

  private View.OnClickListener publishClicklistener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.Publish_APP:
        Intent app = new Intent(getActivity(), PublishAppActivity.class);
        startActivity(app);
        break;
      case R.id.Publish_Joke:
        Intent joke = new Intent(getActivity(), PublishJokeActivity.class);
        startActivity(joke);
        break;
      case R.id.Publish_Video:
        Intent video = new Intent(getActivity(), VideoListActivity.class);
        video.putExtra("MAIN_TO_VIDEOLIST_ACTIVITY_FLAG", MAIN_TO_VIDEOLIST_ACTIVITY_FLAG);
        startActivity(video);
        break;
      }
      // Every click in the popup dismisses it, including the close button, after any chosen
      // activity has started.
      publishPop.dismiss();
    }
  };
}
