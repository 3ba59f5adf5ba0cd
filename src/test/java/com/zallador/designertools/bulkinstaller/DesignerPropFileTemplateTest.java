/*
 * Writes each Designer prop file template into memory through the stub GenericPropFileTemplate,
 * parses the text as Properties and checks the keys the bulk installer relies on. Both templates
 * must enable the bulk installer and register its panel at the postFileCopy stage. Only the
 * language pack template adds the languagepack and hidden flags and the two attach keys.
 */
package com.zallador.designertools.bulkinstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.wm.distman.install.props.templates.GenericPropFileTemplate;

class DesignerPropFileTemplateTest {

    @Test
    void bothTemplatesWriteTheBulkInstallerKeysAndThePanelRegistration() throws Exception {
        Properties designer = written(new DesignerPropFileTemplate());
        Properties languagePack = written(new DesignerLangPropFileTemplate());

        assertEquals("programfiles", designer.getProperty("flags"));
        assertEquals("programfiles,languagepack,hidden", languagePack.getProperty("flags"));
        for (Properties product : new Properties[] { designer, languagePack }) {
            assertEquals("true", product.getProperty("useDesignerBulkInstaller"));
            assertEquals(BulkFeaturesInstallPanel.class.getName(),
                    product.getProperty("panels/BulkFeaturesInstallPanel/class"));
            assertEquals("postFileCopy", product.getProperty("panels/BulkFeaturesInstallPanel/stage"));
            assertEquals("BulkFeaturesInstallMessages",
                    product.getProperty("panels/BulkFeaturesInstallPanel/resourceBundle"));
        }
        // A key the template never writes reads as null, while the language pack writes both
        // attach keys with empty values.
        assertNull(designer.getProperty("attachToDependency"));
        assertEquals("", languagePack.getProperty("attachToDependency"));
        assertEquals("", languagePack.getProperty("attachToVersionDependency"));
    }

    /**
     * The leading # type line that write prints is skipped by Properties.load as a comment.
     */
    private static Properties written(GenericPropFileTemplate template) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        template.write(new PrintStream(bytes, true, "UTF-8"));
        Properties properties = new Properties();
        properties.load(new ByteArrayInputStream(bytes.toByteArray()));
        return properties;
    }
}
