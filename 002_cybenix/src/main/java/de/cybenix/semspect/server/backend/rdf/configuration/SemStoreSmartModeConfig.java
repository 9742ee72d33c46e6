/*
 * Holds the smart-mode settings: where generated indices and per-dataset custom configurations are
 * stored, and which of them to delete before startup. Both directories default to StoreLayout
 * locations and are kept as strings. The initializer uses the Path getters to resolve each
 * dataset's subdirectory.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.server.backend.rdf.store.StoreLayout;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;

public class SemStoreSmartModeConfig implements SerializedConfiguration {

    private String indexedDatasetsDirectory = StoreLayout.indicesDir().toString();
    private String datasetConfigurationsDirectory = StoreLayout.datasetsDir().toString();
    /**
     * Defaults to NONE, so smart mode reuses existing indices and configuration unless it is set
     * to clean.
     */
    private SmartModeCleanOption cleanOption = SmartModeCleanOption.NONE;

    /**
     * Paths.get runs on each call, so a relative string resolves against the current working
     * directory.
     */
    public Path getIndexedDatasetsDirectoryAsPath() {
        return Paths.get(indexedDatasetsDirectory);
    }

    public Path getDatasetConfigurationsDirectoryAsPath() {
        return Paths.get(datasetConfigurationsDirectory);
    }

    public String getIndexedDatasetsDirectory() {
        return indexedDatasetsDirectory;
    }

    public void setIndexedDatasetsDirectory(String indexedDatasetsDirectory) {
        this.indexedDatasetsDirectory = indexedDatasetsDirectory;
    }

    public String getDatasetConfigurationsDirectory() {
        return datasetConfigurationsDirectory;
    }

    public void setDatasetConfigurationsDirectory(String datasetConfigurationsDirectory) {
        this.datasetConfigurationsDirectory = datasetConfigurationsDirectory;
    }

    public SmartModeCleanOption getCleanOption() {
        return cleanOption;
    }

    public void setCleanOption(SmartModeCleanOption cleanOption) {
        this.cleanOption = cleanOption;
    }
}
