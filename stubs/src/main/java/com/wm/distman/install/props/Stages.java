/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public enum Stages {

    POSTFILECOPY_STAGE("postFileCopy");

    private final String stageName;

    private Stages(String stageName) {
        this.stageName = stageName;
    }

    public String getName() {
        return stageName;
    }
}
