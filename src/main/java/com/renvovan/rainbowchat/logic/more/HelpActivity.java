/*
 * Shows a swipeable guide of full-screen images with a row of page dots. onCreate reads an entry
 * mode and a returning-user flag from the intent, builds one page per image plus a last page
 * inflated from a layout, then one dot per page. Selecting a page moves the highlighted dot. A
 * left fling on the last page ends the guide, first storing a first-run-done flag and opening
 * login for users who are not returning. The last page's button also ends it, acting on the entry
 * mode that the nested adapter holds.
 */
package com.renvovan.rainbowchat.logic.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsatec.android.widget.WidgetUtils;
import com.renvovan.rainbowchat.R;

import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.List;

import statusbar.StatusBarHelper;

/**
 * App引导页。
 */
public class HelpActivity extends com.selsatec.android.widget.BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Image set for first-time users; whichever array returningUser picks supplies every page
	 * except the last, which comes from a layout.
	 */
	private int[] guideImages = new int[] {
			R.drawable.help_one, R.drawable.help_two, R.drawable.help_three };

	// 回头客使用的引导页图片
	private int[] guideImagesAlt = new int[] {
			R.drawable.help_one, R.drawable.help_two, R.drawable.help_three};

	/**
	 * Receives every touch on the ViewPager through onTouch so that onFling can see swipes; this
	 * activity is its listener.
	 */
	private GestureDetector gestureDetector;

	private ViewPager viewPager;

	/**
	 * ViewPager 对应的 Adapter
	 */
	private ViewPagerAdapter adapter;

	/**
	 * ViewPager 的 view 集合
	 */
	private List<View> pages;

	/**
	 * 底部小点的图片
	 */
	private ImageView[] indicators;

	/**
	 * 记录当前选中位置
	 */
	private int currentIndex;

	// 本界面入口模式（决定最后一页按钮点击后的行为）
	private int entryMode = 0;
	// 是否是回头客：为true时，结束引导页后不再跳转到登录界面
	private boolean returningUser = false;


	/**
	 * 系统初次调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 状态栏设置
		StatusBarHelper.setStatusBar(this, true);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		// The extras list must hold an Integer at index 0 and a Boolean at index 1; a missing or
		// differently typed entry fails the cast or the unboxing here.
		ArrayList<Object> allExtras = IntentFactory.getHelpExtras(getIntent());
		entryMode = (Integer) allExtras.get(0);
		returningUser = (Boolean) allExtras.get(1);

		// Pages must exist before the dots, because one dot is made per page; entryMode is read
		// before this because initPages copies it into the adapter.
		initPages();
		initIndicators();
	}

	/**
	 * 初始化底部指示小点
	 */
	private void initIndicators() {
		final int INDICATOR_PADDING_WEIGHT = 10;
		final int INDICATOR_PADDING_HEIGHT = 2;

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		indicators = new ImageView[pages.size()];
		for (int i = 0; i < pages.size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			iv.setPadding(WidgetUtils.dip2px(this, INDICATOR_PADDING_WEIGHT),
					WidgetUtils.dip2px(this, INDICATOR_PADDING_HEIGHT),
					WidgetUtils.dip2px(this, INDICATOR_PADDING_WEIGHT),
					WidgetUtils.dip2px(this, INDICATOR_PADDING_HEIGHT));
			iv.setClickable(true);
			// The first dot, for the current page, gets the same drawable that updateIndicator
			// gives the current page; every other dot gets the other drawable.
			iv.setImageResource((i == 0) ? R.drawable.chatting_morefunc_pager_medium_indicator_unselected_icon : R.drawable.chatting_morefunc_pager_medium_indicator_selected_icon);
			iv.setLayoutParams(layoutParams);
			ll.addView(iv);

			indicators[i] = iv;
			indicators[i].setEnabled(true);
		}

		// Starts at page 0, which is the ViewPager's initial page, so updateIndicator can later
		// reset the old dot from this index.
		currentIndex = 0;
		// 设置为选中状态
		indicators[currentIndex].setEnabled(false);
	}

	/**
	 * 初始化各个引导页面
	 */
	@SuppressWarnings("deprecation")
	private void initPages() {
		// 添加左右滑动切换页面事件监听
		gestureDetector = new GestureDetector(this);

		LayoutInflater inflater = LayoutInflater.from(this);

		pages = new ArrayList<View>();
		adapter = new ViewPagerAdapter(pages, this);
		// The adapter keeps this value for the last page's button, so a later change to entryMode
		// does not reach it.
		adapter.clickAction = entryMode;

		// 获得Display对象
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// -- 动态初始化各个页面
		// 保存了图片ID的页面
		int[] theImgArr = (returningUser ? guideImagesAlt : guideImages);
		// Each image becomes a horizontal LinearLayout holding one ImageView stretched to fill it;
		// FIT_XY ignores the image's aspect ratio.
		for (int length = theImgArr.length, i = 0; i < length; i++) {
			int imgResId = theImgArr[i];

			LinearLayout l = new LinearLayout(this);
			l.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			l.setOrientation(LinearLayout.HORIZONTAL);

			// 图片
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(layoutParams);
			iv.setImageResource(imgResId);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			l.addView(iv);

			pages.add(l);
		}

		// -- 最后一个引导页面是xml里写的
		pages.add(inflater.inflate(R.layout.guide_lastloading, null));

		// 最后一页修改背景图片
		ImageView img_bg = (ImageView) pages.get(pages.size() - 1)
				.findViewById(R.id.img_bg);
		// The inflated last page must contain an ImageView with id img_bg, or the lookup above
		// returns null and this line throws.
		img_bg.setImageResource(R.drawable.help_four);
		img_bg.setScaleType(ImageView.ScaleType.FIT_XY);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		// The page-change listener moves the dots; the touch listener forwards raw events to the
		// gesture detector.
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(this);
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// When the reported position equals the page count, users who are not returning get the
		// first-run flag stored and login opened, and then the activity finishes.
		if (position == pages.size()) {
			if(!returningUser) {
				ViewPagerAdapter.markFirstRunDone(HelpActivity.this);
				startActivity(IntentFactory.newLoginIntentAfterLogout(HelpActivity.this));
			}

			finish();
			return;
		}
	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		updateIndicator(position);
	}

	/**
	 * 设置当前页面的小圆点
	 * 
	 * @param currentIndex
	 */
	private void updateIndicator(int currentIndex) {
		// Ignores positions outside the page list and repeats of the current page. Otherwise the
		// new page's dot takes the current-page drawable and the old dot the other one. The index
		// is then stored for the next call, and onFling reads it too.
		if (currentIndex < 0 || currentIndex > pages.size() - 1 || this.currentIndex == currentIndex) {
			return;
		}

		indicators[currentIndex]
				.setImageResource(R.drawable.chatting_morefunc_pager_medium_indicator_unselected_icon);
		indicators[this.currentIndex]
				.setImageResource(R.drawable.chatting_morefunc_pager_medium_indicator_selected_icon);
		this.currentIndex = currentIndex;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A leftward fling of more than 50 pixels while the last page is current ends the guide the
	 * same way onPageScrolled does; rightward flings are ignored. Returning false leaves the
	 * gesture unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 当从右边向左边滑动时
		if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0) {
			// 已经到引导页最后一张
			if (currentIndex == pages.size() - 1) {
				if(!returningUser) {
					ViewPagerAdapter.markFirstRunDone(HelpActivity.this);
					startActivity(IntentFactory.newLoginIntentAfterLogout(HelpActivity.this));
				}

				finish();
			}
		} else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0) {
			// 从左边向右边滑动时不做处理
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns what the detector reports; when that is false the ViewPager goes on to handle
		// the touch itself, so normal paging still works.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 引导页面专用适配器
	 */
	public static class ViewPagerAdapter extends PagerAdapter {

		/**
		 * ViewPager 中 的 view 集合
		 */
		private List<View> pages;

		/**
		 * 本 PagerAdapter 所在 Activity 的引用
		 */
		public Activity activity;

		/**
		 * 最后一个页面按钮点击后的行为
		 */
		public int clickAction;


		public ViewPagerAdapter(List<View> pages, Activity activity) {
			// Keeps the list itself rather than a copy, so getCount sees the pages that initPages
			// adds after constructing the adapter.
			this.pages = pages;
			this.activity = activity;
		}

		/**
		 * 移除指定位置的 View
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {}

		/**
		 * 页面总数
		 */
		@Override
		public int getCount() {
			// A null list counts as no pages.
			if (pages != null) {
				return pages.size();
			}
			return 0;
		}

		/**
		 * 添加并返回指定位置的页面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);

			// 表示到了最后一个页面了，设置进入按钮的点击事件
			if (position == pages.size() - 1) {
				// The button is looked up in the whole ViewPager after the last page has been
				// added to it; if no view has that id, the next line throws a
				// NullPointerException.
				Button btn = (Button)container.findViewById(R.id.iv_start_weibo);
				btn.setOnClickListener(new StartClickListener(this));
			}

			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return v == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {}




		/**
		 * 打开登录界面并关闭当前 Activity
		 */
		final void openHomeAndFinish() {
			// Used by StartClickListener when clickAction is 1; login is started before this
			// activity finishes.
			activity.startActivity(IntentFactory.newLoginIntentAfterLogout(activity));
			activity.finish();
		}

		/**
		 * 记录引导页已看过，以免下次依然会弹出引导页
		 *
		 * @param cxt 上下文对象
		 */
		public static void markFirstRunDone(Context cxt) {
			// Writes isFirstIn=false to the private "first_pref" file; commit() writes
			// synchronously, so the flag is stored before login opens.
			SharedPreferences sp = cxt.getSharedPreferences("first_pref",
					Context.MODE_PRIVATE);
			sp.edit().putBoolean("isFirstIn", false).commit();
		}
	}
}
