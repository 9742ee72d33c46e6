/*
 * Maps a workspace root to fixed paths for the generation, exploration, statistics and meta-data
 * stages, and loads the persisted indices found there. Every directory getter calls
 * ensureDirectory, so even asking for a file path creates its parent directories. Most load
 * helpers check first that the file exists and throw IllegalStateException if it is missing; every
 * helper logs through LogContext before and after the load. Several indices need objects loaded
 * earlier, such as the dictionary, both hierarchies and the representative indices, and the caller
 * must pass them in. isIndexLoadable shows these chains by loading each component in full and
 * turning any exception into false.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.exploration.ExplorationComponent;
import de.cybenix.semspect.store.exploration.LabelCache;
import de.cybenix.semspect.store.exploration.sortedindex.ResourcesSortedByLiteralsIndex;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Defines the canonical paths for all needed directories and files.
 */
public class StorePaths {

    // ---------------------------------------------------------------------
    // Root directories
    // ---------------------------------------------------------------------

    public static Path explorationDirectory( Path workspace ) {
        // Resolves to workspace/exploration and creates it, along with any missing parents, on
        // every call, even when the caller only wants a path.
        Path dir = workspace.resolve( "exploration" );
        ensureDirectory( dir );
        return dir;
    }

    /**
     * Holds the YAML and CSV statistics exports; it sits at the workspace root, beside
     * exploration.
     */
    public static Path statisticsDirectory( Path workspace ) {
        Path dir = workspace.resolve( "statistics" );
        ensureDirectory( dir );
        return dir;
    }

    /**
     * Root for generation-stage output, kept apart from the exploration directory tree.
     */
    public static Path generationDirectory( Path workspace ) {
        Path dir = workspace.resolve( "generation" );
        ensureDirectory( dir );
        return dir;
    }

    // ---------------------------------------------------------------------
    // Stage sub-directories
    // ---------------------------------------------------------------------

    /** Indices materialised during generation. */
    public static Path generationIndicesDirectory( Path workspace ) {
        // This goes through generationDirectory, so both levels are created. For workspace /w the
        // result is /w/generation/indices, which is a different directory from the exploration
        // indices directory.
        Path dir = generationDirectory( workspace ).resolve( "indices" );
        ensureDirectory( dir );
        return dir;
    }

    /** Generation-stage logs / metric files. */
    public static Path generationLogDirectory( Path workspace ) {
        // Resolves to workspace/generation/log.
        Path dir = generationDirectory( workspace ).resolve( "log" );
        ensureDirectory( dir );
        return dir;
    }

    /**
     * Only the log directory is created; the generation.log file itself is left to whoever writes
     * it.
     */
    public static Path generationLogFile( Path workspace ) {
        return generationLogDirectory( workspace ).resolve( "generation.log" );
    }

    /** Exploration-stage logs / metric files. */
    public static Path explorationLogDirectory( Path workspace ) {
        // Resolves to workspace/exploration/log. It is kept apart from generation/log because both
        // stages write a file named memoryConsumption.csv.
        Path dir = explorationDirectory( workspace ).resolve( "log" );
        ensureDirectory( dir );
        return dir;
    }

    /** Human-readable metadata. */
    public static Path metaDataDirectory( Path workspace ) {
        // Sits at the workspace root, not under exploration.
        Path dir = workspace.resolve( "meta-data" );
        ensureDirectory( dir );
        return dir;
    }

    public static Path indicesDirectory( Path workspace ) {
        // Resolves to workspace/exploration/indices, where most binary index files below are
        // stored.
        Path dir = explorationDirectory( workspace ).resolve( "indices" );
        ensureDirectory( dir );
        return dir;
    }

    public static Path configDirectory( Path workspace ) {
        // Resolves to workspace/exploration/config.
        Path dir = explorationDirectory( workspace ).resolve( "config" );
        ensureDirectory( dir );
        return dir;
    }

    // ---------------------------------------------------------------------
    // Exploration indices
    // ---------------------------------------------------------------------

    public static Path pvIndicesFile( Path workspace ) {
        // Index file names carry no extension; the matching loader decides the format.
        return indicesDirectory( workspace ).resolve( "pvIndices" );
    }

