/*
 * Builds a Kryo configuration by registering JDK, fastutil, Eclipse Collections, Joda-Time,
 * RoaringBitmap and domain classes. createKryo runs registerAll, which calls the four register
 * methods in a fixed order, then turns on reference tracking and turns off optimized generics.
 * Kryo numbers classes registered without an explicit ID in call order, and those IDs are what
 * gets written into files. Inserting, removing or reordering a register call therefore shifts IDs
 * and makes data written by an older configuration unreadable.
 */
package de.cybenix.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.common.collect.HashBiMap;

import de.cybenix.index.PersistentPsoIndex;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.bitmap.quad.OrderComponent;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.PositionedQuad;
import de.cybenix.query.Index;
import de.cybenix.index.btree.BTreeIndex;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.bitmap.quad.OrderedIndex;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.IndexedSequence;
import de.cybenix.bitvector.BlockBitVector;
import de.cybenix.relation.PairRelation;
import de.cybenix.index.posting.PostingIndex;
import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.index.posting.PostingMap;
import de.cybenix.index.posting.PostingBuilder;
import de.cybenix.index.PersistentPosPredicateIndex;
import de.cybenix.dictionary.build.ExtendedNumber;
import de.cybenix.dictionary.build.FiniteNumber;
import de.cybenix.dictionary.build.NotANumber;
import de.cybenix.dictionary.build.NegativeInfinity;
import de.cybenix.dictionary.build.PositiveInfinity;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.TermKind;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.a.c.dictionary.BlockedDictionary;
import de.cybenix.a.c.dictionary.SortedDictionary;
import de.cybenix.a.c.dictionary.Utf8Bytes;
import de.cybenix.build.ClosureIndex;
import de.cybenix.shortening.InMemoryShorteningStore;
import de.cybenix.shortening.InMemoryShorteningStoreSerializer;
import de.cybenix.shortening.BlobFileStore;
import de.cybenix.shortening.BlobFileStoreSerializer;
import de.cybenix.classhierarchy.HierarchyClosure;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.rdf.PropertyDirection;
import de.cybenix.classhierarchy.ClassQuery;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyQuery;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.bitset.SubBitmapSet;
import de.cybenix.bitset.MappedBitmapSet;
import de.cybenix.hierarchy.RoaringHierarchy;
import de.cybenix.hierarchy.BitmapSetHierarchy;
import de.cybenix.hierarchy.HierarchyNode;
import de.cybenix.hierarchy.HierarchyType;
import de.cybenix.hierarchy.RoaringLongSet;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.LiteralType;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf.ColumnType;
import de.cybenix.a.k.order.UnderscoreLastComparator;
import de.cybenix.serializers.Int2IntMapSerializer;
import de.cybenix.serializers.Int2LongMapSerializer;
import de.cybenix.serializers.Int2ObjectMapSerializer;
import de.cybenix.serializers.IntSetSerializer;
import de.cybenix.serializers.Long2LongMapSerializer;
import de.cybenix.serializers.Long2ObjectMapSerializer;
import de.cybenix.serializers.LongSetSerializer;
import de.cybenix.serializers.Object2IntMapSerializer;
import de.cybenix.serializers.Object2LongMapSerializer;
import de.cybenix.serializers.ObjectListSerializer;
import de.javakaffee.kryoserializers.jodatime.JodaDateTimeSerializer;
import de.javakaffee.kryoserializers.jodatime.JodaLocalDateSerializer;
import de.javakaffee.kryoserializers.jodatime.JodaLocalDateTimeSerializer;
import de.javakaffee.kryoserializers.jodatime.JodaLocalTimeSerializer;

import it.unimi.dsi.fastutil.bytes.ByteBigArrayBigList;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.roaringbitmap.RoaringBitmap;

public class KryoRegistrar {

