/*
 * Extends the generic property-file template with the Designer entries. These are the
 * program-files flag, a useDesignerBulkInstaller value of "true", and set-valued entries for
 * conditional features, repositories and features that get no value here. It also adds fixed
 * values that register BulkFeaturesInstallPanel as a progress-group panel in the post-file-copy
 * stage.
 */
package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.props.Flags;
import com.wm.distman.install.props.IFlagProperty;
import com.wm.distman.install.props.PanelTypes;
import com.wm.distman.install.props.PropFileKeys;
import com.wm.distman.install.props.PropFileProperty;
import com.wm.distman.install.props.Stages;
import com.wm.distman.install.props.templates.GenericPropFileTemplate;
import com.wm.distman.install.props.templates.PropFileType;

import java.util.Set;

public class DesignerPropFileTemplate extends GenericPropFileTemplate {

	@Override
	protected void addProperties() {
		
		// The generic entries, including the flags list, must exist before the program-files flag
		// is appended to it.
		super.addProperties();
		
		// flags - list
		addListValueToProperty(PropFileKeys.FLAGS_PROP,IFlagProperty.getFlag(Flags.PROGRAMFILESTYPE_FLAG));

		// bulkInstaller flag - java.lang.String
		PropFileProperty<String> property = new PropFileProperty<String>(DesignerPropFileKeys.USE_BULK_INSTALLER_PROP, String.class);
		property.setValue("true");
		addProperty(property);
		
		// Raw PropFileProperty typed only as Set.class and left without a value here.
		addProperty(new PropFileProperty(DesignerPropFileKeys.BULK_FEATURE_CONDITONAL_PROP, Set.class));

		addProperty(new PropFileProperty(DesignerPropFileKeys.BULK_REPOS_PROP, Set.class));

		PropFileProperty<Set<String>> propertyMulti = new PropFileProperty(DesignerPropFileKeys.BULK_FEATURES_PROP, Set.class);
		// setNewLine is applied to this entry and to the resource-bundle entry only.
		propertyMulti.setNewLine();
		addProperty(propertyMulti);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_TYPE_PROP, String.class);
		property.setValue(PanelTypes.PROGRESSGROUP_PANEL.getType());
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_CLASS_PROP, String.class);
		// Takes the class name from the class itself, so the value follows any rename of the panel
		// class.
		property.setValue(BulkFeaturesInstallPanel.class.getName());
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_INSTALL_PROP, String.class);
		property.setValue("com.wm.designer.CPPPluginsInstallPanel");
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_UNINSTALL_PROP, String.class);
		property.setValue("com.wm.designer.CPPPluginsUninstallPanel");
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_STAGE_PROP, String.class);
		property.setValue(Stages.POSTFILECOPY_STAGE.getName());
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_RANK_PROP, String.class);
		// The rankBias value is stored as a string, like every other panel entry.
		property.setValue("24");		
		addProperty(property);

		property = new PropFileProperty<String>(DesignerPropFileKeys.BULK_PANEL_RESOURCE_PROP, String.class);
		property.setValue("BulkFeaturesInstallMessages");		
		property.setNewLine();
		addProperty(property);
		
	}
	
	protected PropFileType getPropFileType() {
		return PropFileType.DESIGNER;
	}

}
