/*
 * Builds a PropertyIndex by scanning the triple indices twice, once through the ctc indices for
 * object properties and once through the pv indices plus rdfs:Resource containers for data
 * properties, recording which properties occur on each representative subject and merging literal
 * types up the property hierarchy. build() runs initialize, removeTopProperty and
 * expandWithInverses in that order, and every later step reads fields that an earlier step filled.
 * Within initialize, the object pass must come before collectSymmetricProperties, which reads
 * objectDomains, and that must come before computeHierarchyProperties, which reads
 * symmetricProperties. The resulting fields are handed unchanged to the PropertyIndex constructor.
 */
package de.cybenix.semspect.store.indices.property;

import com.google.common.collect.Streams;

import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf.LiteralType;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.persistence.TripleSets;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.exploration.statistics.AssertionCountFactory;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import de.cybenix.utils.function.LongObjectBiConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.iterators.IteratorChain;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.roaringbitmap.RoaringBitmap;

/**
 * Builds a {@link PropertyIndex} from the store and its statistics indices.
 */
public class PropertyIndexBuilder {

	private final CompactDictionary dictionary;
	private final AbstractHierarchy classHierarchy;
	private final ClassHierarchy propertyHierarchy;
	private final ContainerIndex containerIndex;

	/**
	 * Maps a representative subject id to the property ids seen on its triples in the object pass;
	 * filled by collectProperties.
	 */
	private Long2ObjectOpenHashMap<Set<Long>> objectDomains;
	private Long2ObjectOpenHashMap<Set<Long>> dataDomains;
	private Long2ObjectOpenHashMap<Set<Long>> symmetricDomains;
	/**
	 * Despite its name, this receives the per-property literal types gathered in the data pass,
	 * because it is passed as the type map to the second collectProperties call.
	 */
	private Long2ObjectOpenHashMap<LiteralType> objectPropertyTypes;
	/**
	 * Keyed by property node ids; each value holds statement predicates found through the ctc
	 * indices that are not symmetric, with their ancestors in both inverse modes added.
	 */
	private Long2ObjectOpenHashMap<Set<Long>> ancestorOtherProperties;
	private Long2ObjectOpenHashMap<Set<Long>> ancestorDirectProperties;
	private Long2ObjectOpenHashMap<Set<Long>> ancestorSymmetricProperties;

	/**
	 * Union of every value set of the three ancestor maps, filled at the end of
	 * computeHierarchyProperties.
	 */
	private Set<Long> usedProperties;
	private Set<Long> objectPropertyIds;
	/**
	 * Every predicate seen in the object pass, plus every property that ended up with a type,
	 * including ancestors and inverses.
	 */
	private Set<Long> objectPropertySeeds;
	private Set<Long> dataPropertySeeds;
	private Set<Long> dataPropertyIds;
	private Set<Long> symmetricProperties;
	/**
	 * Merged property types keyed by int-narrowed property ids, combining both passes.
	 */
	private Long2ObjectOpenHashMap<LiteralType> propertyTypes;

	private final PvIndices pvIndices;
	private final CtcIndices ctcIndices;
	private final TripleFilter consideredTriples;

	private Map<Long, Long> dataAssertionCounts;
	private Map<Long, Long> objectAssertionCounts;
	private long objectAssertionTotal;

	/**
	 * First ids of class nodes for RDF vocabulary IRIs; stays empty unless the filter excludes
	 * RDF, RDFS and OWL meta statements.
	 */
	private final Set<Long> allowedNodes = new UnifiedSet<>();
	/**
	 * Representatives whose type members all lie in allowedNodes; domains in this set are skipped
	 * when the property id sets are filled.
	 */
	private final Set<Long> excludedNodes = new UnifiedSet<>();
	private final RepresentativeIndex representatives;

