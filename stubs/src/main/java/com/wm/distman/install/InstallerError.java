/*
 * Stand-in for the product installer's error record (the installer is not to be had).
 */
package com.wm.distman.install;

public class InstallerError {

    private final String title;
    private final String message;

    /** The stand-in keeps no use for the code. */
    public InstallerError(String title, int code, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public String toString() {
        return title + ": " + message;
    }
}
