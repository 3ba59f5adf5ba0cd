package com.zallador.designertools.bulkinstaller;

public interface Defaults {
    // first 'file' part of the file with local repos for features
    String INSTALL_COMPOSITE_REPO_DIR_NAME = "InstallCompositeRepo";
    String CONDITIONAL_FILE = "conditionalFeatures.properties";

    // directories for special files
    String INSTALL_DIR_NAME = "install";
    String DESIGNER_DIR_NAME = "designer";

    // product properties for bulk install
    String USE_BULK_INSTALLER = "useDesignerBulkInstaller";
    String BULK_FEATURE_CONDITONAL_PROP_NAME = "designerBulkConditionalFeature";
    String BULK_REPOS_PROP_NAME = "designerBulkRepos";
    String BULK_FEATURES_PROP_NAME = "designerBulkFeatures";

    /**
     * Eclipse exit codes that ask for an application reload (24) or a restart (23).
     */
    int ECLIPSE_REQUIRES_APP_RELOAD_EXIT_CODE = 24;
    int ECLIPSE_REQUIRES_RESTART_EXIT_CODE = 23;

    String P2_DIRECTOR_XML = "p2Director.xml";

    /**
     * Prefix used to turn local paths into file URLs.
     */
    String FILE_URL_PREFIX = "file:/";

    String COMPOSITE_CONTENT_XML = "compositeContent.xml";

    String COMPOSITE_ARTIFACTS_XML = "compositeArtifacts.xml";

    // install feature id
    String INSTALL_FEATURE_ID = "ZallaDor.Products";

}
