/*
 * Installs and uninstalls Designer features from bulk properties that each product declares in its
 * installer properties. processInstallUninstall must run first: it fixes the conditions file and
 * loads the remembered conditional features, then branches into installFeatures or uninstall. Each
 * path gathers the product features into one map keyed by feature ID, merges in conditional
 * features, and hands them to FeatureGen, which writes an Ant file and runs it. The two
 * ConditionalIU maps are state shared across the run, and storeConditionFeatures writes
 * installConditionFeatures back to the conditions file so the next run can read it again.
 */
package com.zallador.designertools.bulkinstaller;

import com.zallador.install.tools.ITools;
import com.zallador.install.tools.InstallerToolsFactory;
import com.zallador.install.tools.ProcessStatus;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

/**
 * Reads its settings from the installer through the constructor, or from InstallerToolsFactory
 * when no installer access is given; the constant names it uses come from Defaults.
 */
public class DesignerProvisioning implements Defaults
{
   /**
    * Tag passed to every DesUtils log call from this class.
    */
   private static final String ID = DesignerProvisioning.class.getSimpleName();

   private IInstallerAccess installerAccess;
   private InstallerProductProps ipp;

   private ITools tools;

   /**
    * Conditional features keyed by conditional feature name; at the start of each run it is loaded
    * from the conditions file, then extended while features are collected, and
    * storeConditionFeatures writes it back.
    */
   private Map<String, ConditionalIU> installConditionFeatures;

   /**
    * Conditional features declared by the products being uninstalled; it is emptied at the start
    * of each run and filled only while collecting for uninstall.
    */
   private Map<String, ConditionalIU> uninstallConditionFeatures;

   /**
    * Set only by processInstallUninstall, so storeConditionFeatures and readConditionFeatures
    * depend on that method having run first.
    */
   private File conditionFeaturesFile;

   private File installDir;

   /**
    * Overwritten in the constructor; the collection helpers read this field, while
    * processInstallUninstall branches on its own parameter.
    */
   private boolean isInstall = true;

   private static final class RepoFileFilter implements FilenameFilter
   {
      public boolean accept(File dir, String name)
      {
         // Matches every timestamped composite repository directory that processInstall creates,
         // since all of their names share this prefix.
         return name.startsWith(INSTALL_COMPOSITE_REPO_DIR_NAME);
      }
   }
   
   /**
    * Overload picked for ConditionalIU arguments; ConditionalIU is stored in IU maps elsewhere, so
    * it is an IU subtype and this overload is the more specific one for it.
    */
   private void collectRepos(ConditionalIU installableUnit, String strInstallDir,
         String strBulkReposComaSep)
   {
      String installDir = strInstallDir;
      // On non-Windows systems a leading slash is removed before substitution, so "/opt/sag"
      // becomes "opt/sag"; callers pass only non-blank directories, so charAt(0) has a character
      // to read.
      if (!DistManUtils.isAnyWindows() && (installDir.charAt(0) == '/'))
         installDir = installDir.substring(1);
      // Pieces are not trimmed, so spaces around a comma stay in the repository location.
      String[] arrstrBulkRepos = strBulkReposComaSep.split(",");
      for (String strBulkRepo : arrstrBulkRepos)
      {
         if (strBulkRepo != null)
         {
            // Example: the template "{SAG}\repo\x" with the directory "opt/sag" becomes
            // "opt/sag\repo\x", and the next step turns it into "opt/sag/repo/x".
            String strRepoLocation = strBulkRepo.replace("{SAG}", installDir);
            strRepoLocation = strRepoLocation.replace('\\', '/');
            DesUtils.log(ID, "collectRepos : strRepoLocation = " + strRepoLocation);
            installableUnit.addLocalSubRepo(strRepoLocation);
         }
      }
   }

