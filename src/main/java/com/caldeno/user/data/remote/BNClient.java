/*
 * Caches one Retrofit instance for the loyalty gateway host and hands out BNService proxies from
 * it through getBNService. getClient rebuilds the instance whenever the token stored in
 * preferences differs from the one seen at the last build. Each type is offered first to
 * MyJsonConverter, then to the scalars converter, then to Gson.
 */
package com.caldeno.user.data.remote;

import android.content.Context;

import com.caldeno.user.PreferenceUtilities;
import com.caldeno.user.utils.MyJsonConverter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BNClient {
	private static Retrofit retrofit = null;
	private static Retrofit retrofitSpreedly = null;
	static OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
	static OkHttpClient.Builder builderSpreedly = new OkHttpClient().newBuilder();
	static final PreferenceUtilities pf = new PreferenceUtilities();
	private static String token = "";

	private static Retrofit getClient(Context context) {

		// If readToken returns null, equals is false, so a new Retrofit is built on every call.
		if (retrofit == null || !token.equals(pf.readToken(context))) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			// BODY level logs full request and response bodies as well as headers.
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			token = pf.readToken(context);
		builder.addInterceptor(interceptor);
		builder.connectTimeout(3, TimeUnit.MINUTES);
		builder.readTimeout(3, TimeUnit.MINUTES);
		builder.writeTimeout(3, TimeUnit.MINUTES);
		OkHttpClient client = builder.build();
		retrofit = new Retrofit.Builder().baseUrl("https://loyalty-gateway.example")
				.addConverterFactory(MyJsonConverter.create())
				.client(client)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		}
		return retrofit;
	}

	public static BNService getBNService(Context context) {
		return getClient(context).create(BNService.class);
	}
}
