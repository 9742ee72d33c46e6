/*
 * Maps an exploration root directory to a fixed layout of subdirectories and of index, statistics,
 * log and metadata files, and loads the stored components from those files. Every directory getter
 * creates its directory, and any missing parents, as a side effect, so asking for a file path also
 * prepares the folder that holds it, though never the file itself. The loaders share one pattern:
 * start a MemoryMeter, read the component, then log the meter's report at debug level. Several
 * loaders take objects produced by other loaders, so the dictionary, class hierarchy, property
 * hierarchy and resource-to-class index come first, and isComponentLoadable probes a component by
 * actually loading it with those dependencies.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.commons.data.triples.TripleStore;
import de.cybenix.commons.hierarchy.RdfClassHierarchy;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.commons.util.serialization.DictionaryFileIo;
import de.cybenix.semspect.store.persistence.memory.MemoryMeter;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.semspect.store.exploration.ExplorationComponent;
import de.cybenix.semspect.store.exploration.RdfsLabelManager;
import de.cybenix.semspect.store.exploration.view.table.sorting.ResourcesSortedByLiterals;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.commons.dataset.Ontology;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.tinylog.Logger;

/**
 * All members are static and no state is kept, so every call recomputes its path from the given
 * root and re-runs the directory creation.
 */
public class ExplorationStore {

    /**
     * Sits inside the exploration folder, e.g. root resolves to root/exploration/indices; going
     * through explorationDir also creates root/exploration on the way.
     */
    public static Path indicesDir(Path explorationRootDir) {
        Path path = explorationDir(explorationRootDir).resolve("indices");
        ensureDirectory(path);
        return path;
    }

    /**
     * Holds configuration such as the IRI-to-prefix map, at root/exploration/config.
     */
    public static Path configDir(Path explorationRootDir) {
        Path path = explorationDir(explorationRootDir).resolve("config");
        ensureDirectory(path);
        return path;
    }

    /**
     * Parent of the indices, config and log folders of the exploration side; created directly
     * under the root.
     */
    public static Path explorationDir(Path explorationRootDir) {
        Path path = explorationRootDir.resolve("exploration");
        ensureDirectory(path);
        return path;
    }

    /**
     * Lies directly under the root, beside exploration rather than inside it, e.g.
     * root/statistics.
     */
    public static Path statisticsDir(Path explorationRootDir) {
        Path path = explorationRootDir.resolve("statistics");
        ensureDirectory(path);
        return path;
    }

    /**
     * Parent of the indices and log folders written during generation, e.g. root/generation.
     */
    public static Path generationDir(Path explorationRootDir) {
        Path path = explorationRootDir.resolve("generation");
        ensureDirectory(path);
        return path;
    }

    /**
     * Separate from indicesDir: root/generation/indices holds the generation-side files such as
     * the SPO triples and the self indices.
     */
    public static Path generationIndicesDir(Path explorationRootDir) {
        Path path = generationDir(explorationRootDir).resolve("indices");
        ensureDirectory(path);
        return path;
    }

    public static Path generationLogDir(Path explorationRootDir) {
        Path path = generationDir(explorationRootDir).resolve("log");
        ensureDirectory(path);
        return path;
    }

