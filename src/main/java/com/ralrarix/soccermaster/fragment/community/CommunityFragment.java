/*
 * Community screen: a title bar and a tab strip over a ViewPager whose adapter has a single tab,
 * showing the AllCommunityFragment created with this fragment. The view is inflated in
 * onCreateView. Once the activity exists, onActivityCreated builds the loading dialog and then
 * sets the title and the pager.
 */
package com.ralrarix.soccermaster.fragment.community;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.base.fragment.BaseFragment;
import com.ralrarix.soccermaster.utils.DensityUtil;
import com.ralrarix.soccermaster.widgets.viewpage.PagerSlidingTabStrip;

/**
 * 社区
 */
public class CommunityFragment extends BaseFragment {
	public static final String TAG = "CommunityFragment";
	private View containerView;
	private LayoutInflater inflater;
	/**
	 * Created once with this fragment and returned for tab 0, so the pager gets the same instance
	 * whenever it asks for that page.
	 */
	private AllCommunityFragment allCommunityFragment = new AllCommunityFragment();
	private Dialog dialog;
	
	private ViewPager contentPager;
	/**
	 * Set in onCreateView, which the lifecycle runs before onActivityCreated, where initDialog and
	 * setPager use it.
	 */
	private Context context;
	private mPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		containerView = inflater.inflate(R.layout.community_layout, null);
		context = getActivity();
		return containerView;
	}


	private void initDialog() {
		this.dialog = new Dialog(context, R.style.dialog);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.show_dialog_narmal, null);
		LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.show_dialog);
		ImageView spaceshipImage = (ImageView) dialogView.findViewById(R.id.img_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.animation);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDialog();
		initView();
	}


	private void initView() {
		// 设置标题
		((TextView) containerView.findViewById(R.id.top_bar_middle)).setText(R.string.icon_community);
		setPager();

	}

	private void setPager(){
		contentPager = (ViewPager) containerView.findViewById(R.id.content_pager);
		// The child fragment manager nests the tab's fragment under this fragment.
		adapter = new mPagerAdapter(getChildFragmentManager());
		contentPager.setAdapter(adapter);
		// Keeps one page on each side of the current one alive.
		contentPager.setOffscreenPageLimit(1);
		tabs = (PagerSlidingTabStrip) containerView.findViewById(R.id.tabs);
		tabs.setShouldExpand(false);
		tabs.setTextColorResource(R.color.white);
		tabs.setDividerColorResource(R.color.transparency);
		// The 16 dp text size is converted to pixels for the strip.
		tabs.setTextSize(DensityUtil.dip2px(context, 16));
		tabs.setIndicatorColorResource(R.color.goals_item_color);
		tabs.setSelectedTextColorResource(R.color.goals_item_color);
		tabs.setViewPager(contentPager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private class mPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * The tab count comes from this array. With one title, getCount is 1 and only position 0
		 * is requested.
		 */
		private String[] Title = new String[] {"全部"};
		public mPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = null;
			switch (position) {
			case 0:
				// Position 0 returns the instance made with this fragment rather than a new one.
				mFragment = allCommunityFragment;
				break;
			default:
				mFragment = new AllCommunityFragment();
				break;
			}
			return mFragment;
		}
		@Override
		public int getCount() {
			return Title.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return Title[position];
		}
		
	}
}
