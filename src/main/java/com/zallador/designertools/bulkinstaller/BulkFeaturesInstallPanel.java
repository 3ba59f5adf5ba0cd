package com.zallador.designertools.bulkinstaller;

import com.zallador.distman.utils.SimplifiedInstallerProgressGroupPanel;
import com.zallador.install.tools.ToolException;
import com.wm.distman.install.InstallerProductProps;

import java.util.Arrays;
import java.util.Date;

/**
 * This class is responsible for displaying custom UI panel in the installer of
 * Designer feature. The panel contains working spinner to show that the
 * processing of bulk install / uninstall is in progress
 * 
 */
public class BulkFeaturesInstallPanel extends
	SimplifiedInstallerProgressGroupPanel implements Defaults {

    private static final String ID = BulkFeaturesInstallPanel.class
	    .getSimpleName();

    /**
     * A join timeout of 60 minutes, which is 3,600,000 ms.
     */
    private static final int MINUTES_WAIT_BEFORE_FAIL_INSTALL = 60;

    /**
     * property label for text to display in installer pane during installing
     * Designer features
     */
    private static final String KEY_LABEL_TITLE_INSTALL = "DesignerTools.install.label";

    /**
     * property label for text to display in installer pane during
     * uninstallation Designer features
     */
    private static final String KEY_LABEL_TITLE_UNINSTALL = "DesignerTools.uninstall.label";

    /**
     * Resource ID - the id that is used to display UI panel in installer
     * messages resource file
     */
    private static final String TITLE_ID = "DesignerTools.Label.ID";

    /**
     * True means that ant runner is finished its work. Then the panel could
     * stop spinner and indicates that is finished. Static because for all
     * instances of ths class same value should be
     */
    private static volatile boolean m_booIsFinished;

    /**
     * True means that the Thread for calling the ant runner was started
     */
    private boolean m_booAlreadyStarted;

    /**
     * Indicates if the UI spinner was started or not
     */
    private boolean isSpinnerStarted;

    /**
     * All work units that should be processed to install / uninstall all
     * Designers features
     */
    private int m_iAllWorkUnits;

    /**
     * The thread responsible for calling ant runner to install / uninstall
     * Designer features
     */
    private AntCallerThread m_antCallerThread;

    private DesignerProvisioning designerProvisioning;
    private InstallerProductProps ipp;

    static class AntCallerThread extends Thread {

	private static final String ID = AntCallerThread.class.getSimpleName();

	boolean m_install;

	private DesignerProvisioning designerProvisioning;

	/**
	 * The constructor of AntCallerThread
	 * 
	 * @param install
	 *            true if install false if uninstall
	 * @param designerProvisioning
	 */
	public AntCallerThread(boolean install,
		DesignerProvisioning designerProvisioning) {
	    DesUtils.debugLog(ID, "constructor : ENTER");
	    m_install = install;
	    this.designerProvisioning = designerProvisioning;
	}

	/**
	 * The thread runs the ant runner for installing / uninstalling the
	 * Designer feature(s)
	 */
	@Override
	public void run() {
	    DesUtils.debugLog(ID, "run : ENTER");
	    try {
		// Stays false if processing throws, so the panel then relies on the thread dying rather
		// than on this flag.
		m_booIsFinished = designerProvisioning
			.processInstallUninstall(m_install);
	    } catch (Exception e) {
		DesUtils.logAndRegisterError(e);
	    }
	    DesUtils.debugLog(ID, "run : EXIT");
	}
    }

    /**
     * returns how much work units should be done for a Designer product bulk
     * install / uninstall
     * 
     * @param strProductName
     * @return
     */
    private int calcWorkUnits(String strProductName) {
	// The count is the number of comma-separated entries, so "a,b,c" gives 3, and trailing empty
	// entries from split are dropped.
	String strBulkFeatureVersComaSep = ipp.getProp(strProductName,
		BULK_FEATURES_PROP_NAME);
	if (strBulkFeatureVersComaSep != null) {
	    String[] arr = strBulkFeatureVersComaSep.split(",");
	    return arr.length;
	}
	return 0;
    }

    /**
     * Make the current Thread to wait for up to 2 seconds
     */
    private void waitForWhile() {
	DesUtils.debugLog(ID, "waitForWhile : ENTER");
	try {
	    // Polls every 100 ms, 20 times, which is a 2 second ceiling, and stops early once the work
	    // is finished.
	    for (int i = 0; i < 20 && !m_booIsFinished; i++) {
		Thread.sleep(100);
	    } // end of for (int i = 0; i < 20 && !m_booIsFinished ; i++ )
	} catch (InterruptedException e) {
	    if (m_booIsFinished) {
		DesUtils.debugLog(ID, "waitForWhile : EXIT");
		return;
	    }
	}
	DesUtils.debugLog(ID, "waitForWhile : EXIT");
    }

    /**
     * Force the Thread to wait for some time for specific behavior like wait
     * for the ant runner to finish (if the last part of the bulk install) or to
     * stop the work from proceed further if more than half part of the work is
     * done and the installation of the designer subfeatures is not finished
     * yet.
     * 
     * @param iWorkUnitsLeft
     *            - the work units left for the installer provide. The
     *            installer provider provide work to the build in custom panels
     *            - examples : copy license file, copy logo file, etc...
     */
    private void slowDown(int iWorkUnitsLeft) {
	DesUtils.debugLog(ID, "slowDown : ENTER");
	// On the last work unit the installer must not move on until the ant thread is done.
	if (iWorkUnitsLeft == 1 && !m_booIsFinished) {
	    waitUntilDone();
	}

	// Once half or more of the units are used, each call is slowed by up to 2 s so the progress
	// does not run ahead of the ant thread. With 10 units this applies from 5 left.
	if (iWorkUnitsLeft <= m_iAllWorkUnits / 2 && !m_booIsFinished) {
	    waitForWhile();
	}
	DesUtils.debugLog(ID, "slowDown : EXIT");
    }

    /**
     * Causes the current thread to wait until the ant caller thread dies, or
     * until it run for more than MINUTES_WAIT_BEFORE_FAIL_INSTALL. If
     * installation takes longer, a warning is logged and the thread keeps
     * waiting for the ant caller thread without stopping the installer.
     */
    private void waitUntilDone() {
	DesUtils.debugLog(ID, "waitUntilDone : ENTER" + " : m_booIsFinished = "
		+ m_booIsFinished);

	long lEndTime = 0;
	Date dateNow = null;
	Date dateStart = new Date();
	try {
	    DesUtils.debugLog(ID, "waitUntilDone : about to join for 60 minutes");
	    // The long literal keeps 60*60*1000 in long arithmetic. A join timeout does not throw, so
	    // the elapsed time below is how the timeout is detected.
	    m_antCallerThread
		    .join(MINUTES_WAIT_BEFORE_FAIL_INSTALL * 60 * 1000L);
	    DesUtils.debugLog(ID, "waitUntilDone : AFTER JOIN");
	} catch (InterruptedException e) {
	    DesUtils.logAndRegisterError(e);
	}

	dateNow = new Date();
	lEndTime = dateNow.getTime();
	long lStartTime = dateStart.getTime();
	long lWorkingPeriodTime = lEndTime - lStartTime;
	DesUtils.debugLog(ID, "waitUntilDone : lWorkingPeriodTime  = "
		+ lWorkingPeriodTime);

	// True only when the timed join ran out. The code then waits with no limit and marks the work
	// finished whatever the result.
	if (lWorkingPeriodTime > MINUTES_WAIT_BEFORE_FAIL_INSTALL * 60 * 1000) {
	    // Installing Designer features takes too much time
	    DesUtils.warningLog(ID,
		    "Installing Designer features takes too much time, " +
		    "more then " +
		    MINUTES_WAIT_BEFORE_FAIL_INSTALL +
		    " minutes. Perhaps there is a problem");
	    try {
		m_antCallerThread.join();
	    } catch (InterruptedException e) {
		DesUtils.logAndRegisterError(e);
	    }
	    m_booIsFinished = true;
	    dateNow = new Date();
	    lEndTime = dateNow.getTime();
	    lWorkingPeriodTime = lEndTime - lStartTime;
	    DesUtils.warningLog(ID,
		    "Installing Designer features takes too much time (It took:"
			    + lWorkingPeriodTime +
			    "), more then " + MINUTES_WAIT_BEFORE_FAIL_INSTALL +
			    " minutes. Perhaps there is a problem");
	}

	DesUtils.debugLog(ID, "waitUntilDone : EXIT");
    }

    /**
     * process installation by start another thread that call the ant runner to
     * do the install or uninstall in case of Designer subfeatures.
     * 
     * @param install
     *            true if install false if uninstall
     * @param iWorkUnitsLeft
     *            the workUnits left for the installer to work
     * @throws ToolException
     */
    private void processExecutionThread(boolean install, int iWorkUnitsLeft)
	    throws ToolException {
	DesUtils.debugLog(ID, "processInstallUninstallInThread : ENTER");

	// Only one ant thread is ever started per panel instance, and later calls return at once.
	if (m_booAlreadyStarted) {
	    DesUtils.debugLog(ID,
		    "processInstallUninstallInThread : EXIT : m_booAlreadyStarted = "
			    + m_booAlreadyStarted);
	    return;
	}

	m_booAlreadyStarted = true;
	m_antCallerThread = new AntCallerThread(install, designerProvisioning);
	m_antCallerThread.start();
	DesUtils.debugLog(ID, "processInstallUninstallInThread : thread started");
	try {
	    // When only one unit remains, the ant thread must finish before this returns. Otherwise
	    // this waits briefly, 1 s, and lets the installer continue.
	    if (iWorkUnitsLeft == 1) {
		DesUtils.debugLog(ID,
			"processInstallUninstallInThread : Main thread waits for ant runner to finish or die");
		waitUntilDone();
		DesUtils.debugLog(ID,
			"processInstallUninstallInThread : Main thread waited for ant runner to finish");
	    } else {
		DesUtils.debugLog(ID,
			"processInstallUninstallInThread : Main thread waits for ant runner to start");
		m_antCallerThread.join(1000);
		DesUtils.debugLog(ID,
			"processInstallUninstallInThread :  Main thread waited for ant runner to start");
	    }// end of if (iWorkUnitsLeft==1)
	} catch (InterruptedException e) {
	    DesUtils.debugLog(ID,
		    "processInstallUninstallInThread : InterruptedException in join");
	}
	DesUtils.debugLog(ID, "processInstallUninstallInThread : EXIT");
    }

    /**
     * An install uses remote products that are enabled, and an uninstall uses local ones.
     */
    private String[] getProductProps(boolean install) {

	DesUtils.debugLog(ID, "getProductProps : ENTER");
	String[] selectedProducts = null;
	if (install) {
	    selectedProducts = ipp.getEnabledRemoteProducts();
	    DesUtils.debugLog(ID, "getProductProps : install: "
		    + Arrays.toString(selectedProducts));
	} else {
	    selectedProducts = ipp.getEnabledLocalProducts();
	    DesUtils.debugLog(ID, "getProductProps : uninstall "
		    + Arrays.toString(selectedProducts));
	}

	DesUtils.debugLog(ID, "getProductProps : EXIT");
	return selectedProducts;
    }

    /**
     * Initialize the input parameters for determine if the class need to be
     * process in case of install or in case of uninstall
     * 
     * @param install
     *            true if install false if uninstall
     * @return returns the value of AllWorkUnits that need to be done in this
     *         installer pane
     */
    @Override
    public int beginPanel(boolean install) {
	DesUtils.debugLog(ID, "beginPanel : ENTER");

	if (install) {
	    addTextBlock(TITLE_ID, false, KEY_LABEL_TITLE_INSTALL, null);
	} else {
	    addTextBlock(TITLE_ID, false, KEY_LABEL_TITLE_UNINSTALL, null);
	}

	setDisplayProp(TITLE_ID, "spinner", "true");

	DesUtils.setInstallerAccess(installerAccess);
	// installerAccess is shared through DesUtils first, so the builders can pick the installer's
	// class loader.
	ipp = installerAccess.getInstallerProductProps();

	String[] selectedProducts = getProductProps(install);

	if (selectedProducts != null && selectedProducts.length > 0) {
	    // The work units are the sum of bulk feature entries over the products that have
	    // useDesignerBulkInstaller set to true. Any failure resets the total to 0, so the panel
	    // does no work.
	    m_iAllWorkUnits = 0;
	    try {
		DesUtils.debugLog(ID, "beginPanel : selectedProducts.length = "
			+ selectedProducts.length);
		this.designerProvisioning = new DesignerProvisioning(
			this.installerAccess);
		for (String strProductName : selectedProducts) {
		    // A missing property parses as false, so such a product is skipped.
		    boolean useBulk = Boolean.parseBoolean(ipp.getProp(
			    strProductName, USE_BULK_INSTALLER));
		    if (strProductName != null && !strProductName.trim().isEmpty()
			    && useBulk) {
			DesUtils.debugLog(ID, "beginPanel : strProductName = "
				+ strProductName);
			DesUtils.debugLog(ID,
				"beginPanel : useDesignerBulkInstaller is true and will return work units");
			m_iAllWorkUnits += calcWorkUnits(strProductName);
		    }// end of if(strProductName != null )
		}// end of for(String strProductName : selectedProducts )
	    } catch (Exception e) {
		DesUtils.logAndRegisterError(e);
		m_iAllWorkUnits = 0;
	    }// end of inner try catch

	    DesUtils.debugLog(ID, "beginPanel : EXIT : m_iAllWorkUnits = "
		    + m_iAllWorkUnits);
	    return m_iAllWorkUnits;
	} else {
	    DesUtils.debugLog(ID, "beginPanel : EXIT : NO selectedProducts "
		    + "return false");
	    return 0;
	}// end of if(selectedProducts != null )
    }

    /**
     * The method that the installer provider start to call after the
     * beginPanel. In this method the bulk installation / uninstallation of the
     * designer features is processed. The method is checking if the install /
     * uninstall is completed or not by checking the value of the iWorkUnitsLeft
     * parameter
     * 
     * @param install
     *            true if install false if uninstall
     * @param iWorkUnitsLeft
     *            the workUnits left for the installer to work
     */
    @Override
    public void executePanel(boolean install, int iWorkUnitsLeft) {
	DesUtils.debugLog(ID, "executePanel : ENTER" + " iWorkUnitsLeft = "
		+ iWorkUnitsLeft + " m_booAlreadyStarted = "
		+ m_booAlreadyStarted + " m_booIsFinished = " + m_booIsFinished);
	// The spinner is started once, on the first call.
	if (!isSpinnerStarted) {
	    simControlSpinners(true);
	    isSpinnerStarted = true;
	}

	// Every branch below stops the spinner only on the last work unit, so it keeps running until
	// the installer reaches the end.
	if (m_booIsFinished) {
	    DesUtils.debugLog(ID, "executePanel : m_booIsFinished = "
		    + m_booIsFinished);
	    DesUtils.debugLog(ID, "executePanel : m_booAlreadyStarted = "
		    + m_booAlreadyStarted + " m_booIsFinished = "
		    + m_booIsFinished);
	    if (iWorkUnitsLeft == 1) {
		DesUtils.debugLog(ID, "executePanel : 1 : Stop spinner");
		simControlSpinners(false);
	    }
	    DesUtils.debugLog(ID, "executePanel : EXIT");
	    return;
	}

	// The first call starts the thread. Later calls only pace the installer through waitForWhile
	// and slowDown.
	if (m_booAlreadyStarted) {
	    DesUtils.debugLog(ID, "executePanel : m_booAlreadyStarted"
		    + m_booAlreadyStarted);
	    waitForWhile();
	    slowDown(iWorkUnitsLeft);
	    DesUtils.debugLog(ID, "executePanel : m_booAlreadyStarted = "
		    + m_booAlreadyStarted + " m_booIsFinished = "
		    + m_booIsFinished);
	    if (iWorkUnitsLeft == 1) {
		DesUtils.debugLog(ID, "executePanel : 2 : Stop spinner");
		simControlSpinners(false);
	    }
	    DesUtils.debugLog(ID, "executePanel : EXIT");
	    return;
	}

	try {
	    processExecutionThread(install, iWorkUnitsLeft);
	} catch (Exception e) {
	    DesUtils.logAndRegisterError(e);
	}

	if (iWorkUnitsLeft == 1) {
	    DesUtils.debugLog(ID, "executePanel : 3 : Stop spinner");
	    simControlSpinners(false);
	}
	DesUtils.debugLog(ID, "executePanel : EXIT");
    }
}
