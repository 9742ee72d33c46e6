/*
 * Builds a ClosureIndex from the schema triples of a TripleAccessor. build() first resolves
 * vocabulary ids and picks the seed classes. init() then runs the preprocessing step and a fixed
 * sequence of indexing passes, which fill the builder's maps and sets with subclass, subproperty,
 * domain, range, inverse and property-characteristic data. cleanLiterals() removes literal ids and
 * XSD datatypes from those collections, logging a warning wherever a message is supplied. Finally
 * the collections are handed to the index as unmodifiable views, so the builder's own maps and
 * sets become the index contents.
 */
package de.cybenix.build;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.base.CoreDatatype;

public class AxiomIndexBuilder {

	/**
	 * Maps a class id to the ids it is directly a subclass of or equivalent to, plus the
	 * rdfs:Resource id for seeds. It is not transitively closed here.
	 */
	private final Map<Long, Set<Long>> classGraph = new HashMap<>(10000);

	/**
	 * Every dictionary id from 1 up to the dictionary size, filled in init().
	 */
	private final Set<Long> allEntities = new UnifiedSet<>();
	/**
	 * Collects ids from property axioms and type assertions. indexTypeAssertions also adds all of
	 * allEntities, and cleanLiterals then removes literal ids.
	 */
	private final Set<Long> relevantEntities = new UnifiedSet<>();

	private final Set<Long> objectPropertyIds = new UnifiedSet<>();
	private final Set<Long> datatypePropertyIds = new UnifiedSet<>();

	/**
	 * Not final because indexInverseOfAssertions replaces it with a fresh map. Symmetric
	 * properties are added afterwards, mapped to themselves.
	 */
	private Map<Long, Set<Long>> inverseOfMap = new HashMap<>();

	private final Map<Long, Set<Long>> subPropertyGraph = new HashMap<>();
	private final Map<Long, Set<Long>> domainMap = new HashMap<>();
	private final Map<Long, Set<Long>> rangeMap = new HashMap<>();

	private final Set<Long> symmetricPropertyIds = new UnifiedSet<>();
	private final Set<Long> asymmetricPropertyIds = new UnifiedSet<>();
	private final Set<Long> transitivePropertyIds = new UnifiedSet<>();
	private final Set<Long> functionalPropertyIds = new UnifiedSet<>();
	private final Set<Long> inverseFunctionalPropertyIds = new UnifiedSet<>();
	private final Set<Long> reflexivePropertyIds = new UnifiedSet<>();
	private final Set<Long> irreflexivePropertyIds = new UnifiedSet<>();

	private final TripleAccessor tripleStore;
	private final TermDictionary dictionary;

	/**
	 * Can be null only through the five-argument constructor. In that case build() collects the
	 * classes from the store.
	 */
	private Set<Long> seedEntities;
	private List<IdTriple> extraClassTriples = Collections.emptyList();
	private List<IdTriple> extraPropertyTriples = Collections.emptyList();
	/**
	 * Null means no preprocessing runs.
	 */
	private @Nullable Set<PreprocessingStep> preprocessingSteps = null;

	/**
	 * The hierarchy produced by the SKOS transformer. It stays null unless that step runs, and it
	 * is passed to the index unchanged.
	 */
	private Map<Long, Set<Long>> transformedGraph = null;

	private VocabularyIds vocabulary;

	public AxiomIndexBuilder(TripleAccessor tripleStore, @Nullable Set<Long> seedEntities) {
		this.tripleStore = tripleStore;
		this.dictionary = tripleStore.getDictionary();
		// A null seed set becomes empty here, so with this constructor build() never collects
		// classes from the store.
		this.seedEntities = seedEntities == null ? Collections.emptySet() : seedEntities;
	}

