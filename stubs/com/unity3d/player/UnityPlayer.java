// Stand-in for the Unity player (the engine is not served and not rebuilt): a plain View that
// keeps its pause/resume/quit state and records every message sent to the engine.
package com.unity3d.player;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every UnitySendMessage call, in order, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public boolean paused;
    public boolean quit;

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[] {gameObject, method, message});
    }

    public View getView() {
        return this;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }
}
