package com.dorrelor.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.MsgBean;
import com.dorrelor.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Lists the user's messages with pull-to-refresh and paged load-more. msgList is replaced by a
 * refresh and appended to by a load-more; the adapter reads it directly.
 */
public class MsgActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private List<MsgBean> msgList;

    public static void open(Context context) {
        context.startActivity(new Intent(context, MsgActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        initView();
    }

    private boolean hasMore = false;
    private boolean loadindgMore = false;
    /**
     * Paging cursor returned by the server; each load-more sends the last one received, and a
     * refresh always restarts from "0".
     */
    private String offset = "0";

    private void initView() {
        refreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMsgList("0");
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Set before the request so onNext appends the page instead of replacing the list;
                // it is cleared on a successful append, on a refused answer and in onError, so a
                // refresh after a failed load-more replaces the list.
                loadindgMore = true;
                getMsgList(offset);
            }
        });
        // Load-more stays off until the first response reports more pages.
        refreshLayout.setEnableLoadmore(false);

        listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgBean bean = msgList.get(position);
                if(!TextUtils.isEmpty(msgList.get(position).getLink())) {
                    UrlJumpUtil.openUrl(MsgActivity.this, msgList.get(position).getLink());
                }
                // Marking a message read and decrementing the shared unread count happen at most
                // once per message, because isread() is true afterwards.
                if(!bean.isread()) {
                    bean.setIsread("1");
                    Config._unreadCount -= 1;
                }
                // Hides the dot on the tapped row at once instead of waiting for a redraw; getView
                // sets it from isread() when the row is bound again.
                view.findViewById(R.id.new_msg_iv).setVisibility(View.INVISIBLE);
            }
        });
        // Triggers the first page load through the refresh listener, so the list is filled with
        // offset "0".
        refreshLayout.autoRefresh();

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getMsgList(String offset) {
        RequestFactory.getInstance().api().getMsgList(offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<MsgBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<MsgBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(MsgActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            loadindgMore = false;
                        }else {
                            // The cursor and hasMore are updated on every successful page, whether
                            // it came from a refresh or a load-more.
                            MsgActivity.this.offset = value.getData().getOffset();
                            hasMore = value.getData().hasMore();
                            if(!loadindgMore) {
                                MsgActivity.this.msgList = value.getData().getList();
                                refreshLayout.finishRefresh();
                            } else {
                                // An append before any list has been loaded is dropped, but the
                                // cursor has already advanced.
                                if(msgList != null) {
                                    msgList.addAll(value.getData().getList());
                                }
                                loadindgMore = false;
                            }

                            // With no more pages, load-more is switched off and the footer shows
                            // the no-more-data state; otherwise it is re-enabled for the next
                            // page.
                            if (!hasMore) {
                                refreshLayout.setEnableLoadmore(false);
                                refreshLayout.finishLoadmoreWithNoMoreData();
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both finish calls run because the failed request could have come from
                        // either a refresh or a load-more.
                        Toast.makeText(MsgActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        loadindgMore = false;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list means nothing has loaded yet, so the list shows zero rows.
            return msgList == null ? 0 : msgList.size();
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
            // Rows are bound by position straight from msgList; getItem and getItemId are not used
            // by this screen.
            MsgBean msgBean = msgList.get(position);
            if (convertView == null) {
                convertView = View.inflate(MsgActivity.this, R.layout.msg_item, null);
            }

            TextView titleTv = (TextView)convertView.findViewById(R.id.title_tv);
            TextView contentTv = (TextView)convertView.findViewById(R.id.content_tv);
            ImageView newMsgIv = (ImageView)convertView.findViewById(R.id.new_msg_iv);
            ImageView typeIv = (ImageView)convertView.findViewById(R.id.type_iv);
            String type = msgBean.getType();
            // The "noti" title and icon are applied first as the default, so a recycled row never
            // keeps values from another type.
            titleTv.setText("系统通知");
            typeIv.setImageResource(R.drawable.icon_msg_noti);
            if(type.equals("noti")) {
                titleTv.setText("系统通知");
                typeIv.setImageResource(R.drawable.icon_msg_noti);
            }
            contentTv.setText(msgBean.getContent());
            newMsgIv.setVisibility(msgBean.isread() ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }
    };
}