	public AxiomIndexBuilder(TripleAccessor tripleStore,
							 @Nullable Set<Long> seedEntities,
							 @Nullable List<IdTriple> extraClassTriples,
							 @Nullable List<IdTriple> extraPropertyTriples,
							 @Nullable Set<PreprocessingStep> preprocessingSteps) {
		this.tripleStore = tripleStore;
		this.dictionary = tripleStore.getDictionary();
		// Kept as given, including null, which makes build() collect the seed classes from the
		// store.
		this.seedEntities = seedEntities;
		this.extraClassTriples = extraClassTriples == null ? Collections.emptyList() : extraClassTriples;
		this.extraPropertyTriples = extraPropertyTriples == null ? Collections.emptyList() : extraPropertyTriples;
		this.preprocessingSteps = preprocessingSteps;
	}

	/**
	 * Logs one warning per literal id, but only when a message is given, then drops every literal.
	 * When the set is a map's keySet, removing an id removes the whole map entry.
	 */
	private void removeLiterals(Set<Long> entities, @Nullable String log) {
        for (Long entity : entities) {
            if (dictionary.isLiteral(entity) && log != null) LogContext.current().warn("Semantic Error: " + log + " (will be ignored): " + dictionary.getTerm(entity, TripleRole.OBJECT));
        }
        entities.removeIf(dictionary::isLiteral);
    }
	
	/**
	 * Vocabulary ids are resolved against the dictionary first, because every indexing pass and
	 * getResourceId() read them.
	 */
	public ClosureIndex build() {
		vocabulary = new VocabularyIds(dictionary);
		
		if (seedEntities == null) {
			seedEntities = SchemaClassCollector.collectClassIds(tripleStore);
		}

		// init must run before cleanLiterals, which prunes what init collected.
		init();
		
		cleanLiterals();
		
		// Each collection is wrapped as an unmodifiable view of the builder's own instance, not
		// copied.
		ClosureIndex closureIndex = new ClosureIndex();
		closureIndex.symmetricProperties = Collections.unmodifiableSet(symmetricPropertyIds);
		closureIndex.asymmetricProperties = Collections.unmodifiableSet(asymmetricPropertyIds);
		closureIndex.transitiveProperties = Collections.unmodifiableSet(transitivePropertyIds);
		closureIndex.functionalProperties = Collections.unmodifiableSet(functionalPropertyIds);
		closureIndex.inverseFunctionalProperties = Collections.unmodifiableSet(inverseFunctionalPropertyIds);
		closureIndex.reflexiveProperties = Collections.unmodifiableSet(reflexivePropertyIds);
		closureIndex.irreflexiveProperties = Collections.unmodifiableSet(irreflexivePropertyIds);
		closureIndex.objectProperties = Collections.unmodifiableSet(objectPropertyIds);
		closureIndex.datatypeProperties = Collections.unmodifiableSet(datatypePropertyIds);
		closureIndex.allEntities = Collections.unmodifiableSet(allEntities);
		closureIndex.relevantEntities = Collections.unmodifiableSet(relevantEntities);
		closureIndex.inverseOf = Collections.unmodifiableMap(inverseOfMap);
		closureIndex.subProperties = Collections.unmodifiableMap(subPropertyGraph);
		closureIndex.domains = Collections.unmodifiableMap(domainMap);
		closureIndex.ranges = Collections.unmodifiableMap(rangeMap);
		closureIndex.resourceId = getResourceId();
		// The seed set, after literal removal, serves as the index's class set.
		closureIndex.classes = Collections.unmodifiableSet(seedEntities);
		closureIndex.subClasses = Collections.unmodifiableMap(classGraph);
		// Predicates form the first dictionary section, ids 1 to the predicate count.
		closureIndex.predicates = java.util.stream.LongStream.rangeClosed(1, dictionary.getPredicateCount()).boxed()
				.collect(Collectors.toUnmodifiableSet());
		closureIndex.transformedGraph = transformedGraph;
		
		return closureIndex;
	}

	/**
	 * The order matters. Preprocessing must extend extraClassTriples before subclass indexing
	 * reads them, and indexTypeAssertions must follow indexInverseOfAssertions.
	 */
	private void init() {
		applyPreprocessing();
		// Dictionary ids run from 1 to getSize() inclusive.
		for (long id = 1; id <= dictionary.getSize(); id++) {
			allEntities.add(id);
		}
		indexSubClassAssertions();
		linkSeedsToTop();
		indexSubPropertyAssertions();
		indexDomainRangeAssertions();
		indexInverseOfAssertions();
		// Runs after indexInverseOfAssertions, which replaces inverseOfMap. Symmetric self-inverse
		// links added here would otherwise be discarded.
		indexTypeAssertions();
	}

