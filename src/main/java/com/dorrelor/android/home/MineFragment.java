/*
 * Backs the profile tab: it shows the logged-in user's summary or a logged-out placeholder, and
 * routes taps to other screens. On each resume it first redraws from the locally saved user. Then,
 * if Config._isLogin is set, it fetches the current user from the server, saves that user locally
 * and redraws again; onPause disposes this request through authRequest. Many entries send
 * logged-out users to LoginActivity for a result. onActivityResult redraws after a login, or
 * switches the HomeActivity tab after TaskCenterActivity returns. State is shared through Config
 * static fields and LocalDataUtil.
 */
package com.dorrelor.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseFragment;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.promotion.DevoteListActivity;
import com.dorrelor.android.promotion.EnterCodeActivity;
import com.dorrelor.android.promotion.ShoutuActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.settings.QAActivity;
import com.dorrelor.android.settings.SettingActivity;
import com.dorrelor.android.task.MyTaskActivity;
import com.dorrelor.android.user.FavHisActivity;
import com.dorrelor.android.user.FeedbackActivity;
import com.dorrelor.android.user.LoginActivity;
import com.dorrelor.android.user.MsgActivity;
import com.dorrelor.android.user.UInfoActivity;
import com.dorrelor.android.user.UlevelActivity;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.utils.LocalDataUtil;
import com.dorrelor.android.utils.WordCupUtil;
import com.umeng.analytics.MobclickAgent;
import com.xianwan.sdklibrary.util.XWUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MineFragment extends BaseFragment {


    private View loginUserLayout;
    private View logoutUserLayout;
    private View taskLayout;
    private View feedbackLayout;
    private View myEarnView;
    private View msgBtn;
    private TextView msgCountTv;
    private UserBean userBean;
    private ImageView wordCupImageView;
    private TextView jc_textView;
    /**
     * Handle of the most recent auth request, kept so that onPause can dispose it; each call to
     * updateData replaces it.
     */
    private Disposable authRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws from the stored copy first, so the screen is filled before the network reply
        // arrives.
        updateUserInfo();
        updateData();
    }

    private void updateData() {
        // Only logged-in users are refreshed from the server; the World Cup image below is loaded
        // in both cases.
        if(Config._isLogin){
            RequestFactory.getInstance().api().auth().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<UserBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            authRequest = d;
                        }

                        @Override
                        public void onNext(BaseResponse<UserBean> value) {
                            if(value.isSuccess()){
                                // The reply is saved before redrawing because updateUserInfo reads
                                // the user back through UserBean.localUserBean, not from this
                                // response.
                                UserBean userBean = value.getData();
                                Config.saveLocalUserInfo(MineFragment.this.getContext(), userBean);
                                updateUserInfo();
                            }
                        }

                        // Errors are ignored; the screen keeps the values already drawn from local
                        // storage.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        WordCupUtil.getWordCupSilderData(getContext(), wordCupImageView, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume asks again, so an answer that comes after the tab has gone is dropped
        if (authRequest != null) {
            authRequest.dispose();
        }
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.msg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin) {
                    // The login screen's result comes back to onActivityResult with this request
                    // code, which triggers a redraw.
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    MobclickAgent.onEvent(getContext(), "msg_click");
                    MsgActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.open(getActivity());
            }
        });
        view.findViewById(R.id.qa_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAActivity.open(getContext());
            }
        });
        taskLayout = view.findViewById(R.id.task_layout);
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin){
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    MyTaskActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.fav_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin){
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    FavHisActivity.open(getContext());

                }

            }
        });
        view.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Config.jczxId is the uid when no user info is stored; otherwise the user's
                // numeric id is turned into a string.
                String uid = Config.jczxId;
                if (Config._userInfo != null) {
                    uid = Config._userInfo.getId() + "";
                }
                // The SDK is initialised with the credentials and uid on every tap, before
                // jumpToAd is called.
                XWUtils.getInstance(MineFragment.this.getContext()).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", uid);
                XWUtils.getInstance(MineFragment.this.getContext()).jumpToAd();
                MobclickAgent.onEvent(MineFragment.this.getContext(), "xw_click");
            }
        });
        loginUserLayout = view.findViewById(R.id.login_avatar_layout);
        loginUserLayout.findViewById(R.id.avatar_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UInfoActivity.open(getContext());
            }
        });
        loginUserLayout.findViewById(R.id.hanshui_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab returns as the "tabindex" extra and is handled in
                // onActivityResult.
                TaskCenterActivity.openForResult(MineFragment.this, TaskCenterActivity.REQUEST_CODE);
            }
        });
        logoutUserLayout = view.findViewById(R.id.logout_avatar_layout);
        logoutUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same request code as LoginActivity.openForResult, so returning from
                // this login gets the same redraw.
                startActivityForResult(new Intent(getContext(), LoginActivity.class), LoginActivity.LOGIN_REQUEST_CODE);
            }
        });
        msgCountTv = view.findViewById(R.id.msg_count_tv);

        feedbackLayout = view.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin){
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    FeedbackActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.level_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UlevelActivity.open(getContext());
            }
        });
        view.findViewById(R.id.task_center_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.open(getContext());
            }
        });
        view.findViewById(R.id.new_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin) {
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    EarnActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.shoutu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin) {
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    ShoutuActivity.open(getContext());
                }
            }
        });
        view.findViewById(R.id.tudi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin) {
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    DevoteListActivity.open(getContext());
                }
            }
        });
        View enter_code_layout = view.findViewById(R.id.enter_code_layout);
        enter_code_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Config._isLogin) {
                    LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                }else {
                    EnterCodeActivity.open(getContext());
                }
            }
        });
        myEarnView = view.findViewById(R.id.earn_layout);
        // Guarded with a null check, so a layout without earn_layout skips this entry.
        if(myEarnView != null){
            myEarnView.setVisibility(View.VISIBLE);
            myEarnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!Config._isLogin) {
                        LoginActivity.openForResult(MineFragment.this, LoginActivity.LOGIN_REQUEST_CODE);
                    }else {
                        EarnActivity.open(getContext());
                    }
                }
            });
        }
        wordCupImageView = view.findViewById(R.id.word_cup_image_view_mine);
        jc_textView = view.findViewById(R.id.jc_textView10);


        final View guide_one = view.findViewById(R.id.guide_one);
        // The guide is shown once. Its flag is saved as soon as it is displayed, not when it is
        // dismissed, so later visits skip it whether or not it was tapped.
        boolean mineGuide = LocalDataUtil.getBoolValue(getContext(), "mine_guide");
        if(!mineGuide) {
            guide_one.setVisibility(View.VISIBLE);
            guide_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guide_one.setVisibility(View.GONE);
                }
            });
            LocalDataUtil.setValue(getContext(), "mine_guide", true);
        }


        // The channel name is compared case-insensitively; on that channel the game entry is
        // hidden.
        if(Config._Channel.equalsIgnoreCase("vivo")){
            view.findViewById(R.id.game_layout).setVisibility(View.GONE);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login is recognised by a result code equal to the request code, not by RESULT_OK.
        if(requestCode == LoginActivity.LOGIN_REQUEST_CODE && resultCode == LoginActivity.LOGIN_REQUEST_CODE){
            updateUserInfo();
        } else if (requestCode == TaskCenterActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){

            // The extra defaults to 0, so a missing tab index goes to the home tab; 1 goes to the
            // task tab, and any other value does nothing.
            int index = data.getIntExtra("tabindex", 0);
            if(index == 0){
                HomeActivity activity = (HomeActivity)getActivity();
                HomeActivity.goToHome();
            } else if(index == 1) {
                ((HomeActivity) getActivity()).goTask();
            }
        }
    }

    /**
     * Shows one of two avatar layouts and fills the counters. The logged-in branch reads only the
     * locally stored user, so callers must save new data before calling this method.
     */
    public void updateUserInfo() {
        if (Config._isLogin) {
            userBean = UserBean.localUserBean(getContext());
            // If the flag says logged in but no user is stored, the views are left as they were.
            if(userBean != null) {
                loginUserLayout.setVisibility(View.VISIBLE);
                logoutUserLayout.setVisibility(View.GONE);
                ImageView iv = loginUserLayout.findViewById(R.id.avatar_iv);
                GlideUtil.loadCircleImage(getContext(), iv, userBean.getAvatar(), R.drawable.default_avatar);
                TextView nameTv = loginUserLayout.findViewById(R.id.name_tv);
                nameTv.setText(userBean.getName());
                TextView hanshuiTV = loginUserLayout.findViewById(R.id.hanshui_tv);
                hanshuiTV.setText(userBean.getHanshui());
                TextView codeTV = loginUserLayout.findViewById(R.id.prom_code_tv);
                codeTV.setText("我的邀请码: " + userBean.getPromo_code());

                TextView levelTv = loginUserLayout.findViewById(R.id.level_tv);
                levelTv.setText(userBean.getLevel());

                TextView level_title_tv = loginUserLayout.findViewById(R.id.level_title_tv);
                level_title_tv.setText(userBean.getLevel_title());

                // A count of zero or less clears the badge instead of showing "0".
                if (Config._unreadCount > 0) {
                    msgCountTv.setText("" + Config._unreadCount);

                } else {
                    msgCountTv.setText("");
                }
                int task_count = userBean.getTask_count();
                // The task badge is capped at two digits: for example, 150 pending tasks shows as
                // 99, and 42 shows as 42.
                if (task_count > 99) {
                    task_count = 99;
                }
                ((TextView) (taskLayout.findViewById(R.id.info_tv))).setText(String.valueOf(task_count));
                // The gold figure comes from the user's nested profile, not from the user bean
                // itself.
                jc_textView.setText(String.valueOf(userBean.getProfile().getGold()));
            }
        }else{
            // When logged out, the counters are reset to 0 and the badge is cleared, so figures
            // from a previous login do not remain.
            logoutUserLayout.setVisibility(View.VISIBLE);
            loginUserLayout.setVisibility(View.GONE);
            ((TextView)(taskLayout.findViewById(R.id.info_tv))).setText("0");
            jc_textView.setText("0");
            msgCountTv.setText("");
        }
    }
}
