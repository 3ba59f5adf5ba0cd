package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class creates the Ant xml containing the p2.director for installing or
 * uninstalling Designer features, optionally pointing to a composite
 * repository.
 */

class AntXmlBuilder {

    private Element m_elemDirector;

    private Document m_doc;

    /**
     * Init data for building the xml of p2.director for uninstall.
     * 
     * @throws ParserConfigurationException
     */
    AntXmlBuilder() throws ParserConfigurationException {
	// Builds the project, target and empty p2.director with no repository attributes, which is
	// enough for an uninstall request.
	init();
    }

    /**
     * Init data for building the xml of p2.director. Add meta and artifact
     * repos to the director
     * 
     * @param strCompositeRepoUrl
     *            - The file URL to the composite repo that will be used in the
     *            director.
     * @throws ParserConfigurationException
     */
    AntXmlBuilder(String strCompositeRepoUrl)
	    throws ParserConfigurationException {
	init();

	// Metadata and artifacts are both read from the same composite repo URL, so one location must
	// hold both compositeContent.xml and compositeArtifacts.xml.
	m_elemDirector.setAttribute("metadataRepository", strCompositeRepoUrl);
	m_elemDirector.setAttribute("artifactRepository", strCompositeRepoUrl);
    }

    /**
     * Init data for building the xml of p2.director
     * 
     * @throws ParserConfigurationException
     */
    private void init() throws ParserConfigurationException {
	// The JDK-internal Xerces factory is named explicitly so the installer does not pick up
	// whatever DOM provider its class path offers first.
	String provider =
	"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";
	IInstallerAccess installerAccess = DesUtils.getInstallerAccess();
	ClassLoader classLoader = null;
	// Inside the installer the factory is loaded through the installer's class loader, and outside
	// it through the thread's context loader.
	if (installerAccess != null) {
	    classLoader = (ClassLoader) installerAccess.getInstallerClassLoader();
	} else {
	    classLoader = Thread.currentThread().getContextClassLoader();
	}

	DocumentBuilderFactory domFactory = DocumentBuilderFactory
		.newInstance(provider, classLoader);
	// Namespace awareness is set before the builder is created, because factory settings only
	// apply to builders made afterwards.
	domFactory.setNamespaceAware(true);
	DocumentBuilder builder = domFactory.newDocumentBuilder();
	m_doc = builder.newDocument();
	Element elemRoot = DesUtils.createRootElement(m_doc, "project");
	elemRoot.setAttribute("name", "AntAndDirector");
	// The default attribute and the target name share this value, so Ant runs this target when no
	// target is given.
	String strTargetName = "runDirector";
	elemRoot.setAttribute("default", strTargetName);
	elemRoot.setAttribute("basedir", ".");

	Element elemTarget = m_doc.createElement("target");
	elemRoot.appendChild(elemTarget);
	elemTarget.setAttribute("name", strTargetName);

	// Install iu children and the uninstallIU attribute are later added to this element.
	m_elemDirector = m_doc.createElement("p2.director");
	elemTarget.appendChild(m_elemDirector);
    }

    /**
     * Add to the p2.director xml the request to uninstall specific features
     * 
     * @param strUninstallFeatures
     *            comma separated values of feature ids with versions like
     *            com.clouddirectorclient.sdk.feature.group_10.0.0.VCLOUD
     */
    void addUninstallIUs(String strUninstallFeatures) {
	// Each call replaces the previous value, so all features to remove must be passed in one
	// comma-separated string.
	m_elemDirector.setAttribute("uninstallIU", strUninstallFeatures);
    }

    /**
     * Store the xml from memory to XML file. Usually this file is called
     * p2Director.xml
     * 
     * @param fileTmp
     *            - the file to store the xml
     * @throws IOException
     */
    void storeXmlToFile(File fileTmp) throws IOException {
	DesUtils.storeXmlToFile(m_doc, fileTmp);
    }

    /**
     * Add to the p2.director xml the request to install a specific feature
     * 
     * @param strId
     *            the feature id like com.zallador.sdk.feature.group
     * @param strVersion
     *            the feature version like 10.0.0.VCLOUD
     */
    void addInstallIU(String strId, String strVersion) {
	// Each call appends another iu child, and calling twice with the same id and version gives
	// duplicate entries.
	Element elemIu = m_doc.createElement("iu");
	elemIu.setAttribute("id", strId);
	elemIu.setAttribute("version", strVersion);
	m_elemDirector.appendChild(elemIu);
    }

}
