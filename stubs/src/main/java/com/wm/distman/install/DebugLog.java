/*
 * Stand-in for the product installer's debug log (the installer is not to be had). A message is
 * written to stderr when its level is at most the run's debug level, the system property
 * installer.debugLevel (default 0, so a plain run stays quiet).
 */
package com.wm.distman.install;

public final class DebugLog {

    private static final int DEFAULT_LEVEL = 10;

    private DebugLog() {
    }

    public static int getDebugLevel() {
        return Integer.getInteger("installer.debugLevel", 0);
    }

    public static void debug(int level, String message) {
        if (level <= getDebugLevel()) {
            System.err.println(message);
        }
    }

    public static void debug(String message) {
        debug(DEFAULT_LEVEL, message);
    }

    public static void printStackTrace(Throwable throwable) {
        if (DEFAULT_LEVEL <= getDebugLevel()) {
            throwable.printStackTrace();
        }
    }
}
