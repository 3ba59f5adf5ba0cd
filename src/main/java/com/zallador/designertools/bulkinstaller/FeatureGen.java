/*
 * Plans and runs Eclipse p2 installs and uninstalls for a set of feature units. The constructor
 * resolves the Java executable, Eclipse directory, profile path and launcher jar, and every
 * launched command uses them. createRepo rebuilds the composite repository directory, stores the
 * units in the shared m_hmIUs map, and writes composite content and artifact XML from each unit's
 * local sub-repositories. createInstallAntXml then lists the profile's installed features and
 * picks new or newer features, plus conditional features whose condition feature is present. It
 * writes an Ant file, and execAnt runs that file through the Eclipse Ant runner.
 * createUninstallAntXml builds the matching removal file from the same installed-feature listing.
 */
package com.zallador.designertools.bulkinstaller;

import com.zallador.install.tools.ExecutionException;
import com.zallador.install.tools.IEnvironmentHelper;
import com.zallador.install.tools.IEquinoxP2Wrapper;
import com.zallador.install.tools.IProcessHandler;
import com.zallador.install.tools.ITools;
import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ProcessStatus;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class FeatureGen implements Defaults
{
	/**
	 * Tag passed as the first argument to every DesUtils log call in this class.
	 */
	private final static String ID = FeatureGen.class.getSimpleName();
	private ITools tools;
	/**
	 * Units whose local sub-repositories feed the composite repository; createRepo replaces the
	 * contents with one entry before generateCompositeRepo reads it.
	 */
	private Map<String, ArrayList<IU>> m_hmIUs = new HashMap<String, ArrayList<IU>>();
	private String javaExecute;
	/**
	 * Profile location, passed as the -repository of the p2 director listing command.
	 */
	private String m_profileDir;
	/**
	 * Working directory for the Ant runner process and parent of the plugins folder searched for
	 * the launcher jar.
	 */
	private String m_eclipseDir;
	private String m_launcherJar;
	/**
	 * When false, execAnt adds -clean to the Ant runner command.
	 */
	private boolean isInstall;
	
	/**
	 * Matches names starting with INSTALL_COMPOSITE_REPO_DIR_NAME; the number of such siblings
	 * sizes the CompositeRepoBuilder.
	 */
	private static class RepoFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			return name.startsWith(INSTALL_COMPOSITE_REPO_DIR_NAME);
		}
	}
	/**
	 * For example "com.x.tools" becomes "com.x.tools.feature.group"; callers check the suffix
	 * first so it is never added twice.
	 */
	static String appendFeatureGroup(String strId)
	{
		/*
		 * When prepare the list of feature IUs, this conditional features IDs need to be
		 * in format .feature.group, otherwise some problems may happen
		 */
		final StringBuilder sbId = new StringBuilder();
		sbId.append(strId).append(".feature.group");
		return sbId.toString();
	}
	/**
	 * Generates composite repository that has links to existing local repositories.
	 *
	 * @param compositeRepoDir
	 * @param conditionFeatures
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws ToolException
	 */
	private void generateCompositeRepo(File compositeRepoDir, Map<String, ConditionalIU> conditionFeatures) throws ParserConfigurationException, IOException, URISyntaxException, ToolException
	{
		/* Get the actual number of composites by number of repos in parent directory. */
		int compositReposCount =0 ;
		String[] repos = null;
		
		// The count includes compositeRepoDir itself if it exists and its name matches the prefix;
		// a missing parent or a failed list() gives zero.
		File compositeRepoParent = compositeRepoDir.getParentFile();
		if(compositeRepoParent.exists())
			repos =  compositeRepoParent.list(new RepoFileFilter());
		
		compositReposCount = repos != null ? repos.length : 0;
		DesUtils.log(ID, "generateCompositeRepo : compositReposCount = " + compositReposCount);
		final Date dateStart = new Date();
		final CompositeRepoBuilder compositeRepoBuilder = new CompositeRepoBuilder(compositReposCount);
		
		/*
		 * Process Bundle IUs
		 * When adding a sub-repository, all its contents are scanned.
		 * For better performance, avoid already added sub-repositories.
		 */
		List<String> addedContentRepos = new ArrayList<String>();
		// The same two lists go to every addIULocalSubRepos call, so sub-repositories are shared
		// across all units and conditional features.
		List<String> addedArtifactsRepos = new ArrayList<String>();
		for (List<IU> lstIus : m_hmIUs.values())
		{
			for (IU iu : lstIus)
			{
				compositeRepoBuilder.addIULocalSubRepos(iu, addedContentRepos, addedArtifactsRepos);
			}
			//Add distinct contents repositories
			for (ConditionalIU conditionFeature : conditionFeatures.values())
			{
				compositeRepoBuilder.addIULocalSubRepos(conditionFeature,addedContentRepos, addedArtifactsRepos);
			}
		}
		DesUtils.log(ID, "generateCompositeRepo : Added content repos = " + addedContentRepos.size());
		DesUtils.log(ID, "generateCompositeRepo : Added artifacts repos = " + addedArtifactsRepos.size());
		// The lists served only for this pass and the log lines above.
		addedContentRepos.clear();
		addedArtifactsRepos.clear();
		final File fileCompositeMetaXml = new File(compositeRepoDir, COMPOSITE_CONTENT_XML);
		final File fileCompositeArtXml = new File(compositeRepoDir, COMPOSITE_ARTIFACTS_XML);

		DesUtils.log(ID, "generateCompositeRepo : composite file = " + fileCompositeMetaXml.getAbsolutePath());
		// If the directory cannot be created, the error is registered and the method returns
		// without writing either XML file.
		if( compositeRepoDir.exists() == false )
		{
			if( compositeRepoDir.mkdirs() == false )
			{
				DesUtils.registerError("Could not create repository directory = " + compositeRepoDir.getAbsolutePath());
				return;
			}
		}
		compositeRepoBuilder.storeRepoXmls(fileCompositeMetaXml, fileCompositeArtXml);
		final Date dateEnd = new Date();
		// Elapsed time in milliseconds.
		DesUtils.log(ID, "generateCompositeRepo : Executed for = " + (dateEnd.getTime() - dateStart.getTime()));
	}	
	/**
	 * Calculates which conditional features should be installed.
	 *
	 *
	 * @param antXmlBuilder
	 * @param propInstalledFeatures
	 * @param sbIDs
	 * @param conditionFeatures
	 * @param addedFeaturesForInstall
	 * @return true if at least one conditional feature was added
	 */
	private boolean addConditionalFeatures(AntXmlBuilder antXmlBuilder,
										   Properties propInstalledFeatures,
										   StringBuilder sbIDs,
										   Map<String, ConditionalIU> conditionFeatures,
										   List<String> addedFeaturesForInstall)
	{
		// Map keys must equal each feature's getName(), because added features are removed from
		// this working list by name.
		boolean hasAddedFeature = false;
		//A list that will contain all conditional features that should be installed, but their
		//condition features are not installed
		final List<String> leftConditionalFeaturesForInstall = new ArrayList<>(conditionFeatures.size());
		leftConditionalFeaturesForInstall.addAll(conditionFeatures.keySet());
		for (ConditionalIU conditionalFeature : conditionFeatures.values())
		{
			// Both IDs are normalised to the .feature.group form, because the installed-feature
			// listing and addedFeaturesForInstall are looked up by that form.
			String conditionFeatureID = conditionalFeature.getConditionFeatureID();
			if( conditionFeatureID.endsWith(".feature.group") == false )
			{
				conditionFeatureID = appendFeatureGroup(conditionFeatureID);
			}
			DesUtils.log(ID, "addConditionalFeatures : condition feature ID = " + conditionFeatureID);
			String conditionalFeatureID = conditionalFeature.getName();
			if( conditionalFeatureID.endsWith(".feature.group") == false )
			{
				conditionalFeatureID = appendFeatureGroup(conditionalFeatureID);
			}
			String conditionalFeatureVer = conditionalFeature.getVersion();
			DesUtils.log(ID, "addConditionalFeatures : conditional feature ID = " + conditionalFeatureID);
			DesUtils.log(ID, "addConditionalFeatures : conditional feature Ver = " + conditionalFeatureVer);
			// The condition counts as met if its feature was added earlier in this run, including
			// earlier in this same pass, or if the profile lists it with a non-blank version.
			boolean hasConditionFeature = addedFeaturesForInstall.contains(conditionFeatureID);
			if( hasConditionFeature == false )
			{
				//Check if the condition feature is installed in the eclipse profile
				String installedConditionFeatureVer = propInstalledFeatures.getProperty(conditionFeatureID);
				if( installedConditionFeatureVer != null && installedConditionFeatureVer.trim().isEmpty() == false )
				{
					hasConditionFeature = true;
				}
			}
			if( hasConditionFeature == true )
			{
				//Check if the conditional feature is installed in the eclipse profile
				final String installedConditionalFeatureVer = propInstalledFeatures.getProperty(conditionalFeatureID);
				DesUtils.log(ID, "addConditionalFeatures : installed conditional feature ver = " + installedConditionalFeatureVer);
				// With the condition met, an installed conditional feature is updated only when
				// the required version is higher. For example, required 2.1 against installed 2.0
				// is updated; 2.0 against 2.0 is left alone and stays in the map.
				if( installedConditionalFeatureVer != null && installedConditionalFeatureVer.trim().isEmpty() == false )
				{
					//The conditional feature is installed, but older than then required one.
					// Check for update
					if( DesUtils.compareVersions(conditionalFeatureVer, installedConditionalFeatureVer) > 0 )
					{
						// Added to sbIDs so that the currently installed version appears in the
						// uninstall list that createInstallAntXml builds.
						sbIDs.append(conditionalFeatureID);
						sbIDs.append(',');
						antXmlBuilder.addInstallIU(conditionalFeatureID, conditionalFeatureVer);
						addedFeaturesForInstall.add(conditionalFeatureID);
						leftConditionalFeaturesForInstall.remove(conditionalFeature.getName());
						hasAddedFeature = true;
					}
				}
				else
				{
					//The installed conditional feature is missing, it should be installed
					antXmlBuilder.addInstallIU(conditionalFeatureID, conditionalFeatureVer);
					addedFeaturesForInstall.add(conditionalFeatureID);
					leftConditionalFeaturesForInstall.remove(conditionalFeature.getName());
					hasAddedFeature = true;
				}
			}
		}
		/* Cleans all conditional features from the conditionFeatures map,
		 * that will remain after this execution. They are all these, that
		 * should have been installed, but their condition features
		 * are not installed */
		cleanLeftConditionalFeatures(conditionFeatures,
									 leftConditionalFeaturesForInstall);
		return hasAddedFeature;
	}
	/**
	 * Removes from the map each key absent from the list. The scan restarts after each single
	 * removal, so iteration never continues over a changed key set; the loop ends when a full scan
	 * removes nothing.
	 */
	private void cleanLeftConditionalFeatures(Map<String,ConditionalIU> conditionFeatures,
											  List<String> leftConditionalFeaturesForInstall)
	{

		boolean hasConditionalFeaturesForInstall = true;
		while( hasConditionalFeaturesForInstall == true )
		{
			hasConditionalFeaturesForInstall = false;
			for( String conditionalFeatureForInstall : conditionFeatures.keySet() )
			{
				if( leftConditionalFeaturesForInstall.contains(conditionalFeatureForInstall) == false )
				{
					conditionFeatures.remove(conditionalFeatureForInstall);
					//One element from conditionFeatures is removed, so folowing loop need to initialize again
					hasConditionalFeaturesForInstall = true;
					break;
				}
			}
		}
	}
	/**
	 * Returns the p2 director listing of the profile, or null after an error is registered. On a
	 * non-zero exit it runs a -clean listing and then retries the listing up to two more times. A
	 * ToolException from the first listing is caught by the general handler; one raised during the
	 * retries propagates.
	 */
	private Properties getInstalledFeatures() throws ToolException
	{
		DesUtils.log(ID, "getInstalledFeatures : ENTER");
		Properties propInstalledFeatures = null;
		/*
		 * List installed Eclipse plugins
		 */
		try
		{
			DesUtils.log(ID, "getInstalledFeatures : B4 exec -list");
			propInstalledFeatures = listInstalledEclipsePlugins("");
		}
		catch( ExecutionException e )
		{
			// Error code of the first failed listing; it is logged only.
			final int iErrorCode = e.getErrorCode();
			DesUtils.log(ID, "getInstalledFeatures : after exec -list ExecutionException iErrorCode: " + iErrorCode);
			try
			{
				DesUtils.log(ID, "getInstalledFeatures : calling clean");
				listInstalledEclipsePlugins("-clean");
			}
			catch( ExecutionException e1 )
			{
				DesUtils.log(ID, "getInstalledFeatures : ExecutionException: " + e1.getMessage());
				DesUtils.registerError("Could not finish eclipse clean command.\nReason: " + e.getMessage());
				return null;
			}
			try
			{
				DesUtils.log(ID, "getInstalledFeatures : called clean");
				DesUtils.log(ID, "getInstalledFeatures : calling again list");
				propInstalledFeatures = listInstalledEclipsePlugins("");
			}
			catch( ExecutionException e1 )
			{
				DesUtils.log(ID, "getInstalledFeatures : ExecutionException: " + e1.getMessage());
				try
				{
					DesUtils.log(ID, "getInstalledFeatures : calling 3-th list");
					propInstalledFeatures = listInstalledEclipsePlugins("");
				}
				catch( ExecutionException e2 )
				{
					DesUtils.log(ID, "getInstalledFeatures : ExecutionException: " + e2.getMessage());
					DesUtils.logAndRegisterError(e2);
					return null;
				}
			}
		}
		catch( Exception e )
		{
			DesUtils.log(ID, "getInstalledFeatures : Exception: " + e.getMessage());
			DesUtils.logAndRegisterError(e);
			return null;
		}
		DesUtils.log(ID, "getInstalledFeatures : EXIT");
		return propInstalledFeatures;
	}
	/**
	 * Runs the command with a null environment argument. An IOException is wrapped in a
	 * ToolException, and a non-zero exit raises an ExecutionException carrying the exit code and
	 * status.
	 */
	private ProcessStatus execCmd(List<String> command) throws ExecutionException, ToolException
	{
		ProcessStatus objProcessStatus = null;
		final IProcessHandler objProcessHandler = tools.getProcessHandler();
		try
		{
			objProcessStatus = objProcessHandler.execute(command, null);
			DesUtils.log(ID, "execCmd : objProcessStatus = " + objProcessStatus);
		}
		catch( IOException e )
		{
			DesUtils.log(ID, "execCmd : Could not execute command.\nReason: " + e.getMessage());
			throw new ToolException(e);
		}
		final int iExitCode = objProcessStatus.getExitCode();
		if( iExitCode != 0 )
		{
			// The message shows the argument array, for example [java, -jar, l.jar] with its exit
			// code.
			final String strCmd = Arrays.toString(command.toArray(new String[command.size()]));
			final String strMessage = " ERROR RUNNING \"" + strCmd + "\" ERROR CODE: " + iExitCode;
			DesUtils.log(ID, strMessage);
			throw new ExecutionException(strMessage, iExitCode, objProcessStatus);
		}
		return objProcessStatus;
	}
	String createRepo(Collection<IU> ius,
					  Map<String, ConditionalIU> conditionFeatures,
					  String compositeRepoPath) throws ParserConfigurationException, IOException, URISyntaxException, ToolException
	{
		/*
		 * Create composite repository:
		 * 1. Delete if exists compositeRepoDir
		 * 2. Create local filesystem folder as temporary repository
		 * 3. Create contents and artifacts xmls in this folder.
		 */
		DesUtils.log(ID, "createRepo : compositeRepoDir = " + compositeRepoPath);
		final File compositeRepoDir = new File(compositeRepoPath);
		// A leftover directory is removed with tools.delete; a failure there aborts with null.
		// File.delete is then tried on the directory, and its failure is only logged.
		// generateCompositeRepo recreates the directory when it is missing.
		if( compositeRepoDir.exists() == true )
		{
			boolean booDeleted = tools.delete(compositeRepoDir);
			if( booDeleted == false )
			{
				DesUtils.registerError("Cannot delete directory (from previous bad installation) :" + compositeRepoDir.getAbsolutePath());
				return null;
			}
			booDeleted = compositeRepoDir.delete();
			if( booDeleted == false )
			{
				DesUtils.log(ID, "createRepo : Cannot delete directory: " + compositeRepoDir.getAbsolutePath());
			}
		}
		else
		{
			if( compositeRepoDir.mkdirs() == false )
			{
				DesUtils.registerError("Cannot create directory: " + compositeRepoDir.getAbsolutePath());
				return null;
			}
		}

		if( m_hmIUs == null )
		{
			m_hmIUs = new HashMap<String, ArrayList<IU>>();
		}
		else
		{
			// The map is rebuilt to hold a single INSTALL_FEATURE_ID entry with a new list of the
			// given units, which generateCompositeRepo then iterates.
			m_hmIUs.clear();
		}
		final ArrayList<IU> lstIus = new ArrayList<IU>(ius.size());
		lstIus.addAll(ius);
		m_hmIUs.put(INSTALL_FEATURE_ID, lstIus);
		DesUtils.log(ID, "createRepo : m_hmIUs = " + m_hmIUs);
		generateCompositeRepo(compositeRepoDir, conditionFeatures);
		// Backslashes become slashes. On non-Windows an absolute path such as "/opt/repo" drops
		// its leading slash, so the result is FILE_URL_PREFIX followed by "opt/repo".
		String strCompositeRepoUrl = FILE_URL_PREFIX + compositeRepoPath.replace('\\', '/');
		if( ! DistManUtils.isAnyWindows() && compositeRepoPath.charAt(0) == '/' )
		{
			strCompositeRepoUrl = FILE_URL_PREFIX + compositeRepoPath.substring(1).replace('\\', '/');
		}
		DesUtils.log(ID, "createRepo : EXIT");
		return strCompositeRepoUrl;
	}
	File createInstallAntXml(
							 Collection<IU> featuresToInstall,
							 Map<String, ConditionalIU> conditionFeatures,
							 String compositeRepoUrl,
							 String compositeRepoDir) throws ParserConfigurationException, TransformerException, ToolException, IOException
	{
		DesUtils.debugLog(ID, "createInstallAntXml : ENTER");
		final File dirEclipseProfile = new File(m_profileDir);
		// A missing profile directory is only logged with its listing; the method still continues
		// and lets the listing command decide.
		if( dirEclipseProfile.exists() == false )
		{
			DesUtils.log(ID, "createInstallAntXml : dirEclipseProfile = " + dirEclipseProfile);
			DesUtils.logFilesInDir(dirEclipseProfile);
		}
		// A null result means getInstalledFeatures already registered an error.
		final Properties propInstalledFeatures = getInstalledFeatures();
		if( propInstalledFeatures == null )
		{
			return null;
		}
		DesUtils.log(ID, "createInstallAntXml : propInstalledFeatures.size = " + propInstalledFeatures.size());
		final AntXmlBuilder antXmlBuilder = new AntXmlBuilder(compositeRepoUrl);
		final StringBuilder sbIDs = new StringBuilder();
		DesUtils.log(ID, "createInstallAntXml : features to install = " + featuresToInstall.size());
		//Contains distinct features that have already been added for installation
		final List<String> addedFeaturesForInstall = new ArrayList<>();
		DesUtils.debugLog(ID, "createInstallAntXml : ----------------------------------------------------------");
		for (IU featureToInstall : featuresToInstall)
		{
			String featureID = featureToInstall.getName();
			if( featureID.endsWith(".feature.group") == false )
			{
				featureID = appendFeatureGroup(featureID);
			}
			// Duplicate feature IDs among the inputs are skipped after their first occurrence.
			if( addedFeaturesForInstall.contains(featureID) == true )
			{
				// The feature has already been added in addedFeaturesForInstall
				continue;
			}
			final String installedEclipseFeatureVer = propInstalledFeatures.getProperty(featureID);
			final String strVersion = featureToInstall.getVersion();
			DesUtils.debugLog(ID, "createInstallAntXml : Feature ID = " + featureID);
			DesUtils.debugLog(ID, "createInstallAntXml : Installed feature version = " + installedEclipseFeatureVer);
			DesUtils.debugLog(ID, "createInstallAntXml : New feature version = " + strVersion);
			DesUtils.debugLog(ID, "createInstallAntXml : ----------------------------------------------------------");
			// An installed feature is added only if the new version is higher; for example, 1.2.0
			// over 1.0.0 goes to both the install list and sbIDs. An equal or older version is
			// skipped entirely.
			if( installedEclipseFeatureVer != null )
			{
				// The feature is already installed. It has to be checked will it be updated in this run.
				if( DesUtils.compareVersions(strVersion, installedEclipseFeatureVer) > 0 )
				{
					sbIDs.append(featureID);
					sbIDs.append(',');
					antXmlBuilder.addInstallIU(featureID, strVersion);
					addedFeaturesForInstall.add(featureID);
				}
			}
			else
			{
				//There is no installed feature with this name
				antXmlBuilder.addInstallIU(featureID, strVersion);
				addedFeaturesForInstall.add(featureID);
			}
		}

		//Install conditional features as long as there are such
		while( addConditionalFeatures(antXmlBuilder,
									  propInstalledFeatures,
									  sbIDs,
									  conditionFeatures,
									  addedFeaturesForInstall) == true )
		{
			//Check one more time if there is conditional feature that should be installed
			DesUtils.log(ID, "createInstallAntXml : add conditional features");
		}
		// Remove last comma from sbIDs
		DesUtils.log(ID, "createInstallAntXml : processing uninstall features");



		// sbIDs holds only updated features, for example "a.feature.group,b.feature.group,"; the
		// trailing comma is cut. An uninstall entry is added only when at least one update exists.
		String strUninstallFeatures = sbIDs.toString();
		if( strUninstallFeatures.endsWith(",") == true )
		{
			strUninstallFeatures = strUninstallFeatures.substring(0, strUninstallFeatures.length() - 1);
			antXmlBuilder.addUninstallIUs(strUninstallFeatures);
		}

		// The Ant file is written into the composite repository directory, next to the composite
		// XML files.
		final File antXmlFile = new File(compositeRepoDir, P2_DIRECTOR_XML);
		antXmlBuilder.storeXmlToFile(antXmlFile);
		DesUtils.debugLog(ID, "createInstallAntXml : EXIT");

		return antXmlFile;
	}
	/**
	 * Runs the p2 director with -list against the profile. Output lines are parsed with
	 * Properties.load, and callers look them up by feature ID, with the value taken as the
	 * installed version.
	 */
	Properties listInstalledEclipsePlugins(String strParam) throws ExecutionException, ToolException
	{
		String strEclipseRepo = m_profileDir.replace('\\', '/');
		// "/opt/p" becomes "file:/opt/p"; a path such as "C:/p" gets FILE_URL_PREFIX instead. An
		// empty profile path throws a StringIndexOutOfBoundsException here.
		if( strEclipseRepo.charAt(0) == '/' )
		{
			strEclipseRepo = "file:" + strEclipseRepo;
		}
		else
		{
			strEclipseRepo = FILE_URL_PREFIX + strEclipseRepo;
		}
		final ArrayList<String> listCmd = new ArrayList<String>();
		listCmd.add(javaExecute);
		listCmd.add("-Dosgi.startLevel=10");
		listCmd.add("-jar");
		listCmd.add(m_launcherJar);
		listCmd.add("-application");
		listCmd.add("org.eclipse.equinox.p2.director");
		// Added even when empty, so getInstalledFeatures' "" call passes an empty argument.
		listCmd.add(strParam);
		listCmd.add("-consolelog");
		listCmd.add("-debug");
		listCmd.add("-repository");
		listCmd.add(strEclipseRepo);
		listCmd.add("-list");
		final ProcessStatus status = execCmd(listCmd);
		final String strOut = status.getOutputStreamMsg();
		final Properties prop = new Properties();
		try
		{
			prop.load(new ByteArrayInputStream(strOut.getBytes("UTF-8")));
		}
		catch( UnsupportedEncodingException e )
		{
			throw new ToolException(e);
		}
		catch( IOException e )
		{
			throw new ToolException(e);
		}
		return prop;
	}
	File createUninstallAntXml(Collection<IU> featuresToUninstall, File installDesignerDir) throws ParserConfigurationException, TransformerException, ToolException, IOException
	{
		final Properties installedEclipseFeatures = getInstalledFeatures();
		if( installedEclipseFeatures == null )
		{
			return null;
		}
		final AntXmlBuilder antXmlBuilder = new AntXmlBuilder();
		final StringBuilder sbFeatures = new StringBuilder();
		for (IU featureToUninstall : featuresToUninstall)
		{
			String featureName= featureToUninstall.getName();
			if( featureName.endsWith(".feature.group") == false )
			{
				featureName = appendFeatureGroup(featureName);
			}
			// Only features the profile lists are queued for removal; uninstalled ones are
			// silently skipped.
			final String installedEclipseFeatureVer = installedEclipseFeatures.getProperty(featureName);
			if( installedEclipseFeatureVer != null )
			{
				sbFeatures.append(featureName);
				sbFeatures.append(',');
			}
		}
		// Remove last comma from sbFeatures
		String uninstallFeatures = sbFeatures.toString();
		// When nothing is installed, no uninstall entry is added, but an XML file is still written
		// and returned.
		if( uninstallFeatures.endsWith(",") == true )
		{
			uninstallFeatures = uninstallFeatures.substring(0, uninstallFeatures.length() - 1);
			antXmlBuilder.addUninstallIUs(uninstallFeatures);
		}
		File fileTmp = null;
		/* if debug level is more then 15 store p2Uninstall.xml else remove on exit*/
		if(DebugLog.getDebugLevel() >= 16)
		{
			fileTmp = new File(installDesignerDir, "p2Uninstall.xml");
		}
		else
		{
			fileTmp = File.createTempFile("p2Uninstall", ".xml");
			fileTmp.deleteOnExit();
		}
		DesUtils.log (ID, "createUninstallAntXml: p2Uninstall XMl file: "+ fileTmp.getAbsolutePath());
		antXmlBuilder.storeXmlToFile(fileTmp);
		return fileTmp;
	}
	ProcessStatus execAnt(File antXmlFile) throws ToolException, IOException
	{
		String strAntXmlFileName = antXmlFile.getAbsolutePath();
		// Off Windows the canonical path is used, which resolves links; if resolving fails, the
		// absolute path is used.
		if( DistManUtils.isAnyWindows() == false )
		{
			try
			{
				strAntXmlFileName = antXmlFile.getCanonicalPath();
			}
			catch( IOException e )
			{
				DesUtils.log(ID, "execAnt : Could not get canonical path. Absolute path will be used.");
				strAntXmlFileName = antXmlFile.getAbsolutePath();
			}
		}
		DesUtils.log(ID, "execAnt : strAntXmlFileName = " + strAntXmlFileName + "\nm_eclipseDir = " + m_eclipseDir);
		final File dirEclipse = new File(m_eclipseDir);
		final List<String> command = new ArrayList<String>();
		command.add(javaExecute);
		command.add("-jar");
		command.add(m_launcherJar);
		command.add("-consolelog");
		command.add("-nosplash");
		command.add("-application");
		command.add("org.eclipse.ant.core.antRunner");
		command.add("-buildfile");
		command.add(strAntXmlFileName);
		command.add("-data");
		// The Ant file's own directory serves as the -data workspace.
		command.add(antXmlFile.getParent());
		if(! isInstall)
		{
			command.add("-clean");
		}
		DesUtils.log(ID, "execAnt : calling Eclipse Launcher");
		final IProcessHandler processHandler = tools.getProcessHandler();
		String strJavaHome = null;
		// For a javaExecute such as "/jdk/bin/java", two parent steps give "/jdk", which is passed
		// as the "Path" variable. If either parent is missing, no variable is set.
		final File javaPath = new File(javaExecute);
		final File javaBin = javaPath.getParentFile();
		if( javaBin != null && javaBin.exists() == true )
		{
			final File javaHome = javaBin.getParentFile();
			if( javaHome != null && javaHome.exists() == true )
			{
				strJavaHome = javaHome.getAbsolutePath();
			}
		}
		final Map<String, String> env = new HashMap<String, String>();
		if( strJavaHome != null && strJavaHome.trim().isEmpty() == false )
		{
			env.put("Path", strJavaHome);
		}
		ProcessStatus stat = processHandler.execute(command, env, dirEclipse);
		final int iExitCode = stat.getExitCode();
		// On these exit codes clean the Eclipse state and retry once
		if( iExitCode == ECLIPSE_REQUIRES_RESTART_EXIT_CODE || iExitCode == ECLIPSE_REQUIRES_APP_RELOAD_EXIT_CODE )
		{
			try
			{
				DesUtils.log(ID, "iExitCode: " + iExitCode);
				listInstalledEclipsePlugins("-clean");
				stat = processHandler.execute(command, env, dirEclipse);
			}
			catch( ExecutionException e )
			{
				DesUtils.logAndRegisterError(e);
			}
		}
		DesUtils.log(ID, "===============================================================================================");
		// iExitCode is still the first run's code, while the output below comes from stat, which
		// is the rerun's status when a rerun happened.
		DesUtils.log(ID, "execAnt : After calling Eclipse Launcher EXIT CODE:" + iExitCode);
		DesUtils.log(ID, "execAnt : After calling Eclipse Launcher Output:" + stat.getOutputStreamMsg());
		DesUtils.log(ID, "execAnt : After calling Eclipse Launcher Error Output:" + stat.getErrorStreamMsg());
		DesUtils.log(ID, "===============================================================================================");
		return stat;
	}
	public FeatureGen(boolean isInstall) throws ToolException
	{
		this.isInstall = isInstall;
		tools = InstallerToolsFactory.getTools(DesUtils.getInstallerAccess());
		IEquinoxP2Wrapper equinoxP2Wrapper = InstallerToolsFactory.getEquinoxP2Wrapper(DesUtils.getInstallerAccess());
		IEnvironmentHelper envHelper = InstallerToolsFactory.getEnvironmentHelper(DesUtils.getInstallerAccess());
		
		javaExecute = envHelper.getJavaExecute();
		// The Eclipse directory must be set before the launcher jar lookup, which searches its
		// plugins folder.
		m_eclipseDir = equinoxP2Wrapper.getCompleteEclipseDir();
		m_profileDir = equinoxP2Wrapper.getEclipseProfilePath();
		m_launcherJar = equinoxP2Wrapper.findLauncherJar(new File(m_eclipseDir, "plugins"));
	}
}
