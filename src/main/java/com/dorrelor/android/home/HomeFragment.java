/*
 * Drives a channel-tabbed article feed: a horizontal channel strip and a ViewPager share one
 * channel list, and each pager page holds its own pull-to-refresh article list. Selecting a page
 * points the listView, refreshLayout and articleList fields at that page, so later requests, ad
 * merges and popups act on the page shown at that moment. Article requests carry a per-channel
 * offset and refresh counter kept in two maps, and responses for a channel that is no longer
 * selected are dropped. Channel "-1" also gets a banner header and a hot slider row. After each
 * successful article load, native ads from the adhub or gdt source are requested and spliced into
 * the article list at a configured spacing.
 */
package com.dorrelor.android.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hubcloud.adhubsdk.NativeAd;
import com.hubcloud.adhubsdk.NativeAdListener;
import com.hubcloud.adhubsdk.NativeAdResponse;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorrelor.android.R;
import com.dorrelor.android.article.ArticleChannelActivity;
import com.dorrelor.android.base.BaseFragment;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.ArticleChannelBean;
import com.dorrelor.android.request.bean.HomeSliderBean;
import com.dorrelor.android.request.bean.HotSliderBean;
import com.dorrelor.android.request.bean.HotSliderListBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.Searchs;
import com.dorrelor.android.search.SearchActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.AdUtil;
import com.dorrelor.android.utils.DPIUtil;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.LocalDataUtil;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.dorrelor.android.views.ArticleListView;
import com.dorrelor.android.views.BannerView;
import com.dorrelor.android.views.ChannelSpaceItemDecoration;
import com.dorrelor.android.views.CommonPopupWindow;
import com.dorrelor.android.views.HotSliderSpaceItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The fragment is itself the GDT express-ad listener, so onNoAD and onADLoaded below receive the
 * results of every NativeExpressAD built in refreshAd. They act on whatever page listView and
 * articleList point at when the callback arrives.
 */
public class HomeFragment extends BaseFragment implements NativeExpressAD.NativeExpressADListener {
    public static String                                              TAG                      = "HomeFragment";
    private RecyclerView                                              channelsView;
    private ViewPager                                                 viewPager;
    private BannerView                                                bannerView;
    private RecyclerView                                              hotSliderView;
    private View                                                      hotSliderLayout;

