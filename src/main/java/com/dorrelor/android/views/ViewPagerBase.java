/*
 * Wraps a support ViewPager in a vertical LinearLayout and keeps an Indicator in step with its
 * pages. Each constructor runs init, which hands layout setup to the subclass through initView.
 * initPager then builds the pager, installs a listener and asks the subclass to set the start
 * page. The listener feeds scroll offsets to the indicator, reports selections to setSelection,
 * and relays every event to an optional outside listener. modeScroll tracks whether a scroll is
 * under way.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public abstract class ViewPagerBase extends LinearLayout {

	protected Context mContext;

	protected LayoutInflater mInflater;

	protected android.support.v4.view.ViewPager viewPager;

	protected android.support.v4.view.ViewPager.OnPageChangeListener mOnPageChangeListener;

	protected Indicator indicatorView;

	protected int size;
	/**
	 * Set true on any non-idle scroll state and false once the pager goes idle; onPageSelected
	 * reads it.
	 */
	protected boolean modeScroll;

	public ViewPagerBase(Context context) {
		super(context);
		init(context);
	}

	public ViewPagerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPagerBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(LinearLayout.VERTICAL);
		// initView runs inside this constructor, so the subclass's own field initializers have not
		// run yet when it is called.
		initView();
	}

	public int getCurrentItem() {
		// Returns 0 until initPager has created the pager.
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	protected void initPager() {
		viewPager = new android.support.v4.view.ViewPager(mContext);
		viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// indicatorView must be assigned before the pager raises events, since it is used
				// here without a null check.
				indicatorView.update(positionOffset, position);
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				setSelection(position);
				// While a drag or settle is in progress the indicator already follows the offsets
				// from onPageScrolled, so it is only jumped to the position when the selection
				// arrives while the pager is idle.
				if (!modeScroll) {
					indicatorView.setSelection(position);
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE) {
					modeScroll = false;
				} else {
					modeScroll = true;
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}

		});
		// Called last so the subclass works with a pager that already has its listener attached.
		setStartPageAndAddView();
	}

	public void check(int index) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
	}

	public void setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void setCurrentItem(int index) {
		// Unlike check, this and the next two setters use viewPager directly and need initPager to
		// have run first.
		viewPager.setCurrentItem(index);
	}

	public void setOffScreenPageLimit(int limited) {
		viewPager.setOffscreenPageLimit(limited);
	}

	/**
	 * 设置Adapter
	 * @param adapter
	 */
	public void setAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
	}

	/**
	 * 初始化，自定义作用
	 */
	protected abstract void initView();

	/**
	 * 设置viewpager初始页面,并将初始页面加到indicatorView中
	 */
	protected abstract void setStartPageAndAddView();

	/**
	 * 设置选中的状态
	 * @param position
	 */
	public abstract void setSelection(int position);
}
