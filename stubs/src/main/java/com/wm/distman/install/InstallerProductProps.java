/*
 * Stand-in for the product installer's product properties (the installer is not to be had). It
 * holds each product's properties, which products are remote (offered for install) and local
 * (installed), and which are enabled (selected).
 */
package com.wm.distman.install;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class InstallerProductProps {

    private final Map<String, Properties> products = new LinkedHashMap<String, Properties>();
    private final Set<String> remote = new LinkedHashSet<String>();
    private final Set<String> local = new LinkedHashSet<String>();
    private final Set<String> enabled = new LinkedHashSet<String>();
    private final String installDir;

    public InstallerProductProps(String installDir) {
        this.installDir = installDir;
    }

    public void addProduct(String product, Properties properties, boolean isRemote, boolean isEnabled) {
        products.put(product, properties);
        (isRemote ? remote : local).add(product);
        if (isEnabled) {
            enabled.add(product);
        }
    }

    public String getProp(String product, String key) {
        Properties properties = products.get(product);
        return properties == null ? null : properties.getProperty(key);
    }

    public String[] getEnabledRemoteProducts() {
        return filterProducts("remoteProducts&&enabled").toArray(new String[0]);
    }

    public String[] getEnabledLocalProducts() {
        return filterProducts("localProducts&&enabled").toArray(new String[0]);
    }

    public String[] getLocalProducts() {
        return local.toArray(new String[0]);
    }

    public String productInstallDir(String product, boolean local, boolean resolve) {
        return installDir;
    }

    /**
     * Products that meet every term of the filter, terms joined by "&&": remoteProducts,
     * localProducts, enabled, or key==value on the product's properties.
     */
    public List<String> filterProducts(String filter) {
        List<String> result = new ArrayList<String>();
        for (String product : products.keySet()) {
            boolean matches = true;
            for (String term : filter.split("&&")) {
                int index = term.indexOf("==");
                if (term.equals("remoteProducts")) {
                    matches &= remote.contains(product);
                } else if (term.equals("localProducts")) {
                    matches &= local.contains(product);
                } else if (term.equals("enabled")) {
                    matches &= enabled.contains(product);
                } else {
                    matches &= index > 0
                            && term.substring(index + 2).equals(getProp(product, term.substring(0, index)));
                }
            }
            if (matches) {
                result.add(product);
            }
        }
        return result;
    }
}
