/*
 * Shows a task's input fields, lets the user attach images and sends the filled values back to the
 * server. onCreate reads the task id from the launching intent, builds the screen, then loads the
 * task's field definitions. A successful load fills the shared bean, which updateView turns into
 * one input row per field, an attachment strip and a status label. Chosen images are compressed
 * and uploaded one at a time, each success being prepended to the bean's attachments. Deletions in
 * the strip collect attachment ids, which submit sends with the field values as JSON; a successful
 * submit returns RESULT_OK to the caller.
 */
package com.dorrelor.android.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.TaskPicUploadFactory;
import com.dorrelor.android.request.bean.TaskFieldsBean;
import com.dorrelor.android.utils.GlideUtil;
import com.dorrelor.android.views.CommonPopupWindow;
import com.dorrelor.android.views.HotSliderSpaceItemDecoration;

import id.zelory.compressor.Compressor;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class TaskSubmitActivity extends BaseActivity {

    /**
     * Request code used when either of the two picker launches starts, and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE = 105;
    /**
     * Read from the "taskid" extra. It names the task to load and to submit, and is also sent as
     * the attachOwnerId of every uploaded image.
     */
    private String taskId;
    /**
     * Null until getNeedFields gets a successful response. The adapter, updateView, submit and the
     * upload callbacks all read this one instance.
     */
    private TaskFieldsBean bean;
    /**
     * Holds one inflated row per entry of bean.getFields(), in the same order; submit depends on
     * that alignment to pair each row with its field.
     */
    private LinearLayout fieldsLayout;
    private View submitBtn;

    private RecyclerView recyclerView;
    private View uploadPicLayout;
    private CommonPopupWindow popupWindow;
    private TextView statusView;

    /**
     * Starts this screen so the caller gets RESULT_OK back once a submission succeeds. The taskId
     * goes under the same "taskid" key that initData reads.
     */
    public static void openForResult(Activity context, String taskId, int requestCode, boolean newTask) {
        Intent intent = new Intent(context, TaskSubmitActivity.class);
        intent.putExtra("taskid", taskId);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before getNeedFields, which needs taskId. initView must also run
        // first, because updateView writes into the views it looks up.
        initData();
        initView();
        getNeedFields();
    }

    private void initData() {
        if (getIntent() != null) {
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    private void initView() {
        setContentView(R.layout.activity_task_submit);
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fieldsLayout = findViewById(R.id.fields_layout);

        submitBtn = findViewById(R.id.take_task_layout);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        uploadPicLayout = findViewById(R.id.upload_pic_layout);
        findViewById(R.id.select_pic_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M the permission is granted at install, so the picker opens
                // directly. The code 321 must match the check in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(TaskSubmitActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TaskSubmitActivity.this, permissions, 321);
                } else {
                    // Lets the user pick up to 9 images in multi-select mode. The result arrives
                    // in onActivityResult under REQUEST_IMAGE.
                    MultiImageSelector.create()
                            .count(9)
                            .multi()
                            .start(TaskSubmitActivity.this, REQUEST_IMAGE);
                }
            }
        });

        recyclerView = findViewById(R.id.slider_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sliderAdapter);
        recyclerView.addItemDecoration(new HotSliderSpaceItemDecoration(10));

        statusView = findViewById(R.id.textView_status);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any other request code, leaves the current attachments untouched.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            List<String> files = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
            if (files != null && files.size() > 0) {
                // Resetting the index and the failure flag for each new selection keeps an earlier
                // batch's failure from changing this batch's final message.
                tobeUploadFile = files;
                curIndex = 0;
                uploadFailed = false;
                showProgressDialog("正在上传图片...");
                uploadPics();
            }
        }
    }

    private int curIndex;
    private List<String> tobeUploadFile;
    // Set when an image of the selection is skipped, so its end reports no success.
    private boolean uploadFailed;

    /**
     * Refreshes the strip only when the bean has at least one attachment. If every upload failed
     * and the list is still empty, nothing is redrawn.
     */
    private void updatePicView() {
        if (bean == null || bean.getAttachments() == null || bean.getAttachments().size() == 0) {
            return;
        }
        sliderAdapter.notifyDataSetChanged();
    }

    // Uploads the selected images one at a time, advancing curIndex after each.
    private void uploadPics() {
        if (tobeUploadFile != null) {
            // Ends the chain. With three paths, curIndex reaches 3 after the third one is handled.
            // The toast reports failure if any single image was skipped along the way.
            if (curIndex >= tobeUploadFile.size()) {
                showToast(uploadFailed ? "上传图片失败,请稍后重试" : "上传图片成功");
                hideProgressDialog();
                updatePicView();
                return;
            }
            String path = tobeUploadFile.get(curIndex);
            File compressdFile;
            try {
                // Each image is scaled to fit within 720×720 at quality 60 before upload. Only the
                // compressed copy is sent.
                compressdFile = new Compressor(this)
                        .setMaxWidth(720)
                        .setMaxHeight(720)
                        .setQuality(60)
                        .compressToFile(new File(path));
            } catch (IOException e) {
                // A compression failure skips that image at once and moves to the next one in the
                // same call. This recursion goes at most as deep as the selection, which is 9
                // images.
                uploadFailed = true;
                curIndex++;
                uploadPics();
                return;
            }
            uploadFile(compressdFile);
        }
    }

    /**
     * Sends one compressed image. Its response callbacks advance curIndex and call uploadPics
     * again, so only one upload is in flight at a time.
     */
    private void uploadFile(File file) {
        if (file != null) {
            Map<String, RequestBody> params = new HashMap<>();
            // The owner id goes as a plain-text multipart field next to the file part.
            params.put("attachOwnerId", convertToRequestBody(taskId));
            MultipartBody.Part part = filesToMultipartBodyPart(file);
            TaskPicUploadFactory.getInstance().api().uploadPic(params, part).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean.AttachmentsBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean.AttachmentsBean> value) {
                            if (value.isSuccess()) {
                                TaskFieldsBean.AttachmentsBean ab = value.getData();
                                if (bean.getAttachments() == null) {
                                    bean.setAttachments(new ArrayList<TaskFieldsBean.AttachmentsBean>());
                                }
                                // Inserting at index 0 puts the newest image first. Uploading x
                                // then y onto an existing list [e] gives [y, x, e].
                                bean.getAttachments().add(0, ab);
                            } else {
                                uploadFailed = true;
                            }
                            // A refused image is skipped like a failed one, and the next starts.
                            curIndex++;
                            uploadPics();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // A network or parsing error counts like a refusal from the server:
                            // the image is skipped and the batch continues.
                            uploadFailed = true;
                            curIndex++;
                            uploadPics();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        // The file is sent as a part named "file" with type image/jpeg, under the compressed
        // file's own name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }

    private RequestBody convertToRequestBody(String param) {
        return RequestBody.create(MediaType.parse("text/plain"), param);
    }

    /**
     * Rebuilds the screen from the bean: title, price, one editable row per field, the attachment
     * strip and a status label.
     */
    private void updateView() {
        if (bean != null) {
            ((TextView) findViewById(R.id.name_tv)).setText(bean.getTitle());
            ((TextView) findViewById(R.id.price_tv)).setText(bean.getPrice());

            if (bean.getFields() != null) {
                // Clearing first means a repeated call replaces the rows instead of adding
                // duplicates.
                fieldsLayout.removeAllViews();
                for (TaskFieldsBean.FieldsBean field : bean.getFields()) {
                    View filedview = View.inflate(this, R.layout.fields_item, null);
                    ((TextView) filedview.findViewById(R.id.title_tv)).setText(field.getTitle() + ":");
                    EditText fieldEt = ((EditText) filedview.findViewById(R.id.value_et));
                    fieldEt.setHint("请输入" + field.getTitle());
                    // Prefills values already saved on the server, so a task being resubmitted
                    // shows its earlier input.
                    if (!TextUtils.isEmpty(field.getValue())) {
                        fieldEt.setText(field.getValue());
                    }
                    // Two specific titles, compared case-insensitively, get multi-line text areas.
                    // The second allows 10 to 100 lines, the first 3 to 5.
                    if (field.getTitle().equalsIgnoreCase("备注")) {
                        fieldEt.setMinLines(3);
                        fieldEt.setMaxLines(5);
                        fieldEt.setGravity(Gravity.TOP);
                        fieldEt.setSingleLine(false);
                        fieldEt.setBackgroundResource(R.drawable.shap_textarea);
                    } else if (field.getTitle().equalsIgnoreCase("内容")) {
                        fieldEt.setMinLines(10);
                        fieldEt.setMaxLines(100);
                        fieldEt.setGravity(Gravity.TOP);
                        fieldEt.setSingleLine(false);
                        fieldEt.setBackgroundResource(R.drawable.shap_textarea);
                    }
                    fieldsLayout.addView(filedview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // The image section is only made visible when the task requires attachments; otherwise
            // it keeps the layout's default visibility.
            if (bean.requireAttachment()) {
                uploadPicLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                sliderAdapter.notifyDataSetChanged();
            }

            // Each status is checked on its own, case-insensitively. Only an approved task hides
            // the submit button, and a status not listed here leaves the label as it was.
            if (bean.getStatus().equalsIgnoreCase("APPROVED")) {
                submitBtn.setVisibility(View.GONE);
                statusView.setText("审核状态:  已核销");
            }
            if (bean.getStatus().equalsIgnoreCase("NEW")) {
                statusView.setVisibility(View.GONE);
            }
            if (bean.getStatus().equalsIgnoreCase("SUBMITED")) {
                statusView.setText("审核状态:  待审核");
            }
            if (bean.getStatus().equalsIgnoreCase("REJECTED")) {
                statusView.setText("审核状态:  未通过");
            }
        }
    }

    /**
     * Reads every row's text, stops at the first empty field, and posts the values as a JSON
     * object keyed by field id.
     */
    private void submit() {
        if (bean != null) {
            HashMap<String, String> fieldsParam = new HashMap<>();
            for (int i = 0; i < fieldsLayout.getChildCount(); i++) {
                EditText et = (EditText) fieldsLayout
                        .getChildAt(i)
                        .findViewById(R.id.value_et);
                String value = et.getText().toString();
                // The row at index i was inflated for field i in updateView, so the same index
                // finds the matching field id and title.
                TaskFieldsBean.FieldsBean fieldsBean = bean.getFields().get(i);
                // Every field is mandatory. The first empty one aborts with a toast naming it, and
                // no request is sent.
                if (TextUtils.isEmpty(value)) {
                    showToast("请您填写" + fieldsBean.getTitle());
                    return;
                } else {
                    fieldsParam.put(fieldsBean.getId(), value);
                }
            }

            // Only added when at least one attachment was deleted, as a comma-separated id list
            // under its own key.
            if (!TextUtils.isEmpty(removedAttachmentIds)) {
                fieldsParam.put("removedAttachmentIds", removedAttachmentIds);
            }
            Gson gson = new GsonBuilder().create();
            // For example, {"f1":"abc","removedAttachmentIds":"a,b"}. HashMap gives no order for
            // the keys.
            final String fieldStr = gson.toJson(fieldsParam);
            showProgressDialog("正在提交...");
            RequestFactory.getInstance().api().submitTask(taskId, fieldStr, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean> value) {
                            // The server's message is shown either way. Only a successful response
                            // sets RESULT_OK and closes the screen.
                            showToast(value.getRm());
                            if (value.isSuccess()) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskSubmitActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            // The progress dialog is hidden here or in onError, once the stream
                            // ends.
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Loads the task's fields, attachments and status. With an empty taskId no request is made and
     * the screen stays blank.
     */
    private void getNeedFields() {
        if (!TextUtils.isEmpty(taskId)) {
            showProgressDialog("正在加载数据...");
            RequestFactory.getInstance().api().getNeedFields(taskId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<TaskFieldsBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<TaskFieldsBean> value) {
                            // On a refused response the server's message is shown and bean stays
                            // null, so submit and the strip stay inactive.
                            if (!value.isSuccess()) {
                                Toast.makeText(TaskSubmitActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                bean = value.getData();
                                updateView();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(TaskSubmitActivity.this, "加载数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Comma-separated ids of attachments deleted in the strip; an empty string means none were
     * deleted. Deleting "a" and then "b" gives "a,b".
     */
    private String removedAttachmentIds = "";
    /**
     * Initialized with the instance, so it already exists when initView attaches it in onCreate.
     * It reads its items straight from bean.getAttachments().
     */
    private RecyclerView.Adapter<HotSliderViewHolder> sliderAdapter = new RecyclerView.Adapter<HotSliderViewHolder>() {
        @Override
        public HotSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HotSliderViewHolder(View.inflate(parent.getContext(), R.layout.task_pic_slider_item, null));
        }

        @Override
        public void onBindViewHolder(HotSliderViewHolder holder, int position) {
            // The position indexes the bean's attachment list directly. getItemCount bounds it by
            // that list's size.
            TaskFieldsBean.AttachmentsBean ab = bean.getAttachments().get(position);
            holder.setCover(ab.getPath());

            View deletTv = holder.getDeleteV();
            // The delete button and the item are tagged with the bound attachment object, so a
            // click acts on that object rather than on a position that may have shifted.
            deletTv.setTag(ab);
            deletTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskFieldsBean.AttachmentsBean a = (TaskFieldsBean.AttachmentsBean) v.getTag();
                    if (a != null) {
                        // Removal is by object, so the entry goes from the list even if other
                        // items moved after this row was bound. Its id is then recorded for the
                        // server.
                        bean.getAttachments().remove(a);
                        if (TextUtils.isEmpty(removedAttachmentIds)) {
                            removedAttachmentIds = a.get_id();
                        } else {
                            removedAttachmentIds = removedAttachmentIds + "," + a.get_id();
                        }
                        sliderAdapter.notifyDataSetChanged();
                    }
                }
            });
            holder.itemView.setTag(ab);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskFieldsBean.AttachmentsBean a = (TaskFieldsBean.AttachmentsBean) v.getTag();
                    if (a != null) {
                        showPicPopup(a.getPath());
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // Returns 0 until the bean and its attachment list exist, so the adapter can be
            // attached before the data loads.
            return bean != null && bean.getAttachments() != null ? bean.getAttachments().size() : 0;
        }
    };

    /**
     * Opens a full-screen popup showing one image. Each call builds a new popup and replaces the
     * field, so only the latest one can be dismissed through it.
     */
    private void showPicPopup(String url) {
        View popupView = View.inflate(this, R.layout.pic_show_view, null);
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();

        ImageView iv = popupView.findViewById(R.id.pic_show_iv);
        Glide.with(this)
                .load(url)
                .into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the enlarged image closes the popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The popup is anchored centered on the activity's content view.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * One strip item: a cover image plus a delete control, which the adapter wires up on each
     * bind.
     */
    private class HotSliderViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverIv;
        private View deleteV;

        public HotSliderViewHolder(View itemView) {
            super(itemView);
            coverIv = itemView.findViewById(R.id.cover_iv);
            deleteV = itemView.findViewById(R.id.delete_tv);
        }

        public View getDeleteV() {
            return deleteV;
        }

        public void setCover(String cover) {
            GlideUtil.loadCrossfadeImage(TaskSubmitActivity.this, coverIv, cover, 0);
        }
    }
    /**
     * Only the first entry is checked before the picker opens. The whole array is passed to the
     * permission request.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            // If the user grants the permission, the picker opens with the same settings as a
            // direct tap. A denial does nothing, so the user has to tap again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MultiImageSelector.create()
                        .count(9)
                        .multi()
                        .start(this, REQUEST_IMAGE);
            }
        }
    }
}
