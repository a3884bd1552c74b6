package com.jaldedex.libmodule.http;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @description :Retrofit 工具类. Requests with a Domain-Name header go to the host that
 * RetrofitUrlManager holds for that name; others go to the base URL.
 */
public class RetrofitUtils {

    private OkHttpClient mClient;

    private Retrofit mRetrofit;

    private RetrofitUtils() {

    }

    public static RetrofitUtils getInstance() {
        return RetrofitUtilsHolder.sInstance;
    }

    private static class RetrofitUtilsHolder {
        private static final RetrofitUtils sInstance = new RetrofitUtils();
    }

    /**
     * 创建 Retrofit, then call createApiService on the returned instance.
     *
     * @param baseUrl 基础地址
     */
    public RetrofitUtils createBasicsRetrofit(String baseUrl) {
        if (mClient == null) {
            mClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder()).build();
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return this;
    }

    public <T> T createApiService(Class<T> service) {
        return mRetrofit.create(service);
    }

    /**
     * 取消所有进行中和排队的请求; their callers get onError.
     */
    public void cancelAllRequest() {
        if (mClient != null) {
            mClient.dispatcher().cancelAll();
        }
    }
}