	/**
	 * Runs first in registerAll, so these containers, arrays, atomics and the comparator receive
	 * the lowest IDs after Kryo's built-in registrations.
	 */
	public static void registerCollectionTypes(Kryo kryo) {
		// JDK types
		kryo.register(HashSet.class);
		kryo.register(TreeMap.class);

		kryo.register(UnifiedSet.class);
		// RoaringBitmapSerializer stores the bitmap in Roaring's own serialized form instead of
		// walking its fields.
		kryo.register(RoaringBitmap.class, new RoaringBitmapSerializer());
		kryo.register(ArrayList.class);
		kryo.register(HashMap.class);
		kryo.register(HashBiMap.class);
		// Named in full because Guava's HashBiMap, registered on the line above, already holds the
		// short name.
		kryo.register(org.eclipse.collections.impl.bimap.mutable.HashBiMap.class);
		kryo.register(UnifiedMap.class);
		// Array classes need their own registrations; registering an element type does not cover
		// its array type.
		kryo.register(byte[].class);
		kryo.register(char[].class);
		kryo.register(long[].class);
		kryo.register(int[].class);
		kryo.register(double[].class);
		// These fastutil maps and sets are written by the project's serializer classes instead of
		// Kryo's default field serializer.
		kryo.register(Long2LongOpenHashMap.class, new Long2LongMapSerializer());
		kryo.register(Long2ObjectOpenHashMap.class, new Long2ObjectMapSerializer());

		// fastutil
		kryo.register(Int2ObjectOpenHashMap.class, new Int2ObjectMapSerializer());
		kryo.register(Int2LongOpenHashMap.class, new Int2LongMapSerializer());
		kryo.register(Int2IntOpenHashMap.class, new Int2IntMapSerializer());
		kryo.register(Object2IntOpenHashMap.class, new Object2IntMapSerializer());

		kryo.register(IntOpenHashSet.class, new IntSetSerializer());
		kryo.register(LongOpenHashSet.class, new LongSetSerializer());
		kryo.register(IntArrayList.class);
		kryo.register(LongArrayList.class);
		kryo.register(ObjectArrayList.class, new ObjectListSerializer());

		// the JDK's private unmodifiable wrapper classes
		kryo.register(Collections.unmodifiableSet(new HashSet<>()).getClass(), new UnmodifiableSetSerializer());
		kryo.register(Collections.unmodifiableMap(new HashMap<>()).getClass(), new UnmodifiableMapSerializer());


		kryo.register(AtomicBoolean.class, new DefaultSerializers.AtomicBooleanSerializer());
		kryo.register(URI.class, new DefaultSerializers.URISerializer());
		kryo.register(UUID.class, new DefaultSerializers.UUIDSerializer());


		// AtomicBoolean is already registered above; calling register again with a serializer
		// keeps the existing ID and only replaces the serializer, so no new ID is allocated here.
		kryo.register(AtomicBoolean.class, new DefaultSerializers.AtomicBooleanSerializer());
		kryo.register(AtomicInteger.class, new DefaultSerializers.AtomicIntegerSerializer());
		kryo.register(AtomicLong.class, new DefaultSerializers.AtomicLongSerializer());
		kryo.register(AtomicReference.class, new DefaultSerializers.AtomicReferenceSerializer());

		kryo.register(UnderscoreLastComparator.class);
	}

	/**
	 * registerAll calls this after registerTimeAndCoreTypes, so its IDs follow those of the core
	 * types even though it is declared earlier in the class.
	 */
	public static void registerDomainTypes(Kryo kryo) {
		kryo.register(TripleRole.class);
		// Enum types and their array types are registered separately; Kryo needs both before it
		// can write a field holding TripleRole[] or OrderComponent[].
		kryo.register(TripleRole[].class);
		kryo.register(TripleOrder.class);
		kryo.register(OrderComponent.class);
		kryo.register(OrderComponent[].class);
		kryo.register(SortOrder.class);
		kryo.register(IdTriple.class);
		kryo.register(OrderedQuad.class);
		kryo.register(PositionedQuad.class);
		kryo.register(Index.class);
		kryo.register(BTreeIndex.class);
		kryo.register(BitmapTriples.class);
		kryo.register(OrderedIndex.class);
		kryo.register(CompactIntSequence.class);
		kryo.register(IndexedSequence.class);
		kryo.register(BlockBitVector.class);
		kryo.register(PairRelation.class);
		kryo.register(PostingIndex.class);
		kryo.register(RangeValueMap.class);
		kryo.register(PostingMap.class);
		kryo.register(PostingBuilder.class);
		kryo.register(PersistentPosPredicateIndex.class);
		kryo.register(PersistentPsoIndex.class);

	}


