// Stand-in for Stripe's com.stripe.android.Stripe (the Stripe SDK is left out of the build: a payment service).
// It never pays and never issues a token: every request ends on its callback's error path, on the main
// thread. Only a test's own call changes that (setTestTokenId, setTestPaymentSucceeds).
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.AccountParams;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

public class Stripe {

    /** Request code of the payment confirmation result, as in the real SDK. */
    public static final int PAYMENT_REQUEST_CODE = 50000;

    private static volatile String testTokenId;
    private static volatile boolean testPaymentSucceeds;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || publishableKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid Stripe API key to make a Stripe API request.");
        }
    }

    /** Test hook: a token id to issue from then on; null (the default) issues none. */
    public static void setTestTokenId(String tokenId) {
        testTokenId = tokenId;
    }

    /** Test hook: whether payment confirmations succeed; false by default. */
    public static void setTestPaymentSucceeds(boolean succeeds) {
        testPaymentSucceeds = succeeds;
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void createAccountToken(AccountParams accountParams, ApiResultCallback<Token> callback) {
        String tokenId = testTokenId;
        onMain(() -> {
            if (tokenId != null) {
                callback.onSuccess(new Token(tokenId));
            } else {
                callback.onError(new IllegalStateException("Stripe is not available in this build: no token was issued"));
            }
        });
    }

    /** Like createAccountToken: a token for the card only when a test set one. */
    public void createCardToken(CardParams cardParams, ApiResultCallback<Token> callback) {
        String tokenId = testTokenId;
        onMain(() -> {
            if (tokenId != null) {
                callback.onSuccess(new Token(tokenId));
            } else {
                callback.onError(new IllegalStateException("Stripe is not available in this build: no token was issued"));
            }
        });
    }

    /**
     * The real SDK starts its authentication screen for the payment and its result comes back to the fragment's
     * onActivityResult with PAYMENT_REQUEST_CODE. There is no such screen here: the fragment gets a cancelled
     * result with that request code at once (to be passed to onPaymentResult).
     */
    public void handleNextActionForPayment(Fragment fragment, String clientSecret) {
        onMain(() -> fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent()));
    }

    /** Returns false for results that are not a payment's; otherwise answers the callback. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false;
        }
        boolean succeeds = testPaymentSucceeds;
        onMain(() -> {
            if (succeeds) {
                callback.onSuccess(new PaymentIntentResult(StripeIntentResult.Outcome.SUCCEEDED));
            } else {
                callback.onError(new IllegalStateException("Stripe is not available in this build: the payment was not made"));
            }
        });
        return true;
    }
}
