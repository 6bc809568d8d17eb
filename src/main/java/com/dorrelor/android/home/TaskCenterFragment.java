/*
 * Shows a signed-in user's task center: a strip of daily qiandao cells and an expandable list of
 * tasks, both built from one TaskCenterBean. Each time the fragment resumes, getTaskList fetches
 * the bean on an IO thread and handles the result on the main thread. On success it stores the
 * bean and canQd, rebuilds the day strip, and refreshes the adapter, which reads the same fields
 * directly. Tapping qiandao_layout or a status-2 day cell calls qiandao(), which reloads the list
 * after a successful check-in. initView must have run before a load returns, because the callbacks
 * use the views it looks up.
 */
package com.dorrelor.android.home;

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

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseFragment;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.TaskCenterBean;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.UlevelHelpActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TaskCenterFragment extends BaseFragment {

    public static final int REQUEST_CODE = 110;

    private LinearLayout showLayout;

    private View contentLayout;

    private ListView listView;

    private TaskCenterBean taskCenterBean;

    /**
     * Position of the expanded task row. -1 means none has been chosen yet. Only getView and title
     * clicks reassign it, so the choice survives reloads.
     */
    private int curShowIndex = -1;

    /**
     * Set by getView to the row whose isTask007start() is true. Rows at or after it show their
     * button text without counts. Until that row has been rendered, the starting value keeps the
     * comparison false for every realistic position.
     */
    private int task007index = 10000;

    /**
     * Comes from the bean on each successful load and is cleared after a successful qiandao. Both
     * click handlers read it to choose between a toast and a request.
     */
    private boolean canQd = false;

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so callers
     * holding such a context pass newTask as true.
     */
    public static void open(Context context, boolean newTask) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The result comes back to the given fragment's onActivityResult under requestCode.
     */
    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TaskCenterActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task_center;
    }

    /**
     * Sends a signed-out user to login. The fetch itself waits for onResume, which runs again when
     * the user returns, so data loads if the login flag is set by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Config._isLogin) {
            LoginActivity.openForResult(this, LoginActivity.LOGIN_REQUEST_CODE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Config._isLogin) {
            showToast("您需要先登录才能完成金币任务");
        } else {
            showProgressDialog("正在加载数据...");
            getTaskList();
        }
    }

    @Override
    protected void initView(View view) {
        listView = view.findViewById(R.id.listview);
        // The adapter is attached before any data exists. getCount returns 0 while taskCenterBean
        // is null, so the list starts empty.
        listView.setAdapter(listAdapter);
        view.findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a load has produced a bean.
                if (taskCenterBean != null) {
                    if (!canQd) {
                        showToast("您今天已经签过到了");
                    } else {
                        qiandao();
                    }
                }
            }
        });
        showLayout = view.findViewById(R.id.qiandao_show_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        // Stays hidden until a load returns a non-null bean.
        contentLayout.setVisibility(View.GONE);

        // Visibility is fixed from the login state when the view is created. It is not updated
        // after a later login.
        view.findViewById(R.id.help_iv).setVisibility(Config._isLogin ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelHelpActivity.open(getContext());
            }
        });
    }

    /**
     * Rebuilds the strip from scratch. removeAllViews keeps repeated loads from stacking duplicate
     * cells. It returns early if no bean has been loaded.
     */
    private void updateQiandaoView() {
        if (this.taskCenterBean != null) {
            List<TaskCenterBean.QdlistBean> qdList = this.taskCenterBean.getQdlist();
            showLayout.removeAllViews();
            int size = qdList.size();
            // Each day cell gets an equal share of the screen width, for example 1080 pixels over
            // 7 entries gives 154 pixels per cell. An empty qdlist draws no cell.
            int width = Config._ScreenWidth / Math.max(size, 1);
            for (int i = 0; i < size; i++) {
                TaskCenterBean.QdlistBean qb = qdList.get(i);
                // Status 1 uses show_qiandao_item, status 2 uses show_qiandao_item2, and any other
                // value falls back to show_qiandao_item3.
                int layouid = R.layout.show_qiandao_item3;
                if (qb.getStatus() == 1) {
                    layouid = R.layout.show_qiandao_item;
                } else if (qb.getStatus() == 2) {
                    layouid = R.layout.show_qiandao_item2;
                }
                // getContext() is null while the fragment is detached. In that case no cell is
                // drawn, which matters when a response arrives late.
                if (getContext() != null) {
                    View layout = View.inflate(getContext(), layouid, null);
                    ((TextView) layout.findViewById(R.id.count_tv)).setText(qb.getNumDesc());
                    ((TextView) layout.findViewById(R.id.day_tv)).setText(qb.getDay());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                    showLayout.addView(layout, params);
                    // Only status-2 cells are clickable, and they apply the same canQd check as
                    // qiandao_layout.
                    if (qb.getStatus() == 2) {
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (taskCenterBean != null) {
                                    if (!canQd) {
                                        showToast("您今天已经签过到了");
                                    } else {
                                        qiandao();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads taskCenterBean live instead of keeping its own copy, so every change to the bean or
     * curShowIndex must be followed by notifyDataSetChanged. getItem and getItemId return fixed
     * values and are not used here.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return taskCenterBean != null && taskCenterBean.getTasklist() != null ? taskCenterBean.getTasklist().size() : 0;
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
            // Each call inflates a new row and ignores convertView, so the header added below
            // appears only on the row flagged isTask007start.
            View view = View.inflate(getContext(), R.layout.task_center_item, null);
            TaskCenterBean.TasklistBean tb = taskCenterBean.getTasklist().get(position);
            if (tb.isTask007start()) {
                task007index = position;
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_007_header, null), 0);
            }
            TextView titleTv = view.findViewById(R.id.title_tv);
            TextView infoTv = view.findViewById(R.id.info_tv);
            TextView info1Tv = view.findViewById(R.id.info1_tv);
            TextView descTv = view.findViewById(R.id.desc_tv);
            final TextView doTv = view.findViewById(R.id.do_tv);
            ImageView cIv = view.findViewById(R.id.hint_iv);
            ImageView arrowIv = view.findViewById(R.id.arrow_iv);
            View descLayout = view.findViewById(R.id.desc_layout);
            View titleLayout = view.findViewById(R.id.title_layout);
            // The tag carries the row position into the shared click handler below.
            titleLayout.setTag(position);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    // Tapping a collapsed title moves the expansion to that row. Tapping the open
                    // one changes nothing, so once a row is chosen one stays expanded.
                    if (curShowIndex != index) {
                        curShowIndex = index;
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Rows 0 to 3 show jiucai_iv and later rows hide it, the same threshold the button
            // click uses.
            if (position > 3) {
                view.findViewById(R.id.jiucai_iv).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.jiucai_iv).setVisibility(View.VISIBLE);
            }
            titleTv.setText(tb.getTitle());
            infoTv.setText(tb.getAlldesc());
            info1Tv.setText(tb.getAlldesc1());
            descTv.setText(tb.getDesc());
            final int alld = tb.getTotal();
            final int tod = tb.getToday();
            // For example, total 3 and today 1 gives "立即完成 1/3" with the button enabled, while
            // today 3 gives "已完成 3/3" with it disabled. Rows at or after task007index drop the
            // counts.
            if (alld > tod) {
                doTv.setText("立即完成 " + tod + "/" + alld);
                if (position >= task007index) {
                    doTv.setText("立即完成");
                }
                doTv.setEnabled(true);
            } else {
                doTv.setText("已完成 " + tod + "/" + alld);
                if (position >= task007index) {
                    doTv.setText("已完成");
                }
                doTv.setEnabled(false);
            }
            doTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target depends on the row whose button was pressed: a position above 3
                    // opens TaskActivity, anything else returns to home.
                    if (position > 3) {
                        TaskActivity.open(getContext());
                    } else {
                        HomeActivity activity = (HomeActivity) getActivity();
                        HomeActivity.goToHome();
                    }
                }
            });
            // expand the first unfinished task by default
            if (curShowIndex < 0 && alld > tod) {
                curShowIndex = position;
            }
            if (curShowIndex == position) {
                descLayout.setVisibility(View.VISIBLE);
                cIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            } else {
                descLayout.setVisibility(View.GONE);
                cIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            }
            return view;
        }
    };

    /**
     * A failed response shows the server's message and leaves the old data in place. A success
     * with null data refreshes the adapter but keeps the previous canQd. The progress dialog is
     * closed in onError and onComplete, not in onNext.
     */
    private void getTaskList() {
        RequestFactory.getInstance().api()
                .getTaskCenterInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<TaskCenterBean> value) {
                        if (!value.isSuccess()) {
                            showToast(value.getRm());
                        } else {
                            taskCenterBean = value.getData();
                            if (taskCenterBean != null) {
                                canQd = taskCenterBean.canQd();
                                contentLayout.setVisibility(View.VISIBLE);
                                updateQiandaoView();
                            }
                            listAdapter.notifyDataSetChanged();
                            // Runs after every successful response, so a day already checked in
                            // shows "已签到" on the first load.
                            if (!canQd) {
                                disableQiandaoBtn();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        showToast("加载数据失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Null checks are needed because this can run from an async callback after the fragment's view
     * has been destroyed.
     */
    private void disableQiandaoBtn() {
        if (getView() != null) {
            View qindao = getView().findViewById(R.id.qiandao_layout);
            if (qindao != null) qindao.setEnabled(false);
            TextView textView = getView().findViewById(R.id.qiandao_tv);
            if (textView != null) textView.setText("已签到");
        }
    }

    /**
     * Shows its own dialog, which onNext or onError closes. onComplete is left empty because
     * onNext has already hidden the dialog.
     */
    private void qiandao() {
        showProgressDialog("正在签到...");
        RequestFactory.getInstance().api()
                .qiandao()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // The server's message is shown whether or not the check-in succeeded.
                        hideProgressDialog();
                        showToast(value.getRm());
                        if (value.isSuccess()) {
                            // Clearing canQd at once makes a second tap before the reload finishes
                            // show a toast instead of sending another request. getTaskList then
                            // brings the strip and list up to date.
                            canQd = false;
                            disableQiandaoBtn();
                            showProgressDialog("正在刷新数据...");
                            getTaskList();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        showToast("签到失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
