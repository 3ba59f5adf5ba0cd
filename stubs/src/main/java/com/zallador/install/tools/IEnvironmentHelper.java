/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

public interface IEnvironmentHelper {

    /** The running JVM's java executable. */
    String getJavaExecute();
}
