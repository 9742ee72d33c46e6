/*
 * Serialized settings bean holding an application name string and two switches for selecting
 * caption and description properties. Each field starts with a default from its initializer, which
 * runs in the public no-argument constructor before any setter. So a value the source never sets
 * keeps that default: a fixed name and both switches on. The setters replace values without
 * checks, so a null name is stored as given.
 */
package de.cybenix.semspect.server.core;

import de.cybenix.utils.obfuscation.SerializedConfiguration;
import de.cybenix.utils.obfuscation.ObfuscationMarker;

@ObfuscationMarker
public class CoreConfiguration implements SerializedConfiguration {

    private String appNameOverride = "SemSpect";
    private boolean enableCaptionPropertySelection = true;
    private boolean enableDescriptionPropertySelection = true;

    public CoreConfiguration() {
    }

    public boolean isEnableCaptionPropertySelection() {
        return this.enableCaptionPropertySelection;
    }

    public void setEnableCaptionPropertySelection(boolean enableCaptionPropertySelection) {
        this.enableCaptionPropertySelection = enableCaptionPropertySelection;
    }

    public boolean isEnableDescriptionPropertySelection() {
        return this.enableDescriptionPropertySelection;
    }

    public void setEnableDescriptionPropertySelection(boolean enableDescriptionPropertySelection) {
        this.enableDescriptionPropertySelection = enableDescriptionPropertySelection;
    }

    public String getAppNameOverride() {
        return this.appNameOverride;
    }

    public void setAppNameOverride(final String appNameOverride) {
        this.appNameOverride = appNameOverride;
    }
}
