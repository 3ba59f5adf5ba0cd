/*
 * Checks that ConditionalIU splits its feature text at the last underscore into name and version,
 * so underscores inside the name survive, and that text without an underscore keeps all of it as
 * name with a null version.
 */
package com.zallador.designertools.bulkinstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConditionalIUTest {

    @Test
    void theVersionIsTheTextAfterTheLastUnderscore() {
        ConditionalIU versioned = new ConditionalIU("a.feature.group", "com.x_y_1.0.0");
        assertEquals("com.x_y", versioned.getName());
        assertEquals("1.0.0", versioned.getVersion());
        assertEquals("com.x_y_1.0.0", versioned.getInstallFeature());

        ConditionalIU bare = new ConditionalIU("a.feature.group", "com.x");
        assertEquals("com.x", bare.getName());
        assertNull(bare.getVersion());
        assertEquals("com.x", bare.getInstallFeature());
    }
}
