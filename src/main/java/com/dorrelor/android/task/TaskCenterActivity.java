/*
 * Task center screen: loads a TaskCenterBean holding a daily check-in strip and a task list, draws
 * the check-in days as equal-width cells, and shows the tasks as an expandable list. getTaskList
 * stores the bean and canQd on the main thread, then rebuilds the strip and refreshes the adapter.
 * qiandao posts a check-in and, on success, disables the button and calls getTaskList again. The
 * adapter shares curShowIndex and task007index with its row listeners. Tapping a row title expands
 * that row; tapping a row's action button returns a tab index to the caller and finishes the
 * screen.
 */
package com.dorrelor.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.TaskCenterBean;
import com.dorrelor.android.user.UlevelHelpActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TaskCenterActivity extends BaseActivity{

    private TaskCenterBean taskCenterBean;

    /**
     * Position of the expanded row. -1 means none has been chosen yet, and getView then picks the
     * first unfinished row it draws.
     */
    private int curShowIndex = -1;
    /**
     * Position of the row flagged isTask007start; rows at or after it show their action text
     * without counts. It starts at 10000 so that no row counts as past it until getView has drawn
     * the flagged row.
     */
    private int task007index = 10000;
    /**
     * Whether a check-in is still allowed. It comes from the server on each load and is set to
     * false right after a successful check-in.
     */
    private boolean canQd = false;
    private LinearLayout showLayout;
    public static final int REQUEST_CODE = 110 ;

    /**
     * Hidden in initView and shown only after a successful load that returned data.
     */
    private View contentLayout;

    public static void open(Context context, boolean newTask){
        Intent intent = new Intent(context , TaskCenterActivity.class);
        if(newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result intent carries "tabindex", set by a row's action button just before finish.
     */
    public static void openForResult(Fragment fragment, int requestcode){
        Intent intent = new Intent(fragment.getContext() , TaskCenterActivity.class);
        fragment.startActivityForResult(intent , requestcode);
    }

    // The requests in flight, disposed when the screen is destroyed
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // The dialog is shown before the fetch and hidden by getTaskList's onError or onComplete.
        showProgressDialog("正在加载数据...");
        getTaskList();
    }

    private ListView listView;
    private void initView() {

        setContentView(R.layout.activity_task_center);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listview);
        // The adapter is attached before any data exists; getCount returns 0 while taskCenterBean
        // or its task list is null.
        listView.setAdapter(listAdapter);

        findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() { //立即签到
            @Override
            public void onClick(View v) {            //检查是否可以签到
                // Taps before the first load are ignored. When canQd is false a toast says the
                // user has already checked in, and no request is sent.
                if(taskCenterBean !=null){

                    if(!canQd){
                        showToast("您今天已经签过到了");
                    }else{
                        qiandao();
                    }
                }
            }
        });

        showLayout = (LinearLayout)findViewById(R.id.qiandao_show_layout);

        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelHelpActivity.open(TaskCenterActivity.this);
            }
        });
    }

    private void updateQiandaoView(){
        if(taskCenterBean !=null){
            List<TaskCenterBean.QdlistBean> qdList = taskCenterBean.getQdlist();

            // Cells are rebuilt from scratch on every load, so the reload after a check-in does
            // not add a second set.
            showLayout.removeAllViews();
            int size = qdList.size();

            // Each cell gets an equal share of the screen width by integer division. For example,
            // 1080 px over 7 days gives 154 px per cell, leaving 2 px unused.
            int width = Config._ScreenWidth/size;
            for(int i=0 ; i<size ; i++){

                TaskCenterBean.QdlistBean qb = qdList.get(i);

                // The layout is chosen by status: 1 uses show_qiandao_item, 2 uses
                // show_qiandao_item2, and any other value keeps show_qiandao_item3.
                int layouid = R.layout.show_qiandao_item3;
                if(qb.getStatus() == 1){
                    layouid = R.layout.show_qiandao_item;
                }else if(qb.getStatus() == 2){
                    layouid = R.layout.show_qiandao_item2;
                }

                View layout = View.inflate(this , layouid , null);

                ((TextView)layout.findViewById(R.id.count_tv)).setText(qb.getNumDesc());
                ((TextView)layout.findViewById(R.id.day_tv)).setText(qb.getDay());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                showLayout.addView(layout , params);

                // Only status-2 cells are clickable, and they run the same canQd check as the main
                // check-in button.
                if(qb.getStatus() ==2){
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {            //检查是否可以签到
                            if(taskCenterBean !=null){

                                if(!canQd){
                                    showToast("您今天已经签过到了");
                                }else{
                                    qiandao();
                                }
                            }
                        }
                    });
                }

            }
        }
    }

    private void getTaskList() {

        RequestFactory.getInstance().api().getTaskCenterInfo().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<TaskCenterBean> value) {

                if (!value.isSuccess()) {
                    Toast.makeText(TaskCenterActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                } else {
                    // On success the bean is replaced even when the data is null. In that case the
                    // strip and content stay as they were, and canQd keeps its earlier value.
                    taskCenterBean = value.getData();
                    if(taskCenterBean!=null){
                        canQd = taskCenterBean.canQd();
                        contentLayout.setVisibility(View.VISIBLE);
                        updateQiandaoView();
                    }
                    // Runs after every successful response, so the list matches the new bean; it
                    // is empty when the data is null.
                    listAdapter.notifyDataSetChanged();

                    if(!canQd){
                        disableQiandaoBtn();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(TaskCenterActivity.this ,"加载数据失败，请稍后重试" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });

    }

    /**
     * Nothing in this class re-enables the button once disabled.
     */
    private void disableQiandaoBtn(){
        findViewById(R.id.qiandao_layout).setEnabled(false);
        ((TextView)findViewById(R.id.qiandao_tv)).setText("已签到");
    }
    private void qiandao() {

        showProgressDialog("正在签到...");

        RequestFactory.getInstance().api().qiandao().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse value) {
                // The dialog is hidden in onNext because onComplete is empty here. After a
                // successful check-in a new dialog covers the reload, and getTaskList's callbacks
                // hide it.
                hideProgressDialog();
                Toast.makeText(TaskCenterActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                if (value.isSuccess()) {

                    // Cleared at once, so further taps during the reload show the toast instead of
                    // posting again.
                    canQd = false;
                    disableQiandaoBtn();

                    showProgressDialog("正在刷新数据...");
                    getTaskList();
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
                Toast.makeText(TaskCenterActivity.this ,"签到失败，请稍后重试" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }


    /**
     * Rows are read straight from taskCenterBean by position. getItem returns null and getItemId
     * returns 0, so only getView carries row data.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return taskCenterBean!=null && taskCenterBean.getTasklist()!=null ? taskCenterBean.getTasklist().size() : 0   ;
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

            // A new row is inflated on every call without using convertView, so a header added to
            // one row never carries over to another.
            View view = View.inflate(TaskCenterActivity.this, R.layout.task_center_item , null);
            TaskCenterBean.TasklistBean tb = taskCenterBean.getTasklist().get(position);


            // The flagged row gets an extra header inserted at index 0 and records its position
            // for the count logic below.
            if(tb.isTask007start()){
                task007index = position;
                ((ViewGroup)view).addView(View.inflate(TaskCenterActivity.this, R.layout.task_center_007_header,null), 0);
            }
            //查找View
            TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
            TextView infoTv = (TextView)view.findViewById(R.id.info_tv);
            TextView info1Tv = (TextView)view.findViewById(R.id.info1_tv);
            TextView descTv = (TextView)view.findViewById(R.id.desc_tv);
            TextView doTv = (TextView)view.findViewById(R.id.do_tv);
            ImageView cIv = (ImageView) view.findViewById(R.id.hint_iv);
            ImageView arrowIv = (ImageView) view.findViewById(R.id.arrow_iv);

            View descLayout = view.findViewById(R.id.desc_layout);
            View titleLayout = view.findViewById(R.id.title_layout);
            // The position is stored in the tag so the listener knows which row was tapped.
            titleLayout.setTag(position);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a different title expands that row and redraws the list, which
                    // collapses the others. Tapping the already expanded row does nothing.
                    int index = (int)v.getTag();
                    if(curShowIndex !=index ){
                        curShowIndex = index;
                        listAdapter.notifyDataSetChanged();
                    }

                }
            });

            //设置data
            if(position > 3){
                // Rows past position 3 hide jiucai_iv; positions 0 to 3 show it.
                view.findViewById(R.id.jiucai_iv).setVisibility(View.GONE);
            }else{
                view.findViewById(R.id.jiucai_iv).setVisibility(View.VISIBLE);
            }
            titleTv.setText(tb.getTitle());
            infoTv.setText(tb.getAlldesc());
            info1Tv.setText(tb.getAlldesc1());
            descTv.setText(tb.getDesc());

            int alld = tb.getTotal();
            int tod = tb.getToday();

            // Compares the total with today's progress. For example, total 5 and today 2 gives
            // "立即完成 2/5" with the button enabled, while today 5 gives "已完成 5/5" with it disabled.
            // Rows at or after task007index drop the count.
            if(alld > tod){
                doTv.setText("立即完成 "+ tod +"/"+alld);
                if(position >= task007index){
                    doTv.setText("立即完成");
                }
                doTv.setEnabled(true);
            }else{
                doTv.setText("已完成 "+tod+"/"+alld);
                if(position >= task007index){
                    doTv.setText("已完成");
                }
                doTv.setEnabled(false);
            }

            doTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The value depends on curShowIndex, not on the tapped row: an expanded index
                    // above 3 gives 1, and anything else, including -1, gives 0.
                    intent.putExtra("tabindex" , curShowIndex >3 ? 1 : 0) ;
                    setResult(RESULT_OK , intent);
                    finish();
                }
            });

            // While nothing is expanded, the first unfinished row drawn becomes the expanded one,
            // and the check below expands it in the same pass.
            if(curShowIndex < 0){
                if(alld > tod){
                    curShowIndex = position;
                }
            }

            // The expanded row shows its description and the "up" icons; every other row collapses
            // with the "down" icons.
            if(curShowIndex == position){ //选中的item
                descLayout.setVisibility(View.VISIBLE);
                cIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            }else{
                descLayout.setVisibility(View.GONE);
                cIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            }


            return view;
        }
    };

}