    private ArticleListView                                           listView;
    /**
     * Id of the selected channel, as a string. It is "-1" before any channel is known, and "-1" is
     * also the id whose feed gets the banner and hot slider row. Request observers compare their
     * captured id with this field to drop stale responses.
     */
    private String                                                    channelid                = "-1";
    /**
     * The server's has-more flag from the last non-refresh response. When it is false, load-more
     * is switched off on the current refresh layout.
     */
    private boolean                                                   hasMore                  = false;
    /**
     * Set by the load-more listener just before it calls getArticleList, which reads and clears it
     * so that the matching response appends instead of replacing.
     */
    private boolean                                                   loadindgMore             = false;
    /**
     * Static, so it is shared by every HomeFragment instance. updatePageView reassigns it to the
     * refresh layout of the page being shown.
     */
    public static RefreshLayout                                       refreshLayout;
    /**
     * Article list of the visible page. updatePageView takes it from that page's ArticleListView,
     * and inserts, appends and removals made here are followed by refreshView or setListAdapter on
     * the view.
     */
    private List<ArticleBean>                                         articleList              = new ArrayList<>();
    /**
     * Last banner slides from the server. initBannerView builds one page per entry, or two per
     * entry when there are exactly two.
     */
    private List<HomeSliderBean>                                      homeSiderList;
    private HotSliderListBean<HotSliderBean>                          hotlistBean;
    private List<ArticleChannelBean>                                  articleChannelList       = new ArrayList<>();
    /**
     * One inflated article_list_page per channel, indexed like articleChannelList. The pager
     * adapter hands out these same view objects instead of inflating new ones.
     */
    private List<View>                                                pageViews                = new ArrayList<>();
    /**
     * curBean is the selected channel and drives the strip's highlight. selectedPosition is its
     * index. curHolder is cleared on each page change and captured again by the strip's next bind
     * at that index.
     */
    private ArticleChannelBean                                        curBean;
    private ChannelViewHolder                                         curHolder;
    private int                                                       selectedPosition         = 0;
    /**
     * Per-channel count of successful pull-to-refresh requests, stored as a string and sent as
     * re_time. For example, a channel with no entry sends 0 and then stores "1", so its next pull
     * sends 1.
     */
    private HashMap<String, String>                                   retimes                  = new HashMap<>();
    /**
     * Per-channel paging offset returned by the server and sent by load-more. A missing entry
     * becomes "0" inside getArticleList.
     */
    private HashMap<String, String>                                   offsetMap                = new HashMap<>();
    private View                                                      hongbaoView;
    private TextView                                                  searchTextView;
    /**
     * Index of the next search keyword shown in the hint. It wraps to 0 after the last keyword.
     */
    private int                                                       searchIndex              = 0;
    /**
     * isDfttVideo is true when the selected channel's name contains "视频". isVideo is also true for
     * names containing "收集派". Both are recomputed on every valid page selection.
     */
    private boolean                                                   isVideo                  = false;
    private boolean                                                   isDfttVideo              = false;
    private int                                                       refresh                  = 0;
    /**
     * True while no GDT ad load is in flight. refreshAd clears it before loading, and onNoAD or
     * onADLoaded set it again, so a new GDT request waits for the previous one's callback.
     */
    private boolean                                                   adRefreshed              = true;
    /**
     * Position reported by the list's ignore button. ignoreView reads it after the user picks a
     * reason in the popup.
     */
    private int                                                       ignorePosition;
    /**
     * True while a programmatic load is running. The refresh listener then only finishes the
     * animation instead of sending a second request.
     */
    private boolean                                                   isRefreshing;
    /**
     * Set when channel -1 is loaded afresh. The next non-refresh response clears it and builds the
     * banner if the list has no header yet.
     */
    private boolean                                                   needAddHeader;
    private ViewPager.OnPageChangeListener                            pageChangeListener;
    private NativeAd                                                  nativeAd;
    /**
     * Ad views from the last AdHub response that returned a view list.
     */
    private List<? extends View>                                      mAdViewList;
    /**
     * Shared by all banner slides. Each slide carries its HomeSliderBean as the view tag, so one
     * listener opens the right link and, when present, fires that slide's click callback.
     */
    private View.OnClickListener                                      sliderClickListener      = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HomeSliderBean homeSliderBean = (HomeSliderBean) v.getTag();
            if (homeSliderBean != null) {
                UrlJumpUtil.openUrl(getContext(), homeSliderBean.getLink());
                if (homeSliderBean.getClickCallback() != null) {
                    AdUtil.adCallback(getContext(), homeSliderBean.getClickCallback());
                }
            }
        }
    };
    /**
     * Adapter for the channel strip over articleChannelList. Tapping an item only moves the pager;
     * the pager's page-change listener does the selection work and rebinds the strip.
     */
    private RecyclerView.Adapter<ChannelViewHolder>                   chAdapter                = new RecyclerView.Adapter<ChannelViewHolder>() {

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChannelViewHolder holder = new ChannelViewHolder(View.inflate(parent.getContext(), R.layout.article_channel_item, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, final int position) {
            ArticleChannelBean bean = articleChannelList.get(position);
            holder.setChannelText(bean.getName());
            // Keeps the first holder bound at the selected position after curHolder was cleared.
            if (curHolder == null && position == selectedPosition) {
                curHolder = holder;
            }
            // The highlight is decided by channel id rather than by position, so it follows
            // curBean wherever that channel sits in the list.
            if (bean.getId() == curBean.getId()) {
                holder.setClickedColor();
            } else {
                holder.setNormalColor();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured at bind time. setCurrentItem fires onPageSelected only
                    // when the page actually changes.
                    viewPager.setCurrentItem(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return articleChannelList == null ? 0 : articleChannelList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    };

    /**
     * Adapter for the hot slider row. It reads hotlistBean at bind time, so replacing hotlistBean
     * changes what the next bind shows.
     */
    private RecyclerView.Adapter<HotSliderViewHolder>                 hotSLiderAdapter       = new RecyclerView.Adapter<HotSliderViewHolder>() {

                                                                                                 @Override
                                                                                                 public HotSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                                                                                                     HotSliderViewHolder holder = new HotSliderViewHolder(View.inflate(parent.getContext(),
                                                                                                             R.layout.hot_slider_item, null));
                                                                                                     return holder;
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onBindViewHolder(HotSliderViewHolder holder, int position) {
                                                                                                     final HotSliderBean sliderBean = hotlistBean.getList().get(position);
                                                                                                     holder.setTitle(sliderBean.getTitle());
                                                                                                     holder.setCover(sliderBean.getCover());
                                                                                                     holder.itemView.setOnClickListener(new View.OnClickListener() {

                                                                                                         @Override
                                                                                                         public void onClick(View v) {
                                                                                                             // Items without a link do nothing on tap.
                                                                                                             if (!TextUtils.isEmpty(sliderBean.getLink())) {
                                                                                                                 UrlJumpUtil.openUrl(getContext(), sliderBean.getLink());
                                                                                                             }
                                                                                                         }
                                                                                                     });
                                                                                                 }

                                                                                                 @Override
                                                                                                 public int getItemCount() {
                                                                                                     return hotlistBean == null || hotlistBean.getList() == null ? 0
                                                                                                             : hotlistBean.getList().size();
                                                                                                 }

                                                                                                 @Override
                                                                                                 public int getItemViewType(int position) {
                                                                                                     return 0;
                                                                                                 }
                                                                                             };

    /**
     * Pager adapter that hands out the views kept in pageViews rather than creating pages.
     */
    private PagerAdapter                                              pagerAdapter           = new PagerAdapter() {

                                                                                                 @Override
                                                                                                 public int getCount() {
                                                                                                     // Reports at least one page, so the first page
                                                                                                     // inflated in initView is shown before any channel
                                                                                                     // is known.
                                                                                                     return articleChannelList == null || articleChannelList.size() == 0 ? 1 : articleChannelList.size();
                                                                                                 }

                                                                                                 @Override
                                                                                                 public boolean isViewFromObject(View view, Object o) {
                                                                                                     return view == o;
                                                                                                 }

                                                                                                 @Override
                                                                                                 public Object instantiateItem(ViewGroup container, int position) {
                                                                                                     View view = pageViews.get(position);
                                                                                                     // A page view that is already a child of the
                                                                                                     // container is detached first, because addView on a
                                                                                                     // view that already has a parent throws
                                                                                                     // IllegalStateException.
                                                                                                     if (container.indexOfChild(view) >= 0) {
                                                                                                         container.removeView(view);
                                                                                                     }

                                                                                                     container.addView(view);
                                                                                                     return view;
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void destroyItem(ViewGroup container, int position, Object object) {
                                                                                                     // Only detaches the view. The page and its list
                                                                                                     // content stay in pageViews for the next
                                                                                                     // instantiateItem.
                                                                                                     View view = pageViews.get(position);
                                                                                                     if (container.indexOfChild(view) >= 0) {
                                                                                                         container.removeView(view);
                                                                                                     }
                                                                                                 }
                                                                                             };
    /**
     * Video event listener attached in onADLoaded to video-pattern GDT ads. Its callbacks only
     * log.
     */
    private NativeExpressMediaListener                                mediaListener            = new NativeExpressMediaListener() {
                                                                                                 // 视频初始化完成
                                                                                                 @Override
                                                                                                 public void onVideoInit(NativeExpressADView ad) {
                                                                                                 }

                                                                                                 // 视频处于加载状态
                                                                                                 @Override
                                                                                                 public void onVideoLoading(NativeExpressADView ad) {
                                                                                                     Log.i(TAG, "onVideoLoading");
                                                                                                 }

                                                                                                 // 视频准备就绪
                                                                                                 @Override
                                                                                                 public void onVideoReady(NativeExpressADView ad, long videoDuration) {
                                                                                                     Log.i(TAG, "onVideoReady");
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onVideoStart(NativeExpressADView ad) {
                                                                                                 }

                                                                                                 // 暂停播放
                                                                                                 @Override
                                                                                                 public void onVideoPause(NativeExpressADView ad) {
                                                                                                 }

                                                                                                 // 播放完毕
                                                                                                 @Override
                                                                                                 public void onVideoComplete(NativeExpressADView ad) {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onVideoError(NativeExpressADView ad, AdError error) {
                                                                                                     Log.i(TAG, "onVideoError");
                                                                                                 }

                                                                                                 // 视频广告点击素材进入独立H5页面
                                                                                                 @Override
                                                                                                 public void onVideoPageOpen(NativeExpressADView ad) {
                                                                                                     Log.i(TAG, "onVideoPageOpen");
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                                                                                                     Log.i(TAG, "onVideoPageClose");
                                                                                                 }
                                                                                             };
    /**
     * Most recent GDT loader. refreshAd replaces it on each permitted load.
     */
    NativeExpressAD                                                   nativeExpressAD;

    /**
     * Row of the hot slider: a title and a cover image loaded through GlideUtil.
     */
    private class HotSliderViewHolder extends RecyclerView.ViewHolder {
        private TextView  titleTv;
        private ImageView coverIv;

        public HotSliderViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            coverIv = (ImageView) itemView.findViewById(R.id.cover_iv);

        }

        public void setTitle(String text) {
            titleTv.setText(text);
        }

        public void setCover(String cover) {
            GlideUtil.loadCrossfadeImage(getContext(), coverIv, cover, 0);
        }
    }

    /**
     * Item of the channel strip. The selected state shows the indicator view and the normal state
     * hides it.
     */
    private class ChannelViewHolder extends RecyclerView.ViewHolder {
        private TextView titleTv;
        private View     indicatorView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            titleTv = (TextView) itemView.findViewById(R.id.channel_tv);
            indicatorView = itemView.findViewById(R.id.indicator_v);

        }

        public void setChannelText(String text) {
            titleTv.setText(text);
        }

        public void setClickedColor() {
            titleTv.setTextColor(getResources().getColor(R.color.white));
            indicatorView.setVisibility(View.VISIBLE);
        }

        public void setNormalColor() {
            titleTv.setTextColor(getResources().getColor(R.color.white));
            indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Builds the channel strip and the pager, then starts the first loads. The order matters:
     * updatePageView(0) must run before getArticleList, because the request code uses the listView
     * and refreshLayout fields it sets.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        channelsView = (RecyclerView) view.findViewById(R.id.channel_list_view);
        // The strip scrolls horizontally, and its items are spaced by a decoration of 19 dp.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        channelsView.setLayoutManager(layoutManager);
        channelsView.setAdapter(chAdapter);
        channelsView.addItemDecoration(new ChannelSpaceItemDecoration(DPIUtil.dip2px(19)));

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The first page exists before any channel arrives. updatePageView(0) wires its listeners
        // and points listView and refreshLayout at it.
        View pageView = View.inflate(getContext(), R.layout.article_list_page, null);
        pageViews.add(pageView);
        updatePageView(0);

        viewPager.setAdapter(pagerAdapter);
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores positions beyond the channel list, such as the single placeholder page
                // shown while the list is empty.
                if (position < 0 || articleChannelList == null || position >= articleChannelList.size()) {
                    return;
                }
                selectedPosition = position;
                // Cleared so that the strip's next bind captures the holder for the new position.
                curHolder = null;
                curBean = articleChannelList.get(position);
                channelid = String.valueOf(curBean.getId());
                // The flags are chosen by channel name, not by id. isDfttVideo switches
                // getArticleList to stored offsets and refreshAd to the video ad position.
                if (curBean.getName().contains("视频")) {
                    isDfttVideo = true;
                } else {
                    isDfttVideo = false;
                }
                if (curBean.getName().contains("视频") || curBean.getName().contains("收集派")) {
                    isVideo = true;
                } else {
                    isVideo = false;
                }
                chAdapter.notifyDataSetChanged();

                // needUpdate is true only when the new page's list is empty. A page that already
                // has articles keeps its content and is not reloaded on selection.
                boolean needUpdate = updatePageView(position);
                if (needUpdate) {
                    // isRefreshing is set before autoRefresh below, so the refresh callback that
                    // call triggers only ends the animation. articleList starts as a new empty
                    // list for the fresh request.
                    isRefreshing = true;
                    articleList = new ArrayList<>();
                    getArticleList(channelid, "0", 0, 0);
                    // Banner and hot sliders are fetched only for channel id -1. Other channels
                    // drop the hot row, stop the banner loop and drop it from the list header.
                    // Load-more starts on again, as the page may have stood for another channel.
                    if (channelid.equals("-1")) {
                        getHomeSilders();
                        getHotSilders();
                    }
                    refreshLayout.autoRefresh(0);
                    refreshLayout.setEnableLoadmore(true);
                    // cleanView runs after the request is sent. Because responses are delivered
                    // later on the main thread, the response lands after this clearing.
                    listView.cleanView();
                    if (curBean.getId() == -1) {
                        needAddHeader = true;
                    } else {
                        listView.sethotView(null, -1);
                        if (bannerView != null) {
                            bannerView.startLoop(false);
                            listView.removeHeaderView(bannerView);
                        }
                    }

                }

                // Scrolls the strip so that the chosen channel sits near the middle of the screen.
                showChannelItemToCenter(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The first load uses the first stored channel, or the default "-1" before channels
        // arrive; the banner header is requested only for "-1".
        getArticleChannels();
        // isRefreshing is set before autoRefresh(0), so the refresh callback that call triggers is
        // absorbed by the listener's else branch and does not send a second request next to
        // getArticleList.
        isRefreshing = true;
        refreshLayout.autoRefresh(0);
        getArticleList(channelid, "0", 0, 0);
        if (channelid.equals("-1")) {
            needAddHeader = true;
            getHomeSilders();
            getHotSilders();
        }

        // hongbaoView starts hidden. Its tap opens login for a result handled in onActivityResult.
        hongbaoView = view.findViewById(R.id.hongbao_iv);
        hongbaoView.setVisibility(View.GONE);
        hongbaoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginActivity.openForResult(HomeFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
            }
        });

        View channelView = view.findViewById(R.id.channel_plus_iv);
        channelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 102 is also the result code that onActivityResult expects from the channel
                // editor before it reloads the channels.
                ArticleChannelActivity.openForResult(HomeFragment.this, 102);
            }
        });

        searchTextView = (TextView) view.findViewById(R.id.right_btn);
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen opens with whatever keyword the hint shows at that moment.
                SearchActivity.open(getContext(), searchTextView.getText().toString());
            }
        });
        checkSearchKeywords();

        final View guide_two = view.findViewById(R.id.guide_two);
        boolean homeGuide = LocalDataUtil.getBoolValue(getContext(), "home_guide");
        // The guide overlay shows only once. The flag is stored as soon as the guide is shown, so
        // later launches skip it whether or not the user tapped it away.
        if (homeGuide == false) {
            guide_two.setVisibility(View.VISIBLE);
            guide_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_two.setVisibility(View.GONE);
                }
            });
            LocalDataUtil.setValue(getContext(), "home_guide", true);
        }

    }

    /**
     * Loads the hint keywords and starts a self-rescheduling Runnable that cycles through them.
     */
    private void checkSearchKeywords() {
        RequestFactory.getInstance().api().listSearchKeywords().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<Searchs>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<Searchs>> value) {
                        if (value.isSuccess()) {
                            final ListBean<Searchs> list = value.getData();
                            // rotates the search hint through the keywords every 6 seconds
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // An empty keyword list ends the loop after the first run.
                                    // Otherwise each run shows keyword searchIndex, advances the
                                    // index and reposts itself; with three keywords the hint shows
                                    // indices 0, 1, 2, 0 and so on.
                                    if (list.getList().size() > 0) {
                                        searchTextView.setText(list.getList().get(searchIndex).getKeyword());
                                        searchIndex++;
                                        if (searchIndex >= list.getList().size()) {
                                            searchIndex = 0;
                                        }
                                        new Handler().postDelayed(this, 6000);
                                    }
                                }
                            };
                            // Handler() binds to the calling thread's looper. Because of
                            // observeOn, that is the main thread here, so the text updates run on
                            // the UI thread.
                            new Handler().postDelayed(r, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed keyword request leaves the hint text as it is.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Points listView, refreshLayout and articleList at the page for index, and returns true when
     * that page has no articles yet, meaning the caller should load it. Listeners and list setup
     * are applied only to an empty page, so a page emptied by cleanView gets them again on its
     * next selection. An index outside pageViews returns false and changes nothing.
     */
    private boolean updatePageView(int index) {
        if (index < 0 || index >= pageViews.size()) {
            return false;
        }
        View pageView = pageViews.get(index);
        listView = (ArticleListView) pageView.findViewById(R.id.listview);
        boolean hasData = true;
        int listcount = listView.getArticleList() == null ? 0 : listView.getArticleList().size();
        if (listcount == 0) {
            hasData = false;
        }

        refreshLayout = (RefreshLayout) pageView.findViewById(R.id.refresh_layout);
        articleList = listView.getArticleList();
        if (!hasData) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // A user pull while no programmatic load is running sends a refresh (refresh =
                    // 1) with the channel's stored counter.
                    if (!isRefreshing) {
                        int reTime = 0;
                        if (retimes.containsKey(channelid)) {
                            reTime = Integer.valueOf(retimes.get(channelid));
                        }
                        getArticleList(channelid, "0", 1, reTime);
                        if (channelid.equals("-1")) {
                            getHomeSilders();
                            getHotSilders();
                        }
                    } else {
                        // Otherwise this callback came from autoRefresh during a programmatic
                        // load, so the flag is cleared and the animation ended.
                        isRefreshing = false;
                        refreshlayout.finishRefresh();
                    }
                }
            });

            refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // The flag must be set before getArticleList, which captures and clears it.
                    loadindgMore = true;
                    // offsetMap may have no entry for the channel yet. getArticleList turns a null
                    // offset into "0".
                    getArticleList(channelid, offsetMap.get(channelid), 0, 0);
                }
            });
            listView.initView();
            listView.setIgnoreEnabled(true);

            listView.setListener(new ArticleListView.ArticleListViewListener() {
                @Override
                public void onIgnoreClicked(int position) {
                    // The position is kept in a field until the user picks a reason in the popup.
                    ignorePosition = position;
                    showIgnorePopup();
                }
            });
        }
        return !hasData;

    }

    /**
     * Rebuilds the banner from homeSiderList and attaches it as the list header. It returns early
     * on an empty or null slider list or a detached fragment.
     */
    private void initBannerView() {
        if (homeSiderList == null || homeSiderList.size() == 0) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        // Any previous banner is detached from the list and emptied, so only one banner header
        // exists.
        if (bannerView != null) {
            listView.removeHeaderView(bannerView);
            bannerView.removeAllViews();
            bannerView = null;
        }

        bannerView = new BannerView(getContext());
        // The banner height is half the screen width, for example 540 px on a 1080 px wide screen.
        int height = (int) (Config._ScreenWidth * 0.5);
        bannerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        ArrayList<View> viewlist = new ArrayList<View>();
        for (int i = 0; i < homeSiderList.size(); i++) {
            HomeSliderBean homeSliderBean = homeSiderList.get(i);
            View sliderview = View.inflate(getContext(), R.layout.home_slider_item, null);
            sliderview.setTag(homeSliderBean);
            TextView titleTv = (TextView) sliderview.findViewById(R.id.title_tv);
            ImageView coverIv = (ImageView) sliderview.findViewById(R.id.cover_iv);
            titleTv.setText(homeSliderBean.getTitle());
            GlideUtil.loadCrossfadeImage(getContext(), coverIv, homeSliderBean.getCover(), 0);
            viewlist.add(sliderview);
            sliderview.setOnClickListener(sliderClickListener);
            ((TextView) sliderview.findViewById(R.id.indicator_pos_tv)).setText(String.valueOf(i + 1));
            ((TextView) sliderview.findViewById(R.id.indicator_total_tv)).setText(" / " + homeSiderList.size());
            // Each slide built fires its show callback. With two sliders, each callback fires
            // twice because of the duplicated pages below.
            if (homeSliderBean.getShowCallback() != null) {
                AdUtil.adCallback(getContext(), homeSliderBean.getShowCallback());
            }
        }

        // with exactly two sliders the pages are added twice
        if (homeSiderList.size() == 2) {
            // The second pass builds new views with the same beans and numbering, so the four
            // pages read 1 / 2, 2 / 2, 1 / 2, 2 / 2 and all share sliderClickListener.
            for (int i = 0; i < homeSiderList.size(); i++) {
                HomeSliderBean homeSliderBean = homeSiderList.get(i);
                View sliderview = View.inflate(getContext(), R.layout.home_slider_item, null);
                sliderview.setTag(homeSliderBean);
                TextView titleTv = (TextView) sliderview.findViewById(R.id.title_tv);
                ImageView coverIv = (ImageView) sliderview.findViewById(R.id.cover_iv);
                titleTv.setText(homeSliderBean.getTitle());
                GlideUtil.loadCrossfadeImage(getContext(), coverIv, homeSliderBean.getCover(), 0);
                viewlist.add(sliderview);
                sliderview.setOnClickListener(sliderClickListener);
                ((TextView) sliderview.findViewById(R.id.indicator_pos_tv)).setText(String.valueOf(i + 1));
                ((TextView) sliderview.findViewById(R.id.indicator_total_tv)).setText(" / " + homeSiderList.size());
                if (homeSliderBean.getShowCallback() != null) {
                    AdUtil.adCallback(getContext(), homeSliderBean.getShowCallback());
                }
            }
        }

        bannerView.setViewList(viewlist);
        // The slider response can arrive after the user has moved to another channel. This check
        // keeps the banner's loop and header out of that channel's list.
        if (channelid.equals("-1")) {
            if (homeSiderList.size() > 1) {
                bannerView.startLoop(true);
            }
            // Adding the banner only when the list has no header keeps a second banner off the
            // list.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(bannerView);
            }
        }

        listView.setListAdapter();

    }

    /**
     * Builds a fresh hot slider row from hotlistBean on every call and hands it to the list view.
     * It returns early without a context, an activity or a slider list.
     */
    private void initHotSliderView() {
        if (getContext() == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (hotlistBean == null || hotlistBean.getList() == null) {
            return;
        }
        hotSliderLayout = View.inflate(getContext(), R.layout.hot_slider_view, null);
        ((TextView) hotSliderLayout.findViewById(R.id.title_tv)).setText(hotlistBean.getTitle());
        hotSliderView = (RecyclerView) hotSliderLayout.findViewById(R.id.slider_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hotSliderView.setLayoutManager(layoutManager);
        hotSliderView.setAdapter(hotSLiderAdapter);
        hotSliderView.addItemDecoration(new HotSliderSpaceItemDecoration(10));
        // hotlistBean.getPosition() is passed through as the row's place in the list.
        // onPageSelected passes null and -1 to take the row away for other channels.
        listView.sethotView(hotSliderLayout, hotlistBean.getPosition());
        listView.refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal LOGIN_REQUEST_CODE. The view is
        // hidden only when Config._isLogin reports a login.
        if (requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_REQUEST_CODE) {
            if (Config._isLogin) {
                hongbaoView.setVisibility(View.GONE);
            }
        }
        // Channel editor result: the visible channel list is reloaded from storage, and the strip
        // and pager are reset to the first channel.
        if (requestCode == 102 && resultCode == 102) {
            articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
            channelsView.scrollToPosition(0);
            chAdapter.notifyDataSetChanged();
            // Empties every page, since a page may now stand for another channel, resizes the page
            // list to the edited channel count and loads the first channel.
            for (View page : pageViews) {
                ((ArticleListView) page.findViewById(R.id.listview)).cleanView();
            }
            // Pages are resized after the lists are cleaned, so the loop above also clears pages
            // that are about to be removed.
            updatePageViewList(articleChannelList.size());
            // setCurrentItem(0) on the page already shown would not fire onPageSelected, so the
            // listener is called directly. Page 0 was just cleaned, so updatePageView reports it
            // empty and it reloads.
            if (viewPager.getCurrentItem() == 0) {
                pageChangeListener.onPageSelected(0);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Requests a page of articles for a channel and applies the result to the visible page.
     * refresh = 1 is a pull-to-refresh whose items are prepended. refresh = 0 is either a first
     * load, which replaces the list, or a load-more, which appends; the loadindgMore flag tells
     * them apart.
     */
    private void getArticleList(final String channelid, String offset, final int refresh, final int re_time) {
        // For "视频" channels the stored offset is always used, even for first loads and refreshes.
        // For example, after a load-more stored "40", a pull also sends "40".
        if (isDfttVideo) {
            offset = offsetMap.get(channelid);
        }
        if (offset == null) {
            offset = "0";
        }
        this.refresh = refresh;
        // A load-more is taken up by this request alone, so a failed one does not make a later
        // first load append.
        final boolean loadingMore = loadindgMore;
        loadindgMore = false;
        if (refresh == 1) {
            // A refresh scrolls the list to the top before the request goes out.
            listView.setSelection(0);
        }

        // The network call runs on an io thread, and every callback below runs on the UI thread
        // after the caller's current code has finished.
        RequestFactory.getInstance().api().getArticleList(channelid, offset, refresh, re_time).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleBean>> value) {
                        // ignore responses for a channel that is no longer selected
                        if (channelid.equals(HomeFragment.this.channelid)) {
                            // A server-side failure shows the server's message. A response for a
                            // stale channel shows nothing at all.
                            if (!value.isSuccess()) {
                                Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                // A success with a null list returns early. onComplete still ends
                                // the refresh and load-more animations.
                                if (value.getData().getList() == null) {
                                    return;
                                }

                                if (refresh == 1) {
                                    // The counter advances only on a successful refresh that has a
                                    // list. For example, a request sent with re_time 2 stores "3".
                                    retimes.put(channelid, String.valueOf(re_time + 1));
                                    if (articleList != null && value.getData().getList() != null) {
                                        // New items go in at index 0 of the list the page already
                                        // holds. hasMore and the load-more switch are left as they
                                        // are.
                                        articleList.addAll(0, value.getData().getList());
                                    }

                                    if (value.getData().getList() != null && value.getData().getAdSource() != null && value.getData().getAdSource().equalsIgnoreCase("adhub")) {
                                        listView.refreshView();
                                        int adSkipSize = getAdSkipSize();
                                        // The number of AdHub ads asked for is the page size
                                        // divided by (skip size - 1), at least 1. Example: 10 new
                                        // articles with a skip size of 3 ask for 10 / 2 = 5 ads.
                                        refreshAdHub(value.getData().getList().size() / Math.max(1, adSkipSize - 1));
                                    } else if (value.getData().getList() != null && value.getData().getAdSource() != null && value.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                        listView.refreshView();
                                        // A gdt source asks refreshAd for the page size, which
                                        // loads half that many ads. For example, 10 new articles
                                        // ask for 5 ads.
                                        refreshAd(value.getData().getList().size());
                                    } else {
                                        listView.refreshView();
                                    }

                                    // On a refresh, a non-empty server message is shown even when
                                    // the request succeeded.
                                    if (value.getRm() != null && value.getRm().length() > 0 && getContext() != null) {
                                        Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                                    }

                                    // Both branches store the server's offset, so the next
                                    // load-more continues from this response.
                                    offsetMap.put(channelid, value.getData().getOffset());
                                } else {
                                    offsetMap.put(channelid, value.getData().getOffset());
                                    hasMore = value.getData().hasMore();
                                    // A first load replaces the list and hands the new list to the
                                    // view. A load-more appends to the list the view already holds.
                                    if (!loadingMore) {
                                        // articleList becomes the response list and is handed to
                                        // the view with setArticleList.
                                        articleList = value.getData().getList();
                                        listView.setArticleList(articleList);
                                    } else {
                                        if (articleList != null) {
                                            articleList.addAll(value.getData().getList());
                                        }
                                    }
                                    listView.setListAdapter();
                                    // Load-more is switched off once the server reports no more
                                    // items. onPageSelected turns it on again when the page is
                                    // reloaded.
                                    if (!hasMore) {
                                        refreshLayout.setEnableLoadmore(false);
                                    }

                                    // Only the first non-refresh response after needAddHeader was
                                    // set tries the banner. initBannerView still needs
                                    // homeSiderList to have arrived; if it has not, getHomeSilders
                                    // builds the banner when its own response comes.
                                    if (needAddHeader) {
                                        needAddHeader = false;
                                        if (listView.getHeaderViewsCount() == 0) {
                                            initBannerView();
                                        }
                                    }

                                    // Ads are requested after every first load and load-more. gdt
                                    // asks refreshAd for the page size, adhub asks for page size /
                                    // (skip size - 1), and any other source only refreshes the
                                    // view.
                                    if (value.getData().getList() != null && value.getData().getAdSource() != null && value.getData().getAdSource().equalsIgnoreCase("adhub")) {
                                        listView.refreshView();
                                        int adSkipSize = getAdSkipSize();
                                        refreshAdHub(value.getData().getList().size() / Math.max(1, adSkipSize - 1));
                                    } else if (value.getData().getList() != null && value.getData().getAdSource() != null && value.getData().getAdSource().equalsIgnoreCase("gdt")) {
                                        listView.refreshView();
                                        refreshAd(value.getData().getList().size());
                                    } else {
                                        listView.refreshView();
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure shows a generic message and stops both
                        // animations.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取信息失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        // isRefreshing is cleared one second after completion rather than at once.
                        // While it stays true, a refresh callback only ends the animation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRefreshing = false;
                            }
                        }, 1000);

                    }
                });
    }

    /**
     * Offers two reasons for hiding the article at ignorePosition: 1 from not_like_tv and 2 from
     * read_tv. The close option only dismisses the popup.
     */
    private void showIgnorePopup() {
        View popupView = View.inflate(getContext(), R.layout.article_ignore_view, null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(getContext()).setView(popupView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimDown).setBackGroundLevel(0.5f).setOutsideTouchable(true).create();

        popupView.findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.not_like_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreView(1);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.read_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreView(2);
                popupWindow.dismiss();
            }
        });

        // Shown centred over the fragment's root view with a background level of 0.5.
        popupWindow.showAtLocation(HomeFragment.this.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Without a login, the user is sent to login and nothing is removed. With a login, the article
     * is removed locally first, and the result of the ignore request, success or failure, is not
     * looked at.
     */
    private void ignoreView(int reason) {
        if (!Config._isLogin) {
            LoginActivity.openForResult(HomeFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
        } else {
            // An empty list skips both the removal and the request.
            if (!articleList.isEmpty()) {
                ArticleBean bean = articleList.get(ignorePosition);
                // remove(bean) drops the first element equal to the bean that was just read at
                // ignorePosition.
                articleList.remove(bean);
                listView.refreshView();
                RequestFactory.getInstance().api().ignore(bean.getId(), reason).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BaseResponse>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BaseResponse value) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * Fetches banner slides and rebuilds the banner. A success with null data keeps the previous
     * homeSiderList, and request errors are dropped.
     */
    private void getHomeSilders() {
        RequestFactory.getInstance().api().getHomeSliderList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<HomeSliderBean>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<HomeSliderBean>> value) {
                        if (value.isSuccess()) {
                            if (value.getData() != null) {
                                homeSiderList = value.getData().getList();
                            }
                            // Runs even when data is null. initBannerView then works from the old
                            // list, or returns early on an empty one.
                            initBannerView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fetches the hot slider row. On success the data replaces hotlistBean even when it is null,
     * and initHotSliderView then returns early.
     */
    private void getHotSilders() {
        RequestFactory.getInstance().api().getHotSliderList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<HotSliderListBean<HotSliderBean>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<HotSliderListBean<HotSliderBean>> value) {
                        if (value.isSuccess()) {
                            hotlistBean = value.getData();
                            initHotSliderView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Shows channels from local storage at once, then merges the server's channel list into
     * storage and reloads the shown list from it.
     */
    private void getArticleChannels() {
        articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
        // With stored channels, the first one becomes current and the page list grows to one page
        // per stored channel before initView's first article request.
        if (articleChannelList != null && articleChannelList.size() > 0) {
            curBean = articleChannelList.get(0);
            channelid = String.valueOf(curBean.getId());
            chAdapter.notifyDataSetChanged();
            updatePageViewList(articleChannelList.size());
        }

        RequestFactory.getInstance().api().getArticleChannels().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleChannelBean>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleChannelBean>> value) {
                        if (value.isSuccess()) {
                            List<ArticleChannelBean> channellist = value.getData().getList();
                            // When channels are already stored, the server list is merged into
                            // them, keeping the stored entries and their order. Otherwise the
                            // server list is saved as it is.
                            if (articleChannelList != null && !articleChannelList.isEmpty()) {
                                mergeChannelList(channellist);
                            } else {
                                LocalDataUtil.saveArticleChannelList(getContext(), channellist);
                            }
                            articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
                            if (articleChannelList != null && articleChannelList.size() > 0) {
                                // curBean returns to the first channel, and curHolder is cleared
                                // so the strip captures its holder again on rebind.
                                curBean = articleChannelList.get(0);
                                curHolder = null;
                                chAdapter.notifyDataSetChanged();
                                updatePageViewList(articleChannelList.size());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Appends server channels whose id is not yet stored, keeps the stored entries and their
     * order, and saves the result. For example, stored ids 1, 2, 3 and server ids 2, 4 give 1, 2,
     * 3, 4. Stored channels missing from the server stay. Nothing is saved if either list is null.
     */
    private void mergeChannelList(List<ArticleChannelBean> newlist) {
        List<ArticleChannelBean> oldList = LocalDataUtil.loadArticleChannelList(getContext());
        if (newlist != null && oldList != null) {
            for (ArticleChannelBean bean : newlist) {
                boolean exist = false;
                for (ArticleChannelBean oldBean : oldList) {
                    if (oldBean.getId() == bean.getId()) {
                        exist = true;
                        break;
                    }
                }
                if (exist == false) {
                    oldList.add(bean);
                }
            }
            LocalDataUtil.saveArticleChannelList(getContext(), oldList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hongbaoView != null) {
        }
        // Restarts the banner loop whenever the fragment resumes and a banner exists.
        if (bannerView != null) {
            bannerView.startLoop(true);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Grows or shrinks pageViews at its end to count pages and tells the pager. For example, 1
     * page and 8 channels inflate 7 new pages, while 8 pages and 5 channels drop the last 3. Kept
     * pages keep their list content.
     */
    private void updatePageViewList(int count) {
        int curSize = pageViews.size();
        if (count > curSize) {
            for (int i = 0; i < (count - curSize); i++) {
                View pageview = View.inflate(getContext(), R.layout.article_list_page, null);
                pageViews.add(pageview);
            }
        } else if (count < curSize) {
            for (int i = 0; i < (curSize - count); i++) {
                pageViews.remove(pageViews.size() - 1);
            }
        }

        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Estimates how many channel items fit on screen, taking each as two characters of
     * ar_channel_size text plus 20 dp, and scrolls so position sits about in the middle. With a
     * 140 px item on a 1080 px screen, count is 7, and position 5 gives start 2 with offset 0.
     * With an even count such as 8, position 6 gives start 2 and a half-item shift of 70 px.
     */
    private void showChannelItemToCenter(int position) {
        try {
            int txtsize = getResources().getDimensionPixelSize(R.dimen.ar_channel_size);
            int channelWidth = (txtsize * 2) + DPIUtil.dip2px(20);
            int count = Config._ScreenWidth / channelWidth;
            int start = position - count / 2;
            int offset = 0;
            // Positions near the front clamp to the first item with no shift.
            if (start < 0) {
                start = 0;
            } else if (count % 2 == 0) {
                offset = (channelWidth / 2);
            }
            // Keeps start inside the channel list. Any exception in the computation or the scroll
            // is printed and otherwise ignored.
            if (start >= articleChannelList.size()) {
                start = articleChannelList.size() - 1;
            }
            ((LinearLayoutManager) channelsView.getLayoutManager()).scrollToPositionWithOffset(start, -offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks AdHub for ads and merges what arrives. It falls back to the GDT path when there is no
     * context, on API 19 (KITKAT) or older, or when AdHub fails, and it repeats itself for any
     * shortfall while ads keep arriving.
     */
    private void refreshAdHub(final int size) {
        if (getContext() == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            refreshAd(size);
            return;
        }
        nativeAd = new NativeAd(getContext(), "YOUR_ADHUB_AD_UNIT_ID", 3, new NativeAdListener() {
            @Override
            public void onAdFailed(int errorcode) {
                refreshAd(size);
                Log.d("jczx_adhub", "onAdFailed:" + errorcode);
            }

            @Override
            public void onAdLoaded(NativeAdResponse response) {
                // A response carries either ready ad views, each wrapped in its own ArticleBean
                // and rendered, or only raw images and texts, which become a single ArticleBean.
                final List<ArticleBean> adList = new ArrayList<>();
                if (response.getNativeInfoListView() != null) {
                    mAdViewList = response.getNativeInfoListView();
                    for (int i = 0; i < mAdViewList.size(); i++) {
                        View lyAdView = mAdViewList.get(i);
                        ArticleBean bean = new ArticleBean();
                        bean.setLyAdView(lyAdView);
                        bean.setStyle("adhub_xxl");
                        bean.setResponse(response);
                        bean.setIsAd(1);
                        adList.add(bean);
                        nativeAd.nativeRender(lyAdView);
                    }
                } else {
                    ArrayList<String> imageUrls = response.getImageUrls();
                    ArticleBean bean = new ArticleBean();
                    if (imageUrls.size() > 0) {
                        // One image is picked at random. generateRandom(0, n) returns an index
                        // from 0 to n - 1.
                        bean.setImg_link(imageUrls.get(generateRandom(0, imageUrls.size())));
                    }
                    ArrayList<String> texts = response.getTexts();
                    if (texts.size() > 0) {
                        // With two or more texts, the adhub_txt config decides which of the first
                        // two is the title and which the author. When it equals 1, the first text
                        // is the title.
                        if (texts.size() == 1) {
                            bean.setTitle(texts.get(0));
                        } else {
                            if (Config._devoteConfBean != null && Config._devoteConfBean.getAdhub_txt() == 1) {
                                bean.setAuthor(texts.get(1));
                                bean.setTitle(texts.get(0));
                            } else {
                                bean.setAuthor(texts.get(0));
                                bean.setTitle(texts.get(1));
                            }
                        }
                    }
                    bean.setIsAd(1);
                    bean.setStyle("adhub_xxl");
                    bean.setResponse(response);
                    adList.add(bean);
                }

                // adSize is the shortfall. For example, 5 asked and 3 views received leave 2: the
                // 3 are merged and AdHub is asked again for 2. An empty view list builds nothing,
                // so the whole size goes to refreshAd.
                int adSize = size - adList.size();
                if (adList.size() > 0) {
                    if (adList.size() > 0) {
                        mergeAdIntoArticleList(adList);
                    }
                    if (adSize > 0) {
                        refreshAdHub(adSize);
                    }

                } else {
                    if (adSize > 0) {
                        refreshAd(adSize);
                    }
                }
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Loads GDT express ads, half the requested count by integer division, and only when size is
     * above 2 and no GDT load is in flight. For example, 10 asks for 5 ads, while 2 or less asks
     * for none. The video position id is used while isDfttVideo is set.
     */
    private void refreshAd(int size) {
        if (size > 2 && adRefreshed) {
            adRefreshed = false;
            ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);

            if (isDfttVideo) {
                nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_VIDEO_POS_ID", this);
            } else {
                nativeExpressAD = new NativeExpressAD(getContext(), adSize, "YOUR_GDT_APP_ID", "YOUR_GDT_FEED_POS_ID", this);
            }
            // Video ads autoplay only on Wi-Fi and start muted.
            nativeExpressAD.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build());

            nativeExpressAD.loadAD(size / 2); //拉取广告条数
        }

    }

    /**
     * No GDT ad arrived: the in-flight guard is released and the list is redrawn.
     */
    @Override
    public void onNoAD(AdError error) {
        adRefreshed = true;
        listView.refreshView();
        Log.i("AD_DEMO", String.format("onADError, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    // 信息流广告加载成功回调, 设置广告的视频事件监听
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i(TAG, "onADLoaded: " + adList.size());
        adRefreshed = true;
        // The guard is released first in every case. Ads that arrive while the current list is
        // empty are dropped, since there is nowhere to insert them.
        if (articleList == null || articleList.size() == 0) {
            return;
        }
        List<ArticleBean> mergelist = new ArrayList<>();
        for (int i = 0; i < adList.size(); i++) {
            ArticleBean bean = new ArticleBean();
            bean.setStyle("gdt_xxl");
            bean.setIsAd(1);
            NativeExpressADView expressADView = adList.get(i);
            bean.setExpressADView(expressADView);
            if (expressADView.getBoundData().getAdPatternType() == 2) {
                // 视频广告
                expressADView.setMediaListener(mediaListener);
            }
            mergelist.add(bean);
        }
        if (mergelist.size() > 0) {
            mergeAdIntoArticleList(mergelist);
        }

    }

    // inserts each ad after every adSkipSize consecutive non-ad articles
    private void mergeAdIntoArticleList(List<ArticleBean> adList) {
        Log.d("ad", "merge " + adList.size() + " ads");
        // The spacing is read from getAdSkipSize on each call; the default is 3.
        int adSkipSize = getAdSkipSize();
        boolean end = false;
        for (ArticleBean bean : adList) {
            // Ads already placed in an earlier pass are skipped, so a repeated call does not
            // insert them twice.
            if (bean.isMerged()) {
                continue;
            }
            int size = 0;
            boolean needMerge = false;
            int index = 0;
            for (ArticleBean article : articleList) {
                // The run length is checked before the current article is looked at, so an insert
                // lands only in front of an existing element. With skip size 3 and non-ad articles
                // A, B, C, D, the ad goes to index 3, between C and D; A, B, C alone get no ad.
                if (size >= adSkipSize) {
                    needMerge = true;
                    bean.setMerged(true);
                    break;
                }
                // An ad already in the list ends the current run, and each non-ad article extends
                // it.
                if (article.isAd()) {
                    size = 0;
                } else {
                    size++;
                }
                index++;
            }
            // end records that some scan ran through the whole list; an ad that found no place has
            // always done so.
            if (index == articleList.size()) {
                end = true;
            }
            if (needMerge) {
                // The insert goes just before the article where the run was detected, after the
                // run. The ad then counts as an ad in the next scan and resets the run there.
                articleList.add(index, bean);
                listView.refreshView();
            }
        }

        boolean continued = false;
        for (ArticleBean bean : adList) {
            if (!bean.isMerged()) {
                continued = true;
                break;
            }
        }
        // Another pass is made only for unmerged ads, and only when no scan ran off the end of the
        // list.
        if (continued && !end) {
            mergeAdIntoArticleList(adList);
        }

    }

    /**
     * Ad spacing is the configured flow_ad_count when it is positive; zero, negative or missing
     * config gives 3.
     */
    private int getAdSkipSize() {
        int adSkipSize = 3;
        if (Config._devoteConfBean != null && Config._devoteConfBean.getFlow_ad_count() > 0) {
            adSkipSize = Config._devoteConfBean.getFlow_ad_count();
        }
        return adSkipSize;
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i(TAG, "onRenderSuccess");
    }

    /**
     * Exposure and click events are recorded under the position id that isDfttVideo selects when
     * the event happens, not when the ad was loaded.
     */
    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i(TAG, "onADExposure");
        if (isDfttVideo) {
            EventUtil.recordUserEvent("AD_EXPOSUE_YOUR_GDT_VIDEO_POS_ID");
        } else {
            EventUtil.recordUserEvent("AD_EXPOSUE_YOUR_GDT_FEED_POS_ID");
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i(TAG, "onADClicked");
        if (isDfttVideo) {
            EventUtil.recordUserEvent("AD_CLICK_YOUR_GDT_VIDEO_POS_ID");
        } else {
            EventUtil.recordUserEvent("AD_CLICK_YOUR_GDT_FEED_POS_ID");
        }
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i(TAG, "onADClosed");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADOpenOverlay");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i(TAG, "onADCloseOverlay");
    }

    /**
     * 返回int类型的随机数
     * return [from,to)
     */
    public int generateRandom(int from, int to) {
        // Works with the bounds in either order. With from 5 and to 2 it uses nextInt(3) + 2 and
        // returns 2 to 4. Equal bounds call nextInt(0), which throws IllegalArgumentException.
        return (from > to) ? new Random().nextInt(from - to) + to : new Random().nextInt(to - from) + from;
    }

}
