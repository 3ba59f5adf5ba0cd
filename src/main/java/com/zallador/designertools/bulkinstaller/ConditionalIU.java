package com.zallador.designertools.bulkinstaller;

public class ConditionalIU extends IU {

    private String conditionFeature;

    ConditionalIU(String conditionFeature, String installFeature) {
	this.conditionFeature = conditionFeature;

	// The version is the text after the last underscore, so
	// "ZallaDor.Deployment_10.5.0.BUILD-15" splits into name and "10.5.0.BUILD-15". With no
	// underscore, or one at index 0, the whole string is the name and the version stays unset.
	int index = installFeature.lastIndexOf('_');
	if (index > 0) { // so _ exists
	    setName(installFeature.substring(0, index));
	    setVersion(installFeature.substring(index + 1));
	} else {
	    setName(installFeature);
	}

    }

    String getConditionFeatureID() {
	return conditionFeature;
    }

    // ZallaDor.Deployment_10.5.0.BUILD-15
    String getInstallFeature() {
	// Rebuilds the original form. With no version, the name is returned alone.
	if (getVersion() == null) {
	    return getName();
	}

	return getName() + '_' + getVersion();
    }

    String getLocalReposAsString() {
	StringBuilder result = new StringBuilder();
	for (String repo : getLocalSubRepos()) {
	    result.append(repo).append(',');
	}

	// Drops the trailing comma. With no repos it returns an empty string.
	if (result.length() > 0) {
	    return result.substring(0, result.length() - 1);
	}

	return result.toString();
    }

    @Override
    public String toString() {
	return conditionFeature + ':' + getName() + '_' + getVersion();
    }
}
