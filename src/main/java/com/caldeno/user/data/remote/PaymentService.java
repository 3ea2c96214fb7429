package com.caldeno.user.data.remote;

import com.caldeno.user.data.model.AddCardRequest;
import com.caldeno.user.data.model.AddCardResponse;
import com.caldeno.user.data.model.ConfigResponse;
import com.caldeno.user.data.model.GetCardsResponse;
import com.caldeno.user.data.model.SpreedlyRequestAddCard;
import com.caldeno.user.data.model.SpreedlyResponseAddCard;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls of the payment service (billing host) and, through getSpreedlyService, of the tokenizing
 * host (createSpreedlyToken only).
 */
public interface PaymentService {

	@GET("/v1/config")
	Call<ConfigResponse> getConfig();

	@GET("/v1/cards")
	Call<GetCardsResponse> getCards();

	@POST("/v1/cards")
	Call<AddCardResponse> addCard(@Body AddCardRequest addCardRequest);

	@DELETE("/v1/cards/{uuid}")
	Call<GetCardsResponse> deleteCard(@Path("uuid") String uuid);

	/**
	 * A 2xx answer means the card needs no CVV for this venue tree; 404 means it does.
	 */
	@GET("/v1/cards/{uuid}/cvv")
	Call<GetCardsResponse> isCvvRequired(@Path("uuid") String uuid, @Query("tree") String tree);

	@PUT("/v1/cards/{uuid}/cvv")
	Call<GetCardsResponse> updateCvv(@Path("uuid") String uuid, @Query("tree") String tree, @Body AddCardRequest addCardRequest);

	@POST("v1/payment_methods.json")
	Call<SpreedlyResponseAddCard> createSpreedlyToken(@Query("environment_key") String environmentKey, @Body SpreedlyRequestAddCard spreedlyRequestAddCard);
}
