/*
 * Smart-mode settings: the base directories for indexed datasets and for dataset configurations,
 * defaulting to the StorePaths smart locations, and the clean option, which defaults to NONE so
 * existing data is kept. ToStringSerializer writes the Path fields to JSON as plain strings.
 * SemStoreInitializer reads the clean option to decide which resolved directories to delete before
 * starting.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import de.cybenix.semspect.server.backend.rdf.filter.StorePaths;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.nio.file.Path;

public class SemStoreSmartModeConfig implements SerializedConfiguration
{
    @JsonSerialize(using = ToStringSerializer.class)
    private Path indexedDatasetsDirectory = StorePaths.smartIndicesDirectory();

    @JsonSerialize(using = ToStringSerializer.class)
    private Path datasetConfigurationsDirectory = StorePaths.datasetsDirectory();

    private SmartModeCleanOption cleanOption = SmartModeCleanOption.NONE;

    public Path getIndexedDatasetsDirectory() {
        return indexedDatasetsDirectory;
    }

    public Path getDatasetConfigurationsDirectory() {
        return datasetConfigurationsDirectory;
    }

    public void setIndexedDatasetsDirectory(Path indexedDatasetsDirectory) {
        this.indexedDatasetsDirectory = indexedDatasetsDirectory;
    }

    public void setDatasetConfigurationsDirectory(Path datasetConfigurationsDirectory) {
        this.datasetConfigurationsDirectory = datasetConfigurationsDirectory;
    }

    public SmartModeCleanOption getCleanOption() {
        return cleanOption;
    }

    public void setCleanOption(SmartModeCleanOption cleanOption) {
        this.cleanOption = cleanOption;
    }
}
