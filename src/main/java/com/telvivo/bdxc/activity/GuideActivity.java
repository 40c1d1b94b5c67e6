/*
 * Shows three swipeable introduction pages in a JazzyViewPager with a centred dot indicator. The
 * page views are inflated once into mPageViews and served by the inner adapter, which registers
 * each page with the pager under its position so it can be found again on removal. The button on
 * the last page opens MainActivity, stores "isFirstRun" as false through PreferencesUtils and
 * closes this screen. On creation, the stored "isFirstRun" flag is read from the default shared
 * preferences into a field.
 */
package com.telvivo.bdxc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.telvivo.bdxc.widget.jazzviewpager.CirclePageIndicator;
import com.telvivo.bdxc.widget.jazzviewpager.JazzyViewPager;
import com.telvivo.bdxc.widget.jazzviewpager.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity {
	private final static String Tag = "GuideActivity";

	private JazzyViewPager guidePager;
	private CirclePageIndicator mIndicator = null;

	/**
	 * Holds the three inflated pages in display order; the adapter's count and positions index
	 * directly into this list.
	 */
	private List<View> mPageViews;

	private SharedPreferences sharedPreferences;

	/**
	 * Defaults to true, and loadFirstRunInfo also falls back to true when nothing is stored.
	 */
	private boolean isFirstRun = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		loadFirstRunInfo();
		initViewPager();
	}

	private void initViewPager() {
		guidePager = (JazzyViewPager) findViewById(R.id.mViewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.main_indicator);
		mIndicator.setPageColor(getResources().getColor(R.color.text_gray_200));
		mIndicator.setFillColor(getResources().getColor(R.color.actionbar_bg));
		mIndicator.setStrokeWidth(0);
		mPageViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		mPageViews.add(mInflater.inflate(R.layout.guide_page_1, null));
		mPageViews.add(mInflater.inflate(R.layout.guide_page_2, null));
		mPageViews.add(mInflater.inflate(R.layout.guide_page_3, null));

		// Index 2 is the third and last page, which holds the only button that leaves the guide.
		mPageViews.get(2).findViewById(R.id.guide_experience_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this,
								MainActivity.class));
						PreferencesUtils.putBoolean(getApplicationContext(),
								"isFirstRun", false);
						finish();
					}
				});

		guidePager.setTransitionEffect(JazzyViewPager.TransitionEffect.FlipHorizontal);
		guidePager.setAdapter(new ViewPagerAdapter());
		guidePager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

		// 初始化小点
		mIndicator.setCentered(true);
		mIndicator.setRadius(8.0f);
		mIndicator.setViewPager(guidePager);
	}

	/**
	 * 保存首次运行信息
	 */
	private void saveFirstRunInfo() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirstRun", isFirstRun);
		editor.commit();
	}

	/**
	 * 读取首次运行信息
	 */
	private void loadFirstRunInfo() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads true when the default preferences hold no "isFirstRun" entry.
		isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
	}


	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The -1 values are MATCH_PARENT for width and height, so each page fills the pager.
			container.addView(mPageViews.get(position), -1, -1);
			// Registers the page under its position so that destroyItem can look it up by position
			// later.
			guidePager.setObjectForPosition(mPageViews.get(position), position);
			return mPageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			// Removes the view registered for this position in instantiateItem instead of using
			// obj.
			container.removeView(guidePager.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// When the view is an OutlineContainer, its first child is compared with the page
			// object, because the page sits inside it; otherwise the view itself must be the
			// object.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
	}
}
