/*
 * Stand-in for the product installer's platform helpers (the installer is not to be had).
 */
package com.wm.distman.install;

public final class DistManUtils {

    private DistManUtils() {
    }

    public static boolean isAnyWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
