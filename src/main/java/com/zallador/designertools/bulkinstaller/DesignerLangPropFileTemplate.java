/*
 * Language-pack variant of the Designer template. It keeps every Designer entry, adds the
 * language-pack and hidden flags to the flags list, and declares attach-to-dependency and
 * attach-to-version-dependency entries without setting a value.
 */
package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.props.Flags;
import com.wm.distman.install.props.IFlagProperty;
import com.wm.distman.install.props.PropFileKeys;
import com.wm.distman.install.props.PropFileProperty;
import com.wm.distman.install.props.templates.PropFileType;

public class DesignerLangPropFileTemplate extends DesignerPropFileTemplate {

	@Override
	protected void addProperties() {
		
		// Runs first so the Designer entries, including the flags list with the program-files
		// flag, exist before more flags are appended to that list.
		super.addProperties();
		
		// flags - list
		addListValueToProperty(PropFileKeys.FLAGS_PROP,IFlagProperty.getFlag(Flags.LANGUAGEPACKTYPE_FLAG));
		addListValueToProperty(PropFileKeys.FLAGS_PROP,IFlagProperty.getFlag(Flags.HIDDENTYPE_FLAG));

		// attach to dependency - java.lang.String
		PropFileProperty<String> property = new PropFileProperty<String>(PropFileKeys.ATTACH_TO_DEPENDENCY_PROP, String.class);
		addProperty(property);

		// attach to version dependency - java.lang.String
		property = new PropFileProperty<String>(PropFileKeys.ATTACH_TO_VERSION_DEPENDENCY_PROP, String.class);
		addProperty(property);
	}
	
	@Override
	protected PropFileType getPropFileType() {
		return PropFileType.DESIGNER;
	}

}