   /**
    * Reads the numbered "designerBulkConditionalFeature" properties of a product
    * (format "conditionFeature/conditionalFeature") and puts the resulting
    * conditional features, with the product's bulk repositories, into the given map.
    */
   private void collectConditionalFeatures(String productID, String strInstallDir,
         String bulkRepos, Map<String, ConditionalIU> conditionFeatures)
   {
      // Properties are read as NAME1, NAME2, and so on; the scan stops at the first missing or
      // blank number, so a gap hides every later entry.
      int counter = 1;
      boolean hasMoreCondition = true;
      while (hasMoreCondition)
      {
         String condFeatures = ipp.getProp(productID, BULK_FEATURE_CONDITONAL_PROP_NAME + counter);
         if (condFeatures != null && !condFeatures.trim().isEmpty())
         {
            // The first '/' splits the value; only the condition part gets the ".feature.group"
            // ending, while the conditional part is kept as written.
            int index = condFeatures.indexOf('/');
            String conditionFeature = condFeatures.substring(0, index);
            if (!conditionFeature.endsWith(".feature.group"))
               conditionFeature = FeatureGen.appendFeatureGroup(conditionFeature);

            String conditionalFeature = condFeatures.substring(index + 1);

            ConditionalIU conditionalIU = new ConditionalIU(conditionFeature,
                  conditionalFeature);
            // As for plain features, repositories are attached only when both the directory and
            // the repository list are non-blank.
            if (strInstallDir != null && !strInstallDir.trim().isEmpty()
                  && bulkRepos != null && !bulkRepos.trim().isEmpty())
               collectRepos(conditionalIU, strInstallDir, bulkRepos);
            // Keyed by conditional name, so a later entry with the same conditional feature
            // replaces an earlier one.
            conditionFeatures.put(conditionalIU.getName(), conditionalIU);

            counter++;
         }
         else
         {
            hasMoreCondition = false;
         }
      }
   }

   /**
    * Parses only the feature names and versions, without repositories, for features that must
    * survive an uninstall; a product without the bulk features property adds nothing.
    */
   private void collectPluginsDataFromProp(String productCanonicalID,
         List<IU> featuresNotToUninstall)
   {
      String bulkFeaturesList = ipp.getProp(productCanonicalID, BULK_FEATURES_PROP_NAME);
      if (bulkFeaturesList != null)
      {
         DesUtils.log(ID, "collectPluginsDataFromProp : features list = " + bulkFeaturesList);
         String[] bulkFeatures = bulkFeaturesList.split(",");

         for (String bulkFeature : bulkFeatures)
         {
            bulkFeature = bulkFeature.trim();
            // The split is at the last '_', so IDs that contain underscores stay whole; for
            // example "com.a_b_1.0.0" gives the ID "com.a_b" and the version "1.0.0".
            int index = bulkFeature.lastIndexOf('_');
            String featureID = bulkFeature.substring(0, index);
            if (!featureID.endsWith(".feature.group"))
               featureID = FeatureGen.appendFeatureGroup(featureID);
            String version = bulkFeature.substring(index + 1);
            featuresNotToUninstall.add(new IU(featureID, version));
         }
      }
   }

