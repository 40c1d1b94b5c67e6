/*
 * Hosts a two-tab order screen: a non-swipeable pager of two fragments under a pair of title tabs
 * and a sliding cursor. initTabCursor sizes the cursor to half the screen width. Tapping a title
 * sets the current index and moves the pager. The page listener keeps the highlighted title in
 * step with the selected page and slides the cursor's left margin while the pager scrolls.
 */
package com.telvivo.bdxc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.fragment.MyIndentFragment2;
import com.telvivo.bdxc.fragment.MyIndentFragment;
import com.telvivo.bdxc.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyIndentActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Pager whose setScrollable(false) is called in initView, so the title taps move it between
	 * pages.
	 */
	private MyViewPager pager;
	/**
	 * Page 0 is MyIndentFragment2 and page 1 is MyIndentFragment, matching title1 and title2.
	 */
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;//viewpager 适配器
	private TextView title1,title2;//头部标签标题
	private View cursor;//游标

	/**
	 * Half the display width in pixels, used as both the cursor width and the step between tab
	 * positions.
	 */
	private int mScreen1_2;
	/**
	 * Index of the current tab; the cursor formulas in onPageScrolled read it.
	 */
	private int mcurrentPageIndex = 0;
	private FragmentManager manager;
	private FragmentTransaction transaction;

	/**
	 * initData must run first because initView builds the adapter from mDatas and the fragment
	 * manager.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_indent);
		initData();
		initView();
		setListener();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		mDatas = new ArrayList<Fragment>();
		mDatas.add(new MyIndentFragment2());
		mDatas.add(new MyIndentFragment());
		transaction.commitAllowingStateLoss();
	}
	private void initView() {
		TextView titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);

		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("我的订单");

		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		cursor = findViewById(R.id.cursor);

		// The cursor must be sized and the tabs styled before the pager exists, so the first frame
		// shows tab 0 highlighted.
		initTabCursor();
		setCurrTitleName(mcurrentPageIndex);

		pager = (MyViewPager) findViewById(R.id.pager);
		pager.setScrollable(false);
		// Pages are returned straight from mDatas, so the fragment list fixes both the count and
		// the order of the tabs.
		mAdapter = new FragmentPagerAdapter(manager) {
			@Override
			public int getCount() {
				return mDatas.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		pager.setAdapter(mAdapter);

	}
	/**
	 * 设置游标
	 */
	private void initTabCursor() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// For example, a 1080-pixel-wide display gives 540, so the cursor covers exactly one of
		// the two tabs.
		mScreen1_2 = outMetrics.widthPixels / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		lp.width = mScreen1_2;
		cursor.setLayoutParams(lp);
	}

	/**
	 * 设置字体颜色
	 * @param index  当前页索引
	 */
	protected void setCurrTitleName(int index) {
		// The active tab gets the accent color at 16sp and the other gets black at 14sp.
		switch (index) {
		case 0:
			title1.setTextColor(getResources().getColor(R.color.actionbar_bg));
			title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title2.setTextColor(getResources().getColor(R.color.biu_text_black));
			title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		case 1:
			title1.setTextColor(getResources().getColor(R.color.biu_text_black));
			title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			title2.setTextColor(getResources().getColor(R.color.actionbar_bg));
			title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			break;
		case 2:
			title1.setTextColor(getResources().getColor(R.color.biu_text_black));
			title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			title2.setTextColor(getResources().getColor(R.color.biu_text_black));
			title2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			break;
		}
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		// The index is set before setCurrentItem because onPageScrolled uses it while the pager
		// animates.
		title1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 0;
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});

		title2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 1;
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Syncs the index and title styling when a page is selected.
				mcurrentPageIndex = position;
				setCurrTitleName(mcurrentPageIndex);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
				// Both branches give a margin of positionOffset times the half width. For example,
				// with 540 and offset 0.5, index 0 gives 0.5*540 = 270, and index 1 gives 540 +
				// (0.5-1)*540 = 270.
				if (mcurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) ((positionOffset * mScreen1_2) + mcurrentPageIndex
							* (mScreen1_2));
				} else if (mcurrentPageIndex == 1 && position == 0) {
					lp.leftMargin = (int) ((mcurrentPageIndex * (mScreen1_2)) + (positionOffset - 1)
							* mScreen1_2);
				}
				cursor.setLayoutParams(lp);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}

	}
}
