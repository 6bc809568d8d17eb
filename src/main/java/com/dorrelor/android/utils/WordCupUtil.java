/*
 * Fetches the home slider list, stores it in a static field and finds the first entry whose link
 * contains both marker substrings. For that entry it loads one of two fixed images into the given
 * ImageView, chosen by the big flag, and makes a tap open the entry's link in a new-task web view.
 * openWorldCupUrl opens a fixed page directly and is what UrlJumpUtil uses for the worldCup
 * authority.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorrelor.android.activity.NormalWebViewActivity;
import com.dorrelor.android.request.BaseResponse;
import com.dorrelor.android.request.RequestFactory;
import com.dorrelor.android.request.bean.HomeSliderBean;
import com.dorrelor.android.request.bean.ListBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class WordCupUtil {
    /**
     * Public and static; each successful response overwrites it, and it stays null until the first
     * one arrives.
     */
    public static List<HomeSliderBean> homeSiderList;
    public static void getWordCupSilderData(final Context context, final ImageView imageView,final boolean big) {
        RequestFactory.getInstance().api().getHomeSliderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<HomeSliderBean>>>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(BaseResponse<ListBean<HomeSliderBean>> value) {
                                   if (value.isSuccess()) {
                                       homeSiderList = value.getData().getList();
                                       // When no entry matches, the ImageView is left untouched
                                       // and gets neither an image nor a click listener.
                                       if (homeSiderList.size()>0)
                                           for (final HomeSliderBean bean:homeSiderList){
                                                // Both substrings must appear in the link.
                                                if (bean.getLink().contains("newsapp.example")&&bean.getLink().contains("worldCup")){
                                                    // big selects the first of the two image URLs, and
                                                    // otherwise the second is used.
                                                    if (big){
                                                        GlideUtil.loadImage(context,imageView, "https://app.newsapp.example/html/img/w.png",0);
                                                    }else {
                                                        GlideUtil.loadImage(context,imageView, "https://app.newsapp.example/html/img/w1.png",0);
                                                    }
                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            // bean is final so the listener opens the link of
                                                            // the entry that matched.
                                                            NormalWebViewActivity.openNewTask(context,bean.getLink());
                                                        }
                                                    });
                                                    // Stops at the first match, so any later matching
                                                    // entries are ignored.
                                                    break;
                                                }
                                           }
                                   }

                               }

                               @Override
                               public void onError(Throwable e) {
                               }

                               @Override
                               public void onComplete() {

                               }
                           }
                );
    }
    public static void openWorldCupUrl(Context context){
        NormalWebViewActivity.openNewTask(context,"https://wx.newsapp.example/app/worldCup/index.action");
    }
}
