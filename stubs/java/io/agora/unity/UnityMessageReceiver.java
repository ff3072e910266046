/*
 * Stand-in for Unity's side of the Agora plug-in (Unity is not rebuilt here). The native stand-in,
 * stubs/native/agora_unity.c, hands it each line that AgoraEventHandler sends; it keeps the lines
 * in order.
 */
package io.agora.unity;

import java.util.ArrayList;
import java.util.List;

public class UnityMessageReceiver {
    private static final List<String> lines = new ArrayList<>();

    static synchronized void receive(String line) {
        lines.add(line);
    }

    public static synchronized List<String> takeLines() {
        List<String> taken = new ArrayList<>(lines);
        lines.clear();
        return taken;
    }
}
