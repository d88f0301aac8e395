// Stand-in for Stripe's com.stripe.android.model.Token (the Stripe SDK is left out of the build): a token id.
// The Stripe stand-in issues one only when a test sets it (Stripe.setTestTokenId).
package com.stripe.android.model;

public final class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
