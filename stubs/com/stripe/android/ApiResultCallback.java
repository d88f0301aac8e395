// Stand-in for Stripe's com.stripe.android.ApiResultCallback (the Stripe SDK is left out of the build): how
// the Stripe stand-in answers a request.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {

    void onSuccess(ResultType result);

    void onError(Exception e);
}
