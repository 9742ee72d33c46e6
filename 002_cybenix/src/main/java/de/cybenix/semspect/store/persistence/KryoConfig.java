/*
 * Builds Kryo instances set up for the exploration store's saved index and statistics classes.
 * createKryo returns a new instance on each call, registers the dictionary formats, then the index
 * classes, then the statistics classes, and turns on reference tracking. ExplorationStore goes
 * through it for each Kryo-based save and load, so writer and reader see the same registrations.
 */
package de.cybenix.semspect.store.persistence;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;

import de.cybenix.commons.util.serialization.DictionaryFileIo;
import de.cybenix.commons.util.serialization.DictionaryFormats;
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
import de.cybenix.semspect.store.indices.IndexBlock;
import de.cybenix.semspect.store.indices.IndexBucket;
import de.cybenix.semspect.store.indices.IndexEntry;
import de.cybenix.semspect.store.indices.IndexKey;
import de.cybenix.semspect.store.indices.IndexRange;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.core.IndexPartition;
import de.cybenix.semspect.store.indices.core.IndexSegment;
import de.cybenix.semspect.store.indices.representative.RepresentativeEntry;
import de.cybenix.semspect.store.indices.representative.RepresentativeGroup;
import de.cybenix.semspect.store.indices.representative.RepresentativeMapping;
import de.cybenix.semspect.store.exploration.RdfsLabelManager;
import de.cybenix.semspect.store.exploration.view.table.sorting.ResourcesSortedByLiterals;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.persistence.serialization.DescriptiveStatisticsSerializer;

import java.util.Locale;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class KryoConfig extends DictionaryFileIo {

	/**
	 * Kryo gives each class registered without an explicit ID the next free ID, so the order of
	 * these calls is part of the file format: reordering, removing or inserting a class shifts the
	 * IDs and breaks reading files written before; adding at the end keeps earlier IDs unchanged.
	 */
	public static void registerIndexClasses(Kryo kryo) {
		kryo.register(IndexEntry.class);
		kryo.register(IndexBucket.class);
		kryo.register(IndexRange.class);
		kryo.register(IndexKey.class);
		kryo.register(IndexBlock.class);
		kryo.register(RepresentativeEntry.class);
		kryo.register(RepresentativeGroup.class);
		kryo.register(RepresentativeMapping.class);
		kryo.register(IndexPartition.class);
		kryo.register(IndexSegment.class);
		kryo.register(ContainerIndex.class);
		kryo.register(RdfsLabelManager.class);
		kryo.register(ResourcesSortedByLiterals.class);
		kryo.register(MatchMode.class);
		kryo.register(CtcRepresentativeIndex.class);
		// Locale is registered with Kryo's own LocaleSerializer instead of the default field
		// serializer.
		kryo.register(Locale.class, new DefaultSerializers.LocaleSerializer());
	}

	/**
	 * Called after registerIndexClasses, so the IDs here also shift if the index list above
	 * changes length.
	 */
	public static void registerStatsClasses(Kryo kryo) {
		kryo.register(SemSpectExplorationStats.class);
		kryo.register(DatasetStats.class);
		kryo.register(RDFClassHierarchyWithInstancesStats.class);
		kryo.register(PropertyManagerStats.class);
		kryo.register(CtCIndicesStats.class);
		kryo.register(PVIndicesStats.class);
		kryo.register(StringLiteralLanguageSortingIndexStats.class);
		kryo.register(PropertyHierarchyStats.class);
		kryo.register(IndicesIDManagerStats.class);
		kryo.register(MemoryConsumptionStats.class);
		// The Commons Math DescriptiveStatistics is written by a dedicated serializer rather than
		// Kryo's default one.
		kryo.register(DescriptiveStatistics.class, new DescriptiveStatisticsSerializer());
		kryo.register(DescriptiveStats.class);
		kryo.register(HierarchyLevelWithValue.class);
	}

	public static void reserveBuffer(Kryo kryo, int n) {
	}

	/**
	 * Order matters for the IDs: dictionary serializers first, then index classes, then statistics
	 * classes, the same on every call.
	 */
	private static void registerAllClasses(final Kryo kryo) {
		DictionaryFormats.registerSerializers(kryo);
		registerIndexClasses(kryo);
		registerStatsClasses(kryo);
		DictionaryFormats.configureBuffer(kryo, 2000);
		reserveBuffer(kryo, 3000);
	}

	/**
	 * Creates a new Kryo instance with all index and statistics classes registered.
	 * @return A configured Kryo instance.
	 */
	public static Kryo createKryo() {
		// Kryo instances are not thread-safe, so each caller gets its own.
		Kryo kryo = new Kryo();
		registerAllClasses(kryo);
		// With references on, an object reached twice is written once and then as a
		// back-reference, so shared or cyclic object graphs survive a round trip; reading also
		// goes through createKryo, so the setting matches on both sides.
		kryo.setReferences(true);
		kryo.setOptimizedGenerics(false);
		return kryo;
	}
}
