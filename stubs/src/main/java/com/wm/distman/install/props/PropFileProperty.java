/*
 * Stand-in for the product installer's prop-file API (the installer is not to be had).
 */
package com.wm.distman.install.props;

public class PropFileProperty<T> {

    private final IPropFileKeys key;
    private T value;
    private boolean newLine;

    /** The stand-in writes a value by its runtime form, so it keeps no use for the type. */
    public PropFileProperty(IPropFileKeys key, Class<T> type) {
        this.key = key;
    }

    public IPropFileKeys getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean hasNewLine() {
        return newLine;
    }

    /** An empty line follows this property in the prop file. */
    public void setNewLine() {
        newLine = true;
    }
}
