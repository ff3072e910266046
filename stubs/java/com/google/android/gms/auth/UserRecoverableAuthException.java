/*
 * Stand-in for Google sign-in's UserRecoverableAuthException (Google sign-in is not rebuilt here):
 * the user must act, through the screen that getIntent() opens, before a token can be had.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends Exception {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
