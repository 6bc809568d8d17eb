/*
 * Shows the user's withdrawal records in a list that is fetched once when the screen is created.
 * onCreate wires the views and the adapter in initView, then getList requests the records on an IO
 * thread and handles the reply on the main thread. The reply replaces the shared list field, which
 * the adapter reads to build each row. Tapping a row's reason text fills the showLayout overlay
 * with that record's message; the close text or the back button hides it again.
 */
package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.WithdrawRecordBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WithdrawRecordActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View showLayout;
    private boolean loadindgMore = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, WithdrawRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawrecord);
        // initView must run before getList, because the response handler uses refreshLayout,
        // listView and the adapter.
        initView();
        getList();
    }

    private void initView() {
        refreshLayout= (RefreshLayout) findViewById(R.id.refresh_layout);
        // Load-more stays usable even when the rows do not fill the screen, while pull-to-refresh
        // is turned off.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(false);

        listView= (ListView) findViewById(R.id.listview);
        // listAdapter is a field initialised when the object is constructed, so it already exists
        // here; it reports zero rows until list is set.
        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawRecordActivity.this.finish();
            }
        });
        // The overlay is shared by every row's reason click and by onBackPressed.
        showLayout=findViewById(R.id.show_layout);
        findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayout.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Stays null until the first successful response, and each response replaces it rather than
     * appending to it.
     */
    private List<WithdrawRecordBean> list;

    private void getList() {
        RequestFactory.getInstance().api().getWithdrawList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<WithdrawRecordBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<WithdrawRecordBean>> value) {
                        // On a failed response only the server message from getRm is shown; the
                        // list and the refresh state are left as they were.
                        if (value.isSuccess()) {
                            // Outside a load-more, the refresh indicator is ended; otherwise only
                            // the flag is cleared.
                            if (!loadindgMore) {
                                refreshLayout.finishRefresh();
                            } else {
                                loadindgMore = false;
                            }
                            // Once the server reports no more data, load-more is switched off for
                            // the rest of this screen's life.
                            if (!value.getData().hasMore()) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            list = value.getData().getList();
                            // A null or empty list still reaches the lines below, so the toast
                            // appears and the adapter then reports zero rows.
                            if (list == null || list.size() == 0) {
                                Toast.makeText(WithdrawRecordActivity.this, "您暂无提现记录哦", Toast.LENGTH_SHORT).show();
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(WithdrawRecordActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are stopped on a network error and no message is shown.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returning 0 while list is null keeps getView from running before data arrives.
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
            // Recycled rows are reused, so every field below is set again for the current
            // position.
            if (convertView == null) {
                convertView = View.inflate(WithdrawRecordActivity.this, R.layout.withdraw_record_item, null);
            }
            final WithdrawRecordBean recordBean=list.get(position);
            final TextView reasonTv= (TextView) convertView.findViewById(R.id.fail_reason_tv);
            // The listener is replaced on each bind so that it captures this row's record and not
            // the record of a recycled row.
            reasonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView)showLayout.findViewById(R.id.show_content_tv)).setText(recordBean.getMsg());
                    showLayout.setVisibility(View.VISIBLE);
                }
            });
            TextView statusTv = convertView.findViewById(R.id.status_tv);
            String status=recordBean.getStatus();
            statusTv.setText(recordBean.getStatusDesc());
            //处理中
            if (status.equals("NEW")) {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.processing_hint, 0, 0, 0);
                reasonTv.setVisibility(View.GONE);
            }
            //已完成
            else if (status.equals("DONE")||status.equals("APPROVED")) {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.done_hint, 0, 0, 0);
                reasonTv.setVisibility(View.GONE);
            }
            //失败
            else if (status.equals("REJECTED")) {
                statusTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fail_hint, 0, 0, 0);
                reasonTv.setVisibility(View.VISIBLE);
          }
            TextView amountTv= (TextView) convertView.findViewById(R.id.amount_tv);
            TextView dateTv= (TextView) convertView.findViewById(R.id.request_date_tv);
            amountTv.setText("提现金额： ¥"+recordBean.getAmount());
            dateTv.setText("申请时间： "+recordBean.getCreated_at());
            // Only the first row shows the top divider.
            convertView.findViewById(R.id.top_divider).setVisibility(position==0 ? View.VISIBLE:View.GONE);
            return convertView;
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open overlay and leaves the screen only when the overlay is hidden.
        if(showLayout.getVisibility()==View.VISIBLE)
            showLayout.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }
}
