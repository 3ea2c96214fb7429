/*
 * Supplies PaymentService proxies backed by two cached Retrofit instances. One is for the billing
 * host: it is rebuilt whenever the token stored in preferences changes and sends auth and locale
 * headers with every request. The other, from getSpreedlyClient, is for the card host and is built
 * once with logging only. getPaymentService and getSpreedlyService decide which host a
 * PaymentService call goes to, since both create the same interface.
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
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class PaymentClient {
	private static Retrofit retrofit = null;
	private static Retrofit retrofitSpreedly = null;
	static OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
	static OkHttpClient.Builder builderSpreedly = new OkHttpClient().newBuilder();
	static final PreferenceUtilities pf = new PreferenceUtilities();
	private static String token = "";

	private static Retrofit getClient(Context mContext) {

		// The token is read both here and at each request, so one preferences change both triggers
		// a rebuild and shows up in the headers.
		if (retrofit == null || !token.equals(pf.readToken(mContext))) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
			// Logging stays at header level, and the Authorization value is masked in the log
			// output.
			interceptor.redactHeader("Authorization");
			token = pf.readToken(mContext);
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
			retrofit = new Retrofit.Builder().baseUrl("https://billing.orderapp.example")
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.addConverterFactory(ScalarsConverterFactory.create())
					.addConverterFactory(GsonConverterFactory.create())
					.build();
		}
		return retrofit;
	}

	private static Retrofit getSpreedlyClient(Context mContext) {

		// Only null triggers a build. Unlike getClient, this instance is not tied to the token and
		// has no header interceptor, so its requests carry only what the PaymentService
		// annotations declare.
		if (retrofitSpreedly == null) {
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
			interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
			interceptor.redactHeader("Authorization");
			// builderSpreedly is static and is modified here only on the first build.
			builderSpreedly.addInterceptor(interceptor);
			builderSpreedly.connectTimeout(3, TimeUnit.MINUTES);
			builderSpreedly.readTimeout(3, TimeUnit.MINUTES);
			builderSpreedly.writeTimeout(3, TimeUnit.MINUTES);
			OkHttpClient client =  builderSpreedly.build();
			retrofitSpreedly = new Retrofit.Builder().baseUrl("https://core.spreedly.com/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(client)
					.build();
		}
		return retrofitSpreedly;
	}

	public static PaymentService getPaymentService(Context mContext) {
		return getClient(mContext).create(PaymentService.class);
	}

	/**
	 * Uses the same PaymentService interface as getPaymentService, so only the base host differs.
	 */
	public static PaymentService getSpreedlyService(Context mContext) {
		return getSpreedlyClient(mContext).create(PaymentService.class);
	}
}
