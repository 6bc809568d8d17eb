package com.dorrelor.android.utils;

import android.content.Context;

import com.dorrelor.android.request.RequestFactory;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AdUtil {
    /**
     * Calls each of an ad's show or click tracking urls; the answers are not read.
     */
    public static void adCallback(Context context, List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            RequestFactory.getInstance().api().adCallback(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(EventUtil.IGNORE);
        }
    }
}
