/*
 * Shows a task-center screen: a row of daily sign-in cells and an expandable list of tasks, both
 * filled from one server response held in taskCenterBean. getTaskList fetches that response on an
 * IO thread, then on the main thread rewrites each task's button text, finished flag and first
 * expanded row, redraws the sign-in cells and notifies the list adapter. Tapping a task's button
 * routes by its task type to another screen, an offer wall or a share sheet, and stores that type
 * for the share listener. Signing in calls qiandao, which on success locks the sign-in button and
 * fetches the list again.
 */
package com.dorrelor.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.dorrelor.android.user.BankAccountActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.UInfoActivity;
import com.dorrelor.android.user.UlevelHelpActivity;
import com.dorrelor.android.user.WithdrawActivity;
import com.dorrelor.android.utils.EventUtil;
import com.dorrelor.android.utils.UrlJumpUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xianwan.sdklibrary.util.XWUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 任务中心界面
 */
public class TaskCenterActivity extends BaseActivity {

    private ListView listView;
    /**
     * Latest server response; null until the first successful load, and every reader checks for
     * null before using it. Each refresh replaces it, so per-row expand state lives only as long
     * as one response.
     */
    private TaskCenterBean taskCenterBean;

    /**
     * Values of TasklistBean.getType() for tasks of task type 1; taskClickListener opens a screen
     * for 101, 102, 106 and 111, and any subtype without a case there does nothing.
     */
    private static final int NEW_TASK_BIND_ALIPAY = 101;
    private static final int NEW_TASK_BIND_PHONE = 102;
    private static final int NEW_TASK_OPEN_LBS = 103;
    private static final int NEW_TASK_OPEN_CONTACT = 104;
    private static final int NEW_TASK_OPEN_ALBUM = 105;
    private static final int NEW_TASK_INFO = 106;
    private static final int NEW_TASK_CAMERA = 107;
    private static final int NEW_TASK_WITHDRAW = 111;

    public static final int REQUEST_CODE = 110;


    /**
     * Whether today's sign-in is still open; copied from the server's canQd on each load and set
     * false right after a successful qiandao.
     */
    private boolean canQd = false;
    /**
     * Set when the launching intent carries the hasTopBar extra, which both open and openForResult
     * add, so either entry point shows the top bar.
     */
    private boolean hasTopBar = false;

    private LinearLayout showLayout;

