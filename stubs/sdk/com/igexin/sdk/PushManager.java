package com.igexin.sdk;

import android.content.Context;

/**
 * Plain stand-in for the Getui push SDK's entry point. No push server exists here: it keeps what
 * it is given and starts nothing.
 */
public class PushManager {

    private static PushManager instance;

    private Context context;
    private Class<?> pushService;
    private Class<?> intentService;

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        this.context = context;
        this.pushService = pushService;
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.context = context;
        this.intentService = intentService;
    }
}
