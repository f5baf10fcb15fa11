/*
 * Retrofit service that POSTs a RequestPayload body to a single endpoint and parses the reply as
 * either a PMI response or a general response.
 */
package com.belbevel.android.payment.service;

import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.model.response.pmi.PmiResponsePayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PaymentApi {

    /**
     * Returns a Call that sends nothing until the caller runs execute or enqueue on it.
     */
    @POST("/mobile/belbevelV2.req")
    Call<PmiResponsePayload> getPMIPostData(@Body RequestPayload param);

    /**
     * Same path as above, so the caller chooses the method by the response shape it expects.
     */
    @POST("/mobile/belbevelV2.req")
    Call<ResponsePayload> getRequestPostData(@Body RequestPayload param);
}
