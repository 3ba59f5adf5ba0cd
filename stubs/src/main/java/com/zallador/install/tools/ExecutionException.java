/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

/** A process that ended with a non-zero exit code. */
public class ExecutionException extends ToolException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /** The stand-in keeps no use for the status. */
    public ExecutionException(String message, int errorCode, ProcessStatus status) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