   /**
    * Returns true only when the product has a bulk features property, and callers use this to mark
    * it as a Designer product; its conditional features are collected either way.
    */
   private boolean collectPluginsDataFromProp(Map<String, IU> productsFeatures,
         String productCanonicalID)
   {
      String bulkFeaturesList = ipp.getProp(productCanonicalID, BULK_FEATURES_PROP_NAME);
      String strInstallDir = ipp.productInstallDir(productCanonicalID, !isInstall, true);
      DesUtils.debugLog(ID, "collectPluginsDataFromProp : installDir = " + strInstallDir);

      String bulkRepos = ipp.getProp(productCanonicalID, BULK_REPOS_PROP_NAME);

      // The collection mode comes from the isInstall field: install adds to the remembered
      // conditional features, and uninstall adds to uninstallConditionFeatures.
      if (isInstall)
         collectConditionalFeatures(productCanonicalID, strInstallDir, bulkRepos,
               installConditionFeatures);
      else
         // for uninstall process only
         collectConditionalFeatures(productCanonicalID, strInstallDir, bulkRepos,
               uninstallConditionFeatures);

      if (bulkFeaturesList != null)
      {
         DesUtils.log(ID, "collectPluginsDataFromProp : features list = " + bulkFeaturesList);
         DesUtils.log(ID, "collectPluginsDataFromProp : repositories = " + bulkRepos);
         String[] bulkFeatures = bulkFeaturesList.split(",");
         for (String bulkFeature : bulkFeatures)
         {
            bulkFeature = bulkFeature.trim();
            int index = bulkFeature.lastIndexOf('_');
            String featureID = bulkFeature.substring(0, index);
            if (!featureID.endsWith(".feature.group"))
               featureID = FeatureGen.appendFeatureGroup(featureID);
            String version = bulkFeature.substring(index + 1);

            IU iuAdded = productsFeatures.get(featureID);
            if (iuAdded != null)
            {
               String versionAdded = iuAdded.getVersion();

               DesUtils.log(ID, "collectPluginsDataFromProp : iuId = " + featureID
                     + " strVersion = " + version + " versionAdded = " + versionAdded);

               // When the version already collected for this feature is older than this
               // product's version, it is replaced. Otherwise the entry collected first is kept
               // and this one is skipped. So across products the map holds the version that
               // DesUtils.compareVersions ranks higher.
               if (DesUtils.compareVersions(versionAdded, version) < 0)
                  productsFeatures.remove(featureID);
               else
                  continue;
            }

            // A replacing entry is a new IU, so only the repositories of the product that supplies
            // the winning version are attached.
            IU iu = new IU(featureID, version);
            productsFeatures.put(featureID, iu);

            // Repositories are attached only when installing; the uninstall Ant file is built from
            // feature names and the Designer directory alone.
            if (isInstall && strInstallDir != null && !strInstallDir.trim().isEmpty()
                  && bulkRepos != null && !bulkRepos.trim().isEmpty())
               collectRepos(iu, strInstallDir, bulkRepos);
         }

         return true;
      }

      return false;
   }

   /**
    * Returns the local products minus the ones chosen for uninstall; for example, {A, B, C} minus
    * {B} gives {A, C}, and a null local list gives an empty array.
    */
   private String[] getLocalNotSelectedProducts(String[] localProducts, String[] localProductsToUninstall)
   {
      List<String> products = new ArrayList<String>();
      if (localProducts != null)
      {
         products.addAll(Arrays.asList(localProducts));

         if (localProductsToUninstall != null)
         {
            // List.remove drops only the first match, so a product listed twice locally stays
            // once.
            for (String localProductToUninstall : localProductsToUninstall)
               products.remove(localProductToUninstall);
         }
      }

      return products.toArray(new String[products.size()]);
   }