	private void applyPreprocessing() {
		if (this.preprocessingSteps == null) return;
		for (PreprocessingStep preprocessingStep : this.preprocessingSteps) {
			switch (preprocessingStep) { case SKOS_2_RDFS_TRANSFORMER:
				SkosToRdfsTransformer skosToRdfsTransformer = new SkosToRdfsTransformer(this.tripleStore);
				// Copied into an ArrayList because the list may be the immutable empty list or a
				// caller's list.
				this.extraClassTriples = new ArrayList<>(this.extraClassTriples);
				this.extraClassTriples.addAll(skosToRdfsTransformer.getInferred());
				this.transformedGraph = skosToRdfsTransformer.getHierarchy();
				break;
			// Any step without a case here raises IllegalArgumentException.
			default: throw new IllegalArgumentException();
			}
		}
	}

	private void indexSubClassAssertions() {
		Iterator<IdTriple> subClassTriples = tripleStore.matchingTriples(new IdTriple(0, vocabulary.getSubClassOf(), 0));
		// Each subClassOf triple adds an edge from subject to object, creating the subject's set
		// on first use. Duplicate triples collapse in the set.
		Consumer<IdTriple> classGraphAdder = c -> classGraph.computeIfAbsent(c.getSubject(), i -> new UnifiedSet<>()).add(c.getObject());
		subClassTriples.forEachRemaining(classGraphAdder);
		// Triples from preprocessing are added as ordinary subclass edges.
		extraClassTriples.forEach(classGraphAdder);
		// Equivalence adds edges in both directions. For example, A equivalentClass B gives A→B
		// and B→A.
		tripleStore.matchingTriples(new IdTriple(0, vocabulary.getEquivalentClass(), 0))
				.forEachRemaining(c -> {
					classGraph.computeIfAbsent(c.getSubject(), i -> new UnifiedSet<>()).add(c.getObject());
					classGraph.computeIfAbsent(c.getObject(), i -> new UnifiedSet<>()).add(c.getSubject());
				});
	}

	/**
	 * Turns the graph in place into its reflexive-transitive closure over all nodes that are keys,
	 * targets, or members of included. For example, with {a→b, b→c}, the reflexive step gives
	 * a{a,b}, b{b,c}, c{c}. The first pass then adds c to a, and the second pass changes nothing,
	 * so the loop stops.
	 */
	public static void closeTransitively(Map<Long, Set<Long>> graph, Set<Long> included) {

		Set<Long> nodes = graph.values().stream().flatMap(Collection::stream).collect(Collectors.toCollection(UnifiedSet::new));
		nodes.addAll(included);
		nodes.addAll(graph.keySet());

		// add reflexive links
		for (Long node : nodes) {
			// After this loop every node is a key, so the closure loop can look up any target.
			Set<Long> outgoing = graph.computeIfAbsent(node, i -> new UnifiedSet<>());
			outgoing.add(node);
		}

		boolean modified;

		do {
			modified = false;
			for (Map.Entry<Long, Set<Long>> nodeAndOutgoing : graph.entrySet()) {
				Set<Long> outgoing = nodeAndOutgoing.getValue();
				// Successors of successors are gathered into a new set before addAll, so the set
				// being streamed is never modified during the stream. Repeated passes stop once no
				// set grows.
				modified |= outgoing.addAll(outgoing.stream()
						.flatMap(i -> graph.getOrDefault(i, Collections.emptySet()).stream())
						.collect(Collectors.toCollection(UnifiedSet::new)));
			}
		} while (modified);
	}

	private void linkSeedsToTop() {
		for (Long seed : seedEntities) {
			// Every seed gets an edge to rdfs:Resource, even one with no subclass triple, so each
			// seed has an entry in the class graph.
			classGraph.computeIfAbsent(seed, i -> new UnifiedSet<>()).add(getResourceId());
		}
	}

