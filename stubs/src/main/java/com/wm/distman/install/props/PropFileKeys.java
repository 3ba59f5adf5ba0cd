/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public enum PropFileKeys implements IPropFileKeys {

    FLAGS_PROP("flags"),
    ATTACH_TO_DEPENDENCY_PROP("attachToDependency"),
    ATTACH_TO_VERSION_DEPENDENCY_PROP("attachToVersionDependency");

    private final String name;

    private PropFileKeys(String name) {
        this.name = name;
    }

    public String getId() {
        return name;
    }

    public String getName() {
        return name;
    }

    public boolean isVariable() {
        return false;
    }

    public boolean isStrict() {
        return false;
    }

    public boolean isMultilineProperty() {
        return false;
    }
}
