/*
 * Adds a tab strip above the pager from ViewPagerBase. init builds the tabs, configures an
 * indicator, adds a divider and then calls initPager. size, mContext, mInflater, viewPager and
 * indicatorView are not declared here and so come from the base class. A tab click moves the pager
 * to that page, while setSelection(int) updates the tab state and notifies OnTabChangedListener.
 * The background flag chooses between a red tab bar and a bar with no background and white text.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.utils.DPIUtil;

public class ViewPager extends ViewPagerBase {
	protected OnTabChangedListener mOnTabChangedListener;

	private boolean showBubble = false;
	private boolean background = true;

	private LinearLayout tabGroup;
	private View selectedView;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Left empty; setup happens in init instead.
	 */
	@Override
	protected void initView() {
	}

	public void init(String[] tabNames) {
		init(tabNames, null);
	}

	/**
	 * This form always uses the coloured tab background.
	 */
	public void init(String[] tabNames, int[] bubbleRes) {
		showBubble = bubbleRes != null;
		initTab(tabNames, bubbleRes, true);
		initIndicator();
		initPager();
	}

	public void init(String[] tabNames, int[] bubbleRes, boolean background) {
		showBubble = bubbleRes != null;
		initTab(tabNames, bubbleRes, background);
		initIndicator();
		initPager();
	}

	private void initTab(String[] tabNames, int[] bubbleRes, boolean background) {
		size = tabNames.length;

		tabGroup = new LinearLayout(mContext);
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabGroup.setGravity(Gravity.CENTER_VERTICAL);
		tabGroup.setWeightSum(size);
		// Stored before the loop because setTabSelected reads it.
		this.background = background;
		if (background) {
			tabGroup.setBackgroundResource(R.color.mainRed);
		}
		for (int i = 0; i < size; i++) {
			RelativeLayout b = (RelativeLayout) mInflater.inflate(R.layout.tab_button, null);
			b.setTag(i);

			TextView tabName = (TextView) b.findViewById(R.id.tabName);
			TextView tabBubble = (TextView) b.findViewById(R.id.tabBackgound);
			tabName.setText(tabNames[i]);
			if (bubbleRes != null) {
				try {
					tabBubble.setBackgroundResource(bubbleRes[i]);
				} catch (Exception e) {

				}

			}

			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click updates the tab state and the pager's page but does not call
					// OnTabChangedListener.
					if (selectedView != v) {
						setSelection(v);
						int index = (Integer) v.getTag();
						viewPager.setCurrentItem(index);
					}
				}
			});
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
			tabGroup.addView(b, lp);
		}
		selectedView = tabGroup.getChildAt(0);
		setTabSelected(selectedView);
		// The tab bar has a fixed height of 32dp, converted to pixels by DPIUtil.
		addView(tabGroup, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DPIUtil.dip2px(32f)));
	}

	private void setTabSelected(View tabview) {
		if (tabview != null) {
			tabview.setSelected(true);
			View indicator = tabview.findViewById(R.id.indicator_v);
			if (indicator != null) {
				indicator.setVisibility(View.VISIBLE);
			}
			TextView tabName = (TextView) tabview.findViewById(R.id.tabName);
			// With no background, the text is white whether the tab is selected or not, so
			// selection shows through the indicator and the selected state.
			if (!background) {
				tabName.setTextColor(Color.WHITE);
				if (indicator != null) {
					indicator.setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	private void setTabUnselected(View tabview) {
		if (tabview != null) {
			tabview.setSelected(false);
			View indicator = tabview.findViewById(R.id.indicator_v);
			if (indicator != null) {
				indicator.setVisibility(View.GONE);
			}
			TextView tabName = (TextView) tabview.findViewById(R.id.tabName);
			if (!background) {
				tabName.setTextColor(Color.WHITE);
			}
		}
	}

	private void initIndicator() {
		// The indicator gets the tab count and first selection before it has been laid out.
		indicatorView = (Indicator) mInflater.inflate(R.layout.indicator_view, null);
		indicatorView.setCount(size);
		indicatorView.setSelection(0);
		View dividerView = new View(mContext);
		dividerView.setBackgroundColor(getResources().getColor(R.color.highDivider));
		// The 7dp divider is added after the tab bar, so it follows the tab bar in child order.
		addView(dividerView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DPIUtil.dip2px(7f)));
	}

	/**
	 * 更新tab名称
	 * 
	 * @param name
	 * @param index
	 */
	public void updateTabName(CharSequence name, int index) {
		if (index < 0 || index >= tabGroup.getChildCount())
			return;
		TextView tabName = (TextView) tabGroup.getChildAt(index).findViewById(R.id.tabName);
		tabName.setText(name);
	}

	@Override
	public int getCurrentItem() {
		// Returns 0 until the pager exists.
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	@Override
	protected void setStartPageAndAddView() {
		// Keeps every other page alive off screen; for example, 4 tabs give a limit of 3.
		viewPager.setOffscreenPageLimit(size - 1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(viewPager, lp);
	}

	/**
	 * 显示bubble
	 * 
	 * @param index
	 */
	public void showBubbleText(int index) {
		// Indexes outside the tab range are ignored.
		if (showBubble && index <= (tabGroup.getChildCount() - 1)
				&& index >= 0) {
			((TextView) tabGroup.getChildAt(index).findViewById(R.id.tabBackgound))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param index
	 */
	public void hideBubbleText(int index) {
		if (showBubble && index <= (tabGroup.getChildCount() - 1)
				&& index >= 0) {
			((TextView) tabGroup.getChildAt(index).findViewById(R.id.tabBackgound))
					.setVisibility(View.GONE);
		}
	}

	/**
	 * 选择tab
	 * 
	 * @param i
	 */
	@Override
	public void setSelection(int i) {
		// Updates the tabs and notifies the listener but does not move the pager; i must be a
		// valid tab index.
		setSelection(tabGroup.getChildAt(i));
		if (mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(i);
		}
	}

	private void setSelection(View view) {
		// The old tab is cleared first; the null checks in both helpers allow a null view.
		setTabUnselected(selectedView);
		selectedView = view;
		setTabSelected(selectedView);
	}

	public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
		mOnTabChangedListener = onTabChangedListener;
	}

	/**
	 * tab切换监听器
	 * 
	 */
	public interface OnTabChangedListener {
		void onTabChanged(int tabNum);
	}

}
