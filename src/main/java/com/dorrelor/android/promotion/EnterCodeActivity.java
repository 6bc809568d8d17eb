/*
 * Takes a code typed by the user and submits it with sendPromoCode, finishing the screen with a
 * toast when the server accepts it. The submit button runs submitPromoCode, which rejects an empty
 * field locally before any request is made. The request runs on an IO thread and reports back on
 * the main thread.
 */
package com.dorrelor.android.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorrelor.android.R;
import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EnterCodeActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, EnterCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);
        initView();
    }

    private EditText codeEt;

    private void initView() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeEt = (EditText) findViewById(R.id.code_et);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPromoCode();
            }
        });
    }


    private void submitPromoCode() {
        String code = codeEt.getText().toString();
        // An empty field only shows a toast. A field holding only spaces is not empty to
        // TextUtils.isEmpty, so it is sent as typed.
        if (TextUtils.isEmpty(code)) {
            showToast("请填写邀请码");
        } else {
            // The dialog opened here is closed by onComplete or onError, whichever ends the
            // request.
            showProgressDialog("正在确认邀请码...");
            RequestFactory.getInstance().api()
                    .sendPromoCode(code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponse value) {
                            // A refused code leaves the screen open with the server's message so
                            // the user can try again. An accepted code shows a toast and finishes
                            // the activity, and onComplete still hides the dialog afterwards.
                            if (!value.isSuccess()) {
                                showToast(value.getRm());
                            } else {
                                showToast("恭喜您拜师成功，快去向师父请教赚钱秘诀吧");
                                finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("发生未知错误，请稍后重试");
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {
                            hideProgressDialog();
                        }
                    });
        }
    }
}
