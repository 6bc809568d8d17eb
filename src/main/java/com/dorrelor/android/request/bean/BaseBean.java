/*
 * Lets subclasses turn themselves into JSON with Gson and pass it to LocalDataUtil under a
 * class-based key.
 */
package com.dorrelor.android.request.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrelor.android.utils.LocalDataUtil;

public class BaseBean {
    public String toJsonString(){
        // A default Gson drops null fields and transient fields from the output.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public void saveToLocal(Context context, String keySuffix){
        // getClass() is the runtime subclass, so DevoteConfBean with suffix "_1" gives key
        // com.dorrelor.android.request.bean.DevoteConfBean_1; a null suffix uses the bare class
        // name.
        String key = this.getClass().getName();
        if(keySuffix!=null){
            key+=keySuffix;
        }
        String jsonstr = toJsonString();
        LocalDataUtil.setValue(context, key, jsonstr);
    }
}
