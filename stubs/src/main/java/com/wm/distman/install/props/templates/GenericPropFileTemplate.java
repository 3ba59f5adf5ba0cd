/*
 * Stand-in for the product installer's prop-file template base (the installer is not to be had).
 * A template lists the properties of one kind of product prop file and writes them as a Java
 * properties text: a comment naming the type, then name=value per property in the order added, a
 * list or set joined with commas; a multiline key gives numbered lines name1=, name2=, one per value.
 */
package com.wm.distman.install.props.templates;

import com.wm.distman.install.props.IPropFileKeys;
import com.wm.distman.install.props.PropFileKeys;
import com.wm.distman.install.props.PropFileProperty;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class GenericPropFileTemplate {

    private List<PropFileProperty<?>> properties = new ArrayList<PropFileProperty<?>>();

    /** Adds the properties every prop file has: the flags list. */
    protected void addProperties() {
        PropFileProperty<List<String>> flags = new PropFileProperty<List<String>>(PropFileKeys.FLAGS_PROP, null);
        flags.setValue(new ArrayList<String>());
        addProperty(flags);
    }

    protected void addProperty(PropFileProperty<?> property) {
        properties.add(property);
    }

    /** Appends the value to the list of the property added under that key. */
    @SuppressWarnings("unchecked")
    protected void addListValueToProperty(IPropFileKeys key, String value) {
        for (PropFileProperty<?> property : properties) {
            if (property.getKey() == key) {
                ((Collection<String>) property.getValue()).add(value);
                return;
            }
        }
        throw new IllegalArgumentException("No list property " + key.getName());
    }

    protected abstract PropFileType getPropFileType();

    public void write(PrintStream out) {
        properties = new ArrayList<PropFileProperty<?>>();
        addProperties();
        out.println("# " + getPropFileType());
        for (PropFileProperty<?> property : properties) {
            String name = property.getKey().getName();
            Object value = property.getValue();
            Collection<?> values = value == null ? Collections.emptyList()
                    : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
            if (property.getKey().isMultilineProperty()) {
                int number = 1;
                for (Object each : values) {
                    out.println(name + number++ + '=' + each);
                }
            } else {
                StringBuilder joined = new StringBuilder();
                String separator = "";
                for (Object each : values) {
                    joined.append(separator).append(each);
                    separator = ",";
                }
                out.println(name + '=' + joined);
            }
            if (property.hasNewLine()) {
                out.println();
            }
        }
    }
}
