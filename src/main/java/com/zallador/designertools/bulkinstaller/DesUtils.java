/*
 * Static helpers for the bulk installer. They build small XML documents with a p2 timestamp
 * property, write them to streams or files as indented UTF-8 through a named XSLTC transformer
 * factory, run XPath queries, compare dotted version strings, log through DebugLog and pass errors
 * on to the installer. One static IInstallerAccess, set through setInstallerAccess, supplies both
 * the class loader used to find the transformer factory and the target for registered errors.
 * Until it is set, registered errors are dropped and the thread context class loader is used.
 */
package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DesUtils {

	private static final String ID = DesUtils.class.getSimpleName();
	
	private static final String REPO_PLACEHOLDER = "{{repo_url}}";
	/**
	 * Jar URL template for the Designer updates directory; convertDesignerRepo replaces the
	 * placeholder with a repository name, e.g. "a.zip" gives
	 * jar:file:/{SAG}/Designer/updates/a.zip!/.
	 */
	private static final String REPO_URL = "jar:file:/{SAG}/Designer/updates/" + REPO_PLACEHOLDER + "!/";


	/**
	 * Matches major.minor.micro followed by an optional dot and a qualifier of digits and hyphens,
	 * e.g. "10.5.0.0001-0012" gives 10, 5, 0 and "0001-0012"; find is unanchored, and group 4 can
	 * match nothing and then yields an empty string rather than null.
	 */
	private static String m_strVersionRegExp = "([\\d]+)\\.([\\d]+)\\.([\\d]+)[\\.]?([\\d\\-]*)";
	private static Pattern pattVersion = Pattern.compile(m_strVersionRegExp);

	/**
	 * Shared by all callers and null until setInstallerAccess runs; dumpDOM and registerError fall
	 * back when it is null.
	 */
	private static IInstallerAccess m_installerAccess = null;

	private static final String PROPERTY_TAG_NAME = "property";
	private static final String PROPERTIES_TAG_NAME = "properties";
	private static final String VALUE_ATTR_NAME = "value";
	private static final String NAME_ATTR_NAME = "name";
	private static final String SIZE_ATTR_NAME = "size";

	/**
	 * Orders by major, then minor, then micro as integer differences, and only on a full numeric
	 * tie by String.compareTo of the qualifiers, so qualifiers compare character by character
	 * rather than as numbers.
	 */
	private static int compareVersions(int iFirstMaj, int iFirstMin, int iFirstMic, String strFirstQualifier, int iSecondMaj, int iSecondMin, int iSecondMic, String strSecQualifier) {

		int iResult = iFirstMaj - iSecondMaj;

		if (0 == iResult) {
			iResult = iFirstMin - iSecondMin;
			if (0 == iResult) {
				iResult = iFirstMic - iSecondMic;
			}
		}
		if (0 == iResult) {
			iResult = strFirstQualifier.compareTo(strSecQualifier);
		}
		return iResult;
	}

	static void printDOM( Document doc, OutputStream out ) throws IOException {
		DOMConfiguration docConfig = doc.getDomConfig();

		// The infoset setting takes effect in the normalizeDocument call that follows, before the
		// tree is serialized.
		docConfig.setParameter( "infoset", Boolean.TRUE );

		doc.normalizeDocument();

		printDOM( (Node)doc, out );
	}

	/**
	 * Logs transformer failures and rethrows them wrapped in an IOException, so callers handle a
	 * single exception type.
	 */
	static void printDOM( Node n, OutputStream out ) throws IOException {
		try {
			dumpDOM( n, out );
		} catch ( TransformerException e ) {
			DesUtils.log(ID, "printDOM : Could not transform DOM.\nReason: "+e.getMessage());
			DebugLog.printStackTrace(e);
			throw new IOException(e);
		}
	}

	static void dumpDOM( Node n, OutputStream out ) throws TransformerFactoryConfigurationError, TransformerConfigurationException, TransformerException {

		StreamResult	sr			= new StreamResult( out );
		// Requests this JDK-internal XSLTC factory by class name; it is resolved through the
		// installer class loader when installer access is set.
		String 			provider 	= "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";
		Object 			installerClassLoader;
		if(m_installerAccess != null){
			installerClassLoader = m_installerAccess.getInstallerClassLoader();
		} else {
			// no installer access available, fall back to the context class loader
			installerClassLoader = Thread.currentThread().getContextClassLoader();
		}
		TransformerFactory trf = TransformerFactory.newInstance(provider, (ClassLoader)installerClassLoader);
		Transformer 	tr		=  trf.newTransformer();

		tr.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
		tr.setOutputProperty( OutputKeys.METHOD, "xml" );
		tr.setOutputProperty( OutputKeys.INDENT, "yes" );
		// indentation size:
		tr.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );

		tr.transform( new DOMSource( n ), sr );

	}

	static Element createRootElement(Document siteDocument, String rootTagName) {
		Element siteRootElement = siteDocument.createElement( rootTagName );
		siteDocument.appendChild( siteRootElement );

		return siteRootElement;
	}

	/**
	 * Appends one properties element holding a single property named p2.timestamp, whose value is
	 * the current time in epoch milliseconds; the size attribute of "1" matches that one child.
	 */
	static void addTimeStampProperty(Document xmlDocument, Element rootElement) {
		Element elemProps = xmlDocument.createElement( PROPERTIES_TAG_NAME );
		rootElement.appendChild( elemProps );

		Element elemProp = xmlDocument.createElement( PROPERTY_TAG_NAME );
		elemProps.appendChild( elemProp );

		elemProp.setAttribute( NAME_ATTR_NAME, "p2.timestamp" );
		elemProp.setAttribute( VALUE_ATTR_NAME, String.valueOf( Calendar.getInstance().getTimeInMillis() ) );

		elemProps.setAttribute( SIZE_ATTR_NAME, "1" );
	}

	/**
	 * Compiles the expression anew on each call and evaluates it against doc, which may be a
	 * Document or any Node, returning the matches as a node set.
	 */
	static NodeList searchInXmlNode( Object doc, String strXpathSearch ) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();

		XPathExpression expr = xpath.compile( strXpathSearch );

		return (NodeList) expr.evaluate( doc, XPathConstants.NODESET );
	}

	/**
	 * @param strVersion
	 * @param strVerToCompareTo
	 * @return
	 * 			< 0 	if strVersion is older then strVerToCompareTo
	 * 			> 0 	if strVersion is newer then strVerToCompareTo
	 * 			== 0 	if both Versions are equal
	 */
	static int compareVersions(String strVersion, String strVerToCompareTo) {
		
		log(ID,"compareVersions : ENTER : strVersion = " + strVersion + " strVerToCompareTo = " + strVerToCompareTo);
		
		Matcher mat = pattVersion.matcher( strVersion );
		
		// When strVersion has no x.y.z part, both versions count as equal; a numeric part too
		// large for int makes parseInt throw NumberFormatException.
		if (!mat.find()) {
			return 0;
		}

		int iMaj = Integer.parseInt(mat.group(1));
		int iMin = Integer.parseInt(mat.group(2));
		int iMic = Integer.parseInt(mat.group(3));
		String strQualifier = mat.group(4);
		
		Matcher matVerToCompareTo = pattVersion.matcher(strVerToCompareTo);
		
		// Only the second version lacks a numeric part here, so strVersion counts as newer;
		// otherwise, e.g., "10.5.0" against "10.11.0" gives 5 - 11 = -6, which means older.
		if (!matVerToCompareTo.find()) {
			DesUtils.log(ID,"compareVersions : strVersion = " + strVersion + " strVerToCompareTo = " + strVerToCompareTo);
			return 1;
		}

		int iToMaj = Integer.parseInt(matVerToCompareTo.group(1));
		int iToMin = Integer.parseInt(matVerToCompareTo.group(2));
		int iToMic = Integer.parseInt(matVerToCompareTo.group(3));
		String strToQualifier = matVerToCompareTo.group(4);

		return compareVersions(iMaj, iMin, iMic, strQualifier, iToMaj, iToMin, iToMic, strToQualifier);
	}

	/**
	 * Log a warning at debug level 13
	 */
	static void warningLog(String id,String str) {
		DebugLog.debug(13, id + " > " + str);
	}
	
	/**
	 * Log a message at debug level 16
	 */
	static void debugLog(String id,String str) {
		DebugLog.debug(16, id + " > " + str);
	}

	/**
	 * Log a message at the default debug level
	 */
	static void log(String id,String str) {
		DebugLog.debug(id + " > " + str);
	}

	/**
	 * Log all files below the given directory, recursively
	 * 
	 * @param dir
	 */
	static void logFilesInDir(File dir) {
		// listFiles returns null when dir is not a readable directory; that case is logged and
		// ends this branch, and subdirectories are walked depth-first.
		File[] files = dir.listFiles();
		if (files == null) {
			DesUtils.log(ID,"logFilesInDir : NO FILES IN DIR: "+dir);
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				logFilesInDir(f);
			} else {
				DesUtils.log(ID,"logFilesInDir : file : " + f.getAbsolutePath());
			}
		}
	}

	/**
	 * Any failure while opening or writing is logged and registered as an installer error instead
	 * of being thrown; only a failing close in the finally block propagates as IOException.
	 */
	static void storeXmlToFile(Document docMeta, File fileCompositeMetaXml) throws IOException {
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(fileCompositeMetaXml);

			printDOM(docMeta, fos);
		} catch (Exception e) {
			DesUtils.log(ID,"generateCompositeRepo : "+"Exception during storing composite contents xml :"+e.getMessage());			
			registerError("Could not store XML file " + fileCompositeMetaXml.getAbsolutePath());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Register an installer error for the exception and print its stack trace
	 * @param e the exception
	 */
	static void logAndRegisterError(Exception e) {
		registerError("Exception :" + e.getMessage());
		DebugLog.printStackTrace(e);		
	}

	static void registerError(String strErrorMessage) {
		// Without installer access the message is neither registered nor logged here.
		if (m_installerAccess != null) {
			m_installerAccess.registerError(new InstallerError("Designer Bulk Installer Error", 0, strErrorMessage));
		}
	}

	/**
	 * 
	 * @return the wrapper object giving access to the installer
	 */
	static IInstallerAccess getInstallerAccess()
	{
		return m_installerAccess;
	}

	/**
	 * Must run before errors can be registered or the installer class loader is used; until then
	 * both fall back as described above.
	 */
	static synchronized void setInstallerAccess(IInstallerAccess installerAccess) {
		m_installerAccess = installerAccess;
	}
	
	/**
	 * Builds a new set from the mapped URLs and leaves the input set unchanged; an empty input
	 * gives an empty set.
	 */
	public static Set<String> convertDesignerRepos(Set<String> repos){
		Set<String> result = new HashSet<>();
		repos.forEach(repo -> result.add(convertDesignerRepo(repo)));
		return result;
	}
	
	public static String convertDesignerRepo(String repo){
		return REPO_URL.replace(REPO_PLACEHOLDER, repo);
	}
}
