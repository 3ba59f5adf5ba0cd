/*
 * Keys for the Designer bulk-installer entries of an installer property file. Each key carries an
 * id, a name that also serves as its string form, and strict, variable and multiline flags exposed
 * through IPropFileKeys. The four bulk keys use their id as name, while the panel keys name
 * slash-separated paths under panels/BulkFeaturesInstallPanel.
 */
package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.props.IPropFileKeys;

public enum DesignerPropFileKeys implements IPropFileKeys {
	
	/**
	 * Goes through the (id, isStrict) constructor: strict, not variable, not multiline, with name
	 * equal to id.
	 */
	USE_BULK_INSTALLER_PROP("useDesignerBulkInstaller", true),
	/**
	 * Goes through the four-argument constructor: not strict, not variable, but multiline.
	 */
	BULK_FEATURE_CONDITONAL_PROP("designerBulkConditionalFeature", false, false, true),
	BULK_REPOS_PROP("designerBulkRepos", true),
	BULK_FEATURES_PROP("designerBulkFeatures", true),
	
	/**
	 * Here the id is a short key and the name, which toString returns, is the panel path.
	 */
	BULK_PANEL_TYPE_PROP("bulkPanelType", "panels/BulkFeaturesInstallPanel/type", true),
	BULK_PANEL_CLASS_PROP("bulkPanelClass", "panels/BulkFeaturesInstallPanel/class", true),
	BULK_PANEL_INSTALL_PROP("bulkPanelInstallBefore", "panels/BulkFeaturesInstallPanel/installBefore", true),
	BULK_PANEL_UNINSTALL_PROP("bulkPanelUninstallAfter", "panels/BulkFeaturesInstallPanel/uninstallAfter", true),
	BULK_PANEL_STAGE_PROP("bulkPanelStage", "panels/BulkFeaturesInstallPanel/stage", true),
	BULK_PANEL_RANK_PROP("bulkPanelRank", "panels/BulkFeaturesInstallPanel/rankBias", true),
	BULK_PANEL_RESOURCE_PROP("bulkPanelResourceBundle", "panels/BulkFeaturesInstallPanel/resourceBundle", true);
	
	private String 	id;
	private String 	name;
	private boolean isVariable = false;
	private boolean isStrict = false;
	private boolean isMultiline = false;
	
	private DesignerPropFileKeys(String id){
		this(id,id);
	}
	
	private DesignerPropFileKeys(String id, boolean isStrict){
		this(id,id,isStrict, false);
	}

	private DesignerPropFileKeys(String id, boolean isStrict, boolean isVariable){
		this(id,id,isStrict,isVariable);
	}
	
	private DesignerPropFileKeys(String id, boolean isStrict, boolean isVariable, boolean isMultiline){
		this(id,id,isStrict,isVariable,isMultiline);
	}
	
	/**
	 * Flags not set here keep their field default of false.
	 */
	private DesignerPropFileKeys(String id, String name){
		this.id = id;
		this.name = name;
	}
	
	private DesignerPropFileKeys(String id, String name, boolean isStrict){
		this(id,name,isStrict,false);
	}

	private DesignerPropFileKeys(String id, String name, boolean isStrict, boolean isVariable){
		this.id = id;
		this.name = name;
		this.isStrict = isStrict;
		this.isVariable = isVariable;
	}
	
	private DesignerPropFileKeys(String id, String name, boolean isStrict, boolean isVariable, boolean isMultiline){
		this.id = id;
		this.name = name;
		this.isStrict = isStrict;
		this.isVariable = isVariable;
		this.isMultiline = isMultiline;
	}

	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isVariable() {
		return isVariable;
	}
	
	public boolean isStrict() {
		return isStrict;
	}
	
	public boolean isMultilineProperty() {
		return this.isMultiline;
	}
	
	/**
	 * Returns the name rather than the id, so string use of a panel key yields its path.
	 */
	@Override
	public String toString() {
		return getName();
	}
}
