// Stand-in for the game engine's CocosJavascriptJavaBridge: evalString runs JS in the game's VM,
// here it is printed and kept in JsbBridgeWrapper.toScript.
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String js) {
        JsbBridgeWrapper.reachScript(js);
    }
}
