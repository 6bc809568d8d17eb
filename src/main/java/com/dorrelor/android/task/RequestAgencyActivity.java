/*
 * Screen for applying as an agency. On creation it fetches any existing application from the
 * server and, if one exists, fills the six inputs and reveals the status area; the submit button
 * checks the fields in a fixed order and posts them as a map. Both network calls subscribe on the
 * io scheduler and deliver on the main thread, so their callbacks may touch views directly. The
 * progress dialog shown before each call is hidden in onComplete or onError, whichever ends the
 * stream.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.RequestAgencyInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RequestAgencyActivity extends BaseActivity {

    /**
     * Bound in initView, read by requestAgency and written by updateView, so both of those depend
     * on initView having run first.
     */
    private EditText coEt, busiEt, scaleEt, cityEt, phoneEt, proposerName_et;

    /**
     * Callers pass this as the requestCode; nothing inside this class reads it.
     */
    public static int REQUEST_CODE = 103;

    /**
     * Starts the screen from a fragment so that fragment's onActivityResult receives the outcome;
     * fromMessge adds FLAG_ACTIVITY_NEW_TASK to the intent.
     */
    public static void openForResult(Fragment fragment, int requestCode,boolean fromMessge) {
        Intent intent = new Intent(fragment.getContext(), RequestAgencyActivity.class);
        if (fromMessge){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * Same as the fragment overload, but the given activity receives the outcome.
     */
    public static void openForResult(Activity activity, int requestCode,boolean fromMessge) {
        Intent intent = new Intent(activity, RequestAgencyActivity.class);
        if (fromMessge){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView sets the content view and binds the fields that getInfo's
        // callback later fills through updateView.
        initData();
        initView();
        getInfo();
    }

    private void initData() {
        if (getIntent() == null) {
        }
    }

    private void initView() {
        setContentView(R.layout.activity_request_agency);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coEt = findViewById(R.id.co_et);
        busiEt = findViewById(R.id.busi_et);
        scaleEt = findViewById(R.id.guimo_et);
        cityEt = findViewById(R.id.city_et);
        phoneEt = findViewById(R.id.phone_et);
        proposerName_et = findViewById(R.id.proposerName_et);
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAgency();
            }
        });
    }

    /**
     * Reads all six fields and validates them in a fixed order, showing only the first problem as
     * a toast and sending nothing; an empty company name is reported even when the phone is also
     * empty.
     */
    private void requestAgency(){
        String coStr = coEt.getText().toString();
        String busiStr = busiEt.getText().toString();
        String cityStr = cityEt.getText().toString();
        String scaleStr = scaleEt.getText().toString();
        String phoneStr = phoneEt.getText().toString();
        String pnamestr = proposerName_et.getText().toString();
        if (TextUtils.isEmpty(coStr)) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(busiStr)) {
            Toast.makeText(this, "请输入擅长业务", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(cityStr)) {
            Toast.makeText(this, "请输入覆盖城市", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(scaleStr)) {
            Toast.makeText(this, "请输入日任务规模", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phoneStr)) {
            Toast.makeText(this, "请输入联系手机号码", Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(pnamestr)) {
            Toast.makeText(this, "请输入联系人信息", Toast.LENGTH_SHORT).show();
        }else if (!phoneStr.matches("\\d{11}$")) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog("正在提交申请...");
            // Keys are the field names the request API receives; values are the raw, untrimmed
            // text of each input.
            HashMap<String, String> params = new HashMap<>();
            params.put("companyName", coStr);
            params.put("businessDesc", busiStr);
            params.put("coverCities", cityStr);
            params.put("dailyTasksAbility", scaleStr);
            params.put("mobileNumber", phoneStr);
            params.put("proposerName", pnamestr);
            RequestFactory.getInstance().api().requestAgency(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaseResponse value) {
                    // The server's message rm is shown whether or not the request succeeded; only
                    // success closes the screen, with the result 100 that the callers take for
                    // success, otherwise the user can correct the form and submit again.
                    Toast.makeText(RequestAgencyActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    if (value.isSuccess()) {
                        setResult(100);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(RequestAgencyActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    // A normal end of the stream hides the dialog here, and onError does the same
                    // on failure, so exactly one of the two clears it.
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Fills the form from a saved application and makes the status row and progress_view visible;
     * they stay as the layout defines them while no saved application exists.
     */
    private void updateView(RequestAgencyInfoBean ib){
        coEt.setText(ib.getCompanyName());
        busiEt.setText(ib.getBusinessDesc());
        scaleEt.setText(ib.getDailyTasksAbility());
        cityEt.setText(ib.getCoverCities());
        phoneEt.setText(ib.getMobileNumber());
        proposerName_et.setText(ib.getProposerName());
        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.status_tv)).setText(ib.getStatusDesc());
        findViewById(R.id.progress_view).setVisibility(View.VISIBLE);
    }

    /**
     * Loads the current user's existing agency application; a failed reply or an empty data
     * payload leaves the form blank and editable.
     */
    private void getInfo(){
        showProgressDialog("正在加载数据...");
        RequestFactory.getInstance().api().getAgencyInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<RequestAgencyInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<RequestAgencyInfoBean> value) {
                // A failed reply shows nothing, so the user simply sees an empty form rather than
                // an error.
                if (value.isSuccess()) {
                    RequestAgencyInfoBean ib = value.getData();
                    if (ib!=null){
                        updateView(ib);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete() {
                hideProgressDialog();
            }
        });
    }
}
