/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IProcessHandler {

    /** Runs the command with env added to the inherited environment and waits for it. */
    ProcessStatus execute(List<String> command, Map<String, String> env) throws IOException;

    ProcessStatus execute(List<String> command, Map<String, String> env, File workDir) throws IOException;
}
