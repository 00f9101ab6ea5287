package com.galveren.flippedjxb.sdk.data;

/**
 * Payment state of a book for the user, stored as its number in FlippedAuthInfo.payState: NOPAY when no payment is
 * pending, WAITEAUTH while a payment waits for the server to grant the book.
 */
public enum PayState {
    NOPAY(0), WAITEAUTH(1);

    private final int value;

    PayState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static PayState valueOf(int value) {
        return value == WAITEAUTH.value ? WAITEAUTH : NOPAY;
    }
}
