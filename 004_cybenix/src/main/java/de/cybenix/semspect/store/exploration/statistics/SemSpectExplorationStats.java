package de.cybenix.semspect.store.exploration.statistics;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.io.Files;

import de.cybenix.core.dataset.Dataset;
import de.cybenix.core.util.options.ConsideredTriples;
import de.cybenix.core.util.options.GenerationApproach;
import de.cybenix.core.util.serialization.KryoIO;
import de.cybenix.core.util.YamlWriter;
import de.cybenix.semspect.store.serialization.KryoSetup;
import de.cybenix.semspect.store.exploration.SemSpectExploration;

import java.nio.file.Path;

/**
 * Aggregated statistics of one exploration. It is built once from live sources and persisted
 * either with Kryo or as YAML.
 */
public class SemSpectExplorationStats {

    public static final String NAME = "semSpectExplorationStats";

    /**
     * Transient so only the derived statistics are persisted; both references are null on a loaded
     * instance.
     */
    private transient SemSpectExploration semSpectExp;
    private transient Dataset dataset;

    private String explorationDirectoryName;
    private DatasetStats datasetStats;
    private ConsideredTriples consideredTriples;
    private GenerationApproach generationApproach;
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
     * Used by deserialization; none of the statistics are computed.
     */
    private SemSpectExplorationStats() {
    }

    public SemSpectExplorationStats(final SemSpectExploration semSpectExp,
                                    final Dataset dataset,
                                    final Path path,
                                    final GenerationApproach generationApproach,
                                    final MemoryConsumptionStats memoryConsumptionStats,
                                    final String version,
                                    final long initializationTimeInMS) {
        this.semSpectExp = semSpectExp;
        this.dataset = dataset;
        consideredTriples = dataset.getConsideredTriples();
        explorationDirectoryName =
                Files.getNameWithoutExtension(path.toString());
        this.generationApproach = generationApproach;
        this.memoryConsumptionStats = memoryConsumptionStats;
        this.version = version;
        this.initializationTimeInMS = initializationTimeInMS;

        // Must stay after the assignments above, because init reads semSpectExp and dataset.
        init();
    }

    private void init() {
        // Every sub-statistic computes eagerly, so constructing this walks the hierarchy, the
        // indices and the dataset.
        datasetStats = new DatasetStats(dataset);

        rdfClassHierarchyStats =
                new RDFClassHierarchyWithInstancesStats(semSpectExp.getDictionary(), semSpectExp.getClassHierarchy());

        propertyManagerStats = new PropertyManagerStats(semSpectExp.getPropertyManager(), semSpectExp.getClassHierarchy());

        ctcIndicesStats = new CtCIndicesStats(semSpectExp.getCtcIndicesManager());

        pvIndicesStats = new PVIndicesStats(semSpectExp.getPvIndicesManager());

        propertyHierarchyStats = new PropertyHierarchyStats(semSpectExp.getPropertyHierarchy());

        // The sorting index is optional. When it is absent, languageStats stays null and
        // getLanguageStats returns null.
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
     * Pins the property name. Otherwise the leading capitals in the getter name would make Jackson
     * derive a different key than the field name.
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

    public ConsideredTriples getConsideredTriples() {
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

    public GenerationApproach getGenerationApproach() {
        return generationApproach;
    }

    public PropertyHierarchyStats getPropertyHierarchyStats() {
        return propertyHierarchyStats;
    }

    public void write(final Path path) {
        // Uses a fresh Kryo from KryoSetup; load uses the same setup, so the registrations match
        // between writing and reading.
        KryoIO.writeOne(KryoSetup.createKryo(), path, this);
    }

    public void writeAsYAML(final Path path) {
        YamlWriter.writeYaml(path, this);
    }

    public static SemSpectExplorationStats load(Path path) {
        return KryoIO.readOne(KryoSetup.createKryo(), path);
    }
}
