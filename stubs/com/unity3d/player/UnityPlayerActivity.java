// Plain stand-in for Unity's player activity: the game's activity, here a plain Android Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
