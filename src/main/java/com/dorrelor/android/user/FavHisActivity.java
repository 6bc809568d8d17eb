/*
 * Shows two swipeable pages, the user's favourite articles and their reading history, each in its
 * own ArticleListView. Favourites come from one server request started in onCreate, and the
 * request is disposed in onDestroy. History is read through HistoryUtil on every onResume, so it
 * is current whenever the screen returns to the front. The pager adapter does not create views: it
 * hands back the two page views built in onCreate.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.utils.HistoryUtil;
import com.dorrelor.android.views.ArticleListView;
import com.dorrelor.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FavHisActivity extends BaseActivity {

    private ViewPager viewPager;

    /**
     * Tab titles go to viewPager.init; their order matches the adapter, where position 0 is
     * favourites and position 1 is history.
     */
    private String[] tabNames = {"我的关注", "阅读历史"};

    private View favPage;
    private View hisPage;

    private ArticleListView favListView;
    private ArticleListView hisListView;

    /**
     * Holds the list from the latest successful favourites response; stays null until one arrives.
     */
    private List<ArticleBean> articleList;
    private List<ArticleBean> hisList;
    // The favourites request, disposed when the screen is destroyed
    private Disposable favDisposable;

    public static void open(Context context) {
        Intent intent = new Intent(context, FavHisActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_his);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        viewPager.init(tabNames, null);
        viewPager.setAdapter(viewPagerAdapter);

        // Both pages inflate the same pager_fav layout, so each listview is looked up from its own
        // page root, not from the activity.
        favPage = View.inflate(this, R.layout.pager_fav, null);
        hisPage = View.inflate(this, R.layout.pager_fav, null);

        favListView = favPage.findViewById(R.id.listview);
        favListView.initView();
        favListView.setIgnoreEnabled(false);
        favListView.setListAdapter();

        hisListView = hisPage.findViewById(R.id.listview);
        hisListView.initView();
        hisListView.setIgnoreEnabled(false);
        hisListView.setListAdapter();

        // Favourites load once per creation, while history reloads in onResume.
        getFavList();
    }

    @Override
    protected void onDestroy() {
        // Null until onSubscribe has run, so destroying before the request subscribes is skipped.
        if (favDisposable != null) {
            favDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so hisListView is ready here; reloading on each resume
        // shows entries added while another screen was in front.
        getHisList();
    }

    // adapter for the favourites and history pages

    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Fixed at two to match tabNames and the two page views.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The identity test works because instantiateItem returns the page view itself as its
            // key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 maps to the favourites page and any other position to the history page.
            View view = null;
            if (position == 0)
                view = favPage;
            else
                view = hisPage;

            // The same two view instances are reused on every call, so a page still attached is
            // detached first; adding a view that already has a parent throws
            // IllegalStateException.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = null;
            if (position == 0)
                view = favPage;
            else
                view = hisPage;

            // Removes only when the page is attached, so repeated destroy calls do nothing.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };

    private void getFavList() {
        // The dialog is hidden only in onError or onComplete, not in onNext.
        showProgressDialog("正在加载收藏数据...");
        RequestFactory.getInstance().api().getFavList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        favDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(FavHisActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            articleList = value.getData().getList();

                            // A null or empty list leaves the list view as it was and only shows a
                            // toast.
                            if (articleList != null && articleList.size() > 0) {
                                favListView.setArticleList(articleList);
                                favListView.refreshView();
                            } else {
                                Toast.makeText(FavHisActivity.this, "您的收藏夹还是空的哦", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(FavHisActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    // 获取浏览历史
    private void getHisList() {
        // Read locally with no network call; the whole list is replaced on each call.
        hisList = HistoryUtil.getHistoryList(this);
        hisListView.setArticleList(hisList);
        hisListView.refreshView();
    }

}
