/*
 * Turns the SKOS broader/narrower graph held by a TripleAccessor into RDFS subclass links. The
 * constructor builds, through buildHierarchy, a map from each concept id to the ids above it.
 * Those ids come from broader-style triples and copied narrower-style triples, and the
 * skos:Concept id is added for any subject of a domain pattern or object of a range pattern. It
 * then passes that map to AxiomIndexBuilder.closeTransitively and writes rdfs:subClassOf triples
 * into the inferred list. Last, it prunes mutual and self links from the map. All of this runs
 * once in the constructor, so getHierarchy and getInferred only hand out its results.
 */
package de.cybenix.build;

import com.google.common.collect.Streams;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.relation.Pair2;
import de.cybenix.filter.TripleCopier;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import de.cybenix.utils.function.LongObjectBiConsumer;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.rdf4j.model.vocabulary.SKOS;

public class SkosToRdfsTransformer {

	public static final String BASE_IRI = "https://www.vendor.example/";
	public static final String ROOT_CONCEPT_IRI = BASE_IRI + "SKOSRootConcept";
	public static final String LEAF_CONCEPT_IRI = BASE_IRI + "SKOSLeafConcept";

	/**
	 * Fixed schema triples written as IRIs: the root and leaf concept classes with their labels
	 * and skos:Concept superclass, inverse and subproperty links between SKOS properties,
	 * exactMatch as symmetric, and skos:Concept as domain or range of the SKOS relation
	 * properties.
	 */
	public static final List<StringTriple> RULES = List.of(
			// Root and leaf concepts are classes
			StringTriple.of(ROOT_CONCEPT_IRI, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
					"http://www.w3.org/2000/01/rdf-schema#Class"),
			StringTriple.of(LEAF_CONCEPT_IRI, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
					"http://www.w3.org/2000/01/rdf-schema#Class"),
			StringTriple.of(ROOT_CONCEPT_IRI, "http://www.w3.org/2000/01/rdf-schema#label", "\"[Root Concept]\""),
			StringTriple.of(LEAF_CONCEPT_IRI, "http://www.w3.org/2000/01/rdf-schema#label", "\"[Leaf Concept]\""),
			// Root and leaf concepts are concepts
			StringTriple.of(ROOT_CONCEPT_IRI, "http://www.w3.org/2000/01/rdf-schema#subClassOf",
					SKOS.CONCEPT.toString()),
			StringTriple.of(LEAF_CONCEPT_IRI, "http://www.w3.org/2000/01/rdf-schema#subClassOf",
					SKOS.CONCEPT.toString()),
			// Inverse relations
			StringTriple.of(SKOS.HAS_TOP_CONCEPT.toString(), "http://www.w3.org/2002/07/owl#inverseOf",
					SKOS.TOP_CONCEPT_OF.toString()),
			StringTriple.of(SKOS.BROAD_MATCH.toString(), "http://www.w3.org/2002/07/owl#inverseOf",
					SKOS.NARROW_MATCH.toString()),
			StringTriple.of(SKOS.EXACT_MATCH.toString(), "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
					"http://www.w3.org/2002/07/owl#SymmetricProperty"),
			StringTriple.of(SKOS.BROADER.toString(), "http://www.w3.org/2002/07/owl#inverseOf",
					SKOS.NARROWER.toString()),
			// Property relations
			StringTriple.of(SKOS.BROAD_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
					SKOS.BROADER.toString()),
			StringTriple.of(SKOS.NARROW_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#subPropertyOf",
					SKOS.NARROWER.toString()),
			// Domain restrictions
			StringTriple.of(SKOS.IN_SCHEME.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.TOP_CONCEPT_OF.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.SEMANTIC_RELATION.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROADER_TRANSITIVE.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROADER.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROAD_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.MAPPING_RELATION.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.CLOSE_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.EXACT_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROWER_TRANSITIVE.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROWER.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROW_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.RELATED.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.RELATED_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#domain",
					SKOS.CONCEPT.toString()),
			// Range restrictions
			StringTriple.of(SKOS.HAS_TOP_CONCEPT.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.SEMANTIC_RELATION.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROADER_TRANSITIVE.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROADER.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.BROAD_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.MAPPING_RELATION.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.CLOSE_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.EXACT_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROWER_TRANSITIVE.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROWER.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.NARROW_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.RELATED.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString()),
			StringTriple.of(SKOS.RELATED_MATCH.toString(), "http://www.w3.org/2000/01/rdf-schema#range",
					SKOS.CONCEPT.toString())
	);

