/*
 * Stand-in for ZBar's Config constants (ZBar for Android is not served here).
 */
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}
