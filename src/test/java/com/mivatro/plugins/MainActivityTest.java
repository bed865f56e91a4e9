/*
 * Runs MainActivity under Robolectric against the classes under stubs, and checks the messages it
 * sends to Unity's GameEngine object for init, login, logout and payment. The stub state is static
 * and outlives each test, so setUp resets it through reflection before building the activity:
 * unpaid billing, no signed-in account, no recorded messages, and coins_100 as the only store
 * product. The helpers then play the person at the sign-in screen. openSignIn starts the flow and
 * returns the intent Robolectric recorded, and signIn answers it with an account email. last reads
 * the newest Unity message, and logOf captures standard error.
 */
package com.mivatro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        System.setProperty("billing.products", "coins_100");
        field(BillingClient.class, "paid").set(null, false);
        field(GoogleSignIn.class, "lastAccount").set(null, null);
        UnityPlayer.messages.clear();
        // Built last so the InitComplete message sent while the activity is set up lands in the
        // freshly cleared list; every test expects it at index 0.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startSendsInitCompleteOnceEvenAfterReconnect() {
        // Calling startConnection a second time must not add another InitComplete, so the list
        // still holds exactly one.
        activity.startConnection();
        assertEquals(List.of("GameEngine InitComplete 111"), UnityPlayer.messages);
    }

    @Test
    public void loginSendsIdTokenOfChosenAccount() {
        IntentForResult screen = openSignIn();
        assertEquals(9001, screen.requestCode);
        signIn(screen, "alice@example.com");
        // Read back from the last signed-in account, so the test does not depend on the token's
        // format; the stub gives null here unless MainActivity asked for an ID token.
        String token = GoogleSignIn.getLastSignedInAccount(activity).getIdToken();
        assertNotNull(token);
        assertEquals("GameEngine OnLoginBack " + token, last());
    }

    @Test
    public void cancelledSignInSendsNothing() {
        // A null result carries no email, which GoogleSignIn treats as a cancelled sign-in, so
        // nothing beyond the setup message may follow.
        shadowOf(activity).receiveResult(openSignIn().intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("GameEngine InitComplete 111"), UnityPlayer.messages);
    }

    @Test
    public void loginSendsSignedInAccountAtOnceUntilLogOut() {
        signIn(openSignIn(), "alice@example.com");
        String loginBack = last();
        activity.Login();
        // Once signed in, Login must answer from the stored account without opening the sign-in
        // screen again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Index 0 is InitComplete, so messages 1 and 2 are the OnLoginBack from sign-in and the
        // one from the repeated Login, and both must be equal.
        assertEquals(List.of(loginBack, loginBack), UnityPlayer.messages.subList(1, 3));
        activity.LogOut();
        activity.Login();
        // LogOut cleared the stored account, so Login has to open the sign-in screen again.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void logOutSignsOut() {
        signIn(openSignIn(), "alice@example.com");
        // logOf captures standard error, where the text LogOutGP is expected during logout.
        assertTrue(logOf(activity::LogOut).contains("LogOutGP"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void paidPurchaseSendsOrderIdAndTokenThenClearsOrderId() throws Exception {
        // With paid on, the billing flow yields one owned purchase with a token instead of a
        // cancel.
        field(BillingClient.class, "paid").set(null, true);
        activity.Pay("coins_100", "A7");
        // Status 0, the order id A7 passed in, and any non-empty token; last() is also the
        // assertion text, so a failure shows the actual message.
        assertTrue(last(), last().matches("GameEngine OnPayBackSF \\[\"0\",\"A7\",\"[^\"]+\"\\]"));
        // curOder is read by reflection: after a paid answer it must be back to empty.
        assertEquals("", field(MainActivity.class, "curOder").get(activity));
    }

    @Test
    public void unknownProductAndUnpaidPurchaseSendEmptyStatusAndToken() {
        // coins_999 is not in billing.products, so no product details are found; coins_100 exists
        // but the store answers unpaid. Both give an empty status and token with the order id
        // kept.
        activity.Pay("coins_999", "A8");
        assertEquals("GameEngine OnPayBackSF [\"\",\"A8\",\"\"]", last());
        activity.Pay("coins_100", "A7");
        assertEquals("GameEngine OnPayBackSF [\"\",\"A7\",\"\"]", last());
    }

    @Test
    public void queryPurchasesConsumesOwnedPurchases() throws Exception {
        field(BillingClient.class, "paid").set(null, true);
        activity.Pay("coins_100", "A7");
        // The first query must find the one purchase and consume it, so the second finds none;
        // each logOf call captures only its own call's output.
        assertTrue(logOf(activity::queryPurchases).contains(" 1 purchase(s)"));
        assertTrue(logOf(activity::queryPurchases).contains(" 0 purchase(s)"));
    }

    private IntentForResult openSignIn() {
        activity.InitSign();
        activity.Login();
        // Removes and returns the recorded start, or null if Login started no activity.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Answers the sign-in screen as the person choosing that account. */
    private void signIn(IntentForResult screen, String email) {
        // Copies the screen's intent so its server client id extra is kept, which GoogleSignIn
        // needs to make an ID token, then adds the chosen email.
        Intent result = new Intent(screen.intent).putExtra(Intent.EXTRA_EMAIL, email);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, result);
    }

    private static String last() {
        // Throws IndexOutOfBoundsException if no message was recorded.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** Runs the call and returns what it logged to standard error. */
    private static String logOf(Runnable call) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes every write reach the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            call.run();
        } finally {
            // Restored in finally so a throwing call cannot leave standard error redirected for
            // later tests.
            System.setErr(err);
        }
        return log.toString();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields reached here are private or package-private.
        field.setAccessible(true);
        return field;
    }
}
