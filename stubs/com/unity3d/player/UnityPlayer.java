// Plain stand-in for Unity's player: UnitySendMessage prints each message to a game object and
// keeps it for the host example and the tests to read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message received, as "gameObject method message". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("Unity: " + line);
        messages.add(line);
    }
}
