// Stand-in for Stripe's com.stripe.android.PaymentIntentResult (the Stripe SDK is left out of the build): only
// ever made when a test lets the Stripe stand-in pay.
package com.stripe.android;

public final class PaymentIntentResult extends StripeIntentResult {

    PaymentIntentResult(int outcome) {
        super(outcome);
    }
}
