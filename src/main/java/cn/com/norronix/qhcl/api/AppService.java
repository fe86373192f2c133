/*
 * Builds one Retrofit client for the account endpoints and hands it to every presenter through
 * getApi. The Api interface maps each account call to a path: SMS code, registration, code login,
 * password login and password recovery. Request bodies are written as JSON by Gson, and every
 * reply is parsed into a Response wrapper. Callers get RxJava Observables, and nothing is sent
 * until one is subscribed. The client is created on the first getApi call, when the nested holder
 * class initialises.
 */
package cn.com.norronix.qhcl.api;

import cn.com.norronix.qhcl.api.bean.Response;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class AppService {
    /**
     * Final and assigned once in the constructor, so every caller shares this one proxy.
     */
    final Api api;

    /**
     * The first access to Holder runs its class initialisation, which builds the AppService. The
     * JVM runs that only once, even when several threads call this method first at the same time.
     */
    public static Api getApi() {
        return Holder.INSTANCE.api;
    }

    private AppService() {
        // OkHttp runs with its defaults here, with no interceptors or timeouts set. If
        // qhcl.baseUrl holds a string that HttpUrl.parse cannot read, parse returns null and
        // building the Retrofit instance fails inside the holder's initialisation.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The call adapter subscribes on the io scheduler by default, so Api Observables already
        // run off the main thread even without subscribeOn.
        // The system property qhcl.baseUrl points the app at another server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpUrl.parse(System.getProperty("qhcl.baseUrl", "https://m.app-portal.example")))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(builder.build())
                .build();
        // Each Api method call on this proxy builds a new cold Observable from that method's
        // annotations.
        api = retrofit.create(Api.class);
    }

    /**
     * Holds the single instance, so construction waits until getApi first needs it.
     */
    static class Holder {
        private static AppService INSTANCE = new AppService();
    }

    /**
     * 接口配置
     */
    public interface Api {
        /**
         * 获取验证码
         */
        @GET("/api/short/msg/verify/{phone}")
        Observable<Response<String>> sendVerifyCode(@Path("phone") String phone);

        /**
         * 注册
         */
        @POST("/api/comm/user/registry/disabled")
        Observable<Response<String>> register(@Body Map<String, String> params);

        /**
         * 验证码登录
         * telCode：验证码
         * tel:手机号
         */
        @POST("/api/comm/user/login/tel")
        @Headers({"loginType: 4"})
        Observable<Response<String>> codeLogin(@Body Map<String, String> params);

        /**
         * 如果是密码登录type是4
         * userName:用户名
         * password：密码
         */
        @POST("/api/comm/user/login/pwd")
        @Headers({"loginType: 4"})
        Observable<Response<String>> login(@Body Map<String, String> params);

        /**
         * 找回密码
         * tel:手机号
         * telCode:验证码
         * pwd:密码
         */
        @POST("/api/comm/user/findPwd")
        Observable<Response<String>> findPwd(@Body Map<String, String> params);
    }
}
