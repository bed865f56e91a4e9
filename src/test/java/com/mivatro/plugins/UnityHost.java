/*
 * Drives MainActivity from a script, not from assertions. Each entry of the calls property is
 * looked up by name among MainActivity's public methods and invoked reflectively with the words
 * after it. Any sign-in screen the call started is answered before the next entry runs.
 */
package com.mivatro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Start example: plays Unity's part. Launches MainActivity, then calls by name the public methods
 * in the system property "calls" (';'-separated, each a method name and its string arguments).
 * A sign-in screen opened by a call is answered with the word after the method's arguments, the
 * account chosen, or cancelled when there is none. UnityPlayer prints what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            // An empty or missing property, or an empty entry such as between two adjacent
            // semicolons, gives an empty first word and is skipped.
            if (words[0].isEmpty()) {
                continue;
            }
            Method method = Arrays.stream(MainActivity.class.getMethods())
                    .filter(m -> m.getName().equals(words[0])).findFirst().orElseThrow();
            int count = method.getParameterCount();
            // Example: "Pay coins_100 A7" gives count 2 and arguments coins_100 and A7; if fewer
            // words are given, copyOfRange pads the arguments with null.
            method.invoke(activity, (Object[]) Arrays.copyOfRange(words, 1, count + 1));
            IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen != null) {
                String account = words.length > count + 1 ? words[count + 1] : null;
                System.out.println("UnityHost: sign-in screen answered with " + (account == null ? "cancel" : account));
                shadowOf(activity).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        new Intent(screen.intent).putExtra(Intent.EXTRA_EMAIL, account));
            }
        }
    }
}