    public static Path ctcIndicesFile( Path workspace ) {
        // loadCtcIndices requires this file and throws if it is absent.
        return indicesDirectory( workspace ).resolve( "ctcIndices" );
    }

    public static Path ctcRepresentativeIndexFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "ctcRepresentativeIndex" );
    }

    public static Path propertyManagerFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "propertyManager" );
    }

    public static Path rdfClassHierarchyWithInstancesFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "rdfClassHierarchyWithInstances" );
    }

    public static Path propertyHierarchyFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "propertyHierarchy" );
    }

    public static Path userDefinedCategoriesFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "userDefinedCategories" );
    }

    public static Path compactDictionaryFile( Path workspace ) {
        // The dictionary is split into two files. readSpoDictionary and loadCompactDataset always
        // pass this one together with longResourceStoreFile.
        return indicesDirectory( workspace ).resolve( "compactDictionary" );
    }

    public static Path longResourceStoreFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "longResourceStore" );
    }

    public static Path classRepresentativeIndexFile( Path workspace ) {
        // Read through KryoFileIO by loadClassRepresentativeIndex, with no existence check
        // beforehand.
        return indicesDirectory( workspace ).resolve( "classRepresentativeIndex" );
    }

    public static Path stringLiteralLanguageSortingIndexFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "stringLiteralLanguageSortingIndex" );
    }

    public static Path sortedResourcesIndexFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "resourcesSortedByLiteralsIndex" );
    }

    public static Path labelManagerFile( Path workspace ) {
        return indicesDirectory( workspace ).resolve( "labelManager" );
    }

    public static Path semSpectExplorationStatsFile( Path workspace ) {
        // This is the binary statistics object read by loadSemSpectStatistics. The YAML copy below
        // lives in the statistics directory instead.
        return indicesDirectory( workspace ).resolve( "semSpectExplorationStats" );
    }

    public static Path semSpectExplorationStatsYamlFile( Path workspace ) {
        return statisticsDirectory( workspace ).resolve( "semSpectExplorationStats.yaml" );
    }

    public static Path mainMemoryConsumptionCsvFile( Path workspace ) {
        return statisticsDirectory( workspace ).resolve( "mainMemoryConsumption.csv" );
    }

    public static Path generationTimeCsvFile( Path workspace ) {
        return statisticsDirectory( workspace ).resolve( "generationTimeInMS.csv" );
    }

    public static Path rdfCollectionIndexFile( Path workspace ) {
        // loadRdfContainerIndex reads this file.
        return indicesDirectory( workspace ).resolve( "rdfCollectionIndex" );
    }

    // ---------------------------------------------------------------------
    // Generation indices
    // ---------------------------------------------------------------------

    public static Path indexedSchemaDataFile( Path workspace ) {
        // The generation-stage files below live in workspace/generation/indices.
        // loadCompactDataset combines them with the dictionary files from exploration/indices.
        return generationIndicesDirectory( workspace ).resolve( "indexedSchemaData" );
    }

    public static Path spoQuadruplesFile( Path workspace ) {
        return generationIndicesDirectory( workspace ).resolve( "spoQuadruples" );
    }

    public static Path spoTriplesFile( Path workspace ) {
        // Written and read through Kryo by writeSpoTriples and readSpoTriples.
        return generationIndicesDirectory( workspace ).resolve( "spoTriples" );
    }

    public static Path psoSelfIndexFile( Path workspace ) {
        return generationIndicesDirectory( workspace ).resolve( "psoSelfIndex" );
    }

    public static Path posSelfIndexFile( Path workspace ) {
        return generationIndicesDirectory( workspace ).resolve( "posSelfIndex" );
    }

    // ---------------------------------------------------------------------
    // Config
    // ---------------------------------------------------------------------

    public static Path iriToPrefixMapFile( Path workspace ) {
        // This is a YAML file under exploration/config, not under the workspace root.
        return configDirectory( workspace ).resolve( "iriToPrefixMap.yaml" );
    }

    // ---------------------------------------------------------------------
    // Meta-data
    // ---------------------------------------------------------------------

    public static Path metaGraphFile( Path workspace ) {
        return metaDataDirectory( workspace ).resolve( "meta-graph.ttl" );
    }

    // ---------------------------------------------------------------------
    // Logs
    // ---------------------------------------------------------------------

    public static Path memoryConsumptionFile( Path workspace ) {
        // Resolves to exploration/log/memoryConsumption.csv; the file of the same name for
        // generation is in generation/log.
        return explorationLogDirectory( workspace ).resolve( "memoryConsumption.csv" );
    }

    public static Path erroneousRdfDumpTriplesFile( Path workspace ) {
        // Both RDF dump error outputs go to generation/log.
        return generationLogDirectory( workspace ).resolve( "erroneousRDFDumpTriples.nt" );
    }

    public static Path rdfDumpExceptionLogFile( Path workspace ) {
        return generationLogDirectory( workspace ).resolve( "exceptionsWhileProcessingRDFDump.log" );
    }

    public static Path generationMemoryConsumptionFile( Path workspace ) {
        return generationLogDirectory( workspace ).resolve( "memoryConsumption.csv" );
    }

    // ---------------------------------------------------------------------
    // Human-readable exports
    // ---------------------------------------------------------------------

    public static Path rdfClassHierarchyTextFile( Path workspace ) {
        // The human-readable exports live in the meta-data directory at the workspace root.
        return metaDataDirectory( workspace ).resolve( "rdfClassHierarchy.txt" );
    }

    public static Path semspectTboxFile( Path workspace ) {
        return metaDataDirectory( workspace ).resolve( "semspect-tbox.ttl" );
    }

    public static Path propertyHierarchyTextFile( Path workspace ) {
        return metaDataDirectory( workspace ).resolve( "propertyHierarchy.txt" );
    }

    public static Path errorCandidatesFile( Path workspace ) {
        return metaDataDirectory( workspace ).resolve( "errorCandidates.ttl" );
    }

    // ---------------------------------------------------------------------
    // Load helpers
    // ---------------------------------------------------------------------

    public static AbstractHierarchy loadRdfClassHierarchy( Path workspace ) {
        // Every loader logs through LogContext.current(), so messages go to whichever context is
        // active on the calling thread.
        LogContext.current().info( "Loading RDF class hierarchy..." );
        // The loaded object is cast to AbstractHierarchy; an object of another type raises
        // ClassCastException here.
        AbstractHierarchy hierarchy = (AbstractHierarchy) RdfClassHierarchy
                .load( rdfClassHierarchyWithInstancesFile( workspace ) );
        LogContext.current().info( "RDF class hierarchy successfully loaded." );
        return hierarchy;
    }

    public static ClassHierarchy loadPropertyHierarchy( Path workspace ) {
        LogContext.current().info( "Loading property hierarchy..." );
        Path file = propertyHierarchyFile( workspace );
        // A missing file fails fast with IllegalStateException before any loading starts;
        // isIndexLoadable catches this and reports false.
        if ( !Files.exists( file ) ) {
            throw new IllegalStateException( "Property hierarchy not present in the exploration directory." );
        }
        ClassHierarchy hierarchy =
                ClassHierarchy.load( file.toAbsolutePath() );
        LogContext.current().info( "Property hierarchy successfully loaded." );
        return hierarchy;
    }

    public static LabelCache loadRdfClassLabelManager(
            Path workspace, CompactDictionary dictionary ) {
        LogContext.current().info( "Loading RDF class label manager..." );
        Path file = labelManagerFile( workspace );
        if ( !Files.exists( file ) ) {
            throw new IllegalStateException( "RDF class label manager is not present in the given exploration directory." );
        }
        LabelCache labelManager =
                LabelCache.load( file, dictionary );
        LogContext.current().info( "RDF class label manager successfully loaded." );
        return labelManager;
    }

    public static CtcIndices loadCtcIndices(
            Path workspace,
            CompactDictionary dictionary,
            AbstractHierarchy rdfClassHierarchy,
            ClassHierarchy propertyHierarchy,
            RepresentativeIndex classRepresentatives,
            CtcRepresentativeIndex ctcRepresentativeIndex ) {
        LogContext.current().info( "Loading CtC indices..." );
        Path file = ctcIndicesFile( workspace );
        if ( !Files.exists( file ) ) {
            throw new IllegalStateException( "Could not find CtC file in the exploration directory." );
        }
        // The constructor reads the file itself; the file path comes first, before the dictionary.
        CtcIndices indices =
                new CtcIndices(
                        file, dictionary, rdfClassHierarchy, propertyHierarchy,
                        classRepresentatives, ctcRepresentativeIndex );
        LogContext.current().info( "CtC indices successfully loaded." );
        return indices;
    }

    public static PropertyIndex loadPropertyManager(
            Path workspace,
            CompactDictionary dictionary,
            AbstractHierarchy rdfClassHierarchy,
            ClassHierarchy propertyHierarchy,
            RepresentativeIndex classRepresentatives ) {
        LogContext.current().info( "Loading Property Manager..." );
        Path file = propertyManagerFile( workspace );
        if ( !Files.exists( file ) ) {
            throw new IllegalStateException( "Could not find PropertyManager object in the exploration directory." );
        }
        // Unlike CtcIndices, this index needs no CtC representative index, only the class
        // representatives.
        PropertyIndex manager =
                PropertyIndex.load(
                        file, dictionary, rdfClassHierarchy, propertyHierarchy, classRepresentatives );
        LogContext.current().info( "Property Manager successfully loaded." );
        return manager;
    }

    public static SortingIndex loadStringLiteralLanguageSortingIndex(
            Path workspace, CompactDictionary dictionary ) {
        LogContext.current().info( "Loading 'String Literal Language Sorting' index..." );
        // There is no existence check here, so a missing file fails inside SortingIndex.load
        // rather than with an IllegalStateException.
        SortingIndex index =
                SortingIndex.load(
                        stringLiteralLanguageSortingIndexFile( workspace ), dictionary );
        LogContext.current().info( "'String Literal Language Sorting' index successfully loaded." );
        return index;
    }

    public static ResourcesSortedByLiteralsIndex loadSortedResourcesIndex(
            Path workspace, ClassHierarchy propertyHierarchy ) {
        LogContext.current().info( "Loading 'Resources Sorted by Literals' index..." );
        // Needs only the property hierarchy, not the dictionary.
        ResourcesSortedByLiteralsIndex index =
                ResourcesSortedByLiteralsIndex.load(
                        sortedResourcesIndexFile( workspace ), propertyHierarchy );
        LogContext.current().info( "'Resources Sorted by Literals' index successfully loaded." );
        return index;
    }

    public static PvIndices loadPvIndices(
            Path workspace,
            CompactDictionary dictionary,
            AbstractHierarchy rdfClassHierarchy,
            ClassHierarchy propertyHierarchy,
            RepresentativeIndex classRepresentatives ) {
        LogContext.current().info( "Loading PV indices..." );
        Path file = pvIndicesFile( workspace );
        if ( !Files.exists( file ) ) {
            throw new IllegalStateException( "Could not find PV file in the exploration directory." );
        }
        // The argument order differs from CtcIndices: the dictionary comes before the file.
        PvIndices indices =
                new PvIndices(
                        dictionary, file, rdfClassHierarchy, propertyHierarchy, classRepresentatives );
        LogContext.current().info( "PV indices successfully loaded." );
        return indices;
    }

    public static ContainerIndex loadRdfContainerIndex(
            Path workspace,
            CompactDictionary dictionary,
            AbstractHierarchy rdfClassHierarchy ) {
        LogContext.current().info( "Loading RDF Container Index..." );
        // Reads the file returned by rdfCollectionIndexFile, resolving entries against the
        // dictionary and the class hierarchy.
        ContainerIndex index =
                ContainerIndex.loadIndex(
                        rdfCollectionIndexFile( workspace ), dictionary, rdfClassHierarchy );
        LogContext.current().info( "RDF Container Index successfully loaded." );
        return index;
    }

    public static SemSpectExplorationStats loadSemSpectStatistics(
            Path workspace ) {
        LogContext.current().info( "Loading SemSpect statistics..." );
        // Needs no other index, so it can be loaded first or on its own.
        SemSpectExplorationStats stats =
                SemSpectExplorationStats.load(
                        semSpectExplorationStatsFile( workspace ) );
        LogContext.current().info( "SemSpect statistics successfully loaded." );
        return stats;
    }

    /**
     * Checks whether a component can be read by actually loading it, together with everything it
     * depends on, and then discarding the result. It returns false if the file is missing or if
     * any Exception is thrown along the way; an Error is not caught. Cases such as CTC_INDICES
     * load the dictionary and several hierarchies each time, so this check costs about as much as
     * a real load.
     */
    public static boolean isIndexLoadable( Path workspace,
                                           ExplorationComponent component ) {
        switch ( component ) {
            case RDF_CLASS_HIERARCHY: {
                // Checking for the file first avoids the load attempt when the file is absent.
                if ( !Files.exists( rdfClassHierarchyWithInstancesFile( workspace ) ) ) {
                    return false;
                }
                try {
                    loadRdfClassHierarchy( workspace );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case PROPERTY_HIERARCHY: {
                if ( !Files.exists( propertyHierarchyFile( workspace ) ) ) {
                    return false;
                }
                try {
                    loadPropertyHierarchy( workspace );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case CTC_INDICES: {
                if ( !Files.exists( ctcIndicesFile( workspace ) ) ) {
                    return false;
                }
                try {
                    // A missing or unreadable dependency also gives false. For example, a valid
                    // ctcIndices file combined with a missing property hierarchy throws
                    // IllegalStateException inside the try, and the method returns false.
                    AbstractHierarchy rdfHier = loadRdfClassHierarchy( workspace );
                    ClassHierarchy propertyHier = loadPropertyHierarchy( workspace );
                    CompactDictionary dict = readSpoDictionary( workspace );
                    loadCtcIndices( workspace, dict, rdfHier, propertyHier,
                            loadClassRepresentativeIndex( workspace ), loadCtcRepresentativeIndex( workspace ) );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case PROPERTY_MANAGER: {
                if ( !Files.exists( propertyManagerFile( workspace ) ) ) {
                    return false;
                }
                try {
                    // Loads the dictionary, both hierarchies and the class representative index,
                    // the same inputs the PV_INDICES case uses.
                    CompactDictionary dict = readSpoDictionary( workspace );
                    AbstractHierarchy hier = loadRdfClassHierarchy( workspace );
                    ClassHierarchy propertyHier = loadPropertyHierarchy( workspace );
                    loadPropertyManager( workspace, dict, hier, propertyHier,
                            loadClassRepresentativeIndex( workspace ) );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case PV_INDICES: {
                if ( !Files.exists( pvIndicesFile( workspace ) ) ) {
                    return false;
                }
                try {
                    CompactDictionary dict = readSpoDictionary( workspace );
                    ClassHierarchy propertyHier = loadPropertyHierarchy( workspace );
                    AbstractHierarchy hier = loadRdfClassHierarchy( workspace );
                    loadPvIndices( workspace, dict, hier, propertyHier,
                            loadClassRepresentativeIndex( workspace ) );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case CLASS_REPRESENTATIVE_INDEX: {
                try {
                    // Here the existence check sits inside the try, so an exception from it is
                    // also turned into false.
                    if ( !Files.exists( classRepresentativeIndexFile( workspace ) ) ) {
                        return false;
                    }
                    loadClassRepresentativeIndex( workspace );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case LANGUAGE_SENSITIVE_SORTING_INDEX: {
                try {
                    if ( !Files.exists( stringLiteralLanguageSortingIndexFile( workspace ) ) ) {
                        return false;
                    }
                    // The sorting index needs the dictionary, so a missing compactDictionary file
                    // also gives false.
                    CompactDictionary dict = readSpoDictionary( workspace );
                    loadStringLiteralLanguageSortingIndex( workspace, dict );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case SORTED_RESOURCES_INDEX: {
                try {
                    // The property hierarchy is loaded before this component's own file is
                    // checked, so a missing hierarchy gives false even if the sorted index file
                    // exists.
                    ClassHierarchy propertyHier = loadPropertyHierarchy( workspace );
                    if ( !Files.exists( sortedResourcesIndexFile( workspace ) ) ) {
                        return false;
                    }
                    loadSortedResourcesIndex( workspace, propertyHier );
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            case RDF_CLASS_LABEL_MANAGER: {
                try {
                    // For the label manager only the file's existence is checked; no load is
                    // attempted.
                    if ( !Files.exists( labelManagerFile( workspace ) ) ) {
                        return false;
                    }
                    return true;
                } catch ( Exception ex ) {
                    return false;
                }
            }
            // Any component without a case above is reported loadable without any check.
            default:
                return true;
        }
    }

    /**
     * There is no existence check; a missing file fails inside KryoFileIO.readOne.
     */
    public static RepresentativeIndex loadClassRepresentativeIndex( Path workspace ) {
        LogContext.current().info( "Loading 'Resource to RDF Class Representative' index..." );
        Path file = classRepresentativeIndexFile( workspace );
        RepresentativeIndex index =
                (RepresentativeIndex) KryoFileIO.readOne(
                        KryoConfig.createKryo(), file );
        LogContext.current().info( "'Resource to RDF Class Representative' index successfully loaded." );
        return index;
    }

    public static CompactDictionary readSpoDictionary( Path workspace ) {
        LogContext.current().info( "Loading SemSpect dictionary..." );
        Path dictionaryFile = compactDictionaryFile( workspace );
        // Only the main dictionary file is checked. The long resource store is passed to
        // CompactDictionary.load without a check.
        if ( !Files.exists( dictionaryFile ) ) {
            throw new IllegalStateException( "No SemSpect dictionary exists in the exploration directory." );
        }
        CompactDictionary dict =
                CompactDictionary.load(
                        dictionaryFile, longResourceStoreFile( workspace ) );
        LogContext.current().info( "SemSpect dictionary successfully loaded." );
        return dict;
    }

    public static TripleStore loadCompactDataset( Path workspace ) {
        LogContext.current().info( "Loading compact dataset..." );
        // TripleStore.open takes six paths in this order: the quadruples, the POS and PSO self
        // indices, the two dictionary files and the schema data. The POS path comes before the PSO
        // path even though their getters are declared the other way round.
        TripleStore store =
                TripleStore.open(
                        spoQuadruplesFile( workspace ),
                        posSelfIndexFile( workspace ),
                        psoSelfIndexFile( workspace ),
                        compactDictionaryFile( workspace ),
                        longResourceStoreFile( workspace ),
                        indexedSchemaDataFile( workspace ) );
        LogContext.current().info( "SemSpect dictionary successfully loaded." );
        return store;
    }

    public static CtcRepresentativeIndex loadCtcRepresentativeIndex(
            Path workspace ) {
        LogContext.current().info( "Loading CtC representative index..." );
        Path file = ctcRepresentativeIndexFile( workspace );
        // Read through Kryo in the same way as the class representative index, with no existence
        // check first.
        CtcRepresentativeIndex repr =
                (CtcRepresentativeIndex) KryoFileIO.readOne(
                        KryoConfig.createKryo(), file );
        LogContext.current().info( "CtC representative index successfully loaded." );
        return repr;
    }

    /**
     * Writes to generation/indices/spoTriples. readSpoTriples reads it back with an identically
     * configured Kryo, so the class IDs line up.
     */
    public static void writeSpoTriples(Path workspace,
            BitmapTriples triples) {
        KryoFileIO.writeOne(
                KryoConfig.createKryo(),
                spoTriplesFile(workspace), triples);
    }

    public static BitmapTriples readSpoTriples(Path workspace) {
        return (BitmapTriples) KryoFileIO.readOne(
                KryoConfig.createKryo(),
                spoTriplesFile(workspace));
    }

    private static void ensureDirectory( Path dir ) {
        try {
            // createDirectories also creates missing parents and does nothing if the directory
            // already exists. Because the IOException is swallowed, a failure shows up only later,
            // when a file under dir is opened.
            Files.createDirectories( dir );
        } catch ( IOException ignored ) {
            // Errors are ignored here.
        }
    }
}
