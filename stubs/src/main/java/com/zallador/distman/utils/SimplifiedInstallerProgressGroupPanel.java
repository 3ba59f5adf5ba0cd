/*
 * Stand-in for the product installer's progress panel base (the installer is not to be had). The
 * installer creates a panel, hands it its access and messages, calls beginPanel and then
 * executePanel for each work unit left. Being a console host, it prints text blocks and spinner
 * changes to stdout and has no display for other properties.
 */
package com.zallador.distman.utils;

import com.wm.distman.install.IInstallerAccess;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class SimplifiedInstallerProgressGroupPanel {

    protected IInstallerAccess installerAccess;

    private ResourceBundle messages;

    public void initPanel(IInstallerAccess installerAccess, ResourceBundle messages) {
        this.installerAccess = installerAccess;
        this.messages = messages;
    }

    /** Returns the number of work units the panel needs. */
    public abstract int beginPanel(boolean install);

    public abstract void executePanel(boolean install, int workUnitsLeft);

    protected void addTextBlock(String id, boolean html, String messageKey, Object[] args) {
        System.out.println(MessageFormat.format(messages.getString(messageKey), args));
    }

    protected void setDisplayProp(String id, String name, String value) {
    }

    protected void simControlSpinners(boolean start) {
        System.out.println(start ? "[spinner started]" : "[spinner stopped]");
    }
}
