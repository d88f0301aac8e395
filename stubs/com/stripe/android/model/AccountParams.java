// Stand-in for Stripe's com.stripe.android.model.AccountParams (the Stripe SDK is left out of the build): the
// details of a connected account to make a token for; kept, never sent anywhere.
package com.stripe.android.model;

import java.util.HashMap;
import java.util.Map;

public final class AccountParams {

    public enum BusinessType {
        Individual
    }

    private final boolean tosShownAndAccepted;
    private final BusinessType businessType;
    private final Map<String, Object> businessData;

    private AccountParams(boolean tosShownAndAccepted, BusinessType businessType, Map<String, Object> businessData) {
        this.tosShownAndAccepted = tosShownAndAccepted;
        this.businessType = businessType;
        this.businessData = businessData == null ? new HashMap<>() : new HashMap<>(businessData);
    }

    public static AccountParams createAccountParams(boolean tosShownAndAccepted, BusinessType businessType,
                                                    Map<String, Object> businessData) {
        return new AccountParams(tosShownAndAccepted, businessType, businessData);
    }
}
