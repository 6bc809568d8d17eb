/*
 * Searches for articles and shows the results. open() passes a keyword in the intent, onCreate
 * puts it in the search box and runs search() once, and the right button runs search() again on
 * whatever is typed. Each search sends one request on the IO scheduler and handles the reply on
 * the main thread. The reply replaces the list or shows a toast, and the progress dialog is closed
 * by either onComplete or onError.
 */
package com.dorrelor.android.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.views.ArticleListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Searches articles by keyword and lists them; a tap opens the article as in the feed.
 */
public class SearchActivity extends BaseActivity {
    /**
     * searchEt is read again on every search; listView holds only the latest result.
     */
    private EditText searchEt;
    private ArticleListView listView;

    /**
     * The extra is stored under "keyword", the same key onCreate reads back.
     */
    public static void open(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEt = findViewById(R.id.search_et);
        // A missing extra leaves the box empty, so the first search() returns without sending a
        // request.
        searchEt.setText(getIntent().getStringExtra("keyword"));
        // The list is set up before the first search() call at the end of onCreate, because a
        // reply may fill it.
        listView = findViewById(R.id.listview);
        listView.initView();
        listView.setIgnoreEnabled(false);
        listView.setListAdapter();

        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Runs at once so an opened keyword shows results without a tap.
        search();
    }

    private void search() {
        // Trimming makes a keyword of only spaces count as empty.
        String keyword = searchEt.getText().toString().trim();
        // An empty keyword is not sent
        if (TextUtils.isEmpty(keyword)) return;
        hideKeyboard(searchEt);
        // Closed in onComplete after a reply, or in onError, so every path that subscribes also
        // hides it.
        showProgressDialog("正在搜索...");
        RequestFactory.getInstance().api().search(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<ArticleBean>> value) {
                        // On failure the server's message is shown and the previous results stay
                        // on screen.
                        if (!value.isSuccess()) {
                            Toast.makeText(SearchActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            List<ArticleBean> list = value.getData().getList();
                            // Replaces the list instead of appending to it. A null or empty list
                            // still clears the view, and the empty toast follows.
                            listView.setArticleList(list);
                            listView.refreshView();
                            if (list == null || list.size() == 0) {
                                Toast.makeText(SearchActivity.this, "没有搜索到相关内容", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava calls either onComplete or onError, never both, so the dialog has
                        // to be hidden here too.
                        hideProgressDialog();
                        Toast.makeText(SearchActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
