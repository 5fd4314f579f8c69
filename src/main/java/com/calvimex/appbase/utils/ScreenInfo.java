package com.calvimex.appbase.utils;

/**
 * Screen size in pixels, filled by the first screen that opens; 0 until then.
 */
public class ScreenInfo {
    public static int screenWidth;
    public static int screenHeight;
}