	/**
	 * Valid only after build() has created the vocabulary. Before that, the field is null and the
	 * call throws NullPointerException.
	 */
	public Long getResourceId() {
		return vocabulary.getResource();
	}

	private void indexTypeAssertions() {
		Iterator<IdTriple> typeAssertions = tripleStore.matchingTriples(new IdTriple(0, vocabulary.getType(), 0));
		while (typeAssertions.hasNext()) {
			IdTriple typeTriple = typeAssertions.next();
			long objectId = typeTriple.getObject();
			long subjectId = typeTriple.getSubject();
			// A symmetric property is recorded as its own inverse.
			if (objectId == vocabulary.getSymmetricProperty()) {
				// Each type triple matches at most one branch, since the chain compares its single
				// object id.
				symmetricPropertyIds.add(subjectId);
				inverseOfMap.computeIfAbsent(subjectId, i -> new UnifiedSet<>()).add(subjectId);
			} else if (objectId == vocabulary.getAsymmetricProperty()) {
				asymmetricPropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getTransitiveProperty()) {
				transitivePropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getFunctionalProperty()) {
				functionalPropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getInverseFunctionalProperty()) {
				inverseFunctionalPropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getReflexiveProperty()) {
				reflexivePropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getIrreflexiveProperty()) {
				irreflexivePropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getObjectProperty()) {
				objectPropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getDatatypeProperty()) {
				datatypePropertyIds.add(subjectId);
			} else if (objectId == vocabulary.getProperty()) {
				// Properties typed only as rdf:Property are not put into any characteristic set;
				// they only become relevant.
				relevantEntities.add(subjectId);
			}
		}
		// This adds every dictionary id, so relevantEntities covers the full id range until
		// cleanLiterals drops the literals.
		relevantEntities.addAll(allEntities);
		relevantEntities.addAll(symmetricPropertyIds);
		relevantEntities.addAll(asymmetricPropertyIds);
		relevantEntities.addAll(transitivePropertyIds);
		relevantEntities.addAll(functionalPropertyIds);
		relevantEntities.addAll(inverseFunctionalPropertyIds);
		relevantEntities.addAll(reflexivePropertyIds);
		relevantEntities.addAll(irreflexivePropertyIds);
	}

	private void indexSubPropertyAssertions() {
		Iterator<IdTriple> subPropertyTriples = tripleStore.matchingTriples(new IdTriple(0, vocabulary.getSubPropertyOf(), 0));
		Consumer<IdTriple> propertyGraphAdder = c -> subPropertyGraph.computeIfAbsent(c.getSubject(), i -> new UnifiedSet<>()).add(c.getObject());
		subPropertyTriples.forEachRemaining(propertyGraphAdder);
		// Extra property triples from the constructor become ordinary subproperty edges.
		extraPropertyTriples.forEach(propertyGraphAdder);
		// Equivalent properties link each other both ways, like equivalent classes.
		tripleStore.matchingTriples(new IdTriple(0, vocabulary.getEquivalentProperty(), 0))
				.forEachRemaining(c -> {
					subPropertyGraph.computeIfAbsent(c.getSubject(), i -> new UnifiedSet<>()).add(c.getObject());
					subPropertyGraph.computeIfAbsent(c.getObject(), i -> new UnifiedSet<>()).add(c.getSubject());
				});
		// Both the subproperties and their super-properties become relevant.
		relevantEntities.addAll(subPropertyGraph.keySet());
		subPropertyGraph.values().forEach(relevantEntities::addAll);
	}
	
	private void indexDomainRangeAssertions() {
		IdTriple domainTriple = new IdTriple(0, vocabulary.getDomain(), 0);
		tripleStore.matchingTriples(domainTriple).forEachRemaining(t -> domainMap.computeIfAbsent(t.getSubject(), i -> new UnifiedSet<>()).add(t.getObject()));
		IdTriple rangeTriple = new IdTriple(0, vocabulary.getRange(), 0);
		tripleStore.matchingTriples(rangeTriple).forEachRemaining(t -> rangeMap.computeIfAbsent(t.getSubject(), i -> new UnifiedSet<>()).add(t.getObject()));
		// Only the subjects, the properties, are made relevant here, not their domain or range
		// classes.
		relevantEntities.addAll(domainMap.keySet());
		relevantEntities.addAll(rangeMap.keySet());
	}
	
