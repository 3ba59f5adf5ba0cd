/*
 * Stand-in for the Eclipse launcher (Eclipse is not to be had), the Main-Class of the stubs jar:
 * copied to <eclipse dir>/plugins/org.eclipse.equinox.launcher_1.0.0.jar it answers the two p2
 * calls the plug-in makes. The installed features of a profile folder are id=version lines in its
 * installed.properties.
 *
 * -application org.eclipse.equinox.p2.director -repository file:/<folder> -list
 *     prints the folder's installed features.
 * -application org.eclipse.ant.core.antRunner -buildfile <file>
 *     runs each p2.director element of the Ant file on the profile p2/profile under the working
 *     directory: removes its uninstallIU ids, then records each iu child's id and version.
 */
package standin;

import com.zallador.install.tools.InstallerToolsFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class EclipseLauncher {

    private static final String INSTALLED_FILE = "installed.properties";

    private EclipseLauncher() {
    }

    public static void main(String[] args) {
        String application = null;
        String repository = null;
        String buildFile = null;
        boolean list = false;
        for (int i = 0; i < args.length; i++) {
            // Flags that are not needed here (-consolelog, -debug, -nosplash, -clean, an empty
            // argument) are passed over.
            if (args[i].equals("-application")) {
                application = args[++i];
            } else if (args[i].equals("-repository")) {
                repository = args[++i];
            } else if (args[i].equals("-buildfile")) {
                buildFile = args[++i];
            } else if (args[i].equals("-data")) {
                i++;
            } else if (args[i].equals("-list")) {
                list = true;
            }
        }
        try {
            if ("org.eclipse.equinox.p2.director".equals(application) && list && repository != null) {
                for (Map.Entry<String, String> feature : readProfile(new File(repository.replaceFirst("^file:", ""))).entrySet()) {
                    System.out.println(feature.getKey() + '=' + feature.getValue());
                }
            } else if ("org.eclipse.ant.core.antRunner".equals(application) && buildFile != null) {
                runDirectors(new File(buildFile), new File("p2", "profile"));
            } else {
                System.err.println("The stand-in launcher does not run: " + String.join(" ", args));
                System.exit(13);
            }
        } catch (Exception e) {
            System.err.println("Cannot run " + application + ": " + e);
            System.exit(1);
        }
    }

    private static void runDirectors(File buildFile, File profile) throws Exception {
        Map<String, String> installed = readProfile(profile);
        // Unlike Eclipse's antRunner, which runs the build file's targets as Ant does, this reads
        // only the p2.director elements, in document order across all targets, and ignores every
        // other task.
        NodeList directors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(buildFile)
                .getElementsByTagName("p2.director");
        for (int i = 0; i < directors.getLength(); i++) {
            Element director = (Element) directors.item(i);
            for (String id : director.getAttribute("uninstallIU").split(",")) {
                if (installed.remove(id.trim()) != null) {
                    System.out.println("uninstalled " + id.trim());
                }
            }
            NodeList ius = director.getElementsByTagName("iu");
            for (int j = 0; j < ius.getLength(); j++) {
                Element iu = (Element) ius.item(j);
                installed.put(iu.getAttribute("id"), iu.getAttribute("version"));
                System.out.println("installed " + iu.getAttribute("id") + ' ' + iu.getAttribute("version"));
            }
        }
        profile.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(profile, INSTALLED_FILE), "UTF-8")) {
            for (Map.Entry<String, String> feature : installed.entrySet()) {
                out.println(feature.getKey() + '=' + feature.getValue());
            }
        }
    }

    private static Map<String, String> readProfile(File profile) throws IOException {
        Map<String, String> installed = new TreeMap<String, String>();
        File file = new File(profile, INSTALLED_FILE);
        if (file.exists()) {
            Properties properties = InstallerToolsFactory.getTools(null).loadProperties(file);
            for (String id : properties.stringPropertyNames()) {
                installed.put(id, properties.getProperty(id));
            }
        }
        return installed;
    }
}
