/*
 * Shows the questions and answers from the server. onCreate attaches listAdapter to the ListView
 * first and then calls getQaList(). That call fetches the list on the IO scheduler and stores it
 * in qaList on the main thread. The adapter then redraws from qaList. Until a successful reply
 * arrives, the list shows no rows.
 */
package com.dorrelor.android.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.QaBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Lists the questions and answers from the server.
 */
public class QAActivity extends BaseActivity {
    /**
     * Null until the first successful reply. getCount treats null as zero rows, so getView is
     * never reached while it is null.
     */
    private List<QaBean> qaList;

    public static void open(Context context) {
        context.startActivity(new Intent(context, QAActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.listview)).setAdapter(listAdapter);
        getQaList();
    }

    private void getQaList() {
        // Hidden in onComplete or onError, whichever ends the request.
        showProgressDialog("正在加载数据...");
        RequestFactory.getInstance().api().qalist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<QaBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<QaBean>> value) {
                        // On failure the server's message is shown and any earlier qaList is kept.
                        if (!value.isSuccess()) {
                            Toast.makeText(QAActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The reference is replaced, not merged, and notifyDataSetChanged
                            // makes the ListView call getCount and getView again.
                            qaList = value.getData().getList();
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(QAActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * An instance field initializer runs before onCreate, so the adapter exists by the time
     * onCreate sets it.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return qaList == null ? 0 : qaList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; getView reads rows straight from qaList.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when the ListView offers
            // none.
            if (convertView == null) {
                // This platform layout provides text1 and text2, which hold the question and the
                // answer.
                convertView = View.inflate(QAActivity.this, android.R.layout.simple_list_item_2, null);
            }
            // position is always below getCount, so the index stays inside qaList.
            QaBean bean = qaList.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(bean.getQuestion());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(bean.getAnswer());
            return convertView;
        }
    };
}