	/**
	 * Predicates whose subject-to-object pairs go into the hierarchy as they are; exactMatch is
	 * listed here and in NARROWER_PROPERTIES, so its triples are matched by both streams in
	 * matchTriples.
	 */
	public static final Set<String> BROADER_PROPERTIES = Set.of(SKOS.BROADER_TRANSITIVE.stringValue(),
			SKOS.BROADER.stringValue(), SKOS.EXACT_MATCH.stringValue(), SKOS.BROAD_MATCH.stringValue());
	/**
	 * Triples of these predicates pass through a TripleCopier before they join the hierarchy
	 * pairs.
	 */
	public static final Set<String> NARROWER_PROPERTIES = Set.of(SKOS.NARROWER_TRANSITIVE.stringValue(),
			SKOS.NARROWER.stringValue(), SKOS.NARROW_MATCH.stringValue(), SKOS.EXACT_MATCH.stringValue());

	/**
	 * Each pattern fixes only the predicate; domainRangeTriples maps the subject of every triple
	 * the accessor returns for it to skos:Concept. hasTopConcept is absent here, matching RULES,
	 * where it only has a range.
	 */
	public static final Set<StringTriple> DOMAIN_PATTERNS = Set.of(
			StringTriple.of(null, SKOS.IN_SCHEME.toString(), null),
			StringTriple.of(null, SKOS.TOP_CONCEPT_OF.toString(), null),
			StringTriple.of(null, SKOS.SEMANTIC_RELATION.toString(), null),
			StringTriple.of(null, SKOS.BROADER_TRANSITIVE.toString(), null),
			StringTriple.of(null, SKOS.BROADER.toString(), null),
			StringTriple.of(null, SKOS.BROAD_MATCH.toString(), null),
			StringTriple.of(null, SKOS.MAPPING_RELATION.toString(), null),
			StringTriple.of(null, SKOS.CLOSE_MATCH.toString(), null),
			StringTriple.of(null, SKOS.EXACT_MATCH.toString(), null),
			StringTriple.of(null, SKOS.NARROWER_TRANSITIVE.toString(), null),
			StringTriple.of(null, SKOS.NARROWER.toString(), null),
			StringTriple.of(null, SKOS.NARROW_MATCH.toString(), null),
			StringTriple.of(null, SKOS.RELATED.toString(), null),
			StringTriple.of(null, SKOS.RELATED_MATCH.toString(), null));

	/**
	 * Same as DOMAIN_PATTERNS, but the object of each match is mapped to skos:Concept; inScheme
	 * and topConceptOf are absent here.
	 */
	public static final Set<StringTriple> RANGE_PATTERNS = Set.of(
			StringTriple.of(null, SKOS.HAS_TOP_CONCEPT.toString(), null),
			StringTriple.of(null, SKOS.SEMANTIC_RELATION.toString(), null),
			StringTriple.of(null, SKOS.BROADER_TRANSITIVE.toString(), null),
			StringTriple.of(null, SKOS.BROADER.toString(), null),
			StringTriple.of(null, SKOS.BROAD_MATCH.toString(), null),
			StringTriple.of(null, SKOS.MAPPING_RELATION.toString(), null),
			StringTriple.of(null, SKOS.CLOSE_MATCH.toString(), null),
			StringTriple.of(null, SKOS.EXACT_MATCH.toString(), null),
			StringTriple.of(null, SKOS.NARROWER_TRANSITIVE.toString(), null),
			StringTriple.of(null, SKOS.NARROWER.toString(), null),
			StringTriple.of(null, SKOS.NARROW_MATCH.toString(), null),
			StringTriple.of(null, SKOS.RELATED.toString(), null),
			StringTriple.of(null, SKOS.RELATED_MATCH.toString(), null));

	private final TripleAccessor accessor;
	private final TermDictionary dictionary;
	/**
	 * Id to the ids above it; assigned in init and stripped of mutual and self links at its end.
	 */
	private Long2ObjectOpenHashMap<Set<Long>> hierarchy;
	/**
	 * rdfs:subClassOf triples built in init; getInferred returns this list itself.
	 */
	private final List<IdTriple> inferred = new ArrayList<>();

	public SkosToRdfsTransformer(TripleAccessor accessor) {
		this.accessor = accessor;
		this.dictionary = this.accessor.getDictionary();
		// All the work runs here, so the dictionary field must be set before init reads from it.
		init();
	}

	private void init() {
		LogContext.current().info("Transforming SKOS to RDFS...");
		long rdfsSubClassOfId = this.dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subClassOf",
				TripleRole.PREDICATE);

