package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

/**
 * This class creates a composite repo that contains sub (nested) repos from one
 * or more Designer features.
 */

class CompositeRepoBuilder {

    private static final String ID = "CompositeRepoBuilder:";

    /**
     * Joined with compositReposCount to give each composite repo a distinct name.
     */
    private static final String SOFTWARE_AG_REPOSITORY_TITLE = "Software AG Repository";

    /**
     * Attribute name for Number of children. Should match size attribute name
     * of children element in composite repos xml
     */
    private static final String SIZE_ATTR_NAME = "size";

    private Document m_docMeta;

    private Document m_docArt;

    private Element m_elemArtKids;

    private Element m_elemMetaKids;

    /**
     * Count the number of sub (nested) metadata repos in composite meta repo
     */
    int m_iCount;

    /**
     * Count the number of sub (nested) artifact repos composite artifact repo.
     * Ideally it will be same as m_iCount , but this code can be used
     * effectively for other usages
     */
    int m_iCountArt;
    /**
     * Used only to make the repository name unique.
     */
    int compositReposCount;

    /**
     * The constructor of this class will construct the internal data for
     * building the xml of composite repo
     * 
     * @param compositReposCount
     *            - indicates how much composite repos that this build has
     * 
     * @throws ParserConfigurationException
     */
    CompositeRepoBuilder(int compositReposCount)
	    throws ParserConfigurationException {
	this.compositReposCount = compositReposCount;
	init();
    }

    /**
     * Init data for building the xml of composite repo
     * 
     * @throws ParserConfigurationException
     */
    private void init() throws ParserConfigurationException {
	IInstallerAccess installerAccess = DesUtils.getInstallerAccess();
	String provider =
	"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";
	ClassLoader classLoader = null;
	if (installerAccess != null) {
	    classLoader = (ClassLoader) installerAccess.getInstallerClassLoader();
	} else {
	    classLoader = Thread.currentThread().getContextClassLoader();
	}
	DocumentBuilderFactory domFactory = DocumentBuilderFactory
		.newInstance(provider, classLoader);
	// The meta and artifact documents come from one builder but are kept as separate documents.
	domFactory.setNamespaceAware(true);
	DocumentBuilder builder = domFactory.newDocumentBuilder();

	// Init members for composite meta data XML
	m_docMeta = builder.newDocument();
	Element elemMetaRoot = addCompositeMetaRepo(m_docMeta);
	m_elemMetaKids = m_docMeta.createElement("children");
	elemMetaRoot.appendChild(m_elemMetaKids);

	// Init members for composite artifact XML
	m_docArt = builder.newDocument();
	Element elemArtRoot = addCompositeArtRepo(m_docArt);
	m_elemArtKids = m_docArt.createElement("children");
	elemArtRoot.appendChild(m_elemArtKids);
    }

    /**
     * Add to the composite artifact xml (compositeArtifacts.xml) the root
     * element and all the properties
     * 
     * @param doc
     * @return returns the <repository> element
     */
    private Element addCompositeArtRepo(Document doc) {
	// p2 identifies the composite type from this processing instruction, so it must come before
	// the root element.
	ProcessingInstruction xmlVersion = doc.createProcessingInstruction(
		"compositeArtifactRepository", "version='1.0.0'");
	doc.appendChild(xmlVersion);

	Element elemRoot = DesUtils.createRootElement(doc, "repository");
	DesUtils.log(ID, "addCompositeArtRepo() repo name: "
		+ SOFTWARE_AG_REPOSITORY_TITLE + ' ' + compositReposCount);
	elemRoot.setAttribute("name", SOFTWARE_AG_REPOSITORY_TITLE + ' '
		+ compositReposCount);
	// The type string is the p2 class name, which p2 looks up, so it must match exactly.
	elemRoot.setAttribute("type",
		"org.eclipse.equinox.internal.p2.artifact.repository.CompositeArtifactRepository");
	elemRoot.setAttribute("version", "1.0.0");
	DesUtils.addTimeStampProperty(doc, elemRoot);
	return elemRoot;
    }

    /**
     * Add to the composite metadata xml (compositeContent.xml) the root element
     * and the necessary properties
     * 
     * 
     * @param xmlDocument
     * @return Returns the <repository> element
     */
    private Element addCompositeMetaRepo(Document xmlDocument) {
	ProcessingInstruction xmlVersion = xmlDocument
		.createProcessingInstruction("compositeMetadataRepository",
			"version='1.0.0'");
	xmlDocument.appendChild(xmlVersion);

	Element rootElement = DesUtils.createRootElement(xmlDocument, "repository");
	DesUtils.log(ID, "addCompositeMetaRepo() repo name: "
		+ SOFTWARE_AG_REPOSITORY_TITLE + ' ' + compositReposCount);
	rootElement.setAttribute("name", SOFTWARE_AG_REPOSITORY_TITLE + ' '
		+ compositReposCount);
	rootElement
		.setAttribute("type",
			"org.eclipse.equinox.internal.p2.metadata.repository.CompositeMetadataRepository");
	rootElement.setAttribute("version", "1.0.0");
	DesUtils.addTimeStampProperty(xmlDocument, rootElement);
	return rootElement;
    }