   /**
    * Widens or narrows featuresToUninstall so that features needed by products that stay installed
    * are kept, and conditional features that depend on removed features are removed as well.
    */
   private void collectConditionalFeaturesForUninstall(String[] localProductsToUninstall, Map<String, IU> featuresToUninstall)
   {
      // The selected products come from getEnabledLocalProducts, and the rest of
      // ipp.getLocalProducts are the products that stay installed.
      String[] localNotSelectedProducts = getLocalNotSelectedProducts(ipp.getLocalProducts(), localProductsToUninstall);

      List<IU> featuresNotToUninstall = new ArrayList<IU>();
      Map<String, ConditionalIU> localNotSelectedConditionFeatures = new HashMap<String, ConditionalIU>();
      // Gather the features and conditional features of the products that stay installed
      for (String localNotSelectedProduct:localNotSelectedProducts)
      {
         String strInstallDir = ipp.productInstallDir(localNotSelectedProduct, !isInstall, true);
         DesUtils.log(ID, "collectConditionalFeaturesForUninstall : installDir = " + strInstallDir);

         String bulkRepos = ipp.getProp(localNotSelectedProduct, BULK_REPOS_PROP_NAME);
         
         // Kept features are matched only by name, so a version difference does not save a feature
         // from removal.
         collectPluginsDataFromProp(localNotSelectedProduct, featuresNotToUninstall);

         DesUtils.log(ID, "collectConditionalFeaturesForUninstall : repositories = " + bulkRepos);
         
         collectConditionalFeatures(localNotSelectedProduct, strInstallDir, bulkRepos, localNotSelectedConditionFeatures);
      }
 
      // Remove the features that should not be uninstalled
      for (IU featureNotToUninstall : featuresNotToUninstall)
      {
         // This runs before the conditional features are added, so a conditional feature of a
         // product being uninstalled is still removed even when a remaining product lists it as a
         // plain feature.
         featuresToUninstall.remove(featureNotToUninstall.getName());
      }

      // All the relevant conditional features are added
      for (ConditionalIU uninstallConditionFeature : uninstallConditionFeatures.values())
      {
         String conditionalFeature = uninstallConditionFeature.getName();
         // A conditional feature already in the map keeps its existing entry.
         if (featuresToUninstall.get(conditionalFeature) == null)
         {
            featuresToUninstall.put(conditionalFeature, uninstallConditionFeature);
         }
      }

      // Conditional features of remaining products whose condition feature is uninstalled
      // are uninstalled as well and remembered as install condition features.
      boolean hasAddedConditionalFeatureForUninstall = true;
      // The scan repeats until a full pass adds nothing, which handles chains: if removing A
      // brings in B, and B conditions C, a later pass brings in C.
      while (hasAddedConditionalFeatureForUninstall)
      {
         hasAddedConditionalFeatureForUninstall = false;
         for (ConditionalIU conditionFeature : localNotSelectedConditionFeatures
               .values())
         {
            String conditionalFeature = conditionFeature.getName();
            if (!conditionalFeature.endsWith(".feature.group"))
               conditionalFeature = FeatureGen
                     .appendFeatureGroup(conditionalFeature);
            if (featuresToUninstall.get(conditionFeature
                  .getConditionFeatureID()) != null
                  && featuresToUninstall.get(conditionalFeature) == null)
            {
               featuresToUninstall.put(conditionalFeature, conditionFeature);
               installConditionFeatures.put(conditionalFeature, conditionFeature);
               hasAddedConditionalFeatureForUninstall = true;
               // After one addition the scan starts over from the beginning, so each pass sees the
               // map as just changed.
               break;
            }
         }
      }
   }
   
   /**
    * Reads back what storeConditionFeatures writes; if loading fails, the error is registered and
    * an empty map is returned.
    */
   private Map<String, ConditionalIU> readConditionFeatures(File conditionFeaturesFile)
   {
      Properties conditionProps = new Properties();
      Map<String, ConditionalIU> result = new HashMap<String, ConditionalIU>();
      try
      {
         conditionProps = tools.loadProperties(conditionFeaturesFile);
      }
      catch (IOException e)
      {
         DesUtils.logAndRegisterError(e);
      }

      Set<Map.Entry<Object, Object>> entrySet = conditionProps.entrySet();
      for (Map.Entry<Object, Object> conditionProp : entrySet)
      {
         // Keys are "conditionFeature/conditionalFeature", so conditional features that share a
         // condition feature keep an entry each; a key with no '/' is the condition feature alone.
         String conditionFeature = ((String) conditionProp.getKey()).split("/")[0];
         String installFeatureData = (String) conditionProp.getValue();
         int index = installFeatureData.indexOf('/');
         // Only entries of the form "installFeature/repo1,repo2" are used. A value with no '/', or
         // one starting with '/', is skipped. This is the format storeConditionFeatures writes.
         if (index > 0)
         {
            String installFeature = installFeatureData.substring(0, index);
            String installFeatureRepos = installFeatureData.substring(index + 1);
            ConditionalIU conditionalIU = new ConditionalIU(conditionFeature,
                  installFeature);
            String[] repos = installFeatureRepos.split(",");
            for (String repo : repos)
            {
               // A conditional feature stored without repositories reads back as one empty name.
               if (!repo.isEmpty())
                  conditionalIU.addLocalSubRepo(repo);
            }

            // The result is keyed by ConditionalIU.getName, the same key processInstallUninstall
            // expects for installConditionFeatures.
            result.put(conditionalIU.getName(), conditionalIU);
         }
      }

      return result;
   }

