/*
 * Stand-in for the cocos2d-x helper: end() stops the engine's sound, and this stand-in has none.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void end() {
    }
}
