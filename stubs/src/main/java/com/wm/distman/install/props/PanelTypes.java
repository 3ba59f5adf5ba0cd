/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public enum PanelTypes {

    PROGRESSGROUP_PANEL("progressGroup");

    private final String type;

    private PanelTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
