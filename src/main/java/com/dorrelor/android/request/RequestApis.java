/*
 * Declares the app's HTTP endpoints as a Retrofit service interface, for which Retrofit generates
 * the implementation at runtime. Each method turns its arguments into a request through its
 * annotations: path segments, query parameters, form fields or multipart parts. It returns an
 * RxJava Observable that sends the call when subscribed and emits the decoded body. Most bodies
 * are wrapped in BaseResponse, and a raw BaseResponse is used where no typed payload is read. The
 * methods share no state, and paths without a leading slash resolve against the base URL
 * configured on the Retrofit builder.
 */
package com.dorrelor.android.request;

import com.dorrelor.android.request.bean.AdBean;
import com.dorrelor.android.request.bean.ArticleBean;
import com.dorrelor.android.request.bean.ArticleChannelBean;
import com.dorrelor.android.request.bean.ArticleDetailBean;
import com.dorrelor.android.request.bean.BankinfoBean;
import com.dorrelor.android.request.bean.CheckAgencyBean;
import com.dorrelor.android.request.bean.CommentBean;
import com.dorrelor.android.request.bean.CommentReplyBean;
import com.dorrelor.android.request.bean.DailyBean;
import com.dorrelor.android.request.bean.DetailListBean;
import com.dorrelor.android.request.bean.DevoteConfBean;
import com.dorrelor.android.request.bean.DevoteListBean;
import com.dorrelor.android.request.bean.EarnListBean;
import com.dorrelor.android.request.bean.FeedbackBean;
import com.dorrelor.android.request.bean.HomeSliderBean;
import com.dorrelor.android.request.bean.HotSliderBean;
import com.dorrelor.android.request.bean.HotSliderListBean;
import com.dorrelor.android.request.bean.HuoDongBean;
import com.dorrelor.android.request.bean.IsfavBean;
import com.dorrelor.android.request.bean.ListBean;
import com.dorrelor.android.request.bean.MsgBean;
import com.dorrelor.android.request.bean.NewTaskInfoBean;
import com.dorrelor.android.request.bean.ProfitInfoBean;
import com.dorrelor.android.request.bean.QaBean;
import com.dorrelor.android.request.bean.QrcodeDetailBean;
import com.dorrelor.android.request.bean.QrcodeItemBean;
import com.dorrelor.android.request.bean.QrcodeSeqBean;
import com.dorrelor.android.request.bean.RequestAgencyInfoBean;
import com.dorrelor.android.request.bean.Searchs;
import com.dorrelor.android.request.bean.TaskBean;
import com.dorrelor.android.request.bean.TaskCenterBean;
import com.dorrelor.android.request.bean.TaskFieldsBean;
import com.dorrelor.android.request.bean.TaskRequestInfoBean;
import com.dorrelor.android.request.bean.UlevelInfoBean;
import com.dorrelor.android.request.bean.UnreadcountBean;
import com.dorrelor.android.request.bean.UpdateBean;
import com.dorrelor.android.request.bean.UserBean;
import com.dorrelor.android.request.bean.UserInfoBean;
import com.dorrelor.android.request.bean.WithdrawRecordBean;
import com.dorrelor.android.request.bean.WithdrawRecordSum;
import com.dorrelor.android.request.bean.WithdrawSumResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Each path here is relative, so Retrofit appends it to the base URL's path. Because each method
 * returns a cold Observable, nothing is sent until subscription, and subscribing twice sends the
 * request twice.
 */
public interface RequestApis {

    /**
     * The form-encoded POST puts phone and password in the request body as key=value pairs, not in
     * the URL.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseResponse<UserBean>> login(@Field("phone") String phone, @Field("password") String password);

    @GET("user/sendCode")
    Observable<BaseResponse> sendSmsCode(@Query("phone") String phone, @Query("access_token") String access_token);

    @GET("user/loginByCode")
    Observable<BaseResponse<UserBean>> loginByCode(@Query("phone") String phone, @Query("access_token") String access_token, @Query("code") String code);


    /**
     * Every map entry becomes one query parameter. Retrofit rejects a null key or value in the map
     * with an IllegalArgumentException when the request is built.
     */
    @GET("user/wxlogin")
    Observable<BaseResponse<UserBean>> wxLogin(@QueryMap HashMap<String, String> values);

