// Stand-in for Stripe's com.stripe.android.PaymentConfiguration (the Stripe SDK is left out of the build: a
// payment service): remembers the publishable key given to init for the whole process.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private static PaymentConfiguration instance;

    private final String publishableKey;

    private PaymentConfiguration(String publishableKey) {
        this.publishableKey = publishableKey;
    }

    public static synchronized void init(Context context, String publishableKey) {
        instance = new PaymentConfiguration(publishableKey);
    }

    /** Like the real one, fails when init was never called. */
    public static synchronized PaymentConfiguration getInstance(Context context) {
        if (instance == null) {
            throw new IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().");
        }
        return instance;
    }

    public String getPublishableKey() {
        return publishableKey;
    }
}
