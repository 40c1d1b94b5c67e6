/*
 * Shows a wallet screen with two fragment pages in a non-swipeable pager, two tab titles above it
 * and a cursor bar half the screen wide beneath them. A title tap sets the pager's page, and the
 * page-change listener then restyles the titles and slides the cursor. mcurrentPageIndex is shared
 * state: the two title click handlers and onPageSelected write it, and onPageScrolled reads it to
 * choose the cursor formula. onCreate must run initData, then initView, then setListener, because
 * the adapter needs manager and mDatas and the listeners need the views found in initView.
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
import com.telvivo.bdxc.fragment.ChongzhiFragment;
import com.telvivo.bdxc.fragment.ExtraFragment;
import com.telvivo.bdxc.widget.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener{
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private TextView title1;
	private TextView title2;
	
	private MyViewPager pager;
	private View cursor;
	
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mDatas;
	
	/**
	 * Index of the selected page (0 or 1), starting on the first page; onPageScrolled compares it
	 * with the scroll position.
	 */
	private int mcurrentPageIndex = 0;
	/**
	 * Half the display width in pixels; it is both the cursor width and the distance the cursor
	 * moves per page.
	 */
	private int mScreen1_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);
		initData();
		initView();
		setListener();
	}
	private void initData() {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		
		// List order fixes the page indices: 0 is ExtraFragment under title1, and 1 is
		// ChongzhiFragment under title2.
		mDatas = new ArrayList<Fragment>();
		mDatas.add(new ExtraFragment());
		mDatas.add(new ChongzhiFragment());
		
		transaction.commitAllowingStateLoss();
	}
	private void initView() {
		TextView titlebar_left =(TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setVisibility(View.VISIBLE);
		titlebar_left.setOnClickListener(this);
		
		TextView titlebar_name = (TextView)findViewById(R.id.titlebar_name);
		titlebar_name.setVisibility(View.VISIBLE);
		titlebar_name.setText("我的钱包");
		
		title1 = (TextView)findViewById(R.id.title1);
		title2 = (TextView)findViewById(R.id.title2);
		
		cursor = findViewById(R.id.cursor);
		
		// Needs cursor to be found first; the following call styles title1 as selected for the
		// initial page 0.
		initTabCursor();
		setCurrTitleName(mcurrentPageIndex);
		
		pager = (MyViewPager)findViewById(R.id.pager);
		pager.setScrollable(false);//设置左右不可滑动
		// Serves the two fragments held in mDatas, so the page count is always the list size.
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
	 * 设置底部滚动条的宽度为屏幕的1/2
	 */
	private void initTabCursor() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// For example, a 1080-pixel-wide display gives 540, so the cursor fills one of the two
		// tabs.
		mScreen1_2 = outMetrics.widthPixels / 2;//获取分辨率宽度的一半
		// The cast requires the cursor's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
				.getLayoutParams();
		lp.width = mScreen1_2;
		cursor.setLayoutParams(lp);
	}
	/**
	 * 设置标题的选中样式
	 * @param index
	 */
	protected void setCurrTitleName(int index) {
		// Selected title gets the actionbar_bg color at 16sp and the other gets black at 14sp;
		// index 2 leaves both plain, and any other value changes nothing.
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
		default:
			break;
		}

	}
	private void setListener() {
		title1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mcurrentPageIndex = 0;
				// Titles are restyled by onPageSelected once the pager moves, not here.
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
				mcurrentPageIndex = position;
				setCurrTitleName(mcurrentPageIndex);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPx) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor
						.getLayoutParams();
				// With mScreen1_2 = 540 and a half-way offset of 0.5, page 0 gives 0.5*540 + 0 =
				// 270, and page 1 gives 1*540 + (0.5-1)*540 = 270, so both branches place the
				// cursor by how far page 0 has scrolled away.
				if (mcurrentPageIndex == 0 && position == 0) {
					lp.leftMargin = (int) (positionOffset * mScreen1_2 + mcurrentPageIndex
							* mScreen1_2);
				} else if (mcurrentPageIndex == 1 && position == 0) {
					lp.leftMargin = (int) (mcurrentPageIndex * mScreen1_2 + (positionOffset - 1)
							* mScreen1_2);
				} 
				// Reapplied on every callback, even when neither branch changed the margin.
				cursor.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}
	

}
