/*
 * Holds the two base directories for managed installations, defaulting to the server paths from
 * StorePaths and kept as strings. The compute methods turn them into Path values, yielding an
 * empty Optional when a directory was set to null, and JsonIgnore keeps them out of JSON; the
 * setters return this for chaining.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.cybenix.semspect.server.backend.rdf.filter.StorePaths;

import java.nio.file.Path;
import java.util.Optional;

public class SemStoreManagedConfiguration
{
    private String indicesDirectory = StorePaths.serverIndicesDirectory().toString();
    private String datasetConfigurationsDirectory = StorePaths.serverConfigDirectory().toString();

    public String getIndicesDirectory() {
        return indicesDirectory;
    }

    @JsonIgnore
    public Optional<Path> computeIndicesDirectoryAsPath() {
        return indicesDirectory == null ? Optional.empty() : Optional.of(Path.of(indicesDirectory));
    }

    @JsonIgnore
    public Optional<Path> computeDatasetConfigurationsDirectoryAsPath() {
        return datasetConfigurationsDirectory == null ? Optional.empty() : Optional.of(Path.of(datasetConfigurationsDirectory));
    }

    public SemStoreManagedConfiguration setIndicesDirectory(String indicesDirectory) {
        this.indicesDirectory = indicesDirectory;
        return this;
    }

    public SemStoreManagedConfiguration setDatasetConfigurationsDirectory(String datasetConfigurationsDirectory) {
        this.datasetConfigurationsDirectory = datasetConfigurationsDirectory;
        return this;
    }

    public String getDatasetConfigurationsDirectory() {
        return datasetConfigurationsDirectory;
    }
}
