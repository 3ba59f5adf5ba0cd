/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

/** How a finished process ended, and what it wrote to its two streams. */
public class ProcessStatus {

    private final int exitCode;
    private final String output;
    private final String errorOutput;

    public ProcessStatus(int exitCode, String output, String errorOutput) {
        this.exitCode = exitCode;
        this.output = output;
        this.errorOutput = errorOutput;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getOutputStreamMsg() {
        return output;
    }

    public String getErrorStreamMsg() {
        return errorOutput;
    }
}
