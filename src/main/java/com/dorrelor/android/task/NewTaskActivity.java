/*
 * Shows a list of beginner tasks fetched from the server, lets the user expand one row at a time
 * to read its description, and completes a task when its button is tapped. Loading goes through
 * getTaskList, which replaces taskList and refreshes listAdapter. The button handler either opens
 * another screen or asks for a runtime permission and then calls doTask. A successful doTask
 * reloads the list so finished rows switch to their done look. Every request is added to one
 * CompositeDisposable that onDestroy disposes.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.NewTaskInfoBean;
import com.dorrelor.android.user.BankAccountActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.UInfoActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewTaskActivity extends BaseActivity {
    /**
     * Hidden in initView and made visible only when a load returns a non-null list.
     */
    private View contentLayout;
    private ListView listView;
    /**
     * Null until the first successful load, and replaced as a whole by each later load.
     */
    private List<NewTaskInfoBean> taskList;

    /**
     * Each value is both a task type sent by the server and, for the permission tasks, the request
     * code given to requestPermissions, so onRequestPermissionsResult can pass requestCode
     * straight to doTask as the type.
     */
    private static final int NEW_TASK_BIND_ALIPAY = 101;
    private static final int NEW_TASK_BIND_PHONE = 102;
    private static final int NEW_TASK_OPEN_LBS = 103;
    private static final int NEW_TASK_OPEN_CONTACT = 104;
    private static final int NEW_TASK_OPEN_ALBUM = 105;
    private static final int NEW_TASK_INFO = 106;
    private static final int NEW_TASK_CAMERA = 107;

    /**
     * Pass true when context is not an Activity, because Android requires FLAG_ACTIVITY_NEW_TASK
     * to start an activity from such a context.
     */
    public static void open(Context context,boolean isNewTask) {
        Intent _intent = new Intent(context, NewTaskActivity.class);
        if (isNewTask) _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(_intent);
    }

    /**
     * The result is delivered to the fragment's onActivityResult under requestCode.
     */
    public static void openForResult(Fragment fragment,int requestCode) {
        Intent _intent = new Intent(fragment.getContext(), NewTaskActivity.class);
        fragment.startActivityForResult(_intent,requestCode);
    }

    // The requests in flight, disposed when the screen is destroyed
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        // Disposing first stops pending callbacks from touching views or dialogs of a destroyed
        // screen.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user comes back from a screen
        // such as phone or account binding.
        showProgressDialog("正在更新数据...");
        getTaskList();
    }

    /**
     * Position of the row whose description is expanded; -1 means none chosen yet, and getView
     * then picks the first unfinished row it draws.
     */
    private int curShowIndex = -1;
    private void initView(){
        setContentView(R.layout.activity_new_task_info);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listview);
        listView .setAdapter(listAdapter);

        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        findViewById(R.id.top_bar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoutuActivity.open(NewTaskActivity.this);
            }
        });
    }

    /**
     * The progress dialog shown by the caller is hidden in onError or onComplete, so every caller
     * must show it before calling.
     */
    private void getTaskList() {

        RequestFactory.getInstance().api().getNewTaskInfoList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<NewTaskInfoBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<NewTaskInfoBean>> value) {
                        // A failed response only shows the server message; taskList and the
                        // visible list keep their previous state.
                        if (!value.isSuccess()) { Toast.makeText(NewTaskActivity.this,value.getRm(),Toast.LENGTH_SHORT).show(); }
                        else {
                            taskList = value.getData().getList();
                            // A null list leaves the content hidden on the first load, or the old
                            // rows in place on later loads.
                            if (taskList != null) {
                                contentLayout.setVisibility(View.VISIBLE);
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(NewTaskActivity.this,"加载数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Returning 0 while taskList is null keeps getView from being called before data
            // arrives.
            return taskList == null ? 0 : taskList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(NewTaskActivity.this, R.layout.new_task_item,null);
            NewTaskInfoBean tb = taskList.get(position);
            TextView title = (TextView)convertView.findViewById(R.id.title_tv);
            TextView infoTv = (TextView)convertView.findViewById(R.id.info_tv);
            TextView desc = (TextView)convertView.findViewById(R.id.desc_tv);
            TextView doTv = (TextView)convertView.findViewById(R.id.do_tv);
            ImageView cIv = (ImageView)convertView.findViewById(R.id.hint_iv);
            ImageView arrowIv = (ImageView)convertView.findViewById(R.id.arrow_iv);
            View descLayout = convertView.findViewById(R.id.desc_layout);
            View titleLayout = convertView.findViewById(R.id.title_layout);
            View doneTv = convertView.findViewById(R.id.done_tv);
            ImageView jiucaiIv = (ImageView)convertView.findViewById(R.id.jiucai_iv);

            // The row position is stored on the view so the shared click code can tell which title
            // was tapped.
            titleLayout.setTag(position);

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    // Tapping the already expanded row does nothing, so a row cannot be collapsed
                    // by tapping it again.
                    if (curShowIndex != index) {
                        curShowIndex = index;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });

            title.setText(tb.getTitle());
            infoTv.setText(String.valueOf(tb.getPoint()));
            desc.setText(tb.getDesc());

            if (!tb.isFinish()) {
                doTv.setText("立即完成");
                doTv.setEnabled(true);
                doneTv.setVisibility(View.GONE);
                jiucaiIv.setImageResource(R.drawable.icon_jiucai);
            }
            else {
                doneTv.setVisibility(View.VISIBLE);
                jiucaiIv.setImageResource(R.drawable.icon_jiucai_green);
                doTv.setText("已完成");
                doTv.setEnabled(false);
            }
            // The bean rides on the button so taskClickListener can read its type without a
            // position lookup.
            doTv.setTag(tb);
            doTv.setOnClickListener(taskClickListener);

            // Example: with rows finished, unfinished, unfinished and curShowIndex at -1, drawing
            // row 0 keeps it at -1 and row 1 sets it to 1, so row 1 is expanded; if all rows are
            // finished none expands.
            if (curShowIndex < 0 && !tb.isFinish()) curShowIndex = position;
            if (curShowIndex == position) {
                descLayout.setVisibility(View.VISIBLE);
                cIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            }
            else {
                descLayout.setVisibility(View.GONE);
                cIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            }

            return convertView;
        }
    };

    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewTaskInfoBean tb = (NewTaskInfoBean)v.getTag();
            // Types 103, 104, 105 and 107 need a permission first; 101, 102 and 106 open another
            // screen; any other type is ignored.
            int type = tb.getType();
            switch (type) {
                case NEW_TASK_BIND_ALIPAY:
                    BankAccountActivity.open(NewTaskActivity.this);
                    break;
                case NEW_TASK_BIND_PHONE:
                    // The phone binding screen opens only when the stored user has no phone;
                    // otherwise a toast says it is already bound.
                    if (Config._userInfo.noPhone()) LoginActivity.openForBindPhone(NewTaskActivity.this);
                    else showToast("您已经绑定过手机号了");
                    break;
                case NEW_TASK_OPEN_LBS:
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,NEW_TASK_OPEN_LBS);
                    break;
                case NEW_TASK_OPEN_CONTACT:
                    requestPermission(Manifest.permission.READ_CONTACTS,NEW_TASK_OPEN_CONTACT);
                    break;
                case NEW_TASK_OPEN_ALBUM:
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,NEW_TASK_OPEN_ALBUM);
                    break;
                case NEW_TASK_INFO:
                    UInfoActivity.open(NewTaskActivity.this);
                    break;
                case NEW_TASK_CAMERA:
                    requestPermission(Manifest.permission.CAMERA,NEW_TASK_CAMERA);
                    break;
            }
        }
    };

    // 申请权限
    private boolean requestPermission(String permission, int permissionCode) {
        boolean result = false;

        // Runtime permissions exist only from Android M, so on older versions the task is
        // completed at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(NewTaskActivity.this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {permission};
            // The answer arrives in onRequestPermissionsResult with permissionCode as requestCode.
            ActivityCompat.requestPermissions(NewTaskActivity.this, permissions, permissionCode);
            result = false;
        }
        else { // 已经授权，直接完成任务
            // Here permissionCode is used as the task type sent to the server.
            doTask(permissionCode);
            result = true;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for exactly one permission; a
        // denial does nothing.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            doTask(requestCode);
        }
    }

    /**
     * type is sent to the server as the task to mark complete.
     */
    private void doTask(int type) {
        showProgressDialog("正在完成任务...");
        RequestFactory.getInstance().api().doNewTask(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        if (!value.isSuccess()) { Toast.makeText(NewTaskActivity.this,value.getRm(),Toast.LENGTH_SHORT).show(); }
                        else {
                            showToast("恭喜您完成任务");
                            // Reloading lets the finished row show its done state and the expanded
                            // row stay as chosen.
                            getTaskList();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(NewTaskActivity.this,"加载数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }
}
