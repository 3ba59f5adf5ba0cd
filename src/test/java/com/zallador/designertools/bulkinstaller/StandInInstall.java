/*
 * Builds the folder layout of one test install and drives standin.Installer against it. The
 * constructor creates Designer/eclipse/plugins, and product writes prop files into a products
 * folder beside the install folder. run starts the installer with a mode, the folder and
 * arguments, and the other methods read back what runs left: the profile, composite repositories,
 * conditional file and XML attributes.
 */
package com.zallador.designertools.bulkinstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.Installer;

/**
 * An install folder of a test, and the stand-in installer run on it in a JVM of its own, as the
 * README runs it (the panel's finished flag is static).
 */
final class StandInInstall {

    private static final String PANEL = "panels/BulkFeaturesInstallPanel/";

    final Path dir;

    StandInInstall(Path dir, boolean withLauncher) throws Exception {
        this.dir = dir;
        Path plugins = Files.createDirectories(eclipse().resolve("plugins"));
        if (withLauncher) {
            // The location Installer was loaded from is copied under an Equinox launcher file name
            // so the launcher lookup finds a match.
            Files.copy(codeSource(Installer.class), plugins.resolve("org.eclipse.equinox.launcher_1.0.0.jar"));
        }
    }

    /** Writes a Designer product prop file beside the install folder; its repository is <id>.zip. */
    Path product(String id, String... lines) throws IOException {
        // Every product starts with the bulk installer flag, one repository named after its id
        // under the {SAG} placeholder, and the panel registration; the caller's lines follow.
        List<String> all = new ArrayList<>(List.of("useDesignerBulkInstaller=true",
                "designerBulkRepos=jar:file:/{SAG}/Designer/updates/" + id + ".zip!/",
                PANEL + "class=" + BulkFeaturesInstallPanel.class.getName(), PANEL + "stage=postFileCopy",
                PANEL + "resourceBundle=BulkFeaturesInstallMessages"));
        all.addAll(Arrays.asList(lines));
        // Installs created under one parent share this products folder, and writing the same id
        // again replaces the earlier file.
        return Files.write(Files.createDirectories(dir.resolveSibling("products")).resolve(id + ".prop"), all);
    }

    /** The URL that a product's repository gets in this install. */
    String repo(String id) {
        // The product's {SAG} URL with the placeholder replaced by this folder: folder /t/sag and
        // id A give jar:file:/t/sag/Designer/updates/A.zip!/.
        return "jar:file:" + dir + "/Designer/updates/" + id + ".zip!/";
    }

    /** Runs standin.Installer with the mode, this folder and the arguments; returns its output. */
    String run(int expectedExit, String mode, Object... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", codeSource(BulkFeaturesInstallPanel.class) + java.io.File.pathSeparator + codeSource(Installer.class),
                Installer.class.getName(), mode, dir.toString()));
        Stream.of(args).map(String::valueOf).forEach(command::add);
        // Standard error is merged in, so DebugLog messages also reach the returned output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Output is read to its end before waitFor, so the child cannot stall on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(expectedExit, process.waitFor(), output);
        return output;
    }

    Path eclipse() {
        return dir.resolve("Designer/eclipse");
    }

    Path designer() {
        return dir.resolve("install/designer");
    }

    Properties profile() throws IOException {
        return load(eclipse().resolve("p2/profile/installed.properties"));
    }

    List<Path> compositeRepos() throws IOException {
        try (Stream<Path> repos = Files.list(designer())) {
            return repos.filter(p -> p.getFileName().toString().startsWith("InstallCompositeRepo")).toList();
        }
    }

    static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        // A missing file gives empty properties, so tests can assert an empty profile or a deleted
        // conditional file.
        if (Files.exists(file)) {
            try (InputStream in = new FileInputStream(file.toFile())) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** The named attributes of each element with the tag, space-separated. */
    static List<String> attributes(Path xml, String tag, String... names) throws Exception {
        // Elements are taken at any depth in document order; for example id and version give
        // "a.feature.group 2.0.0".
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile())
                .getElementsByTagName(tag);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            values.add(Stream.of(names).map(element::getAttribute).collect(Collectors.joining(" ")));
        }
        return values;
    }

    private static Path codeSource(Class<?> type) throws Exception {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    }
}
