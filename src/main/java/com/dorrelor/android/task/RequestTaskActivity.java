/*
 * Screen for applying to take a task, or saving that application, for the task whose id arrives in
 * the launching intent. On creation it asks the server for an earlier application to that task,
 * and if there is none it falls back to the user's agency profile to prefill company, contact name
 * and phone. Submit runs the full validation, including a check that the expected price lies
 * inside the range taken from the 'price' extra, if any, while save skips everything but the phone
 * check.
 * Both buttons serialize the same field map to JSON with Gson, send it as one string, and on
 * success set RESULT_OK before finishing.
 */
package com.dorrelor.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.RequestAgencyInfoBean;
import com.dorrelor.android.request.bean.TaskRequestInfoBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RequestTaskActivity extends BaseActivity {

    /**
     * Callers pass this as the requestCode; nothing inside this class reads it.
     */
    public static int REQUEST_CODE = 103;

    /**
     * Launches without a 'price' extra, so price stays null and submit has no range to check the
     * expected price against; only the overload below supplies one.
     */
    public static void openForResult(Activity activity, String taskID, int requestCode,boolean fromMessge) {
        Intent intent = new Intent(activity, RequestTaskActivity.class);
        intent.putExtra("taskid",taskID);
        if (fromMessge){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * price is expected in the form '¥min~max', which requestTask splits when checking the
     * expected price.
     */
    public static void openForResult(Activity activity, String taskID,String price, int requestCode,boolean fromMessge) {
        Intent intent = new Intent(activity, RequestTaskActivity.class);
        intent.putExtra("taskid",taskID);
        intent.putExtra("price",price);
        if (fromMessge){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Form inputs bound in initView; both updateView overloads and requestTask read or write
     * them.
     */
    private EditText coEt, allEt, dailyEt, priceEt, nameEt, phoneEt, descEt;
    /**
     * From the 'taskid' extra; used both to look up an earlier application and as the taskId
     * request parameter.
     */
    private String taskId;
    /**
     * Raw range text from the 'price' extra, parsed only when submitting.
     */
    private String price;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come before getInfo, which needs taskId, and initView must too, so the
        // fields exist when the response fills them.
        initData();
        initView();
        getInfo();
    }

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
            price = getIntent().getStringExtra("price");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_request_task);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coEt = findViewById(R.id.co_et);
        allEt = findViewById(R.id.all_et);
        dailyEt = findViewById(R.id.daily_et);
        priceEt = findViewById(R.id.price_et);
        nameEt = findViewById(R.id.name_et);
        phoneEt = findViewById(R.id.phone_et);
        descEt = findViewById(R.id.desc_et);
        findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTask(false);
            }
        });
        // Save reuses the same request with isSaveBtn true, which relaxes validation and marks the
        // request as a save.
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTask(true);
            }
        });
        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();

                // keep at most two digits after the decimal point
                int posDot = temp.indexOf(".");
                // Returns when there is no dot (-1) or the dot is the first character (0), so
                // '.123' is left untouched.
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });
    }

    /**
     * isSaveBtn selects between submit, with every check, and save, with only the phone check; the
     * flag also sets the dialog text, the saveToMyTask value and whether MyTaskActivity opens
     * afterwards.
     */
    private void requestTask(final boolean isSaveBtn) {
        String coStr = coEt.getText().toString();
        String allStr = allEt.getText().toString();
        String dailyStr = dailyEt.getText().toString();
        String priceStr = priceEt.getText().toString();
        String nameStr = nameEt.getText().toString();
        String phoneStr = phoneEt.getText().toString();
        String descStr = descEt.getText().toString();
        if (!isSaveBtn) {
            if (TextUtils.isEmpty(coStr)) {
                showToast("请输入公司名称");
                return;
            }
            if (TextUtils.isEmpty(allStr)) {
                showToast("请输入计划完成总任务数");
                return;
            }
            // parseInt throws on text such as '12a' or on values beyond int range, so both the
            // exception and a non-positive number lead to the same prompt.
            try {
                int intStr = Integer.parseInt(allStr);
                if (intStr<= 0) {
                    showToast("请输入有效的计划完成总任务数");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入有效的计划完成总任务数");
                return;
            }
            if (TextUtils.isEmpty(dailyStr)) {
                showToast("请输入每日计划完成总任务数");
                return;
            }
            try {
                int intStr = Integer.parseInt(dailyStr);
                if (intStr<= 0) {
                    showToast("请输入有效每日计划完成总任务数");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入有效每日计划完成总任务数");
                return;
            }
            if (TextUtils.isEmpty(priceStr)) {
                showToast("请输入期望最低价格");
                return;
            }
            // Decimals such as '2.5' parse here; zero or negative prices are refused just like
            // text that cannot be parsed.
            try {
                float intStr = Float.parseFloat(priceStr);
                if (intStr <= 0) {
                    showToast("请输入有效期望最低价格");
                    return;
                }
            } catch (Exception e) {
                showToast("请输入有效期望最低价格");
                return;
            }


            // price range has the form "¥min~max"; opened without one, there is none to check
            if (price != null) {
                String price1 = price.split("~")[0].split("¥")[1].trim();
                // With the line above, a price of '¥1.5~3' gives price1 '1.5' and price2 '3'; an
                // expected price of 4 lies above price2 and is refused with the range in the
                // message, while 1.5 and 3 themselves pass because both bounds are inclusive.
                String price2 = price.split("~")[1].trim();
                if (Float.parseFloat(priceStr) < Float.parseFloat(price1)||Float.parseFloat(priceStr) > Float.parseFloat(price2)) {
                    showToast("期望价格只能在任务价格区间[ "+price1+"-"+price2+" ]");
                    return;
                }
            }


            // Contact name and phone are only checked for emptiness here; the format check below
            // applies to both buttons.
            if (TextUtils.isEmpty(nameStr)) {
                showToast("请输入联系人姓名");
                return;
            }
            if (TextUtils.isEmpty(phoneStr)) {
                showToast("请输入联系人电话");
                return;
            }
        }

        // This also runs for save, so nothing can be saved unless the phone field holds exactly 11
        // digits.
        if (!phoneStr.matches("\\d{11}$")) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog(isSaveBtn ? "正在保存..." : "正在提交申请...");
            HashMap<String, String> params = new HashMap<>();
            params.put("companyName", coStr);
            params.put("planedTotalTasks", allStr);
            params.put("planedTotalTasksPerDay", dailyStr);
            params.put("expectedPrice", priceStr);
            params.put("contactName", nameStr);
            params.put("mobileNumber", phoneStr);
            params.put("expirence", descStr);
            params.put("taskId", taskId);
            // An empty string, not 'false', marks a plain submission.
            params.put("saveToMyTask", isSaveBtn ? "true" : "");
            Gson gson = new GsonBuilder().create();
            // The whole map travels to requestTask as one JSON string argument rather than as
            // separate fields.
            String fieldStr = gson.toJson(params);
            showProgressDialog("正在提交...");
            RequestFactory.getInstance().api().requestTask(fieldStr).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(BaseResponse value) {

                    Toast.makeText(RequestTaskActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                    // RESULT_OK reaches the caller's onActivityResult; after a save MyTaskActivity
                    // is opened before this screen finishes.
                    if (value.isSuccess()) {
                        setResult(RESULT_OK);
                        if (isSaveBtn) {
                            MyTaskActivity.open(RequestTaskActivity.this);
                        }
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideProgressDialog();
                    Toast.makeText(RequestTaskActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete() {
                    hideProgressDialog();
                }
            });
        }
    }


    /**
     * Prefills every field from the earlier application and shows its status text; when the status
     * is DRAFT the save button is hidden, leaving only submit.
     */
    private void updateView(TaskRequestInfoBean ib) {
        coEt.setText(ib.getCompanyName());
        allEt.setText(ib.getPlanedTotalTasks());
        dailyEt.setText(ib.getPlanedTotalTasksPerDay());
        priceEt.setText(ib.getExpectedPrice());
        nameEt.setText(ib.getContactName());
        phoneEt.setText(ib.getMobileNumber());
        descEt.setText(ib.getExpirence());
        findViewById(R.id.status_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_tv)).setText(ib.getStatusDesc());
        if (ib.getStatus().equals("DRAFT")) {
            findViewById(R.id.save_tv).setVisibility(View.GONE);
        }
    }

    /**
     * Fallback prefill from the agency profile, which supplies only company, contact name and
     * phone; the task-specific fields stay empty.
     */
    private void updateView(RequestAgencyInfoBean agencyInfoBean) {
        coEt.setText(agencyInfoBean.getCompanyName());
        nameEt.setText(agencyInfoBean.getProposerName());
        phoneEt.setText(agencyInfoBean.getMobileNumber());
    }

    /**
     * Looks up an earlier application for taskId; a non-success reply or empty data starts
     * loadAgencyInfo instead, while a network error leaves the form empty.
     */
    private void getInfo() {
        showProgressDialog("正在加载数据...");
        RequestFactory.getInstance().api().getTaskRequestInfo(taskId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<TaskRequestInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<TaskRequestInfoBean> value) {
                if (!value.isSuccess()) {
                    loadAgencyInfo();
                } else {
                    TaskRequestInfoBean tb = value.getData();
                    if (tb == null) {
                        loadAgencyInfo();
                    } else {
                        updateView(tb);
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

    /**
     * Second request, started from getInfo's onNext; it shows no dialog of its own but hides the
     * dialog when it ends, and ignores failed replies without a message.
     */
    private void loadAgencyInfo() {
        RequestFactory.getInstance().api().getAgencyInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<RequestAgencyInfoBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<RequestAgencyInfoBean> value) {
                if (value.isSuccess()) {
                    RequestAgencyInfoBean ib = value.getData();
                    if (ib != null) {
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
