/*
 * Runs a chat-style feedback thread: onCreate loads earlier messages from the server, and the user
 * can send either typed text or an image picked from the gallery. Each send goes through
 * sendFeedback. When it succeeds, the FeedbackBean the server returns is appended to the shared
 * list field, which listAdapter draws. The adapter puts user messages on the right and staff
 * replies on the left. A layout-change listener on the root view, added again on every resume,
 * jumps to the last row when the root's height changes by more than a fifth of the screen, which
 * it treats as the soft keyboard opening or closing.
 */
package com.dorrelor.android.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.FeedbackBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.utils.GlideUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Shared between the fetch, both send callbacks and the adapter; null until the first
     * successful load and created on demand when a message is sent.
     */
    private List<FeedbackBean> list;

    private View rootView;

    private EditText msgEt;

    /**
     * Matched in onActivityResult to tell the gallery pick apart from other results.
     */
    private int ALBUM_REQUEST_CODE = 1001;

    /**
     * Only the first entry is checked in checkPermission, while the whole array is passed to
     * requestPermissions.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private int screenHeight = 0;//屏幕高度
    /**
     * Example: a 1920-pixel-high screen gives a threshold of 384 pixels.
     */
    private int keyHeight = 0; //软件盘弹起后所占高度阀值

    public static void open(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
        // The dialog shown here is hidden by getList's onError or onComplete.
        showProgressDialog("正在加载...");
        getList();
    }

    private void initView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        listView = findViewById(R.id.listview);
        listView.setAdapter(listAdapter);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rootView = findViewById(R.id.root_layout);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
        keyHeight = screenHeight / 5;//判断软件盘弹起阀值

        msgEt = findViewById(R.id.send_et);
        // send
        findViewById(R.id.send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = msgEt.getText().toString();

                // TextUtils.isEmpty covers both null and zero-length text; whitespace-only text
                // still gets sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedbackActivity.this, "请输入您宝贵的意见和建议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passing a null part sends the request down the text branch of sendFeedback.
                sendFeedback(content, null);
            }
        });

        // pic
        findViewById(R.id.pic_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If permission has just been requested, nothing opens now, and the user must tap
                // again once it is granted.
                if (checkPermission()) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    // Restricts the pick to images in external media storage, so the returned Uri
                    // can be queried for its DATA column in onActivityResult.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiucaizixun/";
                    File appDir = new File(storePath);
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    String fileName  = "feedback"+ new Date().getTime() + ".jpg";
                    File file = new File(appDir, fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    startActivityForResult(intent, ALBUM_REQUEST_CODE);
                }
            }
        });

    }

    private boolean checkPermission() {
        boolean success = false;
        // Below API 23 permissions are granted at install, so the check is skipped and true is
        // returned; on 23 and above a missing grant triggers a request and returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 321);
        } else {
            success = true;
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            // Queries the DATA column of the chosen image's Uri to turn it into a file path on the
            // device.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null,
                    null, null);
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Stored in a field, not a local, so the upload's success callback can attach this
                // local path to the returned bean.
                picturePath = hasRow ? cursor.getString(columnIndex) : null;
                cursor.close();

                // No row or no path gives no file; a missing file only shows up when the upload
                // reads it.
                File file = picturePath == null ? null : new File(picturePath);
                if (file != null) {
                    // Passing null content sends the request down the image branch of
                    // sendFeedback.
                    sendFeedback(null, filesToMultipartBodyPart(file));
                } else {
                    showToast("获取图片失败，请重新选取");
                }
            } else {
                showToast("获取图片失败，请重新选取");
            }
        }
    }

    private String picturePath;

    private View.OnLayoutChangeListener layoutChangeListener;

    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        // The part is always labelled image/jpeg whatever the picked file really is, and it goes
        // out under the form field name "file".
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return part;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the listener of the previous resume is removed first and the
        // jump to the last row runs once.
        rootView.removeOnLayoutChangeListener(layoutChangeListener);
        rootView.addOnLayoutChangeListener(layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //现在认为只要控件将Activity向上推的高度超过了1/5屏幕高，就认为软键盘弹起
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    // Example with keyHeight 384: bottom going from 1920 to 1000 shrinks by 920,
                    // which passes the first test. Going back from 1000 to 1920 passes the second.
                    // Both cases jump to the last row, and the zero checks skip layouts whose
                    // bounds are not yet set.
                    listView.setSelection(listAdapter.getCount() - 1);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    listView.setSelection(listAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Replaces the whole list with the server's copy, then scrolls to the newest message when
     * there is one.
     */
    private void getList() {
        RequestFactory.getInstance().api().getFeedbackList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<FeedbackBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<FeedbackBean>> value) {
                        if (!value.isSuccess()) {
                            Toast.makeText(FeedbackActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            list = value.getData().getList();
                            // Making the list visible suggests the layout hides it until the first
                            // successful load.
                            listView.setVisibility(View.VISIBLE);
                            listAdapter.notifyDataSetChanged();
                            if (list != null && list.size() > 0) {
                                listView.setSelection(list.size() - 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(FeedbackActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    // 发送图片/文字
    private void sendFeedback(String content, MultipartBody.Part file) {
        // Exactly one argument is expected: a non-null part picks the upload branch, otherwise
        // content is sent as text. Each branch hides the dialog in onError or onComplete.
        showProgressDialog("正在发送...");
        if (file != null) {
            RequestFactory.getInstance().api().sendFileFeedback(file)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<FeedbackBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<FeedbackBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(FeedbackActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                FeedbackBean bean = value.getData();
                                if (bean != null) {
                                    if(list == null){
                                        list =new ArrayList<>();
                                    }
                                    // The server bean is given the local path, so getView loads
                                    // this row from the file on the device rather than from a URL.
                                    bean.setPicMsgUrl(picturePath);
                                    list.add(bean);
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(FeedbackActivity.this, "发送图片失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        } else {
            RequestFactory.getInstance().api().sendFeedback(content)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<FeedbackBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse<FeedbackBean> value) {
                            if (!value.isSuccess()) {
                                Toast.makeText(FeedbackActivity.this, value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                FeedbackBean bean = value.getData();
                                if (bean != null) {
                                    if(list == null){
                                        list =new ArrayList<>();
                                    }
                                    list.add(bean);
                                    listAdapter.notifyDataSetChanged();
                                    // The input is cleared only after a successful send, so text
                                    // that failed to send stays in the box for another try.
                                    msgEt.setText("");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            Toast.makeText(FeedbackActivity.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never called before the first load, and
            // list.get there cannot hit a null list.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used by this screen; getView reads the list directly
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackBean bean = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(FeedbackActivity.this, R.layout.feedback_item, null);
            }
            View leftLayout = convertView.findViewById(R.id.left_layout);
            View rightLayout = convertView.findViewById(R.id.right_layout);

            // Read from the locally stored user for every row, and used only for the user's own
            // messages.
            String userAvatar = UserBean.localUserBean(FeedbackActivity.this).getAvatar();

            // A from_user value of 1 marks the user's own message and puts it on the right; any
            // other value is drawn as a staff reply on the left.
            if (bean.getFrom_user() == 1) {
                // from user
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);

                TextView tv = rightLayout.findViewById(R.id.right_content_tv);
                if (!TextUtils.isEmpty(bean.getContent()) && bean.getContent().length() > 0) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(bean.getContent());
                } else {
                    tv.setVisibility(View.GONE);
                }

                ((TextView) rightLayout.findViewById(R.id.right_date_tv)).setText(bean.getDate());

                ImageView headerIv = rightLayout.findViewById(R.id.right_iv);
                GlideUtil.loadCircleImage(FeedbackActivity.this, headerIv,
                        userAvatar, R.drawable.default_avatar);
                ImageView pic_image = rightLayout.findViewById(R.id.pic_msg_view);
                if (!TextUtils.isEmpty(bean.getPicMsgUrl())) {
                    // Server images are loaded by URL when the value starts with "http"; any other
                    // value is treated as a local file path, as set after an upload.
                    if (bean.getPicMsgUrl().startsWith("http")) {
                        GlideUtil.loadImage(FeedbackActivity.this, pic_image, bean.getPicMsgUrl(), R.drawable.default_avatar);
                    } else {
                        GlideUtil.loadImage(FeedbackActivity.this, pic_image, new File(bean.getPicMsgUrl()), R.drawable.default_avatar);
                    }
                    // With a picture shown, the avatar is aligned to the bottom of the picture,
                    // not placed by its default rule.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerIv.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pic_msg_view);
                    headerIv.setLayoutParams(layoutParams);

                    pic_image.setVisibility(View.VISIBLE);
                } else {
                    pic_image.setVisibility(View.GONE);
                }
            } else {
                // from staff
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);

                ((TextView) leftLayout.findViewById(R.id.left_content_tv)).setText(bean.getContent());
                ((TextView) leftLayout.findViewById(R.id.left_date_tv)).setText(bean.getDate());

                ImageView headerIv = leftLayout.findViewById(R.id.left_iv);

                // Staff rows use the icon_staff drawable as the placeholder image for the avatar.
                GlideUtil.loadCircleImage(FeedbackActivity.this, headerIv,
                        "", R.drawable.icon_staff);
            }

            return convertView;
        }
    };
}
