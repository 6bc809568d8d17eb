/*
 * Shows the signed-in user's profile and lets the user edit it: birth date, gender, nickname and
 * avatar, plus links to phone binding, a bank-account screen and WeChat binding. onResume calls
 * getInfo, which stores the server profile in bean and redraws the rows with updateView, and every
 * row tap is ignored until bean is set. Each edit handler stores one pending value (birthStr,
 * gender, nameStr or mCropFile) and calls saveInfo. saveInfo sends whatever values are pending in
 * one multipart request and clears them when the request completes. The avatar path runs from an
 * album pick to a crop into a temporary file and then the upload, linked by the two request codes
 * in onActivityResult.
 */
package com.dorrelor.android.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.base.Config;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.request.bean.UserInfoBean;
import com.dorrelor.android.utils.GlideUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Pending edits live in fields rather than being passed to saveInfo, so each handler must set its
 * field before calling saveInfo. Empty strings, zero and null mean that nothing is pending for
 * that field.
 */
public class UInfoActivity extends BaseActivity {

    /**
     * Starts the screen with no extras, because it fetches its own data from the server each time
     * it resumes.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, UInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Last profile delivered by getInfo; it stays null until the first successful response, and
     * the row click handlers check it so that no editor opens before data has arrived.
     */
    private UserInfoBean bean;
    /**
     * The two request codes let onActivityResult tell an album pick (which leads to a crop) from a
     * finished crop (which leads to an upload).
     */
    private int ALBUM_REQUEST_CODE = 1001;
    private int CROP_REQUEST_CODE = 1002;
    private View datePickerLayout;
    private DatePicker datePicker;
    private View genderPickLayout;
    private EditText nameEt;
    /**
     * Temporary cropped avatar; while it is non-null, saveInfo attaches it as the avatar part. It
     * is set in cropImageUri, cleared when a crop is cancelled, and cleared after each save
     * completes.
     */
    private File mCropFile;
    /**
     * birthStr and nameStr are pending values that are sent only when non-empty. pickedBirthStr is
     * the current wheel value, copied into birthStr only when OK is pressed.
     */
    private String birthStr, nameStr, pickedBirthStr;
    /**
     * Zero means no pending gender change; 1 and 2 are the two picker choices and match the labels
     * drawn in updateView and in saveInfo.
     */
    private int gender;
    private UMShareAPI umShareAPI;
    /**
     * Profile map from the social login callback, kept so that wxBind can read it; it is only
     * assigned when it contains "unionid".
     */
    private Map<String,String> wxinfoMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        //返回键
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //生日栏
        findViewById(R.id.birth_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    showDatePicker();
                }
            }
        });
        //姓名栏
        findViewById(R.id.name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    showNameInputView();
                }
            }
        });
        //性别栏
        findViewById(R.id.gender_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    // Hiding the date picker first keeps only one bottom picker on screen at a
                    // time; showDatePicker does the same for the gender picker.
                    if (datePickerLayout.isShown()) {
                        datePickerLayout.setVisibility(View.GONE);
                    }
                    genderPickLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        //头像栏
        findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    // checkPermission returns false when it has only just asked for the
                    // permission, so on a device without it the first tap shows the system prompt
                    // and the album opens only on a later tap.
                    if (checkPermission()) {
                        Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                        // Picking from external image media returns the chosen image's Uri in
                        // onActivityResult under ALBUM_REQUEST_CODE.
                        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(picIntent, ALBUM_REQUEST_CODE);
                    }
                }
            }
        });
        //手机号
        findViewById(R.id.phone_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone binding opens only while no phone is on record; once a phone is bound,
                // tapping the row does nothing.
                if (bean != null && TextUtils.isEmpty(bean.getPhone())) {
                    LoginActivity.openForBindPhone(UInfoActivity.this);
                }
            }
        });
        //支付宝
        findViewById(R.id.alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null) {
                    BankAccountActivity.open(UInfoActivity.this);
                }
            }
        });
        //微信
        umShareAPI = UMShareAPI.get(this);
        // This check runs once in onCreate against the cached Config._userInfo. If a union id is
        // already present, no listener is attached and the row only shows the bound label, so a
        // bind made during this session does not change the row until the activity is created
        // again.
        if (Config._userInfo == null || TextUtils.isEmpty(Config._userInfo.getWx_unionid())) {
            findViewById(R.id.weixin_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean != null) {
                        if (!umShareAPI.isInstall(UInfoActivity.this, SHARE_MEDIA.WEIXIN)) {
                            Toast.makeText(UInfoActivity.this, "您还没有安装微信，暂时无法绑定", Toast.LENGTH_LONG).show();
                        } else {
                            umShareAPI.getPlatformInfo(UInfoActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    // Without "unionid" there is nothing to bind, because wxBind
                                    // sends that key as the one required parameter.
                                    if (map == null || !map.containsKey("unionid")) {
                                        Toast.makeText(UInfoActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
                                    } else {
                                        // The map is stored before wxBind runs, because wxBind
                                        // reads it from the field rather than taking a parameter.
                                        wxinfoMap = map;
                                        wxBind();
                                    }
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                    Toast.makeText(UInfoActivity.this, "绑定失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {
                                }
                            });
                        }
                    }
                }
            });
        } else {
            TextView weixinTv = findViewById(R.id.weixin_tv);
            weixinTv.setText("已绑定");
        }

        //日期选择
        datePickerLayout = findViewById(R.id.date_picker_layout);
        datePickerLayout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerLayout.setVisibility(View.GONE);
            }
        });
        datePickerLayout.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK copies the wheel value into the pending birthStr before saving. The progress
                // dialog shown here is hidden by saveInfo's onComplete or onError.
                datePickerLayout.setVisibility(View.GONE);
                showProgressDialog("正在设置生日...");
                birthStr = pickedBirthStr;
                saveInfo();
            }
        });
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        setDatePickerDividerColor(datePicker);
        // The initial date of 1990-01-01 does not fire this listener. If the user confirms without
        // moving the wheels, pickedBirthStr stays empty and saveInfo sends no birth field.
        datePicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added before padding. For example,
                // year 1995, month index 2 and day 7 become "1995-03-07".
                monthOfYear++;
                String monthStr = String.valueOf(monthOfYear);
                if (monthOfYear < 10) {
                    monthStr = "0" + monthStr;
                }
                String dayOfMonthStr = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    dayOfMonthStr = "0" + dayOfMonthStr;
                }
                // pickedBirthStr follows every wheel change; only OK makes it the birthStr that
                // saveInfo sends, and Cancel just hides the picker.
                pickedBirthStr = year + "-" + monthStr + "-" + dayOfMonthStr;
            }
        });

        //性别选择
        genderPickLayout = findViewById(R.id.gender_pick_layout);
        genderPickLayout.findViewById(R.id.gender_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
            }
        });
        genderPickLayout.findViewById(R.id.gender_male_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
                showProgressDialog("正在设置性别...");
                // 1 and 2 are the codes that saveInfo sends and that updateView turns back into
                // labels.
                gender = 1;
                saveInfo();
            }
        });
        genderPickLayout.findViewById(R.id.gender_female_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderPickLayout.setVisibility(View.GONE);
                showProgressDialog("正在设置性别...");
                gender = 2;
                saveInfo();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever picker is open, and only leaves the screen when neither
        // picker is visible.
        if (datePickerLayout.isShown()) {
            datePickerLayout.setVisibility(View.GONE);
        } else if (genderPickLayout.isShown()) {
            genderPickLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the rows after returning from the phone-binding or
        // bank-account screens. Because results are delivered to the main thread later, the dialog
        // shown on the next line is already up when getInfo's callbacks hide it.
        getInfo();
        showProgressDialog("正在更新个人信息...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picked image's Uri is handed to the crop step; nothing is uploaded until the
            // crop reports RESULT_OK.
            Uri sourceImageUri = data.getData();
            cropImageUri(sourceImageUri);
        } else if (requestCode == CROP_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The crop has written into mCropFile, and saveInfo uploads it together with any other
            // values still pending.
            if (mCropFile != null) {
                showToast("正在上传头像...");
                saveInfo();
            }
        } else if (requestCode == CROP_REQUEST_CODE) {
            mCropFile = null;
        }
    }

    /**
     * Only the storage-write permission is requested, and checkPermission tests index 0 of this
     * array.
     */
    private String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 检查权限
     */
    private boolean checkPermission() {
        boolean res = false;
        // Below API 23, permissions are granted at install time, so the method returns true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            if (ContextCompat.checkSelfPermission(this, permissions[0])
                    != PackageManager.PERMISSION_GRANTED) {
                // The request is sent with code 321 and the method returns false, so the caller
                // does not open the album on this tap.
                ActivityCompat.requestPermissions(this, permissions, 321);
            } else {
                res = true;
            }
        } else {
            res = true;
        }
        return res;
    }

    /**
     * 更新UI
     */
    private void updateView() {
        // With no profile loaded, the rows keep whatever text the layout gives them.
        if (bean != null) {
            ImageView avatarIv = findViewById(R.id.avatar_iv);
            TextView nameTv = findViewById(R.id.name_tv),
                    alipayTv = findViewById(R.id.alipay_tv),
                    phoneTv = findViewById(R.id.phone_tv),
                    genderTv = findViewById(R.id.gender_tv),
                    birthTv = findViewById(R.id.birth_tv);
            // Loads the avatar URL as a circular image, passing the default avatar drawable along
            // with it.
            GlideUtil.loadCircleImage(this, avatarIv, bean.getAvatar(), R.drawable.default_avatar);
            nameTv.setText(bean.getName());
            // Empty values show a prompt in blue and filled values show the value in text90, so
            // blue marks the rows that still need input.
            if (TextUtils.isEmpty(bean.getAlipay())) {
                alipayTv.setText("去绑定");
                alipayTv.setTextColor(getResources().getColor(R.color.blue));
            } else {
                alipayTv.setText(bean.getAlipay());
                alipayTv.setTextColor(getResources().getColor(R.color.text90));
            }
            if (TextUtils.isEmpty(bean.getPhone())) {
                phoneTv.setText("去绑定");
                phoneTv.setTextColor(getResources().getColor(R.color.blue));
            } else {
                phoneTv.setText(bean.getPhone());
                phoneTv.setTextColor(getResources().getColor(R.color.text90));
            }
            // Only 1 and 2 count as known genders; any other value, including 0, shows the unknown
            // label in blue.
            if (bean.getGender() == 1 || bean.getGender() == 2) {
                genderTv.setText(bean.getGender() == 1 ? "男" : "女");
                genderTv.setTextColor(getResources().getColor(R.color.text90));
            } else {
                genderTv.setText("未知");
                genderTv.setTextColor(getResources().getColor(R.color.blue));
            }
            if (TextUtils.isEmpty(bean.getBirth())) {
                birthTv.setText("未知");
                birthTv.setTextColor(getResources().getColor(R.color.blue));
            } else {
                birthTv.setText(bean.getBirth());
                birthTv.setTextColor(getResources().getColor(R.color.text90));
            }
        }
    }

    /**
     * 获取个人信息
     */
    private void getInfo() {
        // Fetches the profile on the io scheduler and delivers it on the main thread. Both onError
        // and onComplete hide the progress dialog that onResume showed.
        RequestFactory.getInstance().api()
                .getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserInfoBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<UserInfoBean> response) {
                        // A failed response shows the server message rm and leaves bean and the
                        // rows as they were.
                        if (!response.isSuccess()) {
                            showToast(response.getRm());
                        } else {
                            bean = response.getData();
                            updateView();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private void cropImageUri(Uri sourceImageUri) {
        // The temporary avatar file lives in a fixed folder under the external storage root, and
        // the folder is created if it does not exist.
        String mSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiucaizixun/";
        File appDir = new File(mSavePath);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "avatar_tmp.jpg";
        File file = new File(appDir, fileName);
        // Every crop reuses the same file name, so the old file is deleted and an empty one is
        // created for the crop to write into.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            showToast("选取图片失败，请稍后再试");
            return;
        }
        Uri cropUri = Uri.fromFile(file);
        // mCropFile is set before the crop starts, but onActivityResult only uploads it after the
        // crop returns RESULT_OK, and drops it when the crop is cancelled.
        mCropFile = file;
        // Asks a crop activity for square 720x720 JPEG output written to cropUri. Because
        // "return-data" is false, the result is read from the file rather than from the returned
        // Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceImageUri, "image/*");
        intent.putExtra("crop", "true");
        if (Build.MODEL.contains("HUAWEI")) {
            //华为机型这里设置为9998，9999
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // 输出尺寸
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // face detection
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    private void saveInfo() {
        // Only non-empty pending values go into the map. For example, if gender is 2 and nothing
        // else is pending, params holds just "gender" = "2" and body stays null.
        Map<String, RequestBody> params = new HashMap<>();
        if (!TextUtils.isEmpty(birthStr)) {
            params.put("birth", convertToRequestBody(birthStr));
        }
        if (!TextUtils.isEmpty(nameStr)) {
            params.put("name", convertToRequestBody(nameStr));
        }
        if (gender > 0) {
            params.put("gender", convertToRequestBody(String.valueOf(gender)));
        }
        MultipartBody.Part body = null;
        // The avatar part is built only when a cropped file is pending.
        if (mCropFile != null) {
            body = filesToMultipartBodyPart(mCropFile);
        }
        RequestFactory.getInstance().api()
                .setInfo(params, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponse response) {
                        if (!response.isSuccess()) {
                            showToast(response.getRm());
                        } else {
                            // The new avatar URL is known only to the server, so the profile is
                            // fetched again; getInfo hides its own progress dialog when it
                            // finishes.
                            if (mCropFile != null) {
                                getInfo();
                            }
                            // Text rows are updated straight from the pending values without a
                            // refetch, and one toast is shown for each field that was sent.
                            if (!TextUtils.isEmpty(birthStr)) {
                                TextView birthTv = findViewById(R.id.birth_tv);
                                birthTv.setText(birthStr);
                                showToast("生日设置成功");
                            }
                            if (gender > 0) {
                                TextView genderTv = findViewById(R.id.gender_tv);
                                genderTv.setText(gender == 1 ? "男" : "女");
                                showToast("性别设置成功");
                            }
                            if (!TextUtils.isEmpty(nameStr)) {
                                TextView nameTv = findViewById(R.id.name_tv);
                                nameTv.setText(nameStr);
                                showToast("昵称修改成功");
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext even when isSuccess is false, so a response
                        // the server rejects still clears the pending values and the temporary
                        // file reference.
                        mCropFile = null;
                        birthStr = "";
                        gender = 0;
                        nameStr = "";
                        hideProgressDialog();
                    }
                });
    }

    /**
     * 上传参数
     */
    private RequestBody convertToRequestBody(String param) {
        // Each text field becomes its own text/plain part in the multipart map.
        RequestBody requestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"),
                        param);
        return requestBody;
    }

    /**
     * 将选中文件转化为multipart
     */
    private MultipartBody.Part filesToMultipartBodyPart(File file) {
        // The cropped file is sent as image/jpeg under the form name "avatar", keeping its file
        // name, avatar_tmp.jpg.
        RequestBody requestBody =
                RequestBody.create(
                        MediaType.parse("image/jpeg"),
                        file);
        MultipartBody.Part part =
                MultipartBody.Part.createFormData(
                        "avatar",
                        file.getName(),
                        requestBody);
        return part;
    }

    private void showDatePicker() {
        // Hides the gender picker first so that only one picker is on screen.
        if (genderPickLayout.isShown()) {
            genderPickLayout.setVisibility(View.GONE);
        }
        datePickerLayout.setVisibility(View.VISIBLE);
    }

    private void setDatePickerDividerColor(DatePicker datePicker) {
        // Divider changing:
        try {
            // 获取 mSpinner
            LinearLayout mSpinners = (LinearLayout) ((LinearLayout) datePicker.getChildAt(0)).getChildAt(0);
            for (int i = 0; i < mSpinners.getChildCount(); i++) {
                NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
                // The declared fields are the same for every picker, and the inner loop stops at
                // the first field named mSelectionDivider.
                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field pf : pickerFields) {
                    if (pf.getName().equals("mSelectionDivider")) {
                        pf.setAccessible(true);
                        try {
                            pf.set(picker, new ColorDrawable(getResources().getColor(R.color.mainRed)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
        }
    }

    private void showNameInputView() {
        // A new input view is inflated each time the dialog opens. nameEt is kept in a field so
        // that the positive button can read it, and the hint shows the current name.
        View inputLayout = View.inflate(this, R.layout.name_input_view, null);
        nameEt = inputLayout.findViewById(R.id.name_et);
        nameEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameEt.setHint(bean.getName());
        nameEt.setTextColor(getResources().getColor(R.color.text1a));
        nameEt.setHintTextColor(getResources().getColor(R.color.text66));
        new AlertDialog.Builder(this)
                .setTitle("请修改昵称")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(inputLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        nameStr = nameEt.getText().toString();
                        // Names longer than 16 characters are rejected, and an empty name is
                        // ignored. A rejected name is dropped, so it never goes along with the
                        // next save of another field.
                        if (nameStr.length() > 16) {
                            // Length is checked in chars: 17 characters are rejected, while
                            // exactly 16 are saved.
                            nameStr = "";
                            showToast("您输入的昵称过长");
                        } else if (nameStr.length() == 0) {

                        } else {
                            // The dialog shown here is hidden by saveInfo's callbacks.
                            showProgressDialog("正在修改昵称...");
                            saveInfo();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 微信账号绑定
     */
    private void wxBind() {
        // unionid is always sent, and the other keys are added only when the callback map has
        // them.
        HashMap<String, String> params = new HashMap<>();
        params.put("unionid", wxinfoMap.get("unionid"));
        if (wxinfoMap.containsKey("profile_image_url")) {
            params.put("avatar", wxinfoMap.get("profile_image_url"));
        }
        if (wxinfoMap.containsKey("screen_name")) {
            params.put("name", wxinfoMap.get("screen_name"));
        }
        // location is sent only when a city is present; with province "A" and city "B" it becomes
        // "A B", and a province alone is not sent.
        if (wxinfoMap.containsKey("city")) {
            String location = wxinfoMap.get("city");
            if (wxinfoMap.containsKey("province")) {
                location = wxinfoMap.get("province") + " " + location;
            }
            params.put("location", location);
        }
        if (wxinfoMap.containsKey("gender")) {
            // The text gender is mapped to the same 1 and 2 codes the picker uses, and any other
            // value becomes "0".
            String gender = wxinfoMap.get("gender");
            if (gender.equals("男")) {
                gender = "1";
            } else if (gender.equals("女")) {
                gender = "2";
            } else {
                gender = "0";
            }
            params.put("gender", gender);
        }
        // The dialog is shown before the request starts and hidden in onError or onComplete.
        showProgressDialog("正在绑定微信...");
        RequestFactory.getInstance().api()
                .wxbind(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<UserBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull BaseResponse<UserBean> response) {
                        // Success only shows a toast; neither bean nor Config._userInfo is changed
                        // here, and the profile is fetched again on the next onResume.
                        if (!response.isSuccess()) {
                            Toast.makeText(UInfoActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UInfoActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(UInfoActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

}