   /**
    * Writes each entry as "condition/name" = "installFeature/repos"; readConditionFeatures parses
    * this format again.
    */
   private void storeConditionFeatures() throws ToolException, IOException
   {
      Properties conditionProps = new Properties();

      for (ConditionalIU conditionalFeature : installConditionFeatures.values())
      {
         StringBuilder conditionalFeatureValue = new StringBuilder(
               conditionalFeature.getInstallFeature());
         conditionalFeatureValue.append('/').append(
               conditionalFeature.getLocalReposAsString());
         conditionProps.setProperty(conditionalFeature.getConditionFeatureID() + '/'
               + conditionalFeature.getName(), conditionalFeatureValue.toString());
      }

      // With nothing to remember, the file is removed so that the next run does not reload stale
      // entries; when deletion fails, it is retried at JVM exit.
      if (!conditionProps.isEmpty())
         tools.storeProperties(conditionProps, conditionFeaturesFile);
      else if (conditionFeaturesFile.exists())
      {
         boolean deleted = conditionFeaturesFile.delete();
         if (!deleted)
            conditionFeaturesFile.deleteOnExit();
      }
   }

   /**
    * Same steps as the ConditionalIU overload, but logs only at debug level.
    */
   private void collectRepos(IU installableUnit, String strInstallDir,
         String strBulkReposComaSep)
   {
      String installDir = strInstallDir;
      if (!DistManUtils.isAnyWindows() && (installDir.charAt(0) == '/'))
         installDir = installDir.substring(1);
      String[] arrstrBulkRepos = strBulkReposComaSep.split(",");
      for (String strBulkRepo : arrstrBulkRepos)
      {
         if (strBulkRepo != null)
         {
            String strRepoLocation = strBulkRepo.replace("{SAG}", installDir);
            strRepoLocation = strRepoLocation.replace('\\', '/');
            DesUtils.debugLog(ID, "collect repo : strRepoLocation = " + strRepoLocation);
            installableUnit.addLocalSubRepo(strRepoLocation);
         }
      }
   }

   /*
    * Collects the Designer features of the remote products to install and installs
    * them; on failure the Designer products are invalidated.
    */
   private void installFeatures()
   {
      // This is a prefix, not the final directory; processInstall appends a timestamp to it.
      final String compositeRepoDir = installDir.getAbsolutePath() + File.separator
            + INSTALL_DIR_NAME + File.separator + DESIGNER_DIR_NAME + File.separator
            + INSTALL_COMPOSITE_REPO_DIR_NAME;

      DesUtils.log(ID, "installFeatures : compositeRepoDir = " + compositeRepoDir);

      // Only enabled remote products are installed; a null list skips the whole install.
      String[] remoteProductsToInstall = ipp.getEnabledRemoteProducts();

      if (remoteProductsToInstall != null)
      {
         Map<String, IU> featuresToInstall = new HashMap<String, IU>();
         List<String> designerProducts = new ArrayList<String>();

         try
         {
            // All products feed one map, so a feature shared by several products is installed
            // once, at the version compareVersions ranks highest.
            for (String remoteProductToInstall : remoteProductsToInstall)
               if (collectPluginsDataFromProp(featuresToInstall, remoteProductToInstall))
                  designerProducts.add(remoteProductToInstall);

            processInstall(compositeRepoDir, featuresToInstall.values());
         }
         catch (Exception e)
         {
            // Any failure in collecting, building or running Ant lands here, and every product
            // marked as a Designer product so far is invalidated.
            DesUtils.logAndRegisterError(e);

            DesUtils.log(ID, "Invalidating Designer's products...");

            for (String productID : designerProducts)
            {
               DesUtils.log(ID, "Invalidate product: " + productID);
               installerAccess.invalidateProduct(productID);
            }
         }
      }
   }

