/*
 * Wraps one private SharedPreferences file for string and boolean values, and keeps the article
 * channel list there as JSON under a fixed key. updateArticleChannelList merges a remote channel
 * list into the stored one: it drops local channels whose id is missing remotely, appends remote
 * channels that are not stored yet, and saves the result. The show and hide getters split the
 * stored list by needShow.
 */
package com.dorrelor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorrelor.android.request.bean.ArticleChannelBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalDataUtil {
    private static final String LOCAL_NAME = "localdata";

    /**
     * 读取String数据
     */
    public static String getStringValue(Context c, String key, String def) {
        // A null context returns "" instead of def.
        if (c == null)
            return "";

        SharedPreferences sharedPreferences = c.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);
    }

    /**
     * 存储String数据
     */
    public static boolean setValue(Context c, String key, String value) {
        if (c != null) {
            SharedPreferences.Editor editor = c.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // commit writes synchronously and returns whether the write succeeded; a null context
            // also gives false.
            return editor.commit();
        }

        return false;
    }

    /**
     * 存储boolean数据
     */
    public static boolean setValue(Context c, String key, boolean value) {
        if (c != null) {
            SharedPreferences.Editor editor = c.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            return editor.commit();
        }

        return false;
    }

    /**
     * 获取boolean数据
     */
    public static boolean getBoolValue(Context c, String key) {
        if (c != null) {
            SharedPreferences sharedPreferences = c.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE);
            // A missing key reads as false.
            return sharedPreferences.getBoolean(key, false);
        }

        return false;
    }


    /**
     * 移除一个键值对
     */
    public static boolean removeKey(Context c, String key) {
        if (c != null) {
            SharedPreferences.Editor editor = c.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE).edit();
            editor.remove(key);
            // Returns the commit result, which is false for a null context.
            return editor.commit();
        }

        return false;
    }

    /***
     * 加载缓存中的文章分类列表
     */
    public static List<ArticleChannelBean> loadArticleChannelList(Context c) {
        String json = getStringValue(c, "localArticleChannels", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            try {
                // Malformed JSON is printed and gives null, the same as when nothing is stored.
                return gson.fromJson(json, new TypeToken<List<ArticleChannelBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /***
     * 保存文章分类列表到缓存
     */
    public static void saveArticleChannelList(Context c, List<ArticleChannelBean> articleChannelBeans) {
        Gson gson = new GsonBuilder().create();
        String jsonStr = gson.toJson(articleChannelBeans);
        // The setValue result is ignored, so a failed write goes unnoticed here.
        setValue(c, "localArticleChannels", jsonStr);
    }


    /**
     * 更新分类列表
     */
    public static void updateArticleChannelList(Context context, List<ArticleChannelBean> articleChannelBeans) {
        // A missing or unreadable stored list counts as empty, so every remote channel gets
        // appended. articleChannelBeans must not be null, because both passes below iterate over
        // it.
        List<ArticleChannelBean> localList = loadArticleChannelList(context);
        if (localList == null) {
            localList = new ArrayList<ArticleChannelBean>();
        }

        //标记不存在的分类
        Iterator<ArticleChannelBean> iterator = localList.iterator();
        ArticleChannelBean localItem;
        boolean exist;
        // The first pass removes local channels whose id is absent from the remote list, using
        // iterator.remove so the list can shrink during the loop.
        while (iterator.hasNext()) {
            localItem = iterator.next();
            exist = false;
            for (ArticleChannelBean item : articleChannelBeans) {
                if (item.getId() == localItem.getId()) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {//如果不存在，说明在远程列表中被移除
                iterator.remove();
            }
        }

        //存储新列表
        for (ArticleChannelBean item : articleChannelBeans) {
            exist = false;
            for (ArticleChannelBean localChannel : localList) {
                if (localChannel.getId() == item.getId()) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                localList.add(item);
            }
        }

        saveArticleChannelList(context, localList);
    }


    /**
     * 获取分类列表
     */
    public static List<ArticleChannelBean> getShowArticleChannelList(Context c) {
        List<ArticleChannelBean> list = loadArticleChannelList(c);
        List<ArticleChannelBean> realRetList;
        // With nothing stored this returns an empty list, whereas getHideArticleChannelList
        // returns null in the same case.
        if (list == null) {
            realRetList = new ArrayList<>();
        } else {
            realRetList = new ArrayList<>();
            for (ArticleChannelBean item : list) {
                if (item.needShow()) {
                    realRetList.add(item);
                }
            }
        }

        return realRetList;
    }

    /**
     * 获取隐藏的文章分类列表
     */
    public static List<ArticleChannelBean> getHideArticleChannelList(Context c) {
        List<ArticleChannelBean> list = loadArticleChannelList(c);
        List<ArticleChannelBean> realRetList;
        if (list == null) {
            // Callers must handle null here, unlike the show list.
            realRetList = null;
        } else {
            realRetList = new ArrayList<>();
            for (ArticleChannelBean item : list) {
                if (!item.needShow()) {
                    realRetList.add(item);
                }
            }
        }

        return realRetList;
    }



}