	/**
	 * The Joda types are registered twice: first here with Kryo's default serializer, then below
	 * with the javakaffee serializers.
	 */
	public static void registerTimeAndCoreTypes(Kryo kryo) {
		// Registered so that values of type Class can be written.
		kryo.register(Class.class);
		kryo.register(Object2LongOpenHashMap.class, new Object2LongMapSerializer());
		kryo.register(Long.class);
		kryo.register(Double.class);
		kryo.register(DateTime.class);
		kryo.register(LocalDate.class);
		kryo.register(LocalTime.class);
		kryo.register(Boolean.class);

		kryo.register(CompactDictionary.class);
		kryo.register(DataType.class);
		kryo.register(ColumnType.class);
		kryo.register(TermKind.class);

		kryo.register(ByteBigArrayBigList.class); // fastutil

		kryo.register(BlockedDictionary.class);
		kryo.register(SortedDictionary.class);
		kryo.register(SortingIndex.class);
		kryo.register(Utf8Bytes.class);

		kryo.register(ClosureIndex.class);

		// replaces the default serializers of the Joda types registered above
		kryo.register(DateTime.class, new JodaDateTimeSerializer());
		kryo.register(LocalDate.class, new JodaLocalDateSerializer());
		kryo.register(LocalDateTime.class, new JodaLocalDateTimeSerializer());
		kryo.register(LocalTime.class, new JodaLocalTimeSerializer());
		kryo.register(BigDecimal.class, new DefaultSerializers.BigDecimalSerializer());
		kryo.register(Locale.class, new DefaultSerializers.LocaleSerializer());

		// Each of these number classes needs its own registration because Kryo tags every value
		// with its concrete class, not its declared type.
		kryo.register(ExtendedNumber.class);
		kryo.register(FiniteNumber.class);
		kryo.register(PositiveInfinity.class);
		kryo.register(NegativeInfinity.class);
		kryo.register(NotANumber.class);


		// Both stores use dedicated serializers instead of Kryo's default field-by-field
		// serialization.
		kryo.register(InMemoryShorteningStore.class, new InMemoryShorteningStoreSerializer());
		kryo.register(BlobFileStore.class, new BlobFileStoreSerializer());

	}


	/**
	 * Private, so these classes are registered only through registerAll, as its last group.
	 * HierarchyClosure appears twice; a repeated register call without a serializer leaves the
	 * existing registration unchanged.
	 */
	private static void registerModelTypes(Kryo kryo) {
		kryo.register(HierarchyClosure.class);
		kryo.register(ClassHierarchy.class);
		kryo.register(PropertyNode.class);
		kryo.register(PropertyDirection.class);
		kryo.register(HierarchyClosure.class);
		kryo.register(ClassQuery.class);
		kryo.register(ClassHierarchyMode.class);
		kryo.register(PropertyHierarchyMode.class);
		kryo.register(InverseMode.class);
		kryo.register(PropertyQuery.class);
		kryo.register(SubBitmapSet.class);
		kryo.register(MappedBitmapSet.class);
		kryo.register(ClassNode.class);
		kryo.register(RdfClassHierarchy.class);
		kryo.register(RoaringHierarchy.class);
		kryo.register(BitmapSetHierarchy.class);
		kryo.register(HierarchyNode.class);
		kryo.register(HierarchyType.class);
		kryo.register(RoaringLongSet.class);
		kryo.register(RepresentativeIndex.class);

		// Fully qualified because the simple name InverseMode already refers to the classhierarchy
		// class; the two are distinct classes and each needs a registration.
		kryo.register(de.cybenix.rdf.InverseMode.class);
		kryo.register(MaterializationMode.class);
		kryo.register(TripleFilter.class);
		kryo.register(PassMode.class);
		kryo.register(LiteralType.class);
	}


	/**
	 * The order of these four calls fixes the class IDs, so writer and reader must both build
	 * their Kryo through this method.
	 */
	public static void registerAll(Kryo kryo) {
		registerCollectionTypes(kryo);
		registerTimeAndCoreTypes(kryo);
		registerDomainTypes(kryo);
		registerModelTypes(kryo);
	}

	/**
	 * Does nothing.
	 */
	public static void setCapacityHint(Kryo kryo, int expectedClasses) {
	}

	/**
	 * Returns a new instance on every call; Kryo instances are not thread-safe, so a separate call
	 * per thread gives each thread its own.
	 */
	public static Kryo createKryo() {
		Kryo kryo = new Kryo();
		registerAll(kryo);
		setCapacityHint(kryo, 2000);
		// Each object is written once and later occurrences as back-references, so shared objects
		// stay shared after reading and cyclic graphs do not recurse endlessly. Reader and writer
		// must agree on this setting.
		kryo.setReferences(true);
		// Writer and reader must use the same setting, because it affects the bytes written for
		// generic fields.
		kryo.setOptimizedGenerics(false);
		return kryo;
	}
}
