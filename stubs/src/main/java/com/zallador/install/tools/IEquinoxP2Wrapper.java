/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

import java.io.File;

public interface IEquinoxP2Wrapper {

    /** The Eclipse folder of the install: <install dir>/Designer/eclipse. */
    String getCompleteEclipseDir();

    /** The p2 profile folder: <eclipse dir>/p2/profile. */
    String getEclipseProfilePath();

    /** The absolute path of the org.eclipse.equinox.launcher_*.jar in the plugins folder. */
    String findLauncherJar(File pluginsDir) throws ToolException;
}
