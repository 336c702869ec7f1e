// Stand-in for the Cocos2d-x engine's script bridge: there is no script engine here, so each
// line sent to the script is printed, which shows what the app tells the game.
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        return 1;
    }
}
