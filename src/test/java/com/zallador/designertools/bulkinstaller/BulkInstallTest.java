package com.zallador.designertools.bulkinstaller;

import static com.zallador.designertools.bulkinstaller.StandInInstall.attributes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BulkInstallTest {

    @Test
    void installsTheSelectedProductsFeaturesAndTheConditionalOnesWhoseConditionIsMet(@TempDir Path tmp)
            throws Exception {
        // true places a launcher jar in the plugins folder; without one the run fails, as the last
        // test shows.
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        Path profile = Files.createDirectories(sag.eclipse().resolve("p2/profile"));
        // The profile already holds a at 1.5.0, so installing a_2.0.0 is expected to uninstall the
        // old version first.
        Files.writeString(profile.resolve("installed.properties"), "a.feature.group=1.5.0\n");
        // ab waits on b, which B brings in the same run; bz waits on z, which no product brings.
        // The space after the first comma in A's list is expected to be trimmed.
        Path a = sag.product("A", "designerBulkFeatures=a_2.0.0, shared_1.0.0",
                "designerBulkConditionalFeature1=b/ab_1.0.0");
        Path b = sag.product("B", "designerBulkFeatures=b_1.0.0,shared_1.0.0",
                "designerBulkConditionalFeature1=z/bz_1.0.0");

        String output = sag.run(0, "install", a, b);

        assertTrue(output.contains("Installing Designer features"), output);
        Path repo = sag.compositeRepos().get(0);
        Set<String> children = Set.of(sag.repo("A"), sag.repo("B"));
        assertEquals(children, Set.copyOf(attributes(repo.resolve("compositeContent.xml"), "child", "location")));
        assertEquals(children, Set.copyOf(attributes(repo.resolve("compositeArtifacts.xml"), "child", "location")));
        Path director = repo.resolve("p2Director.xml");
        // shared comes from both products yet appears once; ab is in because b installs in this
        // run, bz is not.
        assertEquals(Set.of("a.feature.group 2.0.0", "shared.feature.group 1.0.0", "b.feature.group 1.0.0",
                "ab.feature.group 1.0.0"), Set.copyOf(attributes(director, "iu", "id", "version")));
        assertEquals(List.of("a.feature.group"), attributes(director, "p2.director", "uninstallIU"));
        assertEquals(Map.of("a.feature.group", "2.0.0", "shared.feature.group", "1.0.0", "b.feature.group", "1.0.0",
                "ab.feature.group", "1.0.0"), sag.profile());
        // The unmet conditional is stored as condition group/name mapped to
        // name_version/repository URL, so a later install of z can find it.
        assertEquals(Map.of("z.feature.group/bz", "bz_1.0.0/" + sag.repo("B")),
                StandInInstall.load(sag.designer().resolve(Defaults.CONDITIONAL_FILE)));
        // A successful run records A.prop under install/products; the failing run in the last test
        // must not.
        assertTrue(Files.exists(sag.dir.resolve("install/products/A.prop")));
    }

    @Test
    void twoProductsListingOneFeatureInstallItsNewerVersionWhateverTheirOrder(@TempDir Path tmp) throws Exception {
        for (String order : List.of("PQ", "QP")) {
            StandInInstall sag = new StandInInstall(tmp.resolve(order), true);
            Path p = sag.product("P", "designerBulkFeatures=x_10.5.0");
            Path q = sag.product("Q", "designerBulkFeatures=x_10.7.0");

            sag.run(0, "install", order.equals("PQ") ? new Path[] { p, q } : new Path[] { q, p });

            // Only the higher version of x is expected, whichever product came first.
            assertEquals(List.of("x.feature.group 10.7.0"),
                    attributes(sag.compositeRepos().get(0).resolve("p2Director.xml"), "iu", "id", "version"), order);
        }
    }

    @Test
    void conditionalFeaturesThatShareAConditionAreAllKeptAndInstalledWithIt(@TempDir Path tmp) throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        // p and q share the condition z, which T does not bring, so both wait after this run.
        sag.run(0, "install", sag.product("T", "designerBulkFeatures=t_1.0.0",
                "designerBulkConditionalFeature1=z/p_1.0.0", "designerBulkConditionalFeature2=z/q_1.0.0"));

        sag.run(0, "install", sag.product("Z", "designerBulkFeatures=z_1.0.0"));

        assertEquals(Map.of("t.feature.group", "1.0.0", "z.feature.group", "1.0.0", "p.feature.group", "1.0.0",
                "q.feature.group", "1.0.0"), sag.profile());
    }

    @Test
    void aProductWithoutRepositoriesStillGetsItsConditionalFeatures(@TempDir Path tmp) throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), true);
        Path a = sag.product("A", "designerBulkFeatures=a_1.0.0", "designerBulkConditionalFeature1=z/az_1.0.0");
        // Removes the designerBulkRepos line that product wrote, leaving A with no repository.
        Files.write(a, Files.readAllLines(a).stream().filter(line -> !line.startsWith("designerBulkRepos")).toList());
        sag.run(0, "install", a);

        sag.run(0, "install", sag.product("Z", "designerBulkFeatures=z_1.0.0"));

        assertEquals(Map.of("a.feature.group", "1.0.0", "z.feature.group", "1.0.0", "az.feature.group", "1.0.0"),
                sag.profile());
        // The greatest path is taken as the second run's repository; it must list Z's alone, since
        // A had none.
        Path repo = sag.compositeRepos().stream().max(Path::compareTo).get();
        assertEquals(List.of(sag.repo("Z")), attributes(repo.resolve("compositeContent.xml"), "child", "location"));
    }

    @Test
    void withoutALauncherTheErrorIsRegisteredAndTheProductsAreNotRecorded(@TempDir Path tmp) throws Exception {
        StandInInstall sag = new StandInInstall(tmp.resolve("sag"), false);

        // Expects exit code 1 and the launcher message in the merged output.
        String output = sag.run(1, "install", sag.product("A", "designerBulkFeatures=a_1.0.0"));

        assertTrue(output.contains("No Eclipse launcher jar"), output);
        assertFalse(Files.exists(sag.dir.resolve("install/products/A.prop")));
    }
}