    /**
     * Files.createDirectories does nothing for an existing directory and creates missing parents;
     * an IOException is caught and dropped, so the caller still receives the path and a problem
     * only shows up when a file in it is later read or written.
     */
    private static void ensureDirectory(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException ignore) {
        }
    }

    /**
     * Only the log directory is created here; the file itself is left to whoever writes to it.
     */
    public static Path generationLogFile(Path explorationRootDir) {
        return generationLogDir(explorationRootDir).resolve("generation.log");
    }

    public static Path explorationLogDir(Path explorationRootDir) {
        Path path = explorationDir(explorationRootDir).resolve("log");
        ensureDirectory(path);
        return path;
    }

    public static Path metaDataDir(Path explorationRootDir) {
        Path path = explorationRootDir.resolve("meta-data");
        ensureDirectory(path);
        return path;
    }

    /**
     * Every getter from here that resolves against indicesDir points into
     * root/exploration/indices; the names are fixed strings, so renaming one makes earlier stores
     * unreadable under the new name.
     */
    public static Path pvIndicesFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("pvIndices");
    }

    public static Path ctcIndicesFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("ctcIndices");
    }

    public static Path ctcRepresentativeIndexFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("ctcRepresentativeIndex");
    }

    public static Path propertyManagerFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("propertyManager");
    }

    public static Path rdfClassHierarchyWithInstancesFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve(
                "rdfClassHierarchyWithInstances");
    }

    public static Path propertyHierarchyFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("propertyHierarchy");
    }

    public static Path userDefinedCategoriesFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("userDefinedCategories");
    }

    public static Path compactDictionaryFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("compactDictionary");
    }

    public static Path classRepresentativeIndexFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("classRepresentativeIndex");
    }

    public static Path stringLiteralLanguageSortingIndexFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("stringLiteralLanguageSortingIndex");
    }

    public static Path resourcesSortedByLiteralsIndexFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("resourcesSortedByLiteralsIndex");
    }

    public static Path labelManagerFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("labelManager");
    }

    public static Path semSpectExplorationStatsFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("semSpectExplorationStats");
    }

    /**
     * Not the same file as semSpectExplorationStatsFile: that one sits in the indices folder and
     * is what loadSemSpectStats reads, while this one has a .yaml name and lives under
     * root/statistics.
     */
    public static Path semSpectExplorationStatsYamlFile(Path explorationRootDir) {
        return statisticsDir(explorationRootDir).resolve("semSpectExplorationStats.yaml");
    }

    /**
     * Lives under root/statistics, not to be confused with the two memoryConsumption.csv files in
     * the log folders.
     */
    public static Path mainMemoryConsumptionFile(Path explorationRootDir) {
        return statisticsDir(explorationRootDir).resolve("mainMemoryConsumption.csv");
    }

    public static Path generationTimeFile(Path explorationRootDir) {
        return statisticsDir(explorationRootDir).resolve("generationTimeInMS.csv");
    }

    public static Path rdfContainerIndexFile(Path explorationRootDir) {
        return indicesDir(explorationRootDir).resolve("rdfContainerIndex");
    }

    /**
     * Generation-side files go under root/generation/indices; loadCompactDataset reads this one
     * together with the quadruples, both self indices and the dictionary.
     */
    public static Path indexedSchemaDataFile(Path explorationRootDir) {
        return generationIndicesDir(explorationRootDir).resolve("indexedSchemaData");
    }

    public static Path spoQuadruplesFile(Path explorationRootDir) {
        return generationIndicesDir(explorationRootDir).resolve("spoQuadruples");
    }

    public static Path spoTriplesFile(Path explorationRootDir) {
        return generationIndicesDir(explorationRootDir).resolve("spoTriples");
    }

    /**
     * Writes with a fresh Kryo from KryoConfig; loadSpoTriples builds its Kryo the same way, so
     * class registrations match between write and read.
     */
    public static void saveSpoTriples(Path explorationRootDir, TripleStore tripleStore) {
        DictionaryFileIo.save(KryoConfig.createKryo(), spoTriplesFile(explorationRootDir), tripleStore);
    }

    public static TripleStore loadSpoTriples(Path explorationRootDir) {
        // The stored object is cast to TripleStore; a file holding another type fails here with a
        // ClassCastException.
        return (TripleStore) DictionaryFileIo.load(KryoConfig.createKryo(), spoTriplesFile(explorationRootDir));
    }

    public static Path psoSelfIndexFile(Path explorationRootDir) {
        return generationIndicesDir(explorationRootDir).resolve("psoSelfIndex");
    }

    public static Path posSelfIndexFile(Path explorationRootDir) {
        return generationIndicesDir(explorationRootDir).resolve("posSelfIndex");
    }

    /**
     * Resolves under the config folder, e.g. root/exploration/config/iriToPrefixMap.yaml.
     */
    public static Path iriToPrefixMapFile(Path explorationRootDir) {
        return configDir(explorationRootDir).resolve("iriToPrefixMap.yaml");
    }

    public static Path metaGraphFile(Path explorationRootDir) {
        return metaDataDir(explorationRootDir).resolve("meta-graph.ttl");
    }

    /**
     * Two files share the name memoryConsumption.csv: this one in root/exploration/log, and
     * generationMemoryConsumptionFile's in root/generation/log.
     */
    public static Path explorationMemoryConsumptionFile(Path explorationRootDir) {
        return explorationLogDir(explorationRootDir).resolve("memoryConsumption.csv");
    }

    /**
     * Both this and the exceptions log sit in root/generation/log alongside generation.log.
     */
    public static Path erroneousRdfDumpTriplesFile(Path explorationRootDir) {
        return generationLogDir(explorationRootDir).resolve("erroneousRDFDumpTriples.nt");
    }

    public static Path rdfDumpExceptionsLogFile(Path explorationRootDir) {
        return generationLogDir(explorationRootDir).resolve("exceptionsWhileProcessingRDFDump.log");
    }

    public static Path generationMemoryConsumptionFile(Path explorationRootDir) {
        return generationLogDir(explorationRootDir).resolve("memoryConsumption.csv");
    }

    /**
     * The plain-text hierarchy dumps go to the meta-data folder, next to meta-graph.ttl.
     */
    public static Path rdfClassHierarchyTextFile(Path explorationRootDir) {
        return metaDataDir(explorationRootDir).resolve("rdfClassHierarchy.txt");
    }

    public static Path propertyHierarchyTextFile(Path explorationRootDir) {
        return metaDataDir(explorationRootDir).resolve("propertyHierarchy.txt");
    }

    /**
     * Unlike the property hierarchy loader there is no existence check here, so a missing file is
     * left to ResourceRegistry.load; the result is cast to RdfClassHierarchy.
     */
    public static RdfClassHierarchy loadRdfClassHierarchy(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        // Started before anything is read so the report logged after loading spans the whole load.
        memoryMeter.start();
        Logger.debug("Loading RDF class hierarchy...");
        RdfClassHierarchy rdfClassHierarchy = (RdfClassHierarchy) ResourceRegistry.load(rdfClassHierarchyWithInstancesFile(explorationRootDir));
        Logger.debug("RDF class hierarchy successfully loaded.");
        Logger.debug(memoryMeter.report("RDF class hierarchy with instances memory consumption"));
        return rdfClassHierarchy;
    }

    public static PropertyHierarchy loadPropertyHierarchy(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading property hierarchy...");
        Path propertyHierarchyFile = propertyHierarchyFile(explorationRootDir);
        // A missing file fails fast with IllegalStateException before PropertyHierarchy.load is
        // called; isComponentLoadable turns this into a false result.
        if (!Files.exists(propertyHierarchyFile)) throw new IllegalStateException("Property hierarchy not present in the exploration directory.");
        PropertyHierarchy propertyHierarchy = PropertyHierarchy.load(propertyHierarchyFile.toAbsolutePath());
        Logger.debug("Property hierarchy successfully loaded.");
        Logger.debug(memoryMeter.report("Property hierarchy with instances memory consumption"));
        return propertyHierarchy;
    }

    /**
     * Takes an already loaded dictionary, such as one from loadDictionary, instead of reading it
     * here; a missing label manager file is rejected with IllegalStateException.
     */
    public static RdfsLabelManager loadRdfClassLabelManager(Path explorationRootDir, CompactDictionary dictionary) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading RDF class label manager...");
        Path labelManagerFile = labelManagerFile(explorationRootDir);
        if (!Files.exists(labelManagerFile))
            throw new IllegalStateException("RDF class label manager is not present in the given exploration directory.");
        RdfsLabelManager labelManager = RdfsLabelManager.load(labelManagerFile, dictionary);
        Logger.debug("RDF class label manager successfully loaded.");
        Logger.debug(memoryMeter.report("RDF class label manager memory consumption"));
        return labelManager;
    }

    /**
     * Needs five components already in memory; the CTC_INDICES branch of isComponentLoadable shows
     * a full chain: class hierarchy, property hierarchy, dictionary, resource-to-class index, CtC
     * representative index, then this call.
     */
    public static ClosureIndices loadCtcIndices(Path explorationRootDir, CompactDictionary globalDictionary, RdfClassHierarchy rdfClassHierarchy, PropertyHierarchy propertyHierarchy, ResourceClassIndex resourceClassIndex, CtcRepresentativeIndex ctcRepresentativeIndex) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading CtC indices...");
        Path ctcFile = ctcIndicesFile(explorationRootDir);
        if (!Files.exists(ctcFile)) throw new IllegalStateException(
                "Could not find CtC file in the exploration directory.");
        // The file path goes to the ClosureIndices constructor together with the dependencies,
        // with the file as the first argument; no separate load call is made here.
        ClosureIndices ctcIndices = new ClosureIndices(ctcFile, globalDictionary, rdfClassHierarchy,
                propertyHierarchy, resourceClassIndex, ctcRepresentativeIndex);
        Logger.debug("CtC indices successfully loaded.");
        Logger.debug(memoryMeter.report("CtC indices memory consumption"));
        return ctcIndices;
    }

    /**
     * The object stored in the propertyManager file is a MatchMode; it needs the same dependencies
     * as the PV indices but no CtC representative index.
     */
    public static MatchMode loadPropertyManager(Path explorationRootDir, CompactDictionary globalDictionary, RdfClassHierarchy rdfClassHierarchy, PropertyHierarchy propertyHierarchy, ResourceClassIndex resourceClassIndex) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading Property Manager...");
        Path propertyManagerFile = propertyManagerFile(explorationRootDir);
        if (!Files.exists(propertyManagerFile)) throw new IllegalStateException(
                "Could not find PropertyManager object in the exploration directory.");
        MatchMode propertyManager = MatchMode.load(propertyManagerFile, globalDictionary, rdfClassHierarchy,
                propertyHierarchy, resourceClassIndex);
        Logger.debug("Property Manager successfully loaded.");
        Logger.debug(memoryMeter.report("Property Manager memory consumption"));
        return propertyManager;
    }

    /**
     * No existence check; only the dictionary is needed besides the file.
     */
    public static LanguageSortingIndex loadStringLiteralLanguageSortingIndex(Path explorationRootDir, CompactDictionary dictionary) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading 'String Literal Language Sorting' index...");
        LanguageSortingIndex languageSortingIndex = LanguageSortingIndex.load(stringLiteralLanguageSortingIndexFile(explorationRootDir), dictionary);
        Logger.debug("'String Literal Language Sorting' index successfully loaded.");
        Logger.debug(memoryMeter.report("'String Literal Language Sorting' index memory consumption"));
        return languageSortingIndex;
    }

    /**
     * No existence check; the only dependency is the property hierarchy.
     */
    public static ResourcesSortedByLiterals loadSortedResourcesIndex(Path explorationRootDir, PropertyHierarchy propertyHierarchy) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading 'Resources Sorted by Literals' index...");
        ResourcesSortedByLiterals resourcesSortedByLiterals = ResourcesSortedByLiterals.load(resourcesSortedByLiteralsIndexFile(explorationRootDir), propertyHierarchy);
        Logger.debug("'Resources Sorted by Literals' index successfully loaded.");
        Logger.debug(memoryMeter.report("'Resources Sorted by Literals' index memory consumption"));
        return resourcesSortedByLiterals;
    }

    public static PredicateValueIndices loadPvIndices(Path explorationRootDir, CompactDictionary globalDictionary, RdfClassHierarchy rdfClassHierarchy, PropertyHierarchy propertyHierarchy, ResourceClassIndex resourceClassIndex) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading PV indices...");
        Path pvFile = pvIndicesFile(explorationRootDir);
        if (!Files.exists(pvFile)) throw new IllegalStateException(
                "Could not find PV file in the exploration directory.");
        // Argument order differs from ClosureIndices: here the dictionary comes first and the file
        // second.
        PredicateValueIndices pvIndices = new PredicateValueIndices(globalDictionary, pvFile, rdfClassHierarchy,
                propertyHierarchy, resourceClassIndex);
        Logger.debug("PV indices successfully loaded.");
        Logger.debug(memoryMeter.report("PV indices memory consumption"));
        return pvIndices;
    }

    /**
     * No existence check; needs the dictionary and the class hierarchy.
     */
    public static ContainerIndex loadRdfContainerIndex(Path explorationRootDir, CompactDictionary globalDictionary, RdfClassHierarchy rdfClassHierarchy) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading RDF Container Index...");
        ContainerIndex rdfContainerIndex = ContainerIndex.load(rdfContainerIndexFile(explorationRootDir), globalDictionary, rdfClassHierarchy);
        Logger.debug("RDF Container Index successfully loaded.");
        Logger.debug(memoryMeter.report("RDF Container Index memory consumption"));
        return rdfContainerIndex;
    }

    /**
     * Reads the stats file in the indices folder, not the YAML file under statistics.
     */
    public static SemSpectExplorationStats loadSemSpectStats(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading SemSpect statistics...");
        SemSpectExplorationStats semSpectExplorationStats = SemSpectExplorationStats.load(semSpectExplorationStatsFile(explorationRootDir));
        Logger.debug("SemSpect statistics successfully loaded.");
        Logger.debug(memoryMeter.report("SemSpect statistics memory consumption"));
        return semSpectExplorationStats;
    }

    /**
     * Returns true only when the component's file exists and the component, with everything it
     * depends on, loads without throwing; the loaded objects are discarded, so a probe costs about
     * as much time and memory as a real load. RDF_CLASS_LABEL_MANAGER is only checked for its
     * file. A component without a case falls out of the switch and yields true, and a null
     * component throws NullPointerException at the switch.
     */
    public static boolean isComponentLoadable(Path explorationRootDir, ExplorationComponent component) {
        switch (component) {
            case RDF_CLASS_HIERARCHY:
                // The existence check comes first, so a missing file returns false without any
                // load attempt or exception.
                if (!Files.exists(rdfClassHierarchyWithInstancesFile(explorationRootDir))) return false;
                try {
                    loadRdfClassHierarchy(explorationRootDir);
                } catch (Exception e) {
                    // On failure a collection is requested with System.gc() before returning
                    // false, giving the runtime a chance to reclaim whatever was built before the
                    // exception.
                    System.gc();
                    return false;
                }
                break;
            case PROPERTY_HIERARCHY:
                if (!Files.exists(propertyHierarchyFile(explorationRootDir))) return false;
                try {
                    loadPropertyHierarchy(explorationRootDir);
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case CTC_INDICES:
                if (!Files.exists(ctcIndicesFile(explorationRootDir))) return false;
                try {
                    // All dependencies are loaded inside the try, so a failure in any of them, not
                    // only in the CtC indices, also gives false.
                    RdfClassHierarchy rdfClassHierarchy = loadRdfClassHierarchy(explorationRootDir);
                    PropertyHierarchy propertyHierarchy = loadPropertyHierarchy(explorationRootDir);
                    CompactDictionary compactDictionary = loadDictionary(explorationRootDir);
                    ResourceClassIndex resourceClassIndex = loadResourceToClassRepresentativeIndex(explorationRootDir);
                    CtcRepresentativeIndex ctcRepresentativeIndex = loadCtcRepresentativeIndex(explorationRootDir);
                    loadCtcIndices(explorationRootDir, compactDictionary, rdfClassHierarchy,
                            propertyHierarchy, resourceClassIndex, ctcRepresentativeIndex);
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case PROPERTY_MANAGER:
                if (!Files.exists(propertyManagerFile(explorationRootDir))) return false;
                try {
                    // Same dependencies as the CtC branch minus the CtC representative index,
                    // matching the parameters of loadPropertyManager.
                    CompactDictionary compactDictionary = loadDictionary(explorationRootDir);
                    RdfClassHierarchy rdfClassHierarchy = loadRdfClassHierarchy(explorationRootDir);
                    PropertyHierarchy propertyHierarchy = loadPropertyHierarchy(explorationRootDir);
                    ResourceClassIndex resourceClassIndex = loadResourceToClassRepresentativeIndex(explorationRootDir);
                    loadPropertyManager(explorationRootDir, compactDictionary, rdfClassHierarchy,
                            propertyHierarchy, resourceClassIndex);
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case PV_INDICES:
                if (!Files.exists(pvIndicesFile(explorationRootDir))) return false;
                try {
                    // Loaded in a different order than in the other branches; each loader only
                    // reads its own file, so the order does not change the outcome.
                    CompactDictionary compactDictionary = loadDictionary(explorationRootDir);
                    PropertyHierarchy propertyHierarchy = loadPropertyHierarchy(explorationRootDir);
                    RdfClassHierarchy rdfClassHierarchy = loadRdfClassHierarchy(explorationRootDir);
                    ResourceClassIndex resourceClassIndex = loadResourceToClassRepresentativeIndex(explorationRootDir);
                    loadPvIndices(explorationRootDir, compactDictionary, rdfClassHierarchy,
                            propertyHierarchy, resourceClassIndex);
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case CLASS_REPRESENTATIVE_INDEX:
                // Here the existence check sits inside the try; the result for a missing file is
                // still false.
                try {
                    if (Files.exists(classRepresentativeIndexFile(explorationRootDir))) {
                        loadResourceToClassRepresentativeIndex(explorationRootDir);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case LANGUAGE_SENSITIVE_SORTING_INDEX:
                try {
                    if (Files.exists(stringLiteralLanguageSortingIndexFile(explorationRootDir))) {
                        // The dictionary is loaded only after the index file is known to exist.
                        CompactDictionary compactDictionary = loadDictionary(explorationRootDir);
                        loadStringLiteralLanguageSortingIndex(explorationRootDir, compactDictionary);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case SORTED_RESOURCES_INDEX:
                try {
                    // The property hierarchy is loaded before the index file is checked, so a
                    // missing or broken property hierarchy gives false even when the index file
                    // exists.
                    PropertyHierarchy propertyHierarchy = loadPropertyHierarchy(explorationRootDir);
                    if (Files.exists(resourcesSortedByLiteralsIndexFile(explorationRootDir))) {
                        loadSortedResourcesIndex(explorationRootDir, propertyHierarchy);
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    System.gc();
                    return false;
                }
                break;
            case RDF_CLASS_LABEL_MANAGER:
                try {
                    // only the presence of the label manager file is checked
                    if (!Files.exists(labelManagerFile(explorationRootDir))) {
                        return false;
                    }
                } catch (Exception e) {
                    // Only the path helper and Files.exists run in this try.
                    System.gc();
                    return false;
                }
                break;
        }
        // Reached after any successful case and for any component the switch does not handle.
        return true;
    }

    /**
     * No existence check; reads with a fresh KryoConfig Kryo and casts to ResourceClassIndex,
     * which the CtC, PV and property manager loaders all take as a parameter.
     */
    public static ResourceClassIndex loadResourceToClassRepresentativeIndex(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading 'Resource to RDF Class Representative' index...");
        Path file = classRepresentativeIndexFile(explorationRootDir);
        ResourceClassIndex resourceToClassRepresentativeIndex = (ResourceClassIndex) DictionaryFileIo.load(KryoConfig.createKryo(), file);
        Logger.debug("'Resource to RDF Class Representative' index successfully loaded.");
        Logger.debug(memoryMeter.report("'Resource to RDF Class Representative' index memory consumption"));
        return resourceToClassRepresentativeIndex;
    }

    /**
     * Most other loaders take the dictionary as input; a missing file gives IllegalStateException,
     * which isComponentLoadable maps to false.
     */
    public static CompactDictionary loadDictionary(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading SemSpect dictionary...");
        Path dictionaryFile = compactDictionaryFile(explorationRootDir);
        if (!Files.exists((dictionaryFile)))
            throw new IllegalStateException("No SemSpect dictionary exists in the exploration directory.");
        // Read through CompactDictionary.loadFrom, not through a KryoConfig instance.
        CompactDictionary compactDictionary = CompactDictionary.loadFrom(dictionaryFile);
        Logger.debug("SemSpect dictionary successfully loaded.");
        Logger.debug(memoryMeter.report("SemSpect dictionary memory consumption"));
        return compactDictionary;
    }

    /**
     * Combines five files: quadruples, both self indices and schema data from
     * root/generation/indices, plus the dictionary from the exploration indices folder;
     * Ontology.load receives them in the order spo, pos, pso, dictionary, schema.
     */
    public static Ontology loadCompactDataset(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading compact dataset...");
        Ontology compactDataset = Ontology.load(spoQuadruplesFile(explorationRootDir),
                posSelfIndexFile(explorationRootDir), psoSelfIndexFile(explorationRootDir), compactDictionaryFile(explorationRootDir), indexedSchemaDataFile(explorationRootDir));
        Logger.debug("SemSpect dictionary successfully loaded.");
        Logger.debug(memoryMeter.report("SemSpect dictionary memory consumption"));
        return compactDataset;
    }

    /**
     * Same Kryo-based pattern as the resource-to-class index, with no existence check; its result
     * is needed by loadCtcIndices.
     */
    public static CtcRepresentativeIndex loadCtcRepresentativeIndex(Path explorationRootDir) {
        MemoryMeter memoryMeter = new MemoryMeter();
        memoryMeter.start();
        Logger.debug("Loading CtC representative index...");
        Path file = ctcRepresentativeIndexFile(explorationRootDir);
        CtcRepresentativeIndex ctcRepresentativeIndex = (CtcRepresentativeIndex) DictionaryFileIo.load(KryoConfig.createKryo(), file);
        Logger.debug("CtC representative index successfully loaded.");
        Logger.debug(memoryMeter.report("CtC representative index memory consumption"));
        return ctcRepresentativeIndex;
    }
}
