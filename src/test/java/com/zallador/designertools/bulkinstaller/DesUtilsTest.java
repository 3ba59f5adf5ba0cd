/*
 * Checks two DesUtils helpers: mapping repository file names to jar URLs under the
 * {SAG}/Designer/updates placeholder path, and ordering version strings.
 */
package com.zallador.designertools.bulkinstaller;

import static com.zallador.designertools.bulkinstaller.DesUtils.compareVersions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

class DesUtilsTest {

    @Test
    void repositoryNamesBecomeDesignerUpdateUrls() {
        assertEquals(Set.of("jar:file:/{SAG}/Designer/updates/core.zip!/",
                "jar:file:/{SAG}/Designer/updates/tools.zip!/"),
                DesUtils.convertDesignerRepos(Set.of("core.zip", "tools.zip")));
    }

    @Test
    void versionsCompareByMajorMinorMicroThenQualifier() {
        assertTrue(compareVersions("2.0.0", "1.9.9") > 0);
        // 1.2.0 is older than 1.10.0, so parts compare as numbers, not as text.
        assertTrue(compareVersions("1.2.0", "1.10.0") < 0);
        assertTrue(compareVersions("1.0.2", "1.0.3") < 0);
        // A fourth, qualifier part decides when the first three parts are equal.
        assertTrue(compareVersions("1.0.0.20", "1.0.0.19") > 0);
        // An unparseable first side counts as equal, an unparseable second side as older.
        assertEquals(0, compareVersions("latest", "1.0.0"));
        assertEquals(1, compareVersions("1.0.0", "latest"));
    }
}