	public PropertyIndexBuilder(PvIndices pvIndices, CtcIndices ctcIndices, ContainerIndex containerIndex, TripleFilter consideredTriples) {
		this.dictionary = pvIndices.getDictionary();
		// The cast throws ClassCastException if the context is not an AbstractHierarchy.
		this.classHierarchy = (AbstractHierarchy) pvIndices.getContext();
		this.propertyHierarchy = pvIndices.getReasoner();
		this.pvIndices = pvIndices;
		this.ctcIndices = ctcIndices;
		this.representatives = this.ctcIndices.getObjectIndex();
		this.containerIndex = containerIndex;
		this.consideredTriples = consideredTriples;
	}

	/**
	 * Builds the property index.
	 *
	 * @return the generated {@link PropertyIndex}
	 */
	public PropertyIndex build() {
		// removeTopProperty dereferences sets created here, so reversing these two calls fails
		// with a NullPointerException.
		this.initialize();
		this.removeTopProperty();

		// Runs last so that the ancestors added here are not touched by removeTopProperty.
		this.expandWithInverses();

		return new PropertyIndex(this.dictionary, this.classHierarchy, this.representatives, this.propertyHierarchy, this.objectDomains, this.dataDomains, this.symmetricDomains, this.objectPropertyTypes,
				this.objectPropertyIds, this.dataPropertyIds, this.symmetricProperties, this.propertyTypes, this.ancestorOtherProperties, this.ancestorDirectProperties,
				this.ancestorSymmetricProperties, this.usedProperties, this.objectAssertionCounts, this.dataAssertionCounts, this.objectAssertionTotal, this.allowedNodes);
	}

	/**
	 * Replaces objectPropertyIds with a new set holding the ids and their ancestors, following
	 * both inverse and non-inverse links.
	 */
	private void expandWithInverses() {
		this.objectPropertyIds =
				this.propertyHierarchy.expandToAncestors(this.objectPropertyIds.stream(), InverseMode.INVERSE_AND_NON_INVERSE).collect(Collectors.toCollection(UnifiedSet::new));
	}

