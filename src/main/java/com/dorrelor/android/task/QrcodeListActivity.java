/*
 * Shows a paged list of QR codes for one task id. Pages are loaded from the server by offset and
 * appended as the user pulls to load more. The list field is both the adapter's data and the
 * source for item clicks; a tap opens the owner's QR code detail screen for that item's id.
 * getList serves both the first load and later pages: the loadindgMore flag tells its callback
 * whether to replace or append, and the offset returned with each page is sent with the next
 * request.
 */
package com.dorrelor.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.QrcodeItemBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class QrcodeListActivity extends BaseActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * True only while a load-more request is in progress. The success callback clears it after
     * appending.
     */
    private boolean loadindgMore=false;
    private List<QrcodeItemBean> list;
    /**
     * Empty for the first page. Each successful response replaces it with the next offset, so the
     * following getList continues from there.
     */
    private String offset="";
    /**
     * Null when open was called without an id. It is passed to the request unchanged.
     */
    private String taskId;

    /**
     * The id extra is only added when non-null. Pass true for newTask when the context is not an
     * Activity.
     */
    public static void open(Context context, String taskId, boolean newTask){
        Intent intent = new Intent(context, QrcodeListActivity.class);
        if(taskId!=null){
            intent.putExtra("taskid",taskId);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcodelist);
        initData();
        initView();
        getList();

    }
    private void initData(){
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }
    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        // Both gestures start disabled. Load-more is enabled only after a response reports more
        // pages, and pull-to-refresh is never enabled in this class.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                loadindgMore=true;
                getList();
            }
        });
        listView=findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes list directly, the same way getView does, so rows and
                // clicks always refer to the same item.
                QrcodeItemBean qrBean = list.get(position);
                if(qrBean!=null){
                    MyQrcodeDetailActivity.open(QrcodeListActivity.this,qrBean.getId(),false);
                }
            }
        });
    }
    /**
     * Reads list directly. getCount returns 0 while list is null, so no rows are drawn before the
     * first response. getItem and getItemId return placeholders because the click handler reads
     * list itself.
     */
    private BaseAdapter listAdapter=new BaseAdapter() {
        @Override
        public int getCount() {
            return list==null?0:list.size();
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
            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if(convertView==null){
                convertView=View.inflate(QrcodeListActivity.this,R.layout.qrcode_item,null);
            }

            QrcodeItemBean qrBean=list.get(position);
            TextView nameTv=convertView.findViewById(R.id.name_tv);
            TextView dateTv=convertView.findViewById(R.id.date_tv);
            TextView priceTv=convertView.findViewById(R.id.price_tv);
            TextView create_date_tv2= convertView.findViewById(R.id.create_date_tv2);
            TextView num_tv= convertView.findViewById(R.id.num_tv);
            // Joins the three counts with slashes: taken 5, completed 2, remaining 3 shows as
            // 5/2/3.
            num_tv.setText("认领数/完成数/剩余数: "+qrBean.getTakenCount()+"/"+qrBean.getCompletedCount()+"/"+qrBean.getRemainingTasks());
            create_date_tv2.setText("推广时间: "+qrBean.getCreatedOn());
            nameTv.setText(qrBean.getQrcodeName());
            // A null end date is shown as a permanent label instead of a date.
            if(qrBean.getTaskEndDate()==null){
                dateTv.setText("永久");
            }else{
                dateTv.setText(qrBean.getTaskEndDate());
            }
            priceTv.setText(qrBean.getQrcodePrice());

            new SetTaskType(qrBean.getTaskType(),(ImageView) convertView.findViewById(R.id.task_type_iv3)).invoke();


            return convertView;
        }
    };
    /**
     * Requests one page for taskId starting at offset, on an IO thread, and applies the result on
     * the main thread.
     */
    private void getList(){
        RequestFactory.getInstance().api().getQrcodeList(taskId,offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<QrcodeItemBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<QrcodeItemBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(QrcodeListActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // A first load replaces the list and ends the refresh animation. A
                            // load-more appends to the existing list, and skips appending if no
                            // list exists yet.
                            if(!loadindgMore){
                                refreshLayout.finishRefresh();
                                list=value.getData().getList();
                            }else{
                                if(list!=null){
                                    list.addAll(value.getData().getList());
                                }
                                loadindgMore=false;
                            }
                            // Load-more is switched on or off on every response, so the gesture
                            // disappears as soon as the server reports no further pages.
                            if(!value.getData().hasMore()){
                                refreshLayout.setEnableLoadmore(false);
                            }else{
                                refreshLayout.setEnableLoadmore(true);
                            }
                            // Covers both a null list and an empty first page. After a load-more,
                            // the list is already non-empty, so this check does not fire.
                            if(list==null||list.size()==0){
                                Toast.makeText(QrcodeListActivity.this, "暂无推广任务", Toast.LENGTH_SHORT).show();
                            }
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            // Saved only on success. A failed or rejected request keeps the old
                            // offset, so the next attempt asks for the same page again.
                            offset = value.getData().getOffset();
                        }
                    }

                    // When the request fails, stops the load-more spinner and tells the user.
                    // onComplete stops the spinner after a success.
                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.finishLoadmore();
                        Toast.makeText(QrcodeListActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