		// Keys are subjects from the broader stream and from the copied narrower stream, plus any
		// concept named by a domain or range pattern, which also gets the skos:Concept id in its
		// set.
		this.hierarchy = buildHierarchy();
		long skosConceptId = this.dictionary.getId(SKOS.CONCEPT.toString(), TripleRole.OBJECT);
		// Any result of this call is discarded; the map is read afterwards as it stands.
		AxiomIndexBuilder.closeTransitively(this.hierarchy, Set.of());
		// Every key starts out bad and is cleared once some key names it as a super that is
		// neither skos:Concept nor mutual. With A broader B and B broader C, B and C show up as
		// supers and are cleared, while A stays bad, so only B and C emit subclass triples.
		LongOpenHashSet badSubs = new LongOpenHashSet(hierarchy.keySet());
		this.hierarchy.forEach((LongObjectBiConsumer<Set<Long>>) (k, v) -> {
			// Mutual pairs, such as two concepts each listed as broader of the other, do not clear
			// each other.
			v.stream().filter(super_ -> super_.longValue() != skosConceptId) // Ignore `:Concept`
					.filter(super_ -> !areMutual(this.hierarchy, k, super_.longValue())) // Ignore equivs
					.forEach(super_ -> badSubs.remove(super_.longValue())); // Target is referenced as broader
		});
		this.hierarchy.forEach((LongObjectBiConsumer<Set<Long>>) (k, v) -> {
			if (badSubs.contains(k)) {
				return; // Skip "bad" keys
			}
			// A key that is not bad emits one triple for every id in its set, including
			// skos:Concept, mutual partners and itself if present, since pruning runs only after
			// this step.
			v.forEach(super_ -> this.inferred
					.add(new IdTriple(k, rdfsSubClassOfId, super_.longValue())));
		});
		// Deep copy so that mutual checks read the unpruned sets; otherwise removing B from A's
		// set first would make the pair (B, A) look one-sided and leave A in B's set.
		Long2ObjectOpenHashMap<Set<Long>> hierarchyCopy = new Long2ObjectOpenHashMap<>(this.hierarchy.size());
		this.hierarchy.forEach((LongObjectBiConsumer<Set<Long>>) (k, v) -> hierarchyCopy.put(k,
				new ObjectOpenHashSet<>(v)));
		this.hierarchy.forEach((LongObjectBiConsumer<Set<Long>>) (k, v) -> v
				.removeIf(target -> areMutual(hierarchyCopy, k, target.longValue())));
		// Self links are removed last; a key left with an empty set stays in the map.
		this.hierarchy.forEach((LongObjectBiConsumer<Set<Long>>) (k, v) -> v.remove(k));
	}

	/**
	 * The sets drop repeated pairs, so a concept met both as a domain subject and as a range
	 * object gets skos:Concept only once.
	 */
	private Long2ObjectOpenHashMap<Set<Long>> buildHierarchy() {
		Long2ObjectOpenHashMap<Set<Long>> index = new Long2ObjectOpenHashMap<>();
		Stream.concat(this.matchTriples().map(triple -> new Pair2(triple.getSubject(), triple.getObject())), this
				.domainRangeTriples())
				.forEach(p -> index.computeIfAbsent(p.getFirst(),
						x -> new LongOpenHashSet()).add(p.getSecond()));
		return index;
	}

	private Stream<Pair2> domainRangeTriples() {
		// Looked up in the OBJECT role, the same lookup init uses for its skos:Concept filter.
		long objId = this.accessor.getDictionary().getId(SKOS.CONCEPT.toString(), TripleRole.OBJECT);
		Stream<Pair2> domains = SkosToRdfsTransformer.DOMAIN_PATTERNS.stream()
				.map(this.accessor::matchPattern)
				.flatMap(Streams::stream)
				.map(triple -> new Pair2(triple.getSubject(), objId));
		Stream<Pair2> ranges = SkosToRdfsTransformer.RANGE_PATTERNS.stream()
				.map(this.accessor::matchPattern)
				.flatMap(Streams::stream)
				.map(triple -> new Pair2(triple.getObject(), objId));
		return Stream.concat(domains, ranges);
	}

	private Stream<IdTriple> matchTriples() {
		this.accessor.getDictionary().getId("http://www.w3.org/2000/01/rdf-schema#subClassOf",
				TripleRole.PREDICATE);
		// Broader triples keep subject and object unchanged; only the narrower stream goes through
		// TripleCopier, and buildHierarchy reads both streams as subject to object.
		return Stream.concat(Streams
				.stream(SkosToRdfsTransformer.BROADER_PROPERTIES.iterator())
				.map(broaderProp -> StringTriple.of(null, broaderProp, null))
				.map(this.accessor::matchPattern)
				.flatMap(Streams::stream), Streams
				.stream(SkosToRdfsTransformer.NARROWER_PROPERTIES.iterator())
				.map(narrowerProp -> StringTriple.of(null, narrowerProp, null))
				.map(this.accessor::matchPattern)
				.flatMap(Streams::stream)
				.map(new TripleCopier<>()));
	}

	/**
	 * True only if each id lists the other; an absent key counts as an empty set, so an id missing
	 * from the map is never part of a mutual pair.
	 */
	private boolean areMutual(Long2ObjectOpenHashMap<Set<Long>> index, long x, long y) {
		return index.getOrDefault(x, Collections.emptySet()).contains(y)
				&& index.getOrDefault(y, Collections.emptySet()).contains(x);
	}

	/**
	 * Returns the pruned map itself, so changes made by callers show up in later calls.
	 */
	public Long2ObjectOpenHashMap<Set<Long>> getHierarchy() {
		return this.hierarchy;
	}

	public List<IdTriple> getInferred() {
		return this.inferred;
	}

}
