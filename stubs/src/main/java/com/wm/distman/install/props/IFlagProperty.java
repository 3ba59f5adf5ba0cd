/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public interface IFlagProperty {

    /** The flag's text as it stands in a prop file's flags list. */
    static String getFlag(Flags flag) {
        return flag.text;
    }
}
