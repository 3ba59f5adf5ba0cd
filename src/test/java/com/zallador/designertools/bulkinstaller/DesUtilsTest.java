package com.zallador.designertools.bulkinstaller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class DesUtilsTest {

    @Test
    void repositoryNamesBecomeDesignerUpdateUrls() {
        assertEquals(Set.of("jar:file:/{SAG}/Designer/updates/core.zip!/",
                "jar:file:/{SAG}/Designer/updates/tools.zip!/"),
                DesUtils.convertDesignerRepos(Set.of("core.zip", "tools.zip")));
    }
}
