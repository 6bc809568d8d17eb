/*
 * Shows a list of ArticleBean items in a ListView through an inner adapter, and can insert one
 * extra "hot" view at a fixed adapter row. Both getView and the item click handler turn a row
 * number back into a list index by subtracting one for rows after the hot row. Each article's
 * style picks its row layout: two ad styles put a prebuilt ad view into a container, and the other
 * styles fill in title, author, time and cover images. Callers set the data with setArticleList,
 * attach the adapter once with setListAdapter, enable clicks with initView, and call refreshView
 * after changing the list. The ignore button reports list indexes through ArticleListViewListener.
 */
package com.dorrelor.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hubcloud.adhubsdk.internal.nativead.NativeAdEventListener;
import com.hubcloud.adhubsdk.internal.nativead.NativeAdUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.dorrelor.android.R;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.utils.AdUtil;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.HistoryUtil;
import com.dorrelor.android.utils.UrlJumpUtil;

import java.util.List;

public class ArticleListView extends ListView {

	/**
	 * Stored by every constructor; used to inflate rows, load images, record history and open
	 * links.
	 */
	private Context context;

	/**
	 * Read at bind time: when true, rows whose article is not marked top show the ignore button,
	 * so a change needs refreshView to take effect.
	 */
	private boolean ignoreEnabled = true;
	private List<ArticleBean> articleList;

