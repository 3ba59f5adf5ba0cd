/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

/** Marker for property types that are more than a plain value. */
public interface IComplexProperty {
}