	private void initialize() {
		if (this.consideredTriples.equals(TripleFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)) {
			Set<String> metaSet = new UnifiedSet<>(RdfVocabulary.RDF_SET);
			metaSet.removeAll(RdfVocabulary.excludedIris);
			metaSet.removeAll(RdfVocabulary.excludedIris);

			// Only positive dictionary ids and ids with a class node are kept, so vocabulary IRIs
			// absent from the data add nothing.
			metaSet.stream().map(s -> this.dictionary.getId(s, TripleRole.OBJECT)).filter(id -> id > 0).map(id -> this.pvIndices.context.getNodesById().get(id)).filter(Objects::nonNull)
					.forEach(classNode -> this.allowedNodes.add(classNode.getFirstId()));

			for (Long id : this.allowedNodes) {
				// Every representative of an allowed class becomes a candidate, and the inner loop
				// then drops each candidate whose type members are not all allowed; earlier
				// candidates are rechecked on each pass with the same outcome.
				this.representatives.getRepresentativesOfClass(id).forEach(integer -> this.excludedNodes.add(integer.longValue()));

				for (Iterator<Long> iterator = this.excludedNodes.iterator(); iterator.hasNext();) {
					Long typeId = iterator.next();
					Set<?> typeMembers = Streams.stream(this.representatives.getTypeMembers(typeId)).collect(Collectors.toSet());

					if (!this.allowedNodes.containsAll(typeMembers)) {
						iterator.remove();
					}
				}
			}
		}

		this.objectPropertyTypes = new Long2ObjectOpenHashMap<>();
		this.dataPropertySeeds = new UnifiedSet<>();
		this.dataPropertyIds = new UnifiedSet<>();
		this.dataDomains = new Long2ObjectOpenHashMap<>();
		this.objectPropertySeeds = new UnifiedSet<>();
		this.objectDomains = new Long2ObjectOpenHashMap<>();

		LogContext.current().info("Initializing property manager...");
		IdTriple idTriple = new IdTriple();
		LogContext.current().info("Initializing object properties...");
		LogContext.current().info("=====================================================");

		// Receives the literal types from the object pass; it is merged with the data pass types
		// further down.
		Long2ObjectOpenHashMap<LiteralType> totalDataPropertyTypes = new Long2ObjectOpenHashMap<>();
		this.collectProperties(() -> this.ctcIndices.queryWithFlags(idTriple, null, true, true), totalDataPropertyTypes, this.objectDomains, this.objectPropertySeeds);
		this.objectPropertyIds = new UnifiedSet<>();
		// Properties of excluded domains still appear in objectDomains and objectPropertySeeds but
		// not in objectPropertyIds.
		this.objectDomains.forEach((LongObjectBiConsumer<Set<Long>>) (domain, properties) -> {
			if (this.excludedNodes.contains(domain)) {
				return;
			}

			this.objectPropertyIds.addAll(properties);
		});

		LogContext.current().info("Initializing data properties...");
		LogContext.current().info("=====================================================");
		this.collectProperties(() -> {
			SizedTripleIterator tripleIterator = this.pvIndices.queryAll(idTriple, null, true);
			// The second source adds triples found across the containers of the rdfs:Resource
			// class node, so both iterators feed one pass.
			SizedTripleIterator tripleIterator2 = this.ctcIndices.queryAcrossContainers(this.classHierarchy.getNodesById()
					.get(this.dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Resource", TripleRole.OBJECT)), new IdTriple(), true, null);
			return new IteratorChain<>(tripleIterator, tripleIterator2);
		}, this.objectPropertyTypes, this.dataDomains, this.dataPropertySeeds);

		this.dataDomains.forEach((LongObjectBiConsumer<Set<Long>>) (domain, properties) -> {
			if (this.excludedNodes.contains(domain)) {
				return;
			}

			this.dataPropertyIds.addAll(properties);
		});

		this.collectSymmetricProperties();

		this.propertyTypes = new Long2ObjectOpenHashMap<>();

		// For a property typed in both passes, the two types are combined; for example a data pass
		// type T and an object pass type IRI store combine({T, IRI}), while an UNDEFINED or absent
		// object pass type leaves T unchanged.
		this.objectPropertyTypes.forEach((LongObjectBiConsumer<LiteralType>) (propertyId, literalType) -> {
			LiteralType dataType = totalDataPropertyTypes.getOrDefault(propertyId, LiteralType.UNDEFINED);
			if (dataType.equals(LiteralType.UNDEFINED)) {
				// Math.toIntExact throws ArithmeticException for property ids beyond the int
				// range.
				this.propertyTypes.put(Math.toIntExact(propertyId), literalType);
			} else {
				LiteralType combination = LiteralType.combine(UnifiedSet.newSetWith(literalType, dataType));
				this.propertyTypes.put(Math.toIntExact(propertyId), combination);
			}
		});

		// Object properties with no recorded type default to IRI.
		this.objectPropertySeeds.forEach(propertyId -> {
			if (!this.propertyTypes.containsKey(propertyId.intValue())) {
				this.propertyTypes.put(propertyId.intValue(), LiteralType.IRI);
			}
		});

		this.computeHierarchyProperties();

		this.computeAssertionCounts();

		LogContext.current().info("Property manager successfully initialized.");
	}

	/**
	 * For each property node, gathers the nonzero fourth components of quads with that predicate,
	 * then collects the predicates of rdf:Statement triples whose subject is among those values,
	 * and stores them under every node related to the property.
	 */
	private void computeHierarchyProperties() {
		int size = this.propertyHierarchy.getAllNodes().size();
		this.ancestorOtherProperties = new Long2ObjectOpenHashMap<>(size);
		this.ancestorDirectProperties = new Long2ObjectOpenHashMap<>(size);
		this.ancestorSymmetricProperties = new Long2ObjectOpenHashMap<>(size);
		this.usedProperties = new LongOpenHashSet(size);
		long statementId = this.dictionary.getId("http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", TripleRole.OBJECT);

		ClassNode statementNode = this.classHierarchy.getNodesById().get(statementId);

		for (PropertyNode node : this.propertyHierarchy.getAllNodes()) {
			RoaringBitmap bitmap = new RoaringBitmap();

			this.ctcIndices.posIndices.values().stream().map(index -> index.query(new OrderedQuad(0, node.getId(), 0, 0))).forEach(quads -> quads.forEachRemaining(quad -> {
				if (quad.getFourth() > 0) {
					// The cast to int keeps only the low 32 bits of larger values.
					bitmap.add((int) quad.getFourth());
				}
			}));

			// Properties without any nonzero fourth component contribute nothing and leave the
			// maps unchanged.
			if (bitmap.getCardinality() == 0) {
				continue;
			}

			LongOpenHashSet allProps = new LongOpenHashSet(size);
			LongOpenHashSet otherProps = new LongOpenHashSet(size);
			LongOpenHashSet symmetricProps = new LongOpenHashSet(size);

			// Predicates from the pv indices go into allProps regardless of symmetry.
			Streams.stream(this.pvIndices.queryByIndex(statementNode, new IdTriple(), null, true)).filter(triple -> bitmap.contains((int) triple.getSubject()))
					.forEach(triple -> allProps.add(triple.getPredicate()));

			Streams.stream(this.ctcIndices.queryByNode(statementNode, new IdTriple(0, 0, 0), EdgeDirection.OUT, null, true))
					.filter(triple -> bitmap.contains((int) triple.getSubject())).forEach(triple -> {
				long predicate = triple.getPredicate();
				// Predicates from the ctc indices are split by membership in symmetricProperties,
				// which must already be computed.
				if (this.symmetricProperties.contains(predicate)) {
					symmetricProps.add(predicate);
				} else {
					otherProps.add(predicate);
				}
			});

			// Only otherProps is widened with inverse ancestors; the other two sets follow
			// non-inverse links only.
			this.propertyHierarchy.addAncestors(allProps, InverseMode.NON_INVERSE);
			this.propertyHierarchy.addAncestors(otherProps, InverseMode.INVERSE_AND_NON_INVERSE);
			this.propertyHierarchy.addAncestors(symmetricProps, InverseMode.NON_INVERSE);

			this.propertyHierarchy.getRelatedNodesById(node.getId(), ClassHierarchyMode.ONLY_GIVEN_NODE, InverseMode.INVERSE_AND_NON_INVERSE).forEach(relatedId -> {
				// Only add values if properties have been found
				if (!otherProps.isEmpty()) {
					// Add the found values to the relevant hierarchy properties
					this.ancestorOtherProperties.computeIfAbsent(Math.toIntExact(relatedId), k -> new LongOpenHashSet(size)).addAll(otherProps);
				}
				// Empty sets are skipped so that related nodes without findings get no map entry.
				if (!allProps.isEmpty()) {
					this.ancestorDirectProperties.computeIfAbsent(Math.toIntExact(relatedId), k -> new LongOpenHashSet(size)).addAll(allProps);
				}
				if (!symmetricProps.isEmpty()) {
					this.ancestorSymmetricProperties.computeIfAbsent(Math.toIntExact(relatedId), k -> new LongOpenHashSet(size)).addAll(symmetricProps);
				}
			});
		}

		// Collects every property that appears in any ancestor map.
		this.ancestorSymmetricProperties.values().forEach(properties -> this.usedProperties.addAll(properties));
		this.ancestorDirectProperties.values().forEach(properties -> this.usedProperties.addAll(properties));
		this.ancestorOtherProperties.values().forEach(properties -> this.usedProperties.addAll(properties));
	}

	private void computeAssertionCounts() {
		LogContext.current().debug("Computing data property assertion counts...");
		// Data seeds are counted with distinct pairs from the pv indices, object seeds with
		// distinct pairs from a ctc key index.
		this.dataAssertionCounts = this.countAssertions(this.dataPropertySeeds, this::dataAssertionCount);
		LogContext.current().debug("Data property assertion counts successfully computed.");

		LogContext.current().debug("Computing object property assertion counts...");
		this.objectAssertionCounts = this.countAssertions(this.objectPropertySeeds, this::objectAssertionCount);
		LogContext.current().debug("Object property assertion counts successfully computed.");

		// Sums the counts of root property nodes only; roots without a count add nothing.
		this.objectAssertionTotal = this.propertyHierarchy.getRootNodes().stream().filter(node -> this.objectAssertionCounts.containsKey(node.getId()))
				.mapToLong(node -> this.objectAssertionCounts.get(node.getId())).sum();
	}

	private Long dataAssertionCount(long propertyId) {
		PropertyNode node = this.propertyHierarchy.getAllNodeMap().get(propertyId);
		// Queries by the first alias id of the node; an unknown property id or an empty alias set
		// makes this throw.
		IdTriple tripleFilter = new IdTriple(0, node.getAliasIds().iterator().next(), 0);

		return ((long) TripleSets.countDistinctPairs(this.pvIndices.queryAll(tripleFilter, null, false)));
	}

	private Long objectAssertionCount(long propertyId) {
		IdTriple tripleFilter = new IdTriple(0, propertyId, 0);

		// Opens an inclusive key index over the ctc indices for the predicate and counts the
		// distinct pairs it yields.
		return ((long) TripleSets.countDistinctPairs(new KeyIndexBuilder(tripleFilter, true, this.ctcIndices).setDirection((TripleOrder) null, true).setInclusive(true)
				.openIndex().open()));
	}

	private Map<Long, Long> countAssertions(Set<Long> seeds, Function<Long, Long> assertionStatisticsFunction) {
		AssertionCountFactory countFactory = new AssertionCountFactory(seeds, assertionStatisticsFunction, 1);
		return countFactory.generateAssertionCountMap();
	}

	private void collectSymmetricProperties() {
		// Symmetric properties are the container members of the other and sequence kinds, mapped
		// to their property node ids; a member without a node throws NullPointerException.
		this.symmetricProperties = Stream
				.concat(this.containerIndex.getOtherMembers().stream(), this.containerIndex.getSequenceMembers().stream())
				.map(id -> this.propertyHierarchy.getNodeMap().get(id).getId()).collect(Collectors.toCollection(LongOpenHashSet::new));

		this.symmetricDomains = new Long2ObjectOpenHashMap<>();
		// Each object domain keeps only its symmetric properties, and domains with none get no
		// entry.
		this.objectDomains.forEach((LongObjectBiConsumer<Set<Long>>) (domain, domainProperties) -> {
			Set<Long> properties = new LongOpenHashSet();
			domainProperties.forEach((Consumer<? super Long>) l -> {
				if (this.symmetricProperties.contains(l)) {
					properties.add(l.longValue());
				}
			});
			if (!properties.isEmpty()) {
				this.symmetricDomains.put(domain, properties);
			}
		});
	}

	/**
	 * The first map receives property id to literal type, the second representative subject to
	 * property ids, and seedSet every property met.
	 */
	private void collectProperties(Supplier<Iterator<IdTriple>> tripleIteratorSupplier, Map<Long, LiteralType> domains, Map<Long, Set<Long>> methodDomains,
			Set<Long> seedSet) {
		// Triples are read only once, so the supplier must hand out a fresh iterator for each
		// call.
		Iterator<IdTriple> iterator = tripleIteratorSupplier.get();
		while (iterator.hasNext()) {
			IdTriple triple = iterator.next();

			long propertyId = triple.getPredicate();
			seedSet.add(propertyId);

			DataType dataType = this.dictionary.getDataType(triple.getObject());
			// When the object is a known container, the types of its contained ids are recorded
			// instead of the container's own IRI type.
			if (dataType.equals(DataType.IRI) && this.containerIndex.getContainers().containsKey((int) triple.getObject())) {
				// Container handling
				this.containerIndex.getContainers().get((int) triple.getObject()).iterator()
						.forEachRemaining((LongConsumer) containedId -> this.addPropertyType(this.dictionary.getDataType(containedId), propertyId, domains));
			} else {
				this.addPropertyType(dataType, propertyId, domains);
			}

			// Subjects are grouped by their representative, so all members of one representative
			// class share a single domain entry.
			methodDomains.computeIfAbsent(this.representatives.getRepresentative(triple.getSubject()), k -> new LongOpenHashSet()).add(propertyId);
		}

		// Combine the types of each property and its descendants, deepest level first
		for (int i = this.propertyHierarchy.getHierarchyDepth(); i >= 1; i--) {
			// Processing deepest levels first lets a parent see types already merged into its
			// children.
			for (PropertyNode node : this.propertyHierarchy.getNodesBetweenDepths(i, i)) {
				Set<LiteralType> literalSet = this.propertyHierarchy
						.getRelatedNodes(node, ClassHierarchyMode.GIVEN_AND_DESCENDANT_NODES, InverseMode.NON_INVERSE).stream().map(domains::get).filter(Objects::nonNull)
						.collect(Collectors.toSet());

				if (literalSet.size() > 1) {
					// Drop undefined property types when other types are present
					literalSet.remove(LiteralType.UNDEFINED);
				}

				LiteralType combination = LiteralType.combine(literalSet);

				// An UNDEFINED result never overwrites an existing type; for example descendant
				// types {IRI, UNDEFINED} reduce to {IRI} and IRI is stored.
				if (!combination.equals(LiteralType.UNDEFINED)) {
					domains.put(node.getId(), combination);
				}
			}
		}

		// Iterates over a copy of the keys because inverse nodes are added to the map inside the
		// loop.
		for (Long propertyId : new LongOpenHashSet(domains.keySet())) {
			PropertyNode node = this.propertyHierarchy.getAllNodeMap().get(propertyId);
			LiteralType type = domains.get(propertyId);

			node.getInverse().ifPresent(propertyNode -> {
				if (!type.equals(LiteralType.IRI)) {
					LogContext.current().warn("Property with owl:inverseOf definition should only relate to IRIs.");
				}

				// The inverse of any typed property is forced to IRI, and the warning is logged
				// when the forward type differs.
				domains.put(propertyNode.getId(), LiteralType.IRI);
			});
		}

		// Adds ancestors and inverses that only received a type during the merge.
		seedSet.addAll(domains.keySet());
	}

	/**
	 * Merges a new observation into the stored type; for example stored UNDEFINED and new IRI give
	 * the set {IRI, UNDEFINED}, UNDEFINED is dropped and combine({IRI}) is stored.
	 */
	private void addPropertyType(DataType dataType, long propertyId, Map<Long, LiteralType> propertyTypes) {
		LiteralType presentPropertyType = propertyTypes.get(propertyId);
		if (presentPropertyType == null) {
			LiteralType newType = LiteralType.toLiteralType(dataType);
			propertyTypes.put(propertyId, newType);
		} else {
			LiteralType newType = LiteralType.toLiteralType(dataType);

			Set<LiteralType> typeSet = UnifiedSet.newSetWith(newType, presentPropertyType);
			// Repeating the same type yields a one-element set, which is combined on its own.
			if (typeSet.size() > 1) {
				typeSet.remove(LiteralType.UNDEFINED);
			}

			LiteralType combination = LiteralType.combine(typeSet);

			propertyTypes.put(propertyId, combination);
		}
	}

	private void removeTopProperty() {
		// If the hierarchy has no node with this name, the getId calls below throw
		// NullPointerException.
		PropertyNode topProperty = this.propertyHierarchy.getNodesByName().get("http://www.semspect.de/topProperty");

		// Remove the top property from the collected property sets
		this.dataPropertyIds.remove(topProperty.getId());

		// Only data domains are stripped here; objectDomains and objectPropertyIds keep the top
		// property.
		for (Set<Long> properties : this.dataDomains.values()) {
			properties.remove(topProperty.getId());
		}

		this.symmetricProperties.remove(topProperty.getId());

		// The top property is removed from the ancestor maps, but usedProperties, filled earlier,
		// still contains it.
		this.ancestorDirectProperties.values().forEach(set -> set.remove(topProperty.getId()));
		this.ancestorOtherProperties.values().forEach(set -> set.remove(topProperty.getId()));
		this.ancestorSymmetricProperties.values().forEach(set -> set.remove(topProperty.getId()));
	}
}
