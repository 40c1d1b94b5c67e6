/*
 * Shows the user's orders as two swipeable pages (unpaid first, paid second) under two tab titles,
 * with a cursor bar that slides beneath the titles. Clicking a title sets mcurrentPageIndex and
 * switches the pager. Page selection updates the same index and restyles the titles, while scroll
 * events move the cursor using that index and the half-screen width. onCreate must call initData
 * before initView, because the adapter needs the fragment manager and list, and initView before
 * setListener, because the listeners use the views it looks up.
 */
package com.telvivo.bdxc.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.fragment.MyOrderPayedFragment;
import com.telvivo.bdxc.fragment.MyOrderUnPayFragment;
import com.telvivo.bdxc.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener {
	private FragmentManager manager;
	private FragmentTransaction transaction;

	private MyViewPager pager;
	private View cursor;
	private TextView title1;
	private TextView title2;

	/**
	 * Half the screen width in pixels, set in initTabCursor; it is both the cursor width and the
	 * distance between the two tab positions, e.g. a 1080 px wide screen gives 540.
	 */
	private int mScreen1_2;//屏幕的1/2
	/**
	 * Shared by the title click listeners, onPageSelected and onPageScrolled; onPageScrolled reads
	 * it to tell which direction a drag is going.
	 */
	private int mcurrentPageIndex = 0;//当前viewpage的位置

	/**
	 * List order is page order: index 0 is the unpaid list and index 1 the paid list, matching
	 * title1 and title2.
	 */
	private List<Fragment> mDatas;
	private FragmentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_indent);
		initData();
		initView();
		setListener();
	}
	private void initData() {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();

		mDatas = new ArrayList<Fragment>();
		mDatas.add(new MyOrderUnPayFragment());
		mDatas.add(new MyOrderPayedFragment());

		transaction.commitAllowingStateLoss();


	}

	/**
	 * 初始化控件
	 */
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

		/**
		 * 游标宽度设为屏幕的1/2
		 */
		initTabCursor();
		setCurrTitleName(mcurrentPageIndex);
		
		pager = (MyViewPager) findViewById(R.id.pager);
		
		// getItem returns the instances held in mDatas, so each page keeps the fragment created in
		// initData.
		mAdapter = new FragmentPagerAdapter(manager) {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mDatas.get(arg0);
			}
		};
		pager.setAdapter(mAdapter);
	}

	/**
	 * 初始化游标宽度
	 */
	private void initTabCursor() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		mScreen1_2 = outMetrics.widthPixels / 2;
		
		// The cast assumes the cursor sits in a LinearLayout; any other parent makes it throw
		// ClassCastException.
		LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
		lp.width = mScreen1_2;
		cursor.setLayoutParams(lp);
	}

	/**
	 * 切换头部栏目文字效果
	 */
	protected void setCurrTitleName(int currIndex) {
		// The selected title gets the actionbar_bg colour at 16sp and the other black at 14sp;
		// index 2 styles both as unselected.
		switch (currIndex) {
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

		default:
			break;
		}
	}

	private void setListener() {
		title1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 0;
				// Only the page is changed here; the titles are restyled by onPageSelected.
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});
		
		title2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 1;
				pager.setCurrentItem(mcurrentPageIndex);
			}
		});
		
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {

				mcurrentPageIndex = index;
				setCurrTitleName(mcurrentPageIndex) ;//改变文字大小颜色的效果
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LayoutParams lp = (LayoutParams) cursor.getLayoutParams();
				/**
				 * 从第一个向第二个滑动和从第二个向第一个滑动的偏移量计算
				 */
				if (mcurrentPageIndex == 0 && position == 0) {// 0->1
					// Dragging from page 0: e.g. with 540 px halves and offset 0.5, leftMargin =
					// 0.5*540 + 0 = 270.
					lp.leftMargin = (int) (positionOffset * mScreen1_2 + mcurrentPageIndex * mScreen1_2);

				} else if (mcurrentPageIndex == 1 && position == 0) {// 1->0
					// Dragging back from page 1, position is 0 and offset falls from 1 to 0, so
					// the margin runs from 540 down to 0; offset 0.5 gives 540 + (-0.5)*540 = 270.
					// Other combinations keep the previous margin.
					lp.leftMargin = (int) (mcurrentPageIndex * mScreen1_2+ (positionOffset - 1) * mScreen1_2);
				}
				cursor.setLayoutParams(lp); //移动游标

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the title bar back button reaches this handler; the two titles have their own
		// listeners.
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
		
	}
}
