/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public interface IPropFileKeys {

    String getId();

    /** The key as it is written in a prop file. */
    String getName();

    boolean isVariable();

    boolean isStrict();

    /** A multiline key is written as numbered lines name1, name2, ... one per value. */
    boolean isMultilineProperty();
}
