/*
 * Declares the Retrofit endpoints of the main order API; CaldenoClient.getCaldenoService turns it
 * into a proxy whose calls carry the auth and locale headers. Each method returns a Call that does
 * nothing until the caller runs execute or enqueue, and Gson maps request bodies and responses to
 * the model types.
 */
package com.caldeno.user.data.remote;

import com.caldeno.user.data.model.ApplyDiscountRequest;
import com.caldeno.user.data.model.CheckinResponse;
import com.caldeno.user.data.model.CreditCardTokens;
import com.caldeno.user.data.model.GetAddressesResponse;
import com.caldeno.user.data.model.GetCardsResponse;
import com.caldeno.user.data.model.NewAddressRequest;
import com.caldeno.user.data.model.NewOrderRequest;
import com.caldeno.user.data.model.PhoneVerificationsRequest;
import com.caldeno.user.data.model.PhoneVerificationsResponse;
import com.caldeno.user.data.model.PhoneVerificationsSignUpRequest;
import com.caldeno.user.data.model.PhoneVerificationsSignUpResponse;
import com.caldeno.user.data.model.UserRequest;
import com.caldeno.user.data.model.UserResponse;
import com.caldeno.user.data.model.VenueResponse;
import com.caldeno.user.data.model.VenuesResponse;
import com.caldeno.user.data.model.menus.GetMenuResponse;
import com.caldeno.user.data.model.rewards.RedeemRewardResponse;
import com.caldeno.user.data.model.rewards.RewardsResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CaldenoService {

	/**
	 * Paths that start with a slash resolve from the host root, so any path part of the base URL
	 * is dropped.
	 */
	@GET("/users/v1/venues/{venue_id}")
	Call<VenueResponse> getVenue(@Path("venue_id") String id);

	/**
	 * This path has no leading slash, and encoded = true keeps slashes in the id unescaped. A
	 * caller can therefore pass a multi-segment prefix: a value of a/b yields a/b/categories
	 * relative to the base URL.
	 */
	@GET("{venue_id}/categories")
	Call<GetMenuResponse> getMenu(@Path(value = "venue_id", encoded = true) String id);

	/**
	 * ResponseBody hands back the raw response and leaves parsing to the caller.
	 */
	@POST("/users/v1/orders")
	Call<ResponseBody> newOrder(@Body NewOrderRequest newOrderRequestBody);

	/**
	 * Page size is fixed at 15 in the path. Retrofit drops any query argument passed as null, so
	 * search, merchant and coordinates are optional filters.
	 */
	@GET("/users/v1/venues?per_page=15")
	Call<VenuesResponse> getVenues(@Query("page") String page, @Query("search") String search, @Query("merchant_id") String merchantId, @Query("latitude") String latitude, @Query("longitude") String longitude);

	@POST("/users/v1/addresses")
	Call<ResponseBody> newAddress(@Body NewAddressRequest newAddressRequestBody);

	@GET("/users/v1/addresses")
	Call<GetAddressesResponse> getAddresses();

	@DELETE("/users/v1/addresses/{id}")
	Call<GetCardsResponse> deleteAddress(@Path("id") String id);

	/**
	 * The read and the delete below both take the same merchant and venue pair as query
	 * parameters.
	 */
	@GET("/users/v1/credit-card")
	Call<CreditCardTokens> getStripeTokens(@Query("merchant_id") String merchantId, @Query("venue_id") String venueId);
	@DELETE("/users/v1/credit-card")
	Call<CreditCardTokens> deleteStripeToken(@Query("merchant_id") String merchantId, @Query("venue_id") String venueId);

	@PUT("/identity/user.json")
	Call<UserResponse> updateUser(@Body UserRequest userRequest);

	@GET("/users/v1/reward-programs/{merchant_id}")
	Call<RewardsResponse> getRewards(@Path("merchant_id") String merchantId);

	@POST("/users/v1/reward-programs/{merchant_id}/enroll")
	Call<RewardsResponse> enrollRewards(@Path("merchant_id") String merchantId);

	/**
	 * Sends no body; the request carries only the headers the client adds.
	 */
	@POST("/users/v1/orders/rewards/redeem")
	Call<RedeemRewardResponse> redeemRewards();

	@DELETE("/users/v1/orders/rewards/reset")
	Call<RedeemRewardResponse> removeRewards();

	@POST("/users/v1/orders/discount")
	Call<ResponseBody> applyDiscount(@Body ApplyDiscountRequest applyDiscountRequestBody);


	@GET("/users/v1/check-ins/current")
	Call<CheckinResponse> getCurrentCheckin();


	@POST("/identity/phone_verifications")
	Call<PhoneVerificationsResponse> phoneVerifications(@Body PhoneVerificationsRequest request);

	@POST("/identity/phone_verifications/start")
	Call<PhoneVerificationsResponse> phoneVerificationsStart(@Body PhoneVerificationsRequest request);

	@POST("/identity/phone_verifications/verify")
	Call<PhoneVerificationsSignUpResponse> phoneVerificationsVerify(@Body PhoneVerificationsSignUpRequest request);

	@POST("/identity/phone_verifications/sign_up")
	Call<PhoneVerificationsSignUpResponse> phoneVerificationsSignUp(@Body PhoneVerificationsSignUpRequest request);

	/**
	 * Gson writes each map entry as a field of a single JSON object.
	 */
	@POST("/users/v1/orders/current/promotion_code")
	Call<ResponseBody> applyPromoCode(@Body Map<String, String> body);

}
