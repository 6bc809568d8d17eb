package com.dorrelor.android.request;

/**
 * The RequestApis for the task picture upload. Its path (api/app/task/uppic.service) lies on the
 * same server, so it goes through RequestFactory's client and server setting.
 */
public class TaskPicUploadFactory {
    private static final TaskPicUploadFactory instance = new TaskPicUploadFactory();

    public static TaskPicUploadFactory getInstance() {
        return instance;
    }

    public RequestApis api() {
        return RequestFactory.getInstance().api();
    }
}