   private void processInstall(String compositeRepoDir, Collection<IU> featuresToInstall)
         throws ParserConfigurationException,
         IOException,
         URISyntaxException,
         ToolException,
         TransformerException
   {

      DesUtils.log(ID, "processInstall : ENTER");

      // The true flag is used for install and the false flag for uninstall in this class.
      FeatureGen objFeatureGen = new FeatureGen(true);

      Date dateStart = new Date();

      // The start time in milliseconds makes each repository directory unique, for example
      // ".../InstallCompositeRepo1700000000000". The shared "InstallCompositeRepo" prefix is what
      // RepoFileFilter matches, so a full uninstall removes them all.
      final String repoDir = compositeRepoDir + dateStart.getTime();

      DesUtils.log(ID, "processInstall : features to install = " + featuresToInstall);

      // The remembered conditional features go into both the repository and the Ant file, together
      // with the plain features.
      String compositeRepoUrl = objFeatureGen.createRepo(featuresToInstall, installConditionFeatures,
            repoDir);

      File antXmlFile = objFeatureGen.createInstallAntXml(featuresToInstall,
            installConditionFeatures, compositeRepoUrl, repoDir);

      if (antXmlFile != null && antXmlFile.exists())
      {
         ProcessStatus stat = objFeatureGen.execAnt(antXmlFile);

         int iExitCode = stat.getExitCode();

         // A nonzero Ant exit code becomes a ToolException, which reaches installFeatures and
         // triggers product invalidation.
         if (iExitCode != 0)
         {
            String errorMessage = "Executing ant task for install was not successful. exit Code " + iExitCode + " error output:" + stat.getErrorStreamMsg();
            throw new ToolException(errorMessage);
         }

         Date dateEnd = new Date();
         DesUtils.log(ID, "processInstall : Ant runner executed for:"
               + (dateEnd.getTime() - dateStart.getTime()) + " miliseconds.");

         try
         {
            // Runs only after Ant succeeds; a failure to store is only logged and does not undo
            // the install.
            storeConditionFeatures();
         }
         catch (IOException | ToolException e)
         {
            // Conditional features could not be stored. Log and continue
            DesUtils.log(ID, "could not store conditional features.\nReason: "
                  + e.getMessage());
         }
         DesUtils.log(ID, "processInstall : EXIT");
      }
      else
      {
         // Also reaches installFeatures as a failure, so the Designer products get invalidated.
         throw new ToolException("File antXmlFile is null or does not exist");
      }
   }

   /**
    * Removes the features first and then, only on a full uninstall, deletes every timestamped
    * composite repository directory.
    */
   private void uninstall() throws ToolException
   {
      final File dirInstallerDir = new File(installDir, INSTALL_DIR_NAME + File.separator
            + DESIGNER_DIR_NAME);

      uninstallFeatures(dirInstallerDir);

      if (!installerAccess.isFullUninstall())
         // InstallCompositeRepo directories are deleted only on full uninstall
         return;

      // listFiles returns null when the directory is missing or unreadable, and the loop is then
      // skipped.
      File[] listFiles = dirInstallerDir.listFiles(new RepoFileFilter());

      if (listFiles != null)
         for (File dir : listFiles)
            tools.delete(dir);
   }

   private void uninstallFeatures(File installDesignerDir)
   {

      DesUtils.log(ID, "uninstallFeatures : ENTER");

      // Unlike install, this uses the enabled local products.
      String[] localProductsToUninstall = ipp.getEnabledLocalProducts();

      Map<String, IU> featuresToUninstall = new HashMap<String, IU>();
      List<String> designerProducts = new ArrayList<String>();
      try
      {
         // When isInstall is false, this also fills uninstallConditionFeatures and attaches no
         // repositories.
         for (String localProductToUninstall : localProductsToUninstall)
            if (collectPluginsDataFromProp(featuresToUninstall, localProductToUninstall))
               designerProducts.add(localProductToUninstall);
         for (String productID : designerProducts)
            DesUtils.log(ID, "Designer's product for uninstall: " + productID);

         // Conditional features of the products being removed are dropped from the remembered set,
         // so the stored file no longer lists them.
         if (!installConditionFeatures.isEmpty())
         {
            Set<String> conditionalFeatures = uninstallConditionFeatures.keySet();
            for (String conditionalFeature : conditionalFeatures)
               installConditionFeatures.remove(conditionalFeature);
         }

         // This must follow the removal above; it can put dependent conditional features back into
         // installConditionFeatures.
         collectConditionalFeaturesForUninstall(localProductsToUninstall, featuresToUninstall);

         FeatureGen objFeatureGen = new FeatureGen(false);

         File uninstallAntXmlFile = objFeatureGen.createUninstallAntXml(
               featuresToUninstall.values(), installDesignerDir);

         Date dateStart = new Date();

         ProcessStatus stat = objFeatureGen.execAnt(uninstallAntXmlFile);

         Date dateEnd = new Date();

         int iExitCode = stat.getExitCode();

         // On an Ant failure, the error is registered and the method returns before
         // storeConditionFeatures, so the conditions file keeps its previous content.
         if (iExitCode != 0)
         {
            String errorMessage = "Execution of ant task for install was not successful. exit Code: "
                  + iExitCode + " error output:" + stat.getErrorStreamMsg();
            DesUtils.registerError(errorMessage);
            DesUtils.log(ID, "uninstallFeatures : EXIT");
            return;
         }

         DesUtils.log(ID, "uninstallFeatures : Ant Runner executed for:"
               + (dateEnd.getTime() - dateStart.getTime()) + " miliseconds.");

         storeConditionFeatures();
      }
      catch (Exception e)
      {
         // Errors are registered rather than thrown, so uninstall still goes on to the
         // full-uninstall cleanup.
         DesUtils.logAndRegisterError(e);
      }
      DesUtils.log(ID, "uninstallFeatures : EXIT");

   }

