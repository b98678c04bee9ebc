/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.talmedor.game.risingsuperchef2;

public final class Manifest { 
 public static final class permission { 
    public static final java.lang.String C2D_MESSAGE = "com.talmedor.game.risingsuperchef2.permission.C2D_MESSAGE";
}
}
