/*
 * Gathers the statistics of an exploration store and its source dataset into one object that can
 * be saved as Kryo binary or YAML and read back from Kryo. The constructor records the metadata it
 * is given, plus the dataset's triple filter and the path's base name, and then init builds each
 * nested statistics object from the store's components. The store and dataset fields are
 * transient. Every nested statistics object computes its values in its own constructor, so
 * building this object does all the work up front.
 */
package de.cybenix.semspect.store.exploration.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.io.Files;

import de.cybenix.build.TripleStore;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf.PassMode;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.util.YamlFiles;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.exploration.ExplorationStore;

import java.nio.file.Path;

public class SemSpectExplorationStats {

    public static final String NAME = "semSpectExplorationStats";

    private transient ExplorationStore semSpectExp;
    private transient TripleStore dataset;

    private String explorationDirectoryName;
    private DatasetStats datasetStats;
    private TripleFilter consideredTriples;
    private PassMode generationApproach;
    private RDFClassHierarchyWithInstancesStats rdfClassHierarchyStats;
    private PropertyManagerStats propertyManagerStats;
    private CtCIndicesStats ctcIndicesStats;
    private PVIndicesStats pvIndicesStats;
    private StringLiteralLanguageSortingIndexStats languageStats;
    private PropertyHierarchyStats propertyHierarchyStats;
    private MemoryConsumptionStats memoryConsumptionStats;
    private String version;
    private long initializationTimeInMS;

    /**
     * Leaves every field at its default and runs no init.
     */
    private SemSpectExplorationStats() {
    }

    public SemSpectExplorationStats(final ExplorationStore semSpectExp,
                                    final TripleStore dataset,
                                    final Path path,
                                    final PassMode generationApproach,
                                    final MemoryConsumptionStats memoryConsumptionStats,
                                    final String version,
                                    final long initializationTimeInMS) {
        this.semSpectExp = semSpectExp;
        this.dataset = dataset;
        consideredTriples = dataset.getConsideredTriples();
        // Guava strips the directories and the last extension, so a path ending in data/store.exp
        // yields store.
        explorationDirectoryName =
                Files.getNameWithoutExtension(path.toString());
        this.generationApproach = generationApproach;
        this.memoryConsumptionStats = memoryConsumptionStats;
        this.version = version;
        this.initializationTimeInMS = initializationTimeInMS;

        // Must run after the fields above are set, since init reads the store and the dataset.
        init();
    }

    private void init() {
        datasetStats = new DatasetStats(dataset);

        // The class hierarchy statistics and the property statistics both walk the same hierarchy
        // object from the store.
        rdfClassHierarchyStats =
                new RDFClassHierarchyWithInstancesStats(semSpectExp.getDictionary(), semSpectExp.getClassHierarchy());

        propertyManagerStats = new PropertyManagerStats(semSpectExp.getPropertyManager(), semSpectExp.getClassHierarchy());

        ctcIndicesStats = new CtCIndicesStats(semSpectExp.getCtcIndicesManager());

        pvIndicesStats = new PVIndicesStats(semSpectExp.getPvIndicesManager());

        propertyHierarchyStats = new PropertyHierarchyStats(semSpectExp.getPropertyHierarchy());

        // Without a sorting index, languageStats stays null and its getter returns null.
        if (semSpectExp.getStringLiteralSortingIndex() != null) {
            languageStats = new StringLiteralLanguageSortingIndexStats(semSpectExp.getStringLiteralSortingIndex());
        }
    }

    public String getExplorationDirectoryName() {
        return explorationDirectoryName;
    }

    public DatasetStats getDatasetStats() {
        return datasetStats;
    }

    /**
     * Fixes the serialized property name; otherwise Jackson would derive it from the getter's
     * leading capitals, and it would differ from the field name.
     */
    @JsonProperty("rdfClassHierarchyStats")
    public RDFClassHierarchyWithInstancesStats getRDFClassHierarchyStats() {
        return rdfClassHierarchyStats;
    }

    public PropertyManagerStats getPropertyManagerStats() {
        return propertyManagerStats;
    }

    @JsonProperty("ctcIndicesStats")
    public CtCIndicesStats getCtCIndicesStats() {
        return ctcIndicesStats;
    }

    @JsonProperty("pvIndicesStats")
    public PVIndicesStats getPVIndicesStats() {
        return pvIndicesStats;
    }

    public StringLiteralLanguageSortingIndexStats getLanguageStats() {
        return languageStats;
    }

    public TripleFilter getConsideredTriples() {
        return consideredTriples;
    }

    public String getVersion() {
        return version;
    }

    public long getInitializationTimeInMS() {
        return initializationTimeInMS;
    }

    public MemoryConsumptionStats getMemoryConsumptionStats() {
        return memoryConsumptionStats;
    }

    public PassMode getGenerationApproach() {
        return generationApproach;
    }

    public PropertyHierarchyStats getPropertyHierarchyStats() {
        return propertyHierarchyStats;
    }

    public void write(final Path path) {
        // Uses a fresh Kryo from KryoConfig; load uses the same setup, so the registrations match
        // between writing and reading.
        KryoFileIO.writeOne(KryoConfig.createKryo(), path, this);
    }

    /**
     * Only the Kryo form has a loader here; this class writes the YAML output but never reads it
     * back.
     */
    public void writeAsYAML(final Path path) {
        YamlFiles.writeYaml(path, this);
    }

    public static SemSpectExplorationStats load(Path path) {
        // The cast throws ClassCastException if the file holds an object of another type.
        return (SemSpectExplorationStats) KryoFileIO.readOne(KryoConfig.createKryo(), path);
    }
}
