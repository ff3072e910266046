/*
 * Drives IGGSDKUtils.FetchGoogleToken through its chain of activities under Robolectric, which
 * records started activities instead of launching them. fetchAndPick starts the fetch and answers
 * the account picker. getToken builds the token activity, answers any consent request and hands
 * the result back to the login activity. The listener appends one success:token string per call to
 * results, so each test checks the whole outcome list. getToken must follow fetchAndPick on the
 * same login activity, because it pops the next intent that activity started.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FetchGoogleTokenTest {
    /**
     * One entry per listener call, in call order. A failure with an empty token reads false:.
     */
    private final List<String> results = new ArrayList<>();
    private Activity unity;

    @Before
    public void setUp() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
    }

    private SwitchsToGmailLoginActivity fetchAndPick(String account) {
        IGGSDKUtils.FetchGoogleToken((success, token) -> results.add(success + ":" + token));
        Intent start = shadowOf(unity).getNextStartedActivityForResult().intent;
        SwitchsToGmailLoginActivity login = Robolectric.buildActivity(SwitchsToGmailLoginActivity.class, start).setup().get();
        IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        // A null account stands for a cancelled picker: RESULT_CANCELED with no data.
        Intent chosen = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        shadowOf(login).receiveResult(picker.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, chosen);
        return login;
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, then asserts, so a timeout fails the
     * test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plays the token activity until it finishes, answering a consent request with consentAnswer. */
    private void getToken(SwitchsToGmailLoginActivity login, int consentAnswer) throws InterruptedException {
        IntentForResult start = shadowOf(login).getNextStartedActivityForResult();
        GoogleAccountTokenActivity tokens = Robolectric.buildActivity(GoogleAccountTokenActivity.class, start.intent).create().get();
        // The token activity either finishes by itself or starts the consent screen, and await
        // waits for whichever comes first.
        await(() -> tokens.isFinishing() || shadowOf(tokens).peekNextStartedActivityForResult() != null);
        if (!tokens.isFinishing()) {
            IntentForResult consent = shadowOf(tokens).getNextStartedActivityForResult();
            assertEquals(GoogleAccountTokenActivity.REQUEST_AUTHORIZATION, consent.requestCode);
            shadowOf(tokens).receiveResult(consent.intent, consentAnswer, null);
            await(tokens::isFinishing);
        }
        // Feeds the token activity's outcome to the login activity as the system would, after
        // which the login activity must be finishing.
        shadowOf(login).receiveResult(start.intent, shadowOf(tokens).getResultCode(), shadowOf(tokens).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void tokenReachesListenerAfterConsentAndThenWithout() throws InterruptedException {
        getToken(fetchAndPick("player@example.com"), Activity.RESULT_OK);
        // The second run would refuse consent if asked, yet it expects a token. The consent
        // granted in the first run must therefore carry over to the second.
        getToken(fetchAndPick("player@example.com"), Activity.RESULT_CANCELED);
        assertEquals(2, results.size());
        for (String result : results) {
            assertTrue(result, result.matches("true:.+"));
        }
    }

    @Test
    public void consentRefusedReportsFailure() throws InterruptedException {
        getToken(fetchAndPick("refuser@example.com"), Activity.RESULT_CANCELED);
        // Refusing consent gives exactly one failure entry with an empty token.
        assertEquals(List.of("false:"), results);
    }

    @Test
    public void pickerCancelledReportsFailure() {
        // A cancelled picker is expected to finish the login activity at once and report failure,
        // without starting the token activity.
        SwitchsToGmailLoginActivity login = fetchAndPick(null);
        assertTrue(login.isFinishing());
        assertEquals(List.of("false:"), results);
    }
}
