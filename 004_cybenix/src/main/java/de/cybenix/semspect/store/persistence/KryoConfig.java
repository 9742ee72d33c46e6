/*
 * Builds Kryo instances that can read and write SemSpect's persisted indices and statistics.
 * createKryo makes a new Kryo and has registerAll register classes in a fixed order: first the
 * classes from KryoRegistrar, then the index classes, then the statistics classes. It then turns
 * on reference tracking and turns off optimized generics. Kryo gives each class registered without
 * an explicit ID the next free ID in call order. A file written by one instance can therefore be
 * read only by an instance registered in the same sequence.
 */
package de.cybenix.semspect.store.persistence;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultSerializers.LocaleSerializer;

import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;
import de.cybenix.semspect.store.exploration.LabelCache;
import de.cybenix.semspect.store.exploration.sortedindex.ResourcesSortedByLiteralsIndex;
import de.cybenix.semspect.store.exploration.statistics.CtCIndicesStats;
import de.cybenix.semspect.store.exploration.statistics.DatasetStats;
import de.cybenix.semspect.store.exploration.statistics.DescriptiveStats;
import de.cybenix.semspect.store.exploration.statistics.HierarchyLevelWithValue;
import de.cybenix.semspect.store.exploration.statistics.IndicesIDManagerStats;
import de.cybenix.semspect.store.exploration.statistics.MemoryConsumptionStats;
import de.cybenix.semspect.store.exploration.statistics.PVIndicesStats;
import de.cybenix.semspect.store.exploration.statistics.PropertyHierarchyStats;
import de.cybenix.semspect.store.exploration.statistics.PropertyManagerStats;
import de.cybenix.semspect.store.exploration.statistics.RDFClassHierarchyWithInstancesStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.exploration.statistics.StringLiteralLanguageSortingIndexStats;
import de.cybenix.semspect.store.indices.PositionedIndex;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.MutablePositionedIndex;
import de.cybenix.semspect.store.indices.NodeSetHolder;
import de.cybenix.semspect.store.indices.OrderedCountedIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.ctc.MaterializedCtcIndex;
import de.cybenix.semspect.store.indices.ctc.UniqueRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;
import de.cybenix.semspect.store.indices.property.CtcPositionOffsets;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.report.serial.DescriptiveStatisticsSerializer;

import java.util.Locale;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Registers all classes that must be available to Kryo for SemSpect.
 */
public class KryoConfig extends KryoFileIO {

    /**
     * Kryo numbers these classes in call order. Inserting a class in the middle shifts every later
     * ID and breaks files that are already written, while appending at the end keeps them.
     */
    public static void registerIndexClasses( Kryo kryo ) {

        kryo.register( OrderedCountedIndex.class );
        kryo.register( MutablePositionedIndex.class );
        kryo.register( PositionedIndex.class );

        kryo.register( NodeSetHolder.class );

        kryo.register( LongPair.class );

        // CtC indices
        kryo.register( BaseCtcIndex.class );
        kryo.register( UniqueRepresentativeIndex.class );
        kryo.register( MaterializedCtcIndex.class );
        kryo.register( CtcConnectionManager.class );
        kryo.register( CtcPositionOffsets.class );

        // Container index
        kryo.register( ContainerIndex.class );

        // Class label manager
        kryo.register( LabelCache.class );

        // Sorted resources index
        kryo.register( ResourcesSortedByLiteralsIndex.class );

        // Property manager
        kryo.register( PropertyIndex.class );

        // CtC representative index
        kryo.register( CtcRepresentativeIndex.class );

        // Locale is registered with Kryo's own LocaleSerializer instead of the default field
        // serializer.
        kryo.register( Locale.class, new LocaleSerializer() );
    }

    public static void registerStatisticsClasses( Kryo kryo ) {

        // SemSpect Exploration Stats
        kryo.register( SemSpectExplorationStats.class );
        kryo.register( DatasetStats.class );
        kryo.register( RDFClassHierarchyWithInstancesStats.class );
        kryo.register( PropertyManagerStats.class );
        kryo.register( CtCIndicesStats.class );
        kryo.register( PVIndicesStats.class );
        kryo.register( StringLiteralLanguageSortingIndexStats.class );
        kryo.register( PropertyHierarchyStats.class );
        kryo.register( IndicesIDManagerStats.class );
        kryo.register( MemoryConsumptionStats.class );
        // The commons-math DescriptiveStatistics type is written by the project's
        // DescriptiveStatisticsSerializer rather than by Kryo's default.
        kryo.register( DescriptiveStatistics.class, new DescriptiveStatisticsSerializer() );
        kryo.register( DescriptiveStats.class );
        kryo.register( HierarchyLevelWithValue.class );
    }

    public static void setKryoCapacity( Kryo kryo, int capacity ){
        // Currently does nothing.
    }

    /**
     * The order of these three calls fixes the IDs. Shared classes come first, so index and
     * statistics IDs start after them.
     */
    private static void registerAll( Kryo kryo ) {
        KryoRegistrar.registerAll( kryo );
        registerIndexClasses( kryo );
        registerStatisticsClasses( kryo );
        // KryoRegistrar receives the hint of 2000, and setKryoCapacity receives 2000 + 1000 =
        // 3000.
        int capacityHint = 2000;
        KryoRegistrar.setCapacityHint( kryo, capacityHint );
        setKryoCapacity( kryo, capacityHint + 1000 );
    }

    /**
     * Each call returns a new, fully registered instance. Every read and write helper in
     * StorePaths calls this method, so writer and reader always share the same registrations.
     */
    public static Kryo createKryo() {
        Kryo kryo = new Kryo();
        registerAll( kryo );
        // With references on, an object reached twice in one graph is written once and later as a
        // back-reference, so shared objects and cycles come back shared.
        kryo.setReferences( true );
        // This setting changes the bytes Kryo writes for generic fields, so it must match between
        // writing and reading; fixing it here keeps both sides equal.
        kryo.setOptimizedGenerics( false );

        return kryo;
    }

}
