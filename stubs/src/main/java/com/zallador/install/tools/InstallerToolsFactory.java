/*
 * Stand-in for the product installer's tools factory (the installer is not to be had). With an
 * installer access, the install dir is the access's; with none, the mode and the install dir come
 * from the system properties installer.install (default true) and installer.installDir (default
 * the working directory).
 */
package com.zallador.install.tools;

import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class InstallerToolsFactory {

    private InstallerToolsFactory() {
    }

    public static boolean isInstall() {
        return Boolean.parseBoolean(System.getProperty("installer.install", "true"));
    }

    public static File getInstallDir() {
        return new File(System.getProperty("installer.installDir", System.getProperty("user.dir")));
    }

    public static ITools getTools(IInstallerAccess installerAccess) {
        return new Tools();
    }

    public static IEnvironmentHelper getEnvironmentHelper(IInstallerAccess installerAccess) {
        return new IEnvironmentHelper() {
            public String getJavaExecute() {
                String java = DistManUtils.isAnyWindows() ? "java.exe" : "java";
                return new File(new File(System.getProperty("java.home"), "bin"), java).getPath();
            }
        };
    }

    public static IEquinoxP2Wrapper getEquinoxP2Wrapper(IInstallerAccess installerAccess) {
        File installDir = installerAccess != null ? new File(installerAccess.getInstallDir()) : getInstallDir();
        final File eclipseDir = new File(new File(installDir, "Designer"), "eclipse");
        return new IEquinoxP2Wrapper() {
            public String getCompleteEclipseDir() {
                return eclipseDir.getPath();
            }

            public String getEclipseProfilePath() {
                return new File(new File(eclipseDir, "p2"), "profile").getPath();
            }

            public String findLauncherJar(File pluginsDir) throws ToolException {
                File[] jars = pluginsDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.startsWith("org.eclipse.equinox.launcher_") && name.endsWith(".jar");
                    }
                });
                if (jars == null || jars.length == 0) {
                    throw new ToolException("No Eclipse launcher jar in " + pluginsDir.getAbsolutePath());
                }
                return jars[0].getAbsolutePath();
            }
        };
    }

    private static final class Tools implements ITools, IProcessHandler {

        public Properties loadProperties(File file) throws IOException {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
            return properties;
        }

        public void storeProperties(Properties properties, File file) throws IOException {
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                properties.store(out, null);
            }
        }

        public boolean delete(File file) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            file.delete();
            return !file.exists();
        }

        public IProcessHandler getProcessHandler() {
            return this;
        }

        public ProcessStatus execute(List<String> command, Map<String, String> env) throws IOException {
            return execute(command, env, null);
        }

        public ProcessStatus execute(List<String> command, Map<String, String> env, File workDir)
                throws IOException {
            ProcessBuilder builder = new ProcessBuilder(command).directory(workDir);
            if (env != null) {
                builder.environment().putAll(env);
            }
            final Process process = builder.start();
            final ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
            Thread errorReader = new Thread(new Runnable() {
                public void run() {
                    copy(process.getErrorStream(), errorOutput);
                }
            });
            errorReader.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(process.getInputStream(), output);
            try {
                int exitCode = process.waitFor();
                errorReader.join();
                return new ProcessStatus(exitCode, output.toString(), errorOutput.toString());
            } catch (InterruptedException e) {
                process.destroy();
                throw new InterruptedIOException("Interrupted while waiting for " + command);
            }
        }

        private static void copy(InputStream in, OutputStream out) {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
