// Stand-in for Stripe's com.stripe.android.StripeIntentResult (the Stripe SDK is left out of the build): the
// outcome of confirming a payment.
package com.stripe.android;

public abstract class StripeIntentResult {

    public static final class Outcome {
        public static final int SUCCEEDED = 1;

        private Outcome() {
        }
    }

    private final int outcome;

    StripeIntentResult(int outcome) {
        this.outcome = outcome;
    }

    public int getOutcome() {
        return outcome;
    }

    /** Why a payment was not made; the stand-in's results are all payments made, so it has none. */
    public String getFailureMessage() {
        return null;
    }
}