	private void indexInverseOfAssertions() {
		IdTriple inverseOfTriple = new IdTriple(0, vocabulary.getInverseOf(), 0);
		Iterator<IdTriple> inverseOfAssertions = tripleStore.matchingTriples(inverseOfTriple);
		// Starts from an empty map, so anything in inverseOfMap from earlier passes is dropped.
		this.inverseOfMap = new HashMap<>();
		while (inverseOfAssertions.hasNext()) {
			IdTriple inverseOfDeclaration = inverseOfAssertions.next();
			inverseOfMap.computeIfAbsent(inverseOfDeclaration.getSubject(), i -> new UnifiedSet<>()).add(inverseOfDeclaration.getObject());
			// The inverse relation is stored in both directions. For example, p inverseOf q gives
			// p→{q} and q→{p}.
			inverseOfMap.computeIfAbsent(inverseOfDeclaration.getObject(), i -> new UnifiedSet<>()).add(inverseOfDeclaration.getSubject());
		}
		relevantEntities.addAll(inverseOfMap.keySet());
		inverseOfMap.values().forEach(relevantEntities::addAll);
	}

	/**
	 * Literal targets are removed first. Entries whose value set becomes empty are then dropped;
	 * for example, x subClassOf a single literal leaves no entry for x.
	 */
	private void cleanLiterals() {

		for (Set<Long> inverseProperties : inverseOfMap.values()) {
			removeLiterals(inverseProperties, "Literal occurs in an owl:inverseOf assertion");
		}
		// Literal keys of inverseOfMap are removed without a warning.
		inverseOfMap.keySet().removeIf(dictionary::isLiteral);
		inverseOfMap.entrySet().removeIf(e -> e.getValue().isEmpty());

		for (Set<Long> superClass : classGraph.values()) {
			removeLiterals(superClass, "Literal occurs in an rdfs:subClassOf assertion");
		}
		removeLiterals(classGraph.keySet(), "Literal occurs in an rdfs:subClassOf assertion");
		classGraph.entrySet().removeIf(e -> e.getValue().isEmpty());

		for (Set<Long> superProperty : subPropertyGraph.values()) {
			removeLiterals(superProperty, "Literal occurs in an rdfs:subPropertyOf assertion");
		}
		removeLiterals(subPropertyGraph.keySet(), "Literal occurs in an owl:equivalentProperty assertion");
		subPropertyGraph.entrySet().removeIf(e -> e.getValue().isEmpty());

		for (Set<Long> domain : domainMap.values()) {
			removeLiterals(domain, "Literal occurs in an rdfs:domain assertion");
		}

		for (Set<Long> range : rangeMap.values()) {
			removeLiterals(range, "Literal occurs in an rdfs:range assertion");
		}

		// Domain and range entries are kept even when their sets end up empty.
		removeXsdDatatypes();

		// Seeds and relevant ids are cleaned without logging.
		removeLiterals(seedEntities, null);
		removeLiterals(relevantEntities, null);

	}

	private void removeXsdDatatypes() {
		// Looks up, in the object role, the id of every XSD datatype IRI known to the RDF4J
		// CoreDatatype enum.
		Set<Long> xsdDatatypes = Arrays.stream(CoreDatatype.XSD.values())
				.map(x -> x.getIri().toString())
				.map(iri -> dictionary.getId(iri, TripleRole.OBJECT))
				.collect(Collectors.toSet());
		// rdfs:Literal is removed along with the XSD datatypes, so only class ids remain in
		// domains and ranges.
		long literalId = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#Literal", TripleRole.OBJECT);

		for (Set<Long> ranges : rangeMap.values()) {
			ranges.removeIf(xsdDatatypes::contains);
			ranges.remove(literalId);
		}

		for (Set<Long> domains : domainMap.values()) {
			domains.removeIf(xsdDatatypes::contains);
			domains.remove(literalId);
		}
	}

}
