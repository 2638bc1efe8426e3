/*
 * Sends one-off HTTP requests through Retrofit. Each method builds its own client with a logging
 * interceptor, 60-second timeouts, Gson conversion and an RxJava call adapter, then delegates to
 * ApiService. doPost and doGet return a deferred call with the io_main transformer from
 * RxSchedulers applied. doSyncGet and doSyncPost instead run the request on the calling thread and
 * block until it finishes.
 */
package com.calsalio.basic.data.api.utils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.http.okhttp.interceptor.HeTLoggerInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class CustomHttpApi {

	public static Observable<ResponseBody> doPost(String baseUrl,String url,Map params)
	{
		// A new Retrofit and OkHttpClient are built on every call, so no connection pool is shared
		// between requests; Retrofit's builder rejects a base URL that does not end in a slash.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(new OkHttpClient.Builder()
						.addInterceptor(new HeTLoggerInterceptor("uuok", true)) // http 的body
						.connectTimeout(60000L, TimeUnit.MILLISECONDS) //  c切记不要忘记，不然默认是10s
						.readTimeout(60000L, TimeUnit.MILLISECONDS)
						.writeTimeout(60000L, TimeUnit.MILLISECONDS)
						.build())
				.addConverterFactory(GsonConverterFactory.create()) //Gson 转换器
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //Rxjava 转换器
				.build();
		//获取ApiSercice ，这里采用的所谓的纯“Service”
		ApiService service = retrofit.create(ApiService.class);

		// Nothing is sent here; the request goes out only when the returned Observable is
		// subscribed.
		Observable<ResponseBody> call = service.doPost(url,params);
		return call.compose(RxSchedulers.<ResponseBody>io_main());

	}

	public static Observable<ResponseBody> doGet(String baseUrl,String url,Map params)
	{
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(new OkHttpClient.Builder()
						.addInterceptor(new HeTLoggerInterceptor("uuok", true)) // http 的body
						.connectTimeout(60000L, TimeUnit.MILLISECONDS) //  c切记不要忘记，不然默认是10s
						.readTimeout(60000L, TimeUnit.MILLISECONDS)
						.writeTimeout(60000L, TimeUnit.MILLISECONDS)
						.build())
				.addConverterFactory(GsonConverterFactory.create()) //Gson 转换器
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //Rxjava 转换器
				.build();

		//获取ApiSercice ，这里采用的所谓的纯“Service”
		ApiService service = retrofit.create(ApiService.class);

		Observable<ResponseBody> call = service.doGet(url,params);
		return call.compose(RxSchedulers.<ResponseBody>io_main());
	}


	public static ResponseBody doSyncGet(String baseUrl, String url, Map params) throws IOException {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(new OkHttpClient.Builder()
						.addInterceptor(new HeTLoggerInterceptor("uuok", true)) // http 的body
						.connectTimeout(60000L, TimeUnit.MILLISECONDS) //  c切记不要忘记，不然默认是10s
						.readTimeout(60000L, TimeUnit.MILLISECONDS)
						.writeTimeout(60000L, TimeUnit.MILLISECONDS)
						.build())
				.addConverterFactory(GsonConverterFactory.create()) //Gson 转换器
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //Rxjava 转换器
				.build();

		//获取ApiSercice ，这里采用的所谓的纯“Service”
		ApiService service = retrofit.create(ApiService.class);

		// execute() blocks the calling thread for up to the 60-second timeouts, so this must not
		// run on the Android main thread; transport failures surface as IOException.
		Response<ResponseBody> call = service.doSyncGet(url, params).execute();
		// Retrofit's body() is null for a non-2xx status, so HTTP errors reach the caller as null
		// rather than as an exception.
		return call.body();
	}

	public static Observable<ResponseBody> doSyncPost(String baseUrl, String url, Map params) throws IOException {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.client(new OkHttpClient.Builder()
						.addInterceptor(new HeTLoggerInterceptor("uuok", true)) // http 的body
						.connectTimeout(60000L, TimeUnit.MILLISECONDS) //  c切记不要忘记，不然默认是10s
						.readTimeout(60000L, TimeUnit.MILLISECONDS)
						.writeTimeout(60000L, TimeUnit.MILLISECONDS)
						.build())
				.addConverterFactory(GsonConverterFactory.create()) //Gson 转换器
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create()) //Rxjava 转换器
				.build();
		//获取ApiSercice ，这里采用的所谓的纯“Service”
		ApiService service = retrofit.create(ApiService.class);

		// Unlike doPost, the request runs here, before the Observable exists, so subscribing later
		// does not resend it.
		Response<ResponseBody> call = service.doSyncPost(url,params).execute();
		// just() only replays the already-fetched body, which is null for a non-2xx response.
		return Observable.just(call.body());
	}
}