    /**
     * Hidden in initView and shown only once a load returns non-null data, so the screen never
     * shows empty cells before the first response.
     */
    private View contentLayout;

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Zero rows while there is no response or it has no task list, so the list can be
            // attached before data arrives.
            return taskCenterBean == null || taskCenterBean.getTasklist() == null ? 0 : taskCenterBean.getTasklist().size();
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
            // A fresh row is inflated on each call and convertView is not used, so the optional
            // section header added at index 0 never carries over to another position.
            View view = View.inflate(getContext(), R.layout.task_center_item, null);
            final TaskCenterBean.TasklistBean tb = taskCenterBean.getTasklist().get(position);
            // At most one header is added, in this priority: the 007 start flag, then the new-user
            // start marker, then the daily start marker.
            if (tb.isTask007start()) {
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_007_header, null), 0);
            } else if (tb.getTaskNewUserStart() == 1) {
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_new_header, null), 0);
            } else if (tb.getTaskDailyStart() == 1) {
                ((ViewGroup) view).addView(View.inflate(getContext(), R.layout.task_center_daily_header, null), 0);
            }
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            TextView infoTv = (TextView) view.findViewById(R.id.info_tv);
            TextView info1Tv = (TextView) view.findViewById(R.id.info1_tv);
            TextView descTv = (TextView) view.findViewById(R.id.desc_tv);
            TextView doTv = (TextView) view.findViewById(R.id.do_tv);
            ImageView cIv = (ImageView) view.findViewById(R.id.hint_iv);
            ImageView arrowIv = (ImageView) view.findViewById(R.id.arrow_iv);
            ImageView hanshui_iv = (ImageView) view.findViewById(R.id.hanshui_iv);
            View descLayout = view.findViewById(R.id.desc_layout);
            View titleLayout = view.findViewById(R.id.title_layout);
            titleLayout.setTag(position);
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (int) v.getTag();
                    // Expand state is kept on the bean itself, so the row rebuilt by
                    // notifyDataSetChanged reads it back and flips its description and arrow
                    // icons.
                    tb.setExpand(!tb.isExpand());
                    listAdapter.notifyDataSetChanged();
                }
            });

            ImageView juicaiIv = (ImageView) view.findViewById(R.id.jiucai_iv);
            juicaiIv.setVisibility(View.VISIBLE);
            // Task type 3 and type 50 get their own icons; any other type keeps the layout's
            // default image until it is finished.
            if (tb.getTaskType() == 3) {
                juicaiIv.setImageResource(R.drawable.rmb);
            } else if (tb.getTaskType() == 50) {
                juicaiIv.setImageResource(R.drawable.icon_newpresent);
            }

            titleTv.setText(tb.getTitle());
            infoTv.setText(tb.getAlldesc());
            info1Tv.setText(tb.getAlldesc1());
            descTv.setText(tb.getDesc());
            doTv.setText(tb.getText());

            // Task type 10 rows hide the hanshui icon; every other type leaves it as the layout
            // sets it.
            if (tb.getTaskType() == 10) {
                hanshui_iv.setVisibility(View.GONE);
            }
            // A finished row shows the rmb icon unless its type already has its own icon, and its
            // action button is disabled so taskClickListener cannot fire for it.
            if (tb.isFinish()) {
                if (tb.getTaskType() != 3 && tb.getTaskType() != 50) {
                    juicaiIv.setImageResource(R.drawable.rmb);
                }
                doTv.setEnabled(false);
            } else {
                doTv.setEnabled(true);
            }
            // The bean rides on the button's tag, which is how the shared taskClickListener knows
            // which task was tapped.
            doTv.setTag(tb);
            doTv.setOnClickListener(taskClickListener);
            if (!tb.isExpand()) {
                descLayout.setVisibility(View.GONE);
                cIv.setImageResource(R.drawable.icon_task_gc);
                arrowIv.setImageResource(R.drawable.icon_task_down);
            } else {
                descLayout.setVisibility(View.VISIBLE);
                cIv.setImageResource(R.drawable.icon_task_yc);
                arrowIv.setImageResource(R.drawable.icon_task_up);
            }
            return view;
        }
    };
    private View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes by task type; a type with no branch here only records the analytics event and
            // taskType.
            final TaskCenterBean.TasklistBean tb = (TaskCenterBean.TasklistBean) v.getTag();
            MobclickAgent.onEvent(getApplicationContext(), "jc_task_go");
            if (tb.getTaskType() == 1) {
                int type = tb.getType();
                switch (type) {
                    case NEW_TASK_WITHDRAW:
                        WithdrawActivity.open(getApplicationContext());
                        break;

                    case NEW_TASK_BIND_ALIPAY:
                        BankAccountActivity.open(TaskCenterActivity.this);
                        break;

                    case NEW_TASK_BIND_PHONE:
                        // Bound users just get a toast; only a user with no phone goes to the
                        // login screen in its bind-phone mode.
                        if (!Config._userInfo.noPhone()) {
                            showToast("您已经绑定过手机号了");
                        } else {
                            LoginActivity.openForBindPhone(TaskCenterActivity.this);
                        }
                        break;

                    case NEW_TASK_INFO:
                        UInfoActivity.open(TaskCenterActivity.this);
                        break;
                    default:
                        break;

                }
            } else if (tb.getTaskType() == 2) {
                // newTask is true only when the screen was opened through open while logged in;
                // then HomeActivity is started, otherwise goToHome is used.
                if (newTask) {
                    HomeActivity.open(getContext());
                } else {
                    HomeActivity.goToHome();
                }
            } else if (tb.getTaskType() == 3) {
                TaskActivity.open(getContext());
            } else if (tb.getTaskType() == 10) {
                // Falls back to Config.jczxId as the offer-wall user id when no user info is
                // loaded, and uses the user's numeric id otherwise.
                String uid = Config.jczxId;
                if (Config._userInfo != null) {
                    uid = "" + Config._userInfo.getId();
                }
                XWUtils.getInstance(getContext()).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", uid);
                XWUtils.getInstance(getContext()).jumpToAd();
                MobclickAgent.onEvent(getContext(), "xw_click");

            } else if (tb.getTaskType() == 20) {
                // The progress dialog shown here is hidden by umShareListener once sharing starts,
                // succeeds, fails or is cancelled.
                showProgressDialog("正在生成分享图片");
                showShoutuShareView(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (tb.getTaskType() == 30) {
                showProgressDialog("正在生成分享图片");
                showShoutuShareView(SHARE_MEDIA.WEIXIN);
            } else if (tb.getTaskType() == 50) {
                // A type 50 task with no link does nothing here beyond the analytics event.
                if (tb.getLink() != null) {

                    Log.d("link", tb.getLink());

                    UrlJumpUtil.openUrl(getApplicationContext(), tb.getLink(), true);
                    EventUtil.rocordHanshuiEvent(getApplicationContext(), 121, 0);

                }

            } else if (tb.getTaskType() == 40) {
                EarnActivity.open(getApplicationContext());
            }
            // Stored after routing so umShareListener can tell which share task (20 or 30)
            // produced its callback.
            taskType = tb.getTaskType();

        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application
     * context.
     */
    public static void open(Context context, boolean newTask) {
        Intent intent = new Intent(context, TaskCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("newTask", newTask);
        intent.putExtra("hasTopBar", "hasTopBar");
        context.startActivity(intent);
    }

    /**
     * Adds no newTask extra, so a screen opened this way treats task type 2 through
     * HomeActivity.goToHome.
     */
    public static void openForResult(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), TaskCenterActivity.class);
        intent.putExtra("hasTopBar", "hasTopBar");
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads hasTopBar to decide whether to show the top bar.
        if (getIntent().hasExtra("hasTopBar")) {
            hasTopBar = true;
        }
        initView();
        // Without a login no progress dialog is shown and newTask stays false; onResume still
        // calls getTaskList.
        if (Config._isLogin) {
            showProgressDialog("正在加载数据...");
            getTaskList();
            if (getIntent().hasExtra("newTask")) {
                newTask = true;
            }
        }
    }

    private boolean newTask;


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen so progress made in other screens shows up; on
        // first start this runs right after the load started in onCreate.
        getTaskList();
    }

    /**
     * Lets the anonymous listeners and the adapter get this activity as a Context.
     */
    private Context getContext() {
        return this;
    }

    protected void initView() {
        setContentView(R.layout.activity_taskcenterjiucai);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        findViewById(R.id.qiandao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskCenterBean != null) {
                    // Reads canQd from the last response; before any response arrives the tap does
                    // nothing.
                    if (!canQd) {
                        showToast("您今天已经签过到了");
                    } else {
                        qiandao();
                    }

                }
            }
        });

        showLayout = (LinearLayout) findViewById(R.id.qiandao_show_layout);
        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.GONE);

        // The help icon is shown only when logged in at creation time.
        findViewById(R.id.help_iv).setVisibility(Config._isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.help_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelHelpActivity.open(getContext());
            }
        });
        findViewById(R.id.left_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (hasTopBar) {
            findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        }


    }

    private void updateQiandaoView() {
        if (taskCenterBean != null) {
            List<TaskCenterBean.QdlistBean> qdList = taskCenterBean.getQdlist();
            // Cleared first so repeated refreshes replace the cells rather than appending another
            // row of them.
            showLayout.removeAllViews();
            int size = qdList.size();
            // Each day cell gets an equal share of the screen width. For example, 1080 px over 7
            // entries gives 154 px each, and the 2 px remainder is left unused. An empty list
            // draws no cell.
            int width = Config._ScreenWidth / Math.max(size, 1);
            for (int i = 0; i < size; ++i) {
                TaskCenterBean.QdlistBean qb = qdList.get(i);
                // Status 1 and 2 each get their own cell layout; any other status falls back to
                // show_qiandao_item3.
                int layouid = R.layout.show_qiandao_item3;
                if (qb.getStatus() == 1) {
                    layouid = R.layout.show_qiandao_item;
                } else if (qb.getStatus() == 2) {
                    layouid = R.layout.show_qiandao_item2;
                }

                if (getContext() != null) {
                    View layout = View.inflate(getContext(), layouid, null);
                    ((TextView) layout.findViewById(R.id.count_tv)).setText(qb.getNumDesc());
                    ((TextView) layout.findViewById(R.id.day_tv)).setText(qb.getDay());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    showLayout.addView(layout, params);
                    // Only status 2 cells are tappable, and they follow the same canQd check as
                    // the main sign-in button.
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


    public void getTaskList() {
        RequestFactory.getInstance().api().getTaskCenterInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<TaskCenterBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<TaskCenterBean> value) {
                        // On a failed response only the server message is shown; taskCenterBean
                        // and the list keep their previous contents.
                        if (!value.isSuccess()) {
                            showToast(value.getRm());
                        } else {
                            taskCenterBean = value.getData();
                            if (taskCenterBean != null) {
                                canQd = taskCenterBean.canQd();
                                contentLayout.setVisibility(View.VISIBLE);
                                updateQiandaoView();
                            }
                            // Marks that one row has been expanded, so only the first unfinished
                            // task in list order opens; type 10 tasks never take this slot.
                            boolean findFIrstExpand = false;

                            if (taskCenterBean != null && taskCenterBean.getTasklist() != null) {
                                for (TaskCenterBean.TasklistBean tb : taskCenterBean.getTasklist()) {
                                    int alld = tb.getTotal();
                                    int tod = tb.getToday();


                                    // Type 10 is always shown as open with the same label,
                                    // whatever its counts.
                                    if (tb.getTaskType() == 10) {
                                        tb.setText("立即完成");
                                        tb.setFinish(0);
                                    } else if (tb.getTaskType() == 1) {
                                        if (!tb.isFinish()) {
                                            tb.setText("立即完成");
                                            tb.setFinish(0);
                                            if (!findFIrstExpand) {
                                                tb.setExpand(true);
                                                findFIrstExpand = true;
                                            }
                                        } else {
                                            tb.setText("已完成");
                                            tb.setFinish(1);
                                        }
                                    } else {
                                        // Other types compare totals: total 3 and today 1 gives an
                                        // open task labelled with 1/3, while total 3 and today 3
                                        // gives a finished one labelled with 3/3. Type 3 drops the
                                        // count from either label.
                                        if (alld > tod) {
                                            if (!findFIrstExpand) {
                                                tb.setExpand(true);
                                                findFIrstExpand = true;
                                            }
                                            tb.setText("立即完成 " + tod + "/" + alld);
                                            if (tb.getTaskType() == 3) {
                                                tb.setText("立即完成");
                                            }
                                            tb.setFinish(0);
                                        } else {
                                            tb.setText("已完成 " + tod + "/" + alld);
                                            if (tb.getTaskType() == 3) {
                                                tb.setText("已完成");
                                            }
                                            tb.setFinish(1);
                                        }
                                    }
                                }
                            }
                            listAdapter.notifyDataSetChanged();
                            // Only locks the button; nothing here re-enables it if a later
                            // response says sign-in is open again.
                            if (!canQd) {
                                disableQiandaoBtn();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is hidden only here or in onComplete, so a failed
                        // response reaching onNext still ends through onComplete.
                        hideProgressDialog();
                        showToast("加载数据失败，请稍后重试");
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();

                    }
                });
    }

    private void disableQiandaoBtn() {
        findViewById(R.id.qiandao_layout).setEnabled(false);
        ((TextView) findViewById(R.id.qiandao_tv)).setText("已签到");

    }

    private void qiandao() {
        showProgressDialog("正在签到...");
        RequestFactory.getInstance().api().qiandao()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse value) {

                        // The server message is shown whether or not the sign-in succeeded.
                        hideProgressDialog();
                        showToast(value.getRm());
                        if (value.isSuccess()) {
                            // The button is locked before the refresh returns, so a second tap in
                            // that window gets the already-signed-in toast.
                            canQd = false;
                            disableQiandaoBtn();
                            // This dialog is hidden by the onComplete or onError of the
                            // getTaskList call that follows.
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

    /**
     * Task type of the last tapped task button; zero until one is tapped.
     */
    private int taskType;
    /**
     * Hides the progress dialog shown before sharing on each outcome and toasts success or
     * failure.
     */
    protected UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            hideProgressDialog();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (taskType == 20) {
            } else if (taskType == 30) {

            }
            // The same success toast is shown for both share task types.
            Toast.makeText(getApplicationContext(), "分享成功!", Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null error message into the text null before it is logged.
            Log.e("err", String.valueOf(throwable.getMessage()));
            hideProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            hideProgressDialog();
        }
    };

    @Override
    public UMShareListener getUmShareListener() {
        return umShareListener;
    }
}
