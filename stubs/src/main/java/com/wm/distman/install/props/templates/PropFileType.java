/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props.templates;

public enum PropFileType {
    DESIGNER
}
