package com.dorrelor.android.request;

import com.dorrelor.android.base.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit RequestApis. The server is the system property dorrelor.server (ending in
 * "/"), by default the app's own host; the start command and the tests point it at the server
 * replacement, and a changed value gives a new instance. A logged-in user's requests carry the
 * token as "Authorization: Bearer ...".
 */
public class RequestFactory {
    public static final String SERVER_PROPERTY = "dorrelor.server";
    private static final String DEFAULT_SERVER = "https://api.newsapp.example/";

    private static RequestFactory instance;

    private final String baseUrl;
    private final RequestApis api;

    private RequestFactory(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                if (Config._isLogin && Config._userToken != null) {
                    request = request.newBuilder().header("Authorization", "Bearer " + Config._userToken).build();
                }
                return chain.proceed(request);
            }
        }).build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RequestApis.class);
    }

    public static synchronized RequestFactory getInstance() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new RequestFactory(url);
        }
        return instance;
    }

    public RequestApis api() {
        return api;
    }
}
