/*
 * Builds a row of equal-width tab buttons from a list of names and keeps track of the one selected
 * tab. Clicking an unselected tab, or calling setSelection(int), moves the selected state and the
 * indicator and then notifies OnTabChangedListener. init must run before any other method, because
 * it creates tabGroup.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrelor.android.R;

public class TabView extends LinearLayout{
	private Context mContext;
	
	protected OnTabChangedListener mOnTabChangedListener;
	
	private int size;
	
	/**
	 * True only when bubble resources were passed to init; the show and hide bubble methods do
	 * nothing otherwise.
	 */
	private boolean showBubble=false;
	
	private LinearLayout tabGroup;
	
	private View selectedView;
	
	public TabView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	

	public void init(String[] tabNames){
		init(tabNames, null);
	}
	
	public void init(String[] tabNames, int[] bubbleRes) {
		showBubble = bubbleRes != null ;
		initTab(tabNames, bubbleRes);
	}

	private void initTab(String[] tabNames, int[] bubbleRes) {
		// weightSum equals the number of tabs and each tab has weight 1, so each tab takes 1/size
		// of the width.
		size = tabNames.length;
		
		tabGroup = new LinearLayout(mContext);
		tabGroup.setOrientation(LinearLayout.HORIZONTAL);
		tabGroup.setGravity(Gravity.CENTER_VERTICAL);
		tabGroup.setWeightSum(size);
		tabGroup.setBackgroundResource(R.drawable.top_bar_bg_d2);
		for (int i = 0; i < size; i++) {
			RelativeLayout b = (RelativeLayout) View.inflate(mContext,R.layout.tab_button, null);
			// The tag is the tab index, which the click handler reads back.
			b.setTag(i);
			
			TextView tabName = (TextView) b.findViewById(R.id.tabName);
			TextView tabBubble = (TextView) b.findViewById(R.id.tabBackgound);
			tabName.setText(tabNames[i]);
			if (bubbleRes != null) {
				// Exceptions are swallowed; for example, when bubbleRes is shorter than tabNames,
				// the tabs past its end keep their default bubble background.
				try {
					tabBubble.setBackgroundResource(bubbleRes[i]);
				} catch (Exception e) {

				}

			}

			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing and does not notify
					// the listener.
					if (selectedView != v) {
						int index = (Integer) v.getTag();
						setSelection(index);
					}
				}
			});
			// RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the weight applies
			// inside tabGroup.
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ,
					1.0f);
			tabGroup.addView(b,lp);
		}
		// The first tab starts selected without notifying the listener. tabNames must not be
		// empty, since getChildAt(0) would then return null.
		selectedView = tabGroup.getChildAt(0);
		setTabSelected(selectedView);
		addView(tabGroup,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	
	private void setTabSelected(View tabview) {
		tabview.setSelected(true);
		View indicator = tabview.findViewById(R.id.indicator_v);
		if(indicator!=null){
			indicator.setVisibility(View.VISIBLE);
		}
	}
	private void setTabUnselected(View tabview) {
		tabview.setSelected(false);
		View indicator = tabview.findViewById(R.id.indicator_v);
		if(indicator!=null){
			indicator.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新tab名称
	 * @param name
	 * @param index
	 */
	public void updateTabName(CharSequence name, int index){
		// An out-of-range index is ignored.
		if(index < 0 || index >= tabGroup.getChildCount())
			return;
		TextView tabName = (TextView) tabGroup.getChildAt(index).findViewById(R.id.tabName);
		tabName.setText(name);
	}
	
	/**
	 * 显示bubble
	 * @param index
	 */
	public void showBubbleText(int index) {
		if(showBubble && index <= (tabGroup.getChildCount() - 1) && index >= 0){
			((TextView) tabGroup.getChildAt(index).findViewById(R.id.tabBackgound)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param index
	 */
	public void hideBubbleText(int index) {
		if (showBubble && index <= (tabGroup.getChildCount() - 1) && index >= 0) {
			((TextView) tabGroup.getChildAt(index).findViewById(R.id.tabBackgound)).setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * 选择tab
	 * @param i
	 */
	public void setSelection(int i) {

		// No range check is made here: i must be a valid tab index. The listener is notified even
		// when i is already selected.
		setSelection(tabGroup.getChildAt(i));

		if (mOnTabChangedListener != null) {
			mOnTabChangedListener.onTabChanged(i);
		}
	}
	
	private void setSelection(View view){
		// The old tab is cleared before the new one is marked, so exactly one tab shows as
		// selected.
		setTabUnselected(selectedView);
		selectedView = view;
		setTabSelected(selectedView);
	}

	public void setOnTabChangedListener(
			OnTabChangedListener onTabChangedListener) {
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
