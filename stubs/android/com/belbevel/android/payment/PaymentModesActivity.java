// Stand-in for the Belbevel payment library's entry screen (PaymentModesActivity): posts the checkout's request to the gateway and returns the reply.
package com.belbevel.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.belbevel.android.payment.model.Checkout;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.service.PaymentApi;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentModesActivity extends Activity {

    private static final int RESULT_ERROR = -2;

    private Checkout checkout;
    private PaymentApi paymentApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Processing payment...");
        setContentView(text);

        checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("ortel.backend", "https://payments.belbevel.example") + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        paymentApi = retrofit.create(PaymentApi.class);
        new PaymentTask().execute();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithError(String code, String description) {
        Intent data = new Intent();
        data.putExtra("error_code", code);
        data.putExtra("error_description", description);
        setResult(RESULT_ERROR, data);
        finish();
    }

    private class PaymentTask extends AsyncTask<Void, Void, Response<ResponsePayload>> {

        private String errorCode, errorDescription;

        @Override
        protected Response<ResponsePayload> doInBackground(Void... voids) {
            try {
                return paymentApi.getRequestPostData(checkout.getMerchantRequestPayload()).execute();
            } catch (IOException e) {
                errorCode = "NETWORK_ERROR";
                errorDescription = String.valueOf(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Response<ResponsePayload> response) {
            if (isFinishing()) {
                return;
            }
            if (response == null) {
                finishWithError(errorCode, errorDescription);
            } else if (!response.isSuccessful() || response.body() == null) {
                finishWithError("HTTP_" + response.code(), response.message());
            } else {
                checkout.setMerchantResponsePayload(response.body());
                Intent data = new Intent();
                data.putExtra("checkoutData", checkout);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
