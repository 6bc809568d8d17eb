/*
 * Shows a list of activity entries fetched from the server and fetches them again each time the
 * fragment resumes. initView wires the refresh layout and the list view, and the list view reads
 * the shared `list` field through one adapter. getHuoDongList runs the request on an IO thread and
 * delivers the reply on the main thread. There onNext either replaces `list` or appends to it,
 * depending on loadindgMore, and then notifies the adapter. Tapping a row logs an analytics event
 * named by the item's activity id, when one is present, and opens the item's link.
 */
package com.dorrelor.android.home;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dd.ShadowLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qq.e.comm.util.StringUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseFragment;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.RequseData;
import com.dorrelor.android.request.bean.HuoDongBean;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 活动
 */
public class HuoDongFragment extends BaseFragment{

    private RefreshLayout refreshLayout;
    private ListView listView;
    private List<HuoDongBean> list;
    /**
     * Set only by the load-more listener and cleared after one appended page, so onNext can tell a
     * fresh load (replace) from a next page (append).
     */
    private boolean loadindgMore = false;


    @Override
    protected int getLayoutId() {
        return R.layout.huodong_fragment;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the list is reloaded from the server each time the fragment
        // comes back to the foreground.
        getHuoDongList();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Both pull gestures start disabled, so with the shown code the data arrives through the
        // onResume request.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadindgMore = true;
                getHuoDongList();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getHuoDongList();
            }
        });
        listView = (ListView)view.findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same `list` the adapter counts, so a tapped row maps
                // directly to its bean.
                HuoDongBean hdBean = list.get(position);
                if(hdBean != null){
                    // An empty activity id only skips the analytics event; the link is still
                    // opened.
                    if(!StringUtil.isEmpty(hdBean.getActivityId())){
                        MobclickAgent.onEvent(getContext(), hdBean.getActivityId());
                    }
                    UrlJumpUtil.openUrl(getContext(), hdBean.getLink());
                }
            }
        });
    }


    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Before the first reply `list` is null, which gives an empty list view.
            return list == null ? 0 : list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                // Row views are recycled: a layout is inflated only when none is passed in, and
                // its views are refilled below.
                convertView = View.inflate(getContext(), R.layout.huodong_item, null);
            }
            HuoDongBean hdBean = list.get(position);
            final RoundedImageView hdiv = convertView.findViewById(R.id.imageView1);
            final ShadowLayout shadow_layout = convertView.findViewById(R.id.shadow_layout);
            TextView tv = convertView.findViewById(R.id.hd_title);
            tv.setText(hdBean.getTitle());
            // Glide loads the image asynchronously into a custom target. The shadow frame is made
            // visible only once a drawable has actually arrived.
            Glide.with(getContext()).load(hdBean.getImage()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if(resource != null){
                        hdiv.setImageDrawable(resource);
                        shadow_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            return convertView;
        }
    };

    /**
     * Calls the activity endpoint. On success, onNext fills or extends `list`; on failure, it
     * shows the server's message. Either terminal callback then stops the refresh indicator.
     */
    private void getHuoDongList() {
        RequestFactory.getInstance().api().getHuoDong()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequseData<HuoDongBean>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RequseData<HuoDongBean> value) {
                        if (!value.isSuccess()) {
                            showToast(value.getRm());
                        } else {
                            // On a fresh load the reply's list replaces the old one, and the
                            // refresh indicator is stopped here as well as in onComplete.
                            if(!loadindgMore) {
                                list = value.getData();
                                refreshLayout.finishRefresh();
                            }else{
                                // On a load-more reply the page is appended, and the flag is reset
                                // so the next call is treated as a fresh load again.
                                list.addAll(value.getData());
                                loadindgMore = false;
                            }
                            // Runs after either branch, so a reply with a null or empty list shows
                            // the "no activity" message.
                            if (list == null || list.size() == 0) {
                                showToast("暂无活动信息");
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both terminal callbacks hide the dialog and finish the refresh, so the
                        // indicator does not keep spinning after an error.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                    }
                });
    }
}
