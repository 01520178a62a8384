/*
 * A fragment that shows ad images in a ViewPager with indicator dots and optional timed
 * auto-advance. setData installs the images and builds the dots. onPageSelected maps a landing on
 * a duplicate end page to the matching real page, and onPageScrollStateChanged jumps there without
 * animation once scrolling stops. The runnable, posted on the handler, advances one page per
 * interval unless the user scrolled recently. Call onCreateView before setData or setWheel, and
 * setCycle before setData.
 */
package com.jallarex.callbus_ryujo.customview.customcycleviewpager;

import java.util.ArrayList;
import java.util.List;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.model.ADInfoModel;

/**
 * 广告轮播：循环时views首尾各多一张（[n-1, 0..n-1, 0]），真实图片的位置是1..n
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfoModel> infos;
	/**
	 * Starts empty so that setIndicator does nothing harmful before any data arrives.
	 */
	private ImageView[] indicators = new ImageView[0];
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	/**
	 * Auto-advance interval, in milliseconds.
	 */
	private int time = 5000;
	/**
	 * Holds the real page once onPageSelected has mapped it; the click listener and the
	 * auto-advance both read it.
	 */
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Uptime of the last scroll-state change, used to hold off auto-advance after a manual swipe.
	 */
	private long releaseTime = 0;

	public interface ImageCycleViewListener {
		void onImageClick(ADInfoModel info, int position, View imageView);
	}

	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Ends the chain without reposting when the activity is gone or wheeling has been
			// turned off.
			if (getActivity() == null || getActivity().isFinishing() || !isWheel) {
				return;
			}
			// With a time of 5000, the advance is skipped if the last scroll-state change was
			// within 4500 ms, so a swipe delays it by a cycle. In cycle mode, the step from the
			// last real page lands on the duplicate end page, which onPageSelected maps back to 1.
			if (imageViews.size() > 1 && SystemClock.uptimeMillis() - releaseTime > time - 500) {
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			}
			handler.postDelayed(runnable, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	public void setData(List<ImageView> views, List<ADInfoModel> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);
		// In cycle mode the two duplicate ends get no dot, so 5 views give 3 dots. Math.max keeps
		// the count at 0 when there are fewer than 2 views.
		int count = isCycle ? views.size() - 2 : views.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[Math.max(count, 0)];
		for (int i = 0; i < indicators.length; i++) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
			indicatorLayout.addView(v);
		}
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new ViewPagerAdapter());
		// Cycle mode starts on position 1, the first real image.
		currentPosition = isCycle && views.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(currentPosition);
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 自动轮播，间隔见setTime
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing any pending post first keeps a single repost chain when this is called twice.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * 指示点底部居中（默认靠右）
	 */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(params);
	}

	private void setIndicator(int position) {
		// In cycle mode, page 1 corresponds to dot 0.
		int selected = isCycle ? position - 1 : position;
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selected ? R.drawable.icon_point_pre : R.drawable.icon_point);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		currentPosition = position;
		// Example with 3 real images (5 views, max 4): landing on 4 sets currentPosition to 1, and
		// landing on 0 sets it to 3. The dot updates at once; the page itself moves when scrolling
		// goes idle.
		if (isCycle && max > 1) {
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(currentPosition);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		releaseTime = SystemClock.uptimeMillis();
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Jumps silently from a duplicate to its real page, so the next swipe can continue in
			// either direction.
			if (viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The pager adds and removes the same ImageView objects given to setData; it never
			// creates views of its own.
			final ImageView v = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses currentPosition rather than the instantiated position, so a click
						// on a duplicate reports the real image. In cycle mode, the infos index is
						// one less than the page position.
						mImageCycleViewListener.onImageClick(infos.get(isCycle ? currentPosition - 1 : currentPosition), currentPosition, v);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}
}
