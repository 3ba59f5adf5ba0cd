/*
 * Stand-in for the product installer's tools API (the installer is not to be had).
 */
package com.zallador.install.tools;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public interface ITools {

    Properties loadProperties(File file) throws IOException;

    void storeProperties(Properties properties, File file) throws ToolException, IOException;

    /** Deletes the file or the folder with all it holds; true when it is gone. */
    boolean delete(File file);

    IProcessHandler getProcessHandler();
}
