/*
 * Stand-in for the product installer that loads the plug-in (the installer is not to be had): the
 * host's part and no more. A product is a Java properties file, its id the file name without
 * .prop; installed products are kept as <install dir>/install/products/<id>.prop.
 *
 *   install <install dir> <product.prop>...
 *       the named files are the remote, selected products; the kept ones are the local products.
 *   uninstall <install dir> [<product id>...]
 *       the kept products are the local products; the named ones are selected, or all of them
 *       when none is named. Afterwards the selected products are no longer kept.
 *   propfile <template class> [<file>]
 *       writes the prop file of a product template to the file, or to stdout.
 *
 * From the selected products' properties it takes each panels/<Name>/class whose
 * panels/<Name>/stage is postFileCopy, each class once, hands the panel this access and the
 * resource bundle of panels/<Name>/resourceBundle, calls beginPanel and then executePanel for each
 * work unit left. Registered errors are printed at the end and give exit code 1.
 */
package standin;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.props.Stages;
import com.wm.distman.install.props.templates.GenericPropFileTemplate;
import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.tools.InstallerToolsFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

public final class Installer implements IInstallerAccess {

    private static final String PROP_SUFFIX = ".prop";

    private final boolean install;
    private final File installDir;
    private final File productsDir;
    private final InstallerProductProps productProps;
    /** The selected products, by id, with the file each comes from. */
    private final Map<String, File> selected = new LinkedHashMap<String, File>();
    private final Set<String> invalidated = Collections.synchronizedSet(new HashSet<String>());
    private final List<InstallerError> errors = Collections.synchronizedList(new ArrayList<InstallerError>());

    private Installer(boolean install, File installDir) {
        this.install = install;
        this.installDir = installDir.getAbsoluteFile();
        this.productsDir = new File(new File(this.installDir, "install"), "products");
        this.productProps = new InstallerProductProps(this.installDir.getPath());
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("propfile")) {
            writePropFile(args[1], args.length > 2 ? new File(args[2]) : null);
            return;
        }
        if (args.length < 2 || !(args[0].equals("install") || args[0].equals("uninstall"))) {
            System.err.println("usage: standin.Installer install <install dir> <product.prop>...\n"
                    + "       standin.Installer uninstall <install dir> [<product id>...]\n"
                    + "       standin.Installer propfile <template class> [<file>]");
            System.exit(2);
        }
        boolean install = args[0].equals("install");
        Installer installer = new Installer(install, new File(args[1]));
        List<String> named = Arrays.asList(args).subList(2, args.length);
        for (File kept : listProducts(installer.productsDir)) {
            boolean isSelected = !install && (named.isEmpty() || named.contains(productId(kept)));
            installer.productProps.addProduct(productId(kept), load(kept), false, isSelected);
            if (isSelected) {
                installer.selected.put(productId(kept), kept);
            }
        }
        if (!install && !named.isEmpty() && installer.selected.size() != named.size()) {
            System.err.println("Not all of these are installed: " + named);
            System.exit(2);
        }
        for (int i = 2; install && i < args.length; i++) {
            File file = new File(args[i]);
            installer.productProps.addProduct(productId(file), load(file), true, true);
            installer.selected.put(productId(file), file);
        }
        installer.runPanels();
        System.exit(installer.finish());
    }

    private static void writePropFile(String templateClass, File file) throws Exception {
        GenericPropFileTemplate template = (GenericPropFileTemplate) Class.forName(templateClass).getConstructor()
                .newInstance();
        if (file == null) {
            template.write(System.out);
        } else {
            try (PrintStream out = new PrintStream(new FileOutputStream(file), false, "UTF-8")) {
                template.write(out);
            }
        }
    }

    private void runPanels() throws Exception {
        Set<String> panelClasses = new HashSet<String>();
        for (File product : selected.values()) {
            Properties properties = load(product);
            for (String key : properties.stringPropertyNames()) {
                String panel = key.startsWith("panels/") && key.endsWith("/class")
                        ? key.substring(0, key.length() - "/class".length()) : null;
                if (panel != null
                        && Stages.POSTFILECOPY_STAGE.getName().equals(properties.getProperty(panel + "/stage"))
                        && panelClasses.add(properties.getProperty(key))) {
                    SimplifiedInstallerProgressGroupPanel progressPanel = (SimplifiedInstallerProgressGroupPanel) Class
                            .forName(properties.getProperty(key)).getConstructor().newInstance();
                    progressPanel.initPanel(this,
                            ResourceBundle.getBundle(properties.getProperty(panel + "/resourceBundle")));
                    for (int workUnitsLeft = progressPanel.beginPanel(install); workUnitsLeft > 0; workUnitsLeft--) {
                        progressPanel.executePanel(install, workUnitsLeft);
                    }
                }
            }
        }
    }

    /** Records the products, prints the errors and gives the exit code. */
    private int finish() throws IOException {
        productsDir.mkdirs();
        for (Map.Entry<String, File> product : selected.entrySet()) {
            if (!install) {
                Files.delete(product.getValue().toPath());
                System.out.println("uninstalled product " + product.getKey());
            } else if (!invalidated.contains(product.getKey())) {
                Files.copy(product.getValue().toPath(), new File(productsDir, product.getKey() + PROP_SUFFIX).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                System.out.println("installed product " + product.getKey());
            }
        }
        for (InstallerError error : errors) {
            System.err.println("ERROR " + error);
        }
        return errors.isEmpty() ? 0 : 1;
    }

    private static File[] listProducts(File dir) {
        File[] products = dir.listFiles();
        return products == null ? new File[0] : products;
    }

    private static String productId(File product) {
        String name = product.getName();
        return name.endsWith(PROP_SUFFIX) ? name.substring(0, name.length() - PROP_SUFFIX.length()) : name;
    }

    private static Properties load(File product) throws IOException {
        return InstallerToolsFactory.getTools(null).loadProperties(product);
    }

    public Object getInstallerClassLoader() {
        return Installer.class.getClassLoader();
    }

    public void registerError(InstallerError error) {
        errors.add(error);
    }

    public InstallerProductProps getInstallerProductProps() {
        return productProps;
    }

    public void invalidateProduct(String product) {
        invalidated.add(product);
    }

    public boolean isFullUninstall() {
        return !install && selected.size() == productProps.getLocalProducts().length;
    }

    public boolean isInstaller() {
        return install;
    }

    public String getInstallDir() {
        return installDir.getPath();
    }
}
