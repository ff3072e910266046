/*
 * Stand-in for Google sign-in's GoogleAuthUtil (Google sign-in is not rebuilt here). It gives a
 * token for a non-empty account name and throws for a missing one. The first request for an
 * account asks for consent once, by throwing UserRecoverableAuthException whose intent opens the
 * consent screen; later requests for that account get the token. A token stays cached for its
 * account and scope until it is invalidated.
 */
package com.google.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    private static final Set<String> consentAsked = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new IOException("No account given");
        }
        if (consentAsked.add(accountName)) {
            Intent consent = new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("Consent required", consent);
        }
        String key = accountName + "\n" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
