package de.cybenix.semspect.server.core;

import de.cybenix.utils.obfuscation.DoNotObfuscate;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

/**
 * Plain bean: every field has a getter and setter, and the field initializers supply the values
 * used when no setter is called.
 */
@DoNotObfuscate
public class CoreConfiguration implements SerializedConfiguration {
    /**
     * Overrides the application name. If not set, the default application name is SemSpect.
     */
    private String appNameOverride = "SemSpect";
    /**
     * Whether users may pick their own caption/label property.
     */
    private boolean enableCaptionPropertySelection = true;
    /**
     * Whether users may pick their own description property.
     */
    private boolean enableDescriptionPropertySelection = true;

    public boolean isEnableCaptionPropertySelection() {
        return enableCaptionPropertySelection;
    }

    public void setEnableCaptionPropertySelection(final boolean enableCaptionPropertySelection) {
        this.enableCaptionPropertySelection = enableCaptionPropertySelection;
    }

    public boolean isEnableDescriptionPropertySelection() {
        return enableDescriptionPropertySelection;
    }

    public void setEnableDescriptionPropertySelection(final boolean enableDescriptionPropertySelection) {
        this.enableDescriptionPropertySelection = enableDescriptionPropertySelection;
    }

    public String getAppNameOverride() {
        return appNameOverride;
    }

    /**
     * A null passed here is stored as is. The SemSpect default applies only while this setter is
     * never called.
     */
    public void setAppNameOverride(final String appNameOverride) {
        this.appNameOverride = appNameOverride;
    }
}