	private View hotview;
	/**
	 * -1 means there is no hot row. Otherwise it counts adapter rows, not list header views.
	 */
	private int hotposition = -1;
	/**
	 * getItem returns null and getItemId returns 0, so the click handler reads articleList
	 * directly rather than going through the adapter.
	 */
	private BaseAdapter listAdapter= new BaseAdapter() {

		@Override
		public int getCount() {
			// With a hot view set at a position of 0 or more and at least hotposition+1 articles,
			// one extra row is counted for it; otherwise the hot view is not shown at all.
			int count=articleList==null?0:articleList.size();
			if(hotview!=null &&hotposition>=0 &&count>hotposition){
				count++;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// The hot row is returned as it is and convertView is ignored. If the hot view has
			// been cleared, the position resets to -1 and the row is bound as an ordinary article.
			if(hotposition>=0 && position==hotposition ){
				if(hotview!=null){
					return hotview;
				}else{
					hotposition=-1;
				}
			}
			int realPostion=position;
			// Example: with hotposition 2, row 5 maps to article 4 and row 1 maps to article 1.
			if(position>hotposition && hotposition>=0){
				realPostion=position-1;
			}
			ArticleBean ar = articleList.get(realPostion);
			String style = ar.getStyle();
			int layoutId = R.layout.article_item_single;
			// A null style would throw here, because equals is called on the style.
			if (style.equals("adhub_xxl")) {

				if (ar.getLyAdView() != null) {
					layoutId = R.layout.article_item_gdt;// 使用gdt的布局显示adhub广告

					// A recycled view is reused only when its id equals the chosen layout id;
					// otherwise a fresh row is inflated.
					if (convertView == null
							|| convertView.getId() != layoutId) {
						convertView = View.inflate(context, layoutId, null);
					}
					ViewGroup adContainer = (ViewGroup) convertView
							.findViewById(R.id.gdt_ad_view);
					// A view can have only one parent, and addView throws IllegalStateException if
					// it has one, so the ad view is detached from the row that last held it.
					if(ar.getLyAdView().getParent()!=null){
						ViewGroup p = (ViewGroup) ar.getLyAdView().getParent();
						p.removeAllViews();
					}

					adContainer.removeAllViews();
					adContainer.addView(ar.getLyAdView());

					if (!ar.isRendered()) {
					}
					
					
					ar.setRendered(true);
				} else {

					// With no ad view, the row falls back to the single-picture layout and uses
					// the article's image link.
					layoutId = R.layout.article_item_single;
					if (convertView == null
							|| convertView.getId() != layoutId) {
						convertView = View.inflate(context, layoutId, null);
					}
					TextView titleTv = (TextView) convertView
							.findViewById(R.id.titleTv);
					ImageView ivsingle = (ImageView) convertView
							.findViewById(R.id.ivSingle);
					TextView author_tv = (TextView) convertView
							.findViewById(R.id.author_tv);
					// A null author leaves the TextView's current text as it is.
					if(ar.getAuthor()!=null){
						author_tv.setText(ar.getAuthor());
					}
					titleTv.setText(ar.getTitle());
					GlideUtil.loadCrossfadeImage(context, ivsingle,
							ar.getImg_link(), 0);
					View closeIv = convertView
							.findViewById(R.id.ignore_iv);;
					if (closeIv != null) {
						closeIv.setVisibility((ignoreEnabled && !ar.isTop()) ? View.VISIBLE
								: View.GONE);
						// The tag holds the list index, not the row number, so the ignore listener
						// receives an index into articleList.
						closeIv.setTag(realPostion);
						closeIv.setOnClickListener(ignoreClickListener);
					}
				}

				// Ad tracking is registered on the whole row in both branches, and a click records
				// a user event.
				NativeAdUtil.registerTracking(ar.getResponse(),
						convertView, new NativeAdEventListener() {

							@Override
							public void onAdWasClicked() {
								EventUtil.recordUserEvent("AD_CLICK_6685");
							}

							@Override
							public void onAdWillLeaveApplication() {

							}
						});
				ar.setRendered(true);
				return convertView;
			}
			
			// Express-ad rows get the same detach-then-add handling, and render() runs on every
			// bind.
			if(style.equals("gdt_xxl")){
				layoutId = R.layout.article_item_gdt;
				if (convertView == null
						|| convertView.getId() != layoutId) {
					convertView = View.inflate(context, layoutId, null);
				}
				
				ViewGroup adContainer = (ViewGroup) convertView
						.findViewById(R.id.gdt_ad_view);
				NativeExpressADView child = ar.getExpressADView();
				if (child.getParent() != null) {
					((ViewGroup) child.getParent()).removeAllViews();
				}
				
				adContainer.removeAllViews();
				adContainer.addView(child);

				child.render();
				return convertView;
				
			}else{
				// Any other style keeps the single-picture layout chosen above as the default.
				if (style.equals("1smallpic")) {
					layoutId = R.layout.article_item_single;
				} else if (style.equals("1bigpic")) {
					layoutId = R.layout.article_item_single_big;
				} else if (style.equals("3pic")) {
					layoutId = R.layout.article_item_three;
				} else if (style.equals("video")) {
					layoutId = R.layout.article_item_video;
				} 

				if (convertView == null
						|| convertView.getId() != layoutId) {
					convertView = View.inflate(context, layoutId, null);
				}
				TextView titleTv = (TextView) convertView
						.findViewById(R.id.titleTv);
				TextView authorTv = (TextView) convertView
						.findViewById(R.id.author_tv);
				TextView timeTv = (TextView) convertView
						.findViewById(R.id.time_tv);
				TextView commentTv = (TextView) convertView
						.findViewById(R.id.comment_tv);
				ImageView ivsingle = (ImageView) convertView
						.findViewById(R.id.ivSingle);
				ImageView iv1 = (ImageView) convertView
						.findViewById(R.id.iv1);
				ImageView iv2 = (ImageView) convertView
						.findViewById(R.id.iv2);
				ImageView iv3 = (ImageView) convertView
						.findViewById(R.id.iv3);
				titleTv.setText(ar.getTitle());
				authorTv.setText(ar.getAuthor());
				timeTv.setText(ar.getPublish_time());
				// A layout with a single image view gets only the first cover. A three-image
				// layout fills as many slots as there are covers; with 2 covers, iv1 and iv2 load
				// and iv3 is left untouched.
				if (ar.getCovers() != null) {
					if (ivsingle != null && ar.getCovers().size() > 0) {
						GlideUtil.loadCrossfadeImage(context, ivsingle,
								ar.getCovers().get(0).getUrl(), 0);
					} else if (iv1 != null && ar.getCovers().size() > 0) {
						GlideUtil.loadCrossfadeImage(context, iv1,
								ar.getCovers().get(0).getUrl(), 0);
						if (iv2 != null && ar.getCovers().size() > 1) {
							GlideUtil.loadCrossfadeImage(context,
									iv2, ar.getCovers().get(1).getUrl(),
									0);
						}
						if (iv3 != null && ar.getCovers().size() > 2) {
							GlideUtil.loadCrossfadeImage(context,
									iv3, ar.getCovers().get(2).getUrl(),
									0);
						}
					}
				} else if (ar.getImg_link() != null) {
					// This branch needs a video_length view in the layout, because its result is
					// used without a null check.
					TextView tv = (TextView) convertView
							.findViewById(R.id.video_length);
					tv.setText(ar.getVideo_time());
					authorTv.setText(ar.getAuthor());
					GlideUtil.loadCrossfadeImage(context, ivsingle,
							ar.getImg_link(), 0);
				}
				if (commentTv != null) {
					commentTv.setVisibility(View.GONE);
				}
				// top_iv and ad_iv are used without null checks, so every non-ad layout used here
				// must contain both.
				convertView.findViewById(R.id.top_iv).setVisibility(
						ar.isTop() ? View.VISIBLE : View.GONE);
				convertView.findViewById(R.id.ad_iv).setVisibility(
						ar.isAd() ? View.VISIBLE : View.GONE);
				View closeIv = convertView
						.findViewById(R.id.ignore_iv);;
				if (closeIv != null) {
					closeIv.setVisibility((ignoreEnabled && !ar.isTop()) ? View.VISIBLE
							: View.GONE);
					closeIv.setTag(realPostion);
					closeIv.setOnClickListener(ignoreClickListener);
				}
				// The show callback fires on each bind of an ad row, including rebinds while
				// scrolling.
				if (ar.isAd()) {
					AdUtil.adCallback(context, ar.getShowCallback());
				}
			return convertView;
			}

		}

	};

	private OnClickListener ignoreClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The tag is the list index that getView set for this row.
			int position = (Integer) v.getTag();
			if (listener != null) {
				listener.onIgnoreClicked(position);
			}
		}
	};
	
	public ArticleListView(Context context) {
		super(context);
		this.context = context;
	}
	public ArticleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ArticleListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public void initView() {
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header views come first, so they are subtracted to get the adapter row. Clicks
				// on the hot row are ignored, and rows after it shift back by one.
				int realPosition=position-getHeaderViewsCount();
				if (realPosition != hotposition) {
					if(hotposition>=0 && realPosition>hotposition){
						realPosition--;
					}
					ArticleBean articleBean = articleList.get(realPosition);
					if (articleBean != null && articleBean.getLink() != null) {
						HistoryUtil.addHistory(context, articleBean);
						UrlJumpUtil.openUrl(context,
								articleBean.getLink());
					}
					// The click callback runs whether or not a link was opened.
					if (articleBean.getClickCallback() != null) {
						AdUtil.adCallback(context,
								articleBean.getClickCallback());
					}
				} 
				 
			}
		});
	}

	/**
	 * The adapter is attached only once, so repeated calls do not reset it.
	 */
	public void setListAdapter() {
		if(getAdapter()==null){
			setAdapter(listAdapter);
		}
	}

	public boolean isIgnoreEnabled() {
		return ignoreEnabled;
	}

	public void setIgnoreEnabled(boolean ignoreEnabled) {
		this.ignoreEnabled = ignoreEnabled;
	}

	public List<ArticleBean> getArticleList() {
		return articleList;
	}

	/**
	 * Only stores the reference and does not notify the adapter; call refreshView afterwards.
	 */
	public void setArticleList(List<ArticleBean> articleList) {
		this.articleList = articleList;
	}

	public void refreshView() {
		listAdapter.notifyDataSetChanged();
	}

	private ArticleListViewListener listener;

	public void setListener(ArticleListViewListener listener) {
		this.listener = listener;
	}

	public interface ArticleListViewListener {
		public void onIgnoreClicked(int position);
	}

	/**
	 * Clearing the list makes getCount return 0, so the hot view is not shown either; it stays set
	 * until sethotView replaces it.
	 */
	public void cleanView() {
		this.articleList=null;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Does not refresh by itself. The position counts adapter rows, so a value of 0 puts the hot
	 * view first.
	 */
	public void sethotView(View hotview, int postion) {
		this.hotview=hotview;
		hotposition=postion;

	}

}