   /**
    * Without installer access, ipp stays unset, and the mode and directory come from
    * InstallerToolsFactory.
    */
   public DesignerProvisioning(IInstallerAccess installerAccess)
         throws ToolException
   {
      this.installerAccess = installerAccess;
      if (installerAccess != null)
      {
         isInstall = installerAccess.isInstaller();
         ipp = installerAccess.getInstallerProductProps();
         installDir = new File(installerAccess.getInstallDir());
      } else {
         isInstall = InstallerToolsFactory.isInstall();
         installDir = InstallerToolsFactory.getInstallDir();
      }
      // Tools are requested even when installerAccess is null; the factory is handed that null.
      this.tools = InstallerToolsFactory.getTools(installerAccess);
   }

   /**
    * Returns true on every path shown; failures are registered through DesUtils instead of being
    * reported in the result.
    */
   public boolean processInstallUninstall(boolean isInstall)
   {

      DesUtils.log(ID, "processInstallUninstall : ENTER");

      // The conditions file lives in the Designer directory under the install directory, the same
      // place uninstall cleans.
      File designerDir = new File(installDir, INSTALL_DIR_NAME + File.separator + DESIGNER_DIR_NAME);

      conditionFeaturesFile = new File(designerDir, CONDITIONAL_FILE);

      if (!isInstall)
      {
         // When a local, enabled product named Eclipse is being uninstalled, P2 uninstall is
         // skipped; only the conditions file is removed, and the method returns early.
         List<String> prodList = ipp.filterProducts("localProducts&&enabled&&productName==Eclipse");
         if (prodList != null && !prodList.isEmpty())
         {
            if (conditionFeaturesFile.exists())
            {
               boolean deleted = conditionFeaturesFile.delete();
               if (!deleted)
                  conditionFeaturesFile.deleteOnExit();
            }

            DesUtils.log(ID, "SEP full uninstall detected. Do not use P2 uninstall for Designer components.");

            return true;
         }
      }

      // Remembered conditional features from an earlier run are loaded, or the map is emptied, so
      // each run starts from the file alone.
      if (conditionFeaturesFile.exists())
         installConditionFeatures = readConditionFeatures(conditionFeaturesFile);
      else if (installConditionFeatures == null)
         installConditionFeatures = new HashMap<String, ConditionalIU>();
      else
         installConditionFeatures.clear();

      if (uninstallConditionFeatures == null)
         uninstallConditionFeatures = new HashMap<String, ConditionalIU>();
      else
         uninstallConditionFeatures.clear();

      // The branch follows the parameter, while the collection helpers read the isInstall field
      // set in the constructor.
      if (isInstall)
      {
         installFeatures();
      }
      else
         try
         {
            uninstall();
         }
         catch (ToolException e)
         {
            DesUtils.logAndRegisterError(e);
         }

      return true;
   }
}
