package com.zallador.designertools.bulkinstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BulkUninstallTest {

    @Test
    void uninstallingOneProductKeepsSharedFeaturesAndTakesConditionalsWhoseConditionGoes(@TempDir Path tmp)
            throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        // ba waits on a, which A brings in the same run, so ba installs at once.
        sag.run(0, "install", sag.product("A", "designerBulkFeatures=a_1.0.0,shared_1.0.0"),
                sag.product("B", "designerBulkFeatures=b_1.0.0,shared_1.0.0", "designerBulkConditionalFeature1=a/ba_1.0.0"));
        assertEquals("1.0.0", sag.profile().get("ba.feature.group"));

        // shared must stay because B still lists it; ba must go with its condition a and return to
        // the conditional file to wait again.
        String output = sag.run(0, "uninstall", "A");

        assertTrue(output.contains("Uninstalling Designer features"), output);
        assertEquals(Map.of("shared.feature.group", "1.0.0", "b.feature.group", "1.0.0"), sag.profile());
        assertEquals(Map.of("a.feature.group/ba", "ba_1.0.0/" + sag.repo("B")),
                StandInInstall.load(sag.designer().resolve(Defaults.CONDITIONAL_FILE)));
        // One composite repository is expected to remain after this partial uninstall.
        assertEquals(1, sag.compositeRepos().size());
        assertFalse(Files.exists(sag.dir.resolve("install/products/A.prop")));
    }

    @Test
    void fullUninstallEmptiesTheProfileAndRemovesTheCompositeRepositories(@TempDir Path tmp) throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        sag.run(0, "install", sag.product("A", "designerBulkFeatures=a_1.0.0"),
                sag.product("B", "designerBulkFeatures=b_1.0.0"));

        sag.run(0, "uninstall");

        assertEquals(Map.of(), sag.profile());
        assertEquals(List.of(), sag.compositeRepos());
    }

    @Test
    void selectingEclipseDropsTheConditionalFileAndRunsNoP2Uninstall(@TempDir Path tmp) throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        sag.run(0, "install", sag.product("A", "designerBulkFeatures=a_1.0.0", "designerBulkConditionalFeature1=z/az_1.0.0"),
                sag.product("E", "designerBulkFeatures=e_1.0.0", "productName=Eclipse"));
        Path conditionalFile = sag.designer().resolve(Defaults.CONDITIONAL_FILE);
        assertTrue(Files.exists(conditionalFile));

        // productName=Eclipse marks E; removing it deletes the conditional file yet leaves every
        // feature in the profile, e included.
        sag.run(0, "uninstall", "E");

        assertFalse(Files.exists(conditionalFile));
        assertEquals(Map.of("a.feature.group", "1.0.0", "e.feature.group", "1.0.0"), sag.profile());
    }
}