    @GET("user/wxbind")
    Observable<BaseResponse<UserBean>> wxbind(@QueryMap HashMap<String, String> values);


    /**
     * Same map-driven shape as the GET calls above, but the entries are sent as form fields in a
     * POST body, so the same null-entry rule applies.
     */
    @FormUrlEncoded
    @POST("user/wxreg")
    Observable<BaseResponse<UserBean>> wxReg(@FieldMap HashMap<String, String> values);


    /**
     * Takes no arguments, so whatever identifies the user must be attached outside this interface,
     * for example by a client interceptor.
     */
    @GET("user/auth")
    Observable<BaseResponse<UserBean>> auth();


    @GET("user/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo();


    @FormUrlEncoded
    @POST("user/parentCode")
    Observable<BaseResponse>  sendPromoCode(@Field("promo_code") String promo_code);


    @GET("article/channels")
    Observable<BaseResponse<ListBean<ArticleChannelBean>>> getArticleChannels();


    /**
     * The int id is written into the path with toString, so id 42 requests "articleweb/42". This
     * endpoint and the next one differ only in path and share the same response type.
     */
    @GET("articleweb/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleWebDetail(@Path("id") int id);

    @GET("article_v2/{id}")
    Observable<BaseResponse<ArticleDetailBean>> getArticleDetail(@Path("id") int id);

    /**
     * A GET changes server state here, so a retry or a repeated subscription sends the delete
     * again.
     */
    @GET("article/comment/{id}/delete")
    Observable<BaseResponse> deleteComment(@Path("id") int commentId);


    /**
     * offset is passed as a String while refresh and re_time are ints; Retrofit formats each with
     * toString into the query string.
     */
    @GET("article/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getArticleList(@Query("channelId") String channelId,
                                                                   @Query("offset") String offset,
                                                                   @Query("refresh") int refresh, @Query("re_time") int re_time);

    @GET("getDetailAd")
    Observable<BaseResponse<DetailListBean>> getDetailAd();

    @GET("article/tuijian")
    Observable<BaseResponse<ListBean<DetailListBean>>> getArticleTuijiantList(@Query("offset") String offset);


    @GET("article/{id}/comment/list")
    Observable<BaseResponse<ListBean<CommentBean>>> getArticleCommentList(@Path("id") int id,
                                                                          @Query("offset") String offset);


    /**
     * Pairs with fav below, which takes the same type and item_id keys as form fields rather than
     * query parameters.
     */
    @GET("isfav")
    Observable<BaseResponse<IsfavBean>> isfav(@Query("type") String type,
                                              @Query("item_id") int itemId);


    /**
     * The reply list is wrapped in CommentReplyBean instead of ListBean, so its JSON shape differs
     * from the plain comment list above.
     */
    @GET("article/comment/{id}/reply")
    Observable<BaseResponse<CommentReplyBean<CommentBean>>> getCommentReply(@Path("id") int id,
                                                                            @Query("offset") String offset);


    /**
     * act is sent as an int form field alongside type and item_id in one POST body.
     */
    @FormUrlEncoded
    @POST("fav")
    Observable<BaseResponse> fav(@Field("type") String type,
                                 @Field("item_id") int itemId,
                                 @Field("act") int act);

    @FormUrlEncoded
    @POST("user/hanshuiEvent")
    Observable<BaseResponse> recordHanshui(@Field("type") int type,
                                           @Field("read_time") int readTime);


    @GET("user/userEvent")
    Observable<BaseResponse> recordUserEvent(@Query("eventType") String eventType);


    @GET("task/qiandao")
    Observable<BaseResponse> qiandao();

    @FormUrlEncoded
    @POST("task/newTask/event")
    Observable<BaseResponse> doNewTask(@Field("type") int type);

    @GET("task/checkagency")
    Observable<BaseResponse<CheckAgencyBean>> checkAgency();


    @GET("task/agencyinfo")
    Observable<BaseResponse<RequestAgencyInfoBean>> getAgencyInfo();


    @FormUrlEncoded
    @POST("task/requestagency")
    Observable<BaseResponse> requestAgency(@FieldMap HashMap<String, String> values);


    @GET("task/taskcenter/info_v2")
    Observable<BaseResponse<TaskCenterBean>> getTaskCenterInfo();

    @GET("task/newTaskInfo")
    Observable<BaseResponse<ListBean<NewTaskInfoBean>>> getNewTaskInfoList();


    /**
     * Paged with a String offset like the other list calls; type selects the list as an int query
     * value.
     */
    @GET("task/list1")
    Observable<BaseResponse<ListBean<TaskBean>>> getTaskList(@Query("type") int type,
                                                             @Query("offset") String offset);


    /**
     * The task id is a String here, unlike the int article ids, so it goes into the path as given.
     * ismine goes into the query.
     */
    @GET("task/detail/{id}")
    Observable<BaseResponse<TaskBean>> getTaskDetail(@Path("id") String taskId, @Query("ismine") int ismine);


    @GET("task/take/{id}")
    Observable<BaseResponse<TaskBean>> takeTask(@Path("id") String taskId);

    @GET("task/takepromo")
    Observable<BaseResponse<TaskBean>> takeTaskPromo(@Query("task_id") String taskId);


    @GET("task/mylist_v2")
    Observable<BaseResponse<ListBean<TaskBean>>> getMyList(@Query("type") int type,
                                                           @Query("offset") String offset,
                                                           @Query("sortType") String sortType);


    @GET("task/needfields/{id}")
    Observable<BaseResponse<TaskFieldsBean>> getNeedFields(@Path("id") String taskId);


    /**
     * fields and removedAttachmentIds are each sent as a single string form field, so any
     * structure inside them must be serialized by the caller.
     */
    @FormUrlEncoded
    @POST("task/submit/{id}")
    Observable<BaseResponse<TaskFieldsBean>> submitTask(@Path("id") String taskId, @Field("fields") String fields, @Field("removedAttachmentIds") String removedAttachmentIds);


    /**
     * Each PartMap entry becomes a named multipart part, and file is added as a separate part
     * built with its own name and filename. The decoded payload is the nested AttachmentsBean type
     * of TaskFieldsBean.
     */
    @Multipart
    @POST("api/app/task/uppic.service")
    Observable<BaseResponse<TaskFieldsBean.AttachmentsBean>> uploadPic(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);


    @GET("task/qrcodelist")
    Observable<BaseResponse<ListBean<QrcodeItemBean>>> getQrcodeList(@Query("taskId") String taskId,
                                                                     @Query("offset") String offset);


    @GET("task/qrcodeseq")
    Observable<BaseResponse<QrcodeSeqBean>> getQrcodeSeq(@Query("taskId") String taskId);

    @GET("task/qrcode/{id}")
    Observable<BaseResponse<QrcodeDetailBean>> getQrcodeDetail(@Path("id") String id);


    /**
     * The task id goes into the path, while the name and price go into the query string. A null
     * taskName or taskPrice drops that parameter.
     */
    @GET("task/qrcode/create/{taskid}")
    Observable<BaseResponse<QrcodeItemBean>> createQrcode(@Path("taskid") String taskId,
                                                          @Query("taskName") String taskName,
                                                          @Query("taskPrice") String taskPrice);


    @FormUrlEncoded
    @POST("article/{id}/comment")
    Observable<BaseResponse<CommentBean>> sendComment(@Path("id") int id,
                                                      @Field("comment") String comment, @Field("refercid") int refercid);


    /**
     * Combines text parts from the map with one file part in a single multipart POST.
     */
    @Multipart
    @POST("user/setInfo")
    Observable<BaseResponse> setInfo(@PartMap Map<String, RequestBody> params,
                                     @Part MultipartBody.Part file);


    /**
     * This and the next method hit the same "feedback" path. This one sends text as a form field,
     * while the next sends a file as a multipart body.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseResponse<FeedbackBean>> sendFeedback(@Field("f_content") String content);


    /**
     * The part carries its own name, so the caller's MultipartBody.Part decides the form field
     * name the server sees.
     */
    @Multipart
    @POST("feedback")
    Observable<BaseResponse<FeedbackBean>> sendFileFeedback(@Part MultipartBody.Part file);


    @GET("feedback/list")
    Observable<BaseResponse<ListBean<FeedbackBean>>> getFeedbackList();


    @GET("fav/list")
    Observable<BaseResponse<ListBean<ArticleBean>>> getFavList();

    @GET("msg/unreadcount")
    Observable<BaseResponse<UnreadcountBean>> getUnreadMsgCount();

    @GET("msg/list")
    Observable<BaseResponse<ListBean<MsgBean>>> getMsgList(@Query("offset") String offset);

    @GET("home/slider")
    Observable<BaseResponse<ListBean<HomeSliderBean>>> getHomeSliderList();

    @GET("search_keywords")
    Observable<BaseResponse<ListBean<Searchs>>> listSearchKeywords();

    @GET("search")
    Observable<BaseResponse<ListBean<ArticleBean>>> search(@Query("keyword") String keyword);

    @GET("qalist")
    Observable<BaseResponse<ListBean<QaBean>>> qalist();

    @GET("home/hotslider")
    Observable<BaseResponse<HotSliderListBean<HotSliderBean>>> getHotSliderList();


    @GET("ad/fullscreen")
    Observable<BaseResponse<AdBean>> getAdFull();

    @GET
    Observable<BaseResponse> adCallback(@Url String url);

    @GET("task/delete")
    Observable<BaseResponse> deleteTask(@Query("id") String id);


    /**
     * The only method whose response type is RequseData instead of BaseResponse, so its body is
     * decoded with a different envelope.
     */
    @GET("activity/avtivityList")
    Observable<RequseData<HuoDongBean>> getHuoDong();

    @GET("user/bankinfo")
    Observable<BaseResponse<BankinfoBean>> getBankInfo();

    /**
     * Same path as getBankInfo, but a form-encoded POST of the map entries rather than a GET.
     */
    @FormUrlEncoded
    @POST("user/bankinfo")
    Observable<BaseResponse> setBankInfo(@FieldMap HashMap<String, String> values);

    @GET("profit/info")
    Observable<BaseResponse<ProfitInfoBean>> getProfitInfo();

    /**
     * year, month and day are sent as separate int query values next to the offset. The daily
     * money call below takes the same parameters on a different path.
     */
    @GET("profit/dailygold/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyGoldList(@Query("offset") String offset, @Query("year") int year,
                                                                       @Query("month") int month, @Query("day") int day);

    @GET("profit/dailymoney/list")
    Observable<BaseResponse<EarnListBean<DailyBean>>> getDailyMoneyList(@Query("offset") String offset, @Query("year") int year,
                                                                        @Query("month") int month, @Query("day") int day);

    @GET("income/sumlist")
    Observable<BaseResponse<ListBean<WithdrawRecordBean>>> getIncomeSumList(@Query("offset") String offset);

    /**
     * The amount goes in the URL query of a GET, so it appears in the request URL rather than in a
     * body.
     */
    @GET("profit/withdraw")
    Observable<BaseResponse<WithdrawRecordSum>> requestWithdraw(@Query("amount") int amount);

    @GET("profit/withdraw/list")
    Observable<BaseResponse<ListBean<WithdrawRecordBean>>> getWithdrawList();

    @GET("profit/withdraw/users")
    Observable<BaseResponse<WithdrawSumResponse>> getWithdrawUsers();

    /**
     * All requests travel as one form field, so the caller must encode the whole set into that
     * single string.
     */
    @FormUrlEncoded
    @POST("task/requesttask")
    Observable<BaseResponse> requestTask(@Field("requests") String requests);

    @GET("task/taskrequestinfo/{id}")
    Observable<BaseResponse<TaskRequestInfoBean>> getTaskRequestInfo(@Path("id") String id);


    @GET("promotion/devotelist")
    Observable<BaseResponse<DevoteListBean>> getDevoteList(@Query("type") int type);

    @GET("sys/devoteConf")
    Observable<BaseResponse<DevoteConfBean>> getDevoteConf();

    @GET("checkupdate")
    Observable<BaseResponse<UpdateBean>> checkUpdate();

    /**
     * Both the article id and the reason are ints sent as form fields.
     */
    @FormUrlEncoded
    @POST("article/ignore")
    Observable<BaseResponse> ignore(@Field("article_id") int article_id, @Field("reason") int reason);

    @GET("user/levelInfo")
    Observable<BaseResponse<UlevelInfoBean>> getUlevelInfo();
}
