/*
 * Shows one task's details and lets the user open its link or claim it. The task id comes from the
 * launch intent and the details are fetched from the server on creation. onCreate runs initData,
 * initView and getTaskDetail in that order, because the fetch needs taskId and its callback fills
 * views that initView looks up. The loaded TaskBean is kept in taskBean and shared by updateView
 * and the click listeners, which do nothing until it exists. Claiming depends on login state and
 * on whether an ADVANCED task is confirmed; takeTask posts the claim, then opens the user's task
 * detail or task list.
 */
package com.dorrelor.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.BaseWebview;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.utils.UrlJumpUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TaskActivity extends BaseActivity{

    /**
     * Read from the "taskid" extra. When it is null or empty, getTaskDetail and takeTask send no
     * request and show no dialog.
     */
    private String taskId;

    /**
     * Puts the id under the same "taskid" key that initData reads back. When newTask is true
     * the flag added is FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context start this
     * screen.
     */
    public static void open(Context context , String taskid , boolean newTask) {
        Intent intent = new Intent(context , TaskActivity.class );
        intent.putExtra("taskid" , taskid);
        if(newTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private View infoLayout;
    private View urllayout;
    private BaseWebview webView;
    private View takeBtn;

    /**
     * Null until getTaskDetail succeeds with data, so every click handler checks it and taps made
     * before loading are ignored.
     */
    private TaskBean taskBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        getTaskDetail();

    }
    private void initData() {
        if(getIntent() != null){
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_task);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() { //返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        infoLayout = findViewById(R.id.info_layout);
        urllayout = findViewById(R.id.task_url_layout);
        takeBtn = findViewById(R.id.take_task_layout);

        urllayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after the details have loaded and the task has a URL. updateView hides
                // this row when the URL is empty.
                if(taskBean!=null && taskBean.getUrl()!=null){
                    UrlJumpUtil.openUrl(TaskActivity.this , taskBean.getUrl());
                }
            }
        });

        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(taskBean != null){
                    // When the user is not logged in, the login screen opens for result with
                    // request code 101, and the claim is not sent from here.
                    if(!Config._isLogin){     //未登陆
                        LoginActivity.openForResult(TaskActivity.this , LoginActivity.LOGIN_REQUEST_CODE);
                    }else{
                        // An ADVANCED task that is not yet confirmed has to be applied for first.
                        // Any other level, or a confirmed advanced task, is claimed directly.
                        if(taskBean.getLevel().equals("ADVANCED") && !taskBean.isConfirmed() ){  //需要申请
                            requestTask();
                        }else { //不需要申请
                            takeTask();
                        }
                    }
                }
            }
        });

        webView = (BaseWebview)findViewById(R.id.step_web_view);
        // The web view is prepared here, before getTaskDetail's callback loads the steps page into
        // it.
        webView.initView();
    }

    private void requestTask(){ //申请任务
        if(taskBean!=null){
            // Passes the task id, its price and request code 107. The final false is passed as it
            // stands.
            RequestTaskActivity.openForResult(this , taskId , taskBean.getPrice() , 107 , false);
        }
    }

    /**
     * Called only from a successful getTaskDetail with non-null data, so all the info views are
     * already looked up.
     */
    private void updateView() {

        if(taskBean != null){

            TextView nameTv = (TextView)infoLayout.findViewById(R.id.name_tv);
            TextView dateTv = (TextView)infoLayout.findViewById(R.id.date_tv);
            TextView remainTv = (TextView)infoLayout.findViewById(R.id.remain_tv);
            TextView priceTv = (TextView)infoLayout.findViewById(R.id.price_tv);


            nameTv.setText(taskBean.getTitle());
            priceTv.setText(taskBean.getPrice());
            dateTv.setText("截止日期: "+taskBean.getEnddate());
            remainTv.setText("剩余数量: "+taskBean.getRemain());


            // Only ADVANCED tasks relabel the button: confirmed ones read "claim now" and
            // unconfirmed ones "apply to claim". Other levels keep the layout's text.
            if(taskBean.getLevel().equals("ADVANCED")){
               if(taskBean.isConfirmed()){ //已经申领
                   ((TextView) takeBtn).setText("马上认领");
               }else{  //未申领
                   ((TextView) takeBtn).setText("申请认领");
               }
            }


            // The link row is hidden when the URL is null or empty. Nothing here shows it again.
            if(TextUtils.isEmpty(taskBean.getUrl())){
                urllayout.setVisibility(View.GONE);
            }
            // The steps page is requested with the task id as planId and the value of
            // getScreeWidthPix() as width.
            webView.loadUrl("https://api.newsapp.example/api/task/steps.service?planId="+taskBean.getId()+"&width="+getScreeWidthPix());
            Log.d("url" , "https://api.newsapp.example/api/task/steps.service?planId="+taskBean.getId()+"&width="+getScreeWidthPix());
        }
    }

    private void getTaskDetail() {

        if(!TextUtils.isEmpty(taskId)){

            showProgressDialog("正在加载任务详情...");

            // The request runs on the io scheduler and results arrive on the main thread, so the
            // callbacks can touch views and show toasts. The second argument 0 is passed as it
            // stands.
            RequestFactory.getInstance().api().getTaskDetail(taskId , 0).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse<TaskBean> value) {
                    // On a failed response the server's message is shown and taskBean keeps its
                    // previous value.
                    if(!value.isSuccess()){
                        Toast.makeText(TaskActivity.this ,value.getRm() , Toast.LENGTH_SHORT).show();
                    }else{
                        taskBean = value.getData();
                        if(taskBean == null){
                            Toast.makeText(TaskActivity.this ,"加载数据失败，请稍后重试" , Toast.LENGTH_SHORT).show();
                        }else{
                            // The task-type icon is set before updateView fills the text fields.
                            new SetTaskType(taskBean.getTaskType() , (ImageView) findViewById(R.id.task_type_iv)).invoke();
                            updateView();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(TaskActivity.this ,"加载数据失败，请稍后重试" , Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete() {
                    // The progress dialog is hidden here or in onError, not in onNext, so it stays
                    // up until the stream ends.
                    hideProgressDialog();
                }
            });

        }

    }

    private void takeTask() {
        if(!TextUtils.isEmpty(taskId)){

            showProgressDialog("正在认领任务...");
            RequestFactory.getInstance().api().takeTask(taskId).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponse<TaskBean> value) {
                    // The server's message is shown on both success and failure.
                    Toast.makeText(TaskActivity.this ,value.getRm() , Toast.LENGTH_SHORT).show();
                    if(value.isSuccess()){
                        // On success with data, the user's own detail screen opens for the
                        // returned id. With no data the user's task list opens instead. In both
                        // cases this activity stays open.
                        if(value.getData()!=null){
                            TaskDetailMineActivity.open(TaskActivity.this , value.getData().getId(), true);
                        }else{
                            MyTaskActivity.open(TaskActivity.this);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(TaskActivity.this ,"认领失败，请稍后再试" , Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
        }
    }

}
