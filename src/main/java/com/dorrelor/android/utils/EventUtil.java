/*
 * Sends user events and rewarded events to the server, each request subscribed on the io scheduler
 * with its answer handled on the main thread. IGNORE drops answers and errors alike and is shared
 * with AdUtil's ad callbacks; a rewarded event instead hands a successful answer to the screen's
 * checkPopup.
 */
package com.dorrelor.android.utils;

import android.content.Context;

import com.dorrelor.android.base.BaseActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class EventUtil {
    // Takes answers that are not read
    static final Observer<BaseResponse> IGNORE = new Observer<BaseResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(BaseResponse value) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Reports a user event by name, e.g. "LAUNCH".
     */
    public static void recordUserEvent(String event) {
        // Nothing keeps the subscription, so the request is never cancelled and no caller learns
        // whether it went through.
        RequestFactory.getInstance().api().recordUserEvent(event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IGNORE);
    }

    /**
     * Reports a rewarded event of the given type; when the context is a screen, the reward in the
     * answer is shown there through checkPopup.
     */
    public static void rocordHanshuiEvent(final Context context, int type, int readTime) {
        RequestFactory.getInstance().api().recordHanshui(type, readTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse value) {
                        // A failed answer, or a context that is not a BaseActivity such as the
                        // application, shows nothing; the context is held until the answer
                        // arrives.
                        if (value.isSuccess() && context instanceof BaseActivity) {
                            ((BaseActivity) context).checkPopup(value);
                        }
                    }

                    // Errors are dropped with no retry, so a lost reward report is not sent again.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
