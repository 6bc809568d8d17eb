/*
 * Keeps the list of read articles, newest first, in a static in-memory list backed by JSON saved
 * through LocalDataUtil. getHistoryList loads and parses the stored JSON the first time and caches
 * the result. addHistory moves or inserts an article at the front, caps the list at 100 entries
 * and writes the whole list back as JSON.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorrelor.android.request.bean.ArticleBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtil {
    /**
     * Shared by both methods; null means that nothing has been loaded yet or that nothing usable
     * is stored, and once it is set, later reads no longer touch storage.
     */
    private static List<ArticleBean> _sHistoryList;
    private static String KEY_HISTORY = "history_list";


    /**
     * 获取历史记录列表
     */
    public static List<ArticleBean> getHistoryList(Context context) {
        if(_sHistoryList != null) {
            return _sHistoryList;
        } else {
            String json = LocalDataUtil.getStringValue(context, KEY_HISTORY, "");
            // An empty stored string leaves the cache null, so callers can get null back.
            if(!TextUtils.isEmpty(json)) {
                Gson gson = new GsonBuilder().create();
                try {
                    _sHistoryList = gson.fromJson(json, new TypeToken<List<ArticleBean>>(){}.getType());
                } catch(Exception e) {
                    e.printStackTrace();
                    _sHistoryList = null;
                }
            }
        }
        return _sHistoryList;
    }

    /**
     * 添加文章到历史记录
     */
    public static void addHistory(Context context, ArticleBean bean) {
        try{
            // This call also loads the cache from storage; an empty list is created only when
            // nothing could be loaded.
            if(getHistoryList(context) == null) {
                _sHistoryList = new ArrayList<>();
            }

            for(ArticleBean item: _sHistoryList) {
                // A matching id is removed first so that an article appears only once, at the
                // front; the break ends the loop straight after the removal, before the iterator
                // would be advanced again.
                if(item.getId() == bean.getId()) {
                    _sHistoryList.remove(item);
                    break;
                }
            }

            _sHistoryList.add(0, bean);
            // For example, 101 entries after the insert keep positions 0 to 99, which drops the
            // oldest entry.
            if(_sHistoryList.size() > 100) {
                _sHistoryList = _sHistoryList.subList(0, 100);
            }

            Gson gson = new GsonBuilder().create();
            String jsonStr = gson.toJson(_sHistoryList);
            LocalDataUtil.setValue(context, KEY_HISTORY, jsonStr);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }



}
