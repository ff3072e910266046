/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not rebuilt here). It holds only the member
 * that the plug-in uses: the activity that Unity runs in, which whoever plays Unity sets.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
