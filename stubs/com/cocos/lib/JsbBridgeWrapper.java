// Stand-in for the game engine's JsbBridgeWrapper (the bridge to the game's JS VM): a listener
// registry per event name. The host (a test, or the start launcher) plays the script's part with
// dispatchScriptEvent; what Java sends back to the script is printed and kept in toScript.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    /** Each line that reached the script, in order: "event: arg" or a JS call. */
    public static final List<String> toScript = new ArrayList<>();

    private static JsbBridgeWrapper instance;

    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    public void dispatchEventToScript(String eventName, String arg) {
        reachScript(eventName + ": " + arg);
    }

    /** Host: the script sends an event, as the engine does. */
    public void dispatchScriptEvent(String eventName, String arg) {
        for (OnScriptEventListener listener : new ArrayList<>(listeners.getOrDefault(eventName, new ArrayList<>()))) {
            listener.onScriptEvent(arg);
        }
    }

    static void reachScript(String line) {
        System.out.println("script <- " + line);
        toScript.add(line);
    }
}
