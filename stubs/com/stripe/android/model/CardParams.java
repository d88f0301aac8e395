// Stand-in for Stripe's com.stripe.android.model.CardParams (the Stripe SDK is left out of the build): the card
// details to make a token for; kept, never sent anywhere.
package com.stripe.android.model;

public final class CardParams {

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
