/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public enum Flags {

    PROGRAMFILESTYPE_FLAG("programfiles"),
    LANGUAGEPACKTYPE_FLAG("languagepack"),
    HIDDENTYPE_FLAG("hidden");

    final String text;

    private Flags(String text) {
        this.text = text;
    }
}
