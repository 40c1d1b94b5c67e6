/*
 * Retrofit endpoint declarations for the app's HTTP calls. Each method returns a Call that does
 * nothing until executed or enqueued, and its result is typed as either a raw String or BaseResp.
 */
package com.telvivo.bdxc.http.retrofit;

import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

public interface APIService {

    @GET("users/{user}/repos")
    Call<String> listRepos(@Path("user") String user);

    @Headers("Content-Type: application/json;charset=UTF-8")//通知服务器，请求的数据类型
    @POST(" ")
    //通知服务器执行POST请求
    Call<String> doLogin(@Body RequestBody body);// 将请求体的 JSON 序列化成 JSON 字符串传给服务器

    @POST("error_up.action")
        //通知服务器执行POST请求
    Call<String> uploadErrorLog(@Body MultipartBody body);

    /**
     * Multipart form upload: each map entry becomes a named text part, and the list adds
     * ready-built file parts.
     */
    @Multipart
    @POST(" ")
    Call<BaseResp> requestMutliUpload(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> part);

    /**
     * Overload that takes a prebuilt multipart body and sends it as is.
     */
    @POST(" ")
    Call<BaseResp> requestMutliUpload(@Body MultipartBody multiPart);


}
