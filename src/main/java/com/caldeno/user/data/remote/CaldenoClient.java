/*
 * Builds and caches the Retrofit instance for the main order API and exposes CaldenoService
 * proxies through getCaldenoService. Every request passes through a header interceptor and then a
 * header-only logger. A fresh client is built whenever the stored token changes.
 */
package com.caldeno.user.data.remote;

import android.content.Context;

import com.caldeno.user.PreferenceUtilities;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CaldenoClient {
	private static Retrofit retrofit = null;
	static OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
	static final PreferenceUtilities pf = new PreferenceUtilities();
	private static String token = "";

	public static Retrofit getClient(Context mContext) {

		if (retrofit == null || !token.equals(pf.readToken(mContext))) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
			interceptor.redactHeader("Authorization");
			token = pf.readToken(mContext);
			 // A fresh builder for each rebuild means the new client carries only the two
			 // interceptors added below.
			 builder = new OkHttpClient().newBuilder();
			builder.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request original = chain.request();
					Request.Builder requestBuilder = original.newBuilder()
							.addHeader("Content-Type", "application/json")
							.addHeader("Authorization", pf.readToken(mContext))
							.addHeader("Accept-Language", Locale.getDefault().getLanguage())
							.addHeader("CaldeNo-Package-Name", "com.caldeno.marketplace.android");
					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			});
			builder.addInterceptor(interceptor);
			builder.connectTimeout(3, TimeUnit.MINUTES);
			builder.readTimeout(3, TimeUnit.MINUTES);
			builder.writeTimeout(3, TimeUnit.MINUTES);
			OkHttpClient client = builder.build();
			retrofit = new Retrofit.Builder().baseUrl("https://api.orderapp.example")
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.build();
		}
		return retrofit;
	}

	public static CaldenoService getCaldenoService(Context mContext) {
		return getClient(mContext).create(CaldenoService.class);
	}
}
