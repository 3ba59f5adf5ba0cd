/*
 * Stand-in for the product installer's access interface (the installer is not to be had); the
 * installer hands an implementation to each panel.
 */
package com.wm.distman.install;

public interface IInstallerAccess {

    Object getInstallerClassLoader();

    void registerError(InstallerError error);

    InstallerProductProps getInstallerProductProps();

    void invalidateProduct(String product);

    boolean isFullUninstall();

    boolean isInstaller();

    String getInstallDir();
}
