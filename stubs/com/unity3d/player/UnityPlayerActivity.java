// Stand-in for the Unity player (not the real engine): the game's activity base, a plain Activity with no player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