    /**
     * Add to the composite xml the sub (nested) repos from the list of
     * LocalSubRepos of the iu feature
     * 
     * @param iu
     * @param addedRepos
     * @param elemKids
     * @param doc
     * @return returns how much sub repos was added to the composite xml
     * @throws URISyntaxException
     */
    private int genIULocalSubReposDom(IU iu, List<String> addedRepos,
	    Element elemKids, Document doc) throws URISyntaxException {
	int iCount = 0;

	List<String> lstSubRepos = iu.getLocalSubRepos();
	// The comment is added only when the IU has sub repos, even if all of them turn out to be
	// duplicates.
	if (!lstSubRepos.isEmpty()) {
	    String strComment = " Sub repos for IU: '" + iu.getName()
		    + "' ver: '" + iu.getVersion() + "' ";
	    Comment comment = doc.createComment(strComment);
	    elemKids.appendChild(comment);

	    for (String strSubRepoDirName : lstSubRepos) {
		// The addedRepos list is shared across IUs by the caller, so each location is listed once
		// per composite file. It is also updated here.
		if (!addedRepos.contains(strSubRepoDirName)) {
		    DesUtils.log(ID, "genIuLocalSubReposDom() strSubRepoDirName = "
			    + strSubRepoDirName);
		    appendLocationChildren(elemKids, doc, strSubRepoDirName);
		    addedRepos.add(strSubRepoDirName);
		    // The count holds only newly added children, so it matches the size attribute.
		    ++iCount;
		} // end of if (!addedRepos.contains(strSubRepoDirName) )
	    }// end of for(String strSubRepoDirName : lstSubRepos)
	}// end of if(! lstLocalSubRepos.isEmpty() )
	return iCount;
    }

    /**
     * Add to the composite xml a child element with the location of the sub
     * (nested) repo.
     * 
     * @param elemKids
     *            The elements of the composite repo xml document that keeps the
     *            Nested repos elements.
     * @param xmlDocument
     *            The composite repo xml document
     * @param strSubRepoDirName
     *            The name of the sub repo
     * @throws URISyntaxException
     */
    private void appendLocationChildren(Element elemKids,
	    Document xmlDocument, String strSubRepoDirName)
	    throws URISyntaxException {
	DesUtils.log(ID, "appendLocationChildren() strSubRepoDirName = "
		+ strSubRepoDirName);
	Element elemChild = xmlDocument.createElement("child");
	// The directory name is written as given, so p2 resolves it relative to the composite repo
	// location.
	elemChild.setAttribute("location", strSubRepoDirName);
	elemKids.appendChild(elemChild);
    }

    /**
     * Add to the composite metadata and to the composite artifacts repos
     * Location children for sub (nested) repos from the list of LocalSubRepos
     * of the iu feature
     * 
     * @param iu
     * @param addedReposContent
     * @param addedReposArtifacts
     * @throws URISyntaxException
     */
    void addIULocalSubRepos(IU iu, List<String> addedReposContent,
	    List<String> addedReposArtifacts) throws URISyntaxException {
	// Separate dedupe lists let the meta and artifact files track their own children.
	m_iCount += genIULocalSubReposDom(iu, addedReposContent, m_elemMetaKids,
		m_docMeta);
	m_iCountArt += genIULocalSubReposDom(iu, addedReposArtifacts,
		m_elemArtKids, m_docArt);
    }

    /**
     * Store the composite metadata and the composite artifacts repos to the
     * corresponding xml files.
     * 
     * 
     * @param fileCompositeMetaXml
     * @param fileCompositeArtXml
     * @throws IOException
     */
    void storeRepoXmls(File fileCompositeMetaXml, File fileCompositeArtXml)
	    throws IOException {
	// The size is set only at store time, so it reflects every addIULocalSubRepos call made before
	// this one.
	m_elemMetaKids.setAttribute(SIZE_ATTR_NAME, String.valueOf(m_iCount));
	m_elemArtKids.setAttribute(SIZE_ATTR_NAME, String.valueOf(m_iCountArt));
	DesUtils.storeXmlToFile(m_docMeta, fileCompositeMetaXml);
	DesUtils.storeXmlToFile(m_docArt, fileCompositeArtXml);
    }
}
