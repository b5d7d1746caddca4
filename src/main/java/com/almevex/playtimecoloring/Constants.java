/*
 * Static, mutable holder for the display width and height in pixels.
 */
package com.almevex.playtimecoloring;

public class Constants {
    // Display size in pixels, stored by SplashActivity and SelectPictureActivity.
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
}
