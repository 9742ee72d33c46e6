package de.cybenix.build;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Serializable holder of precomputed SKOS hierarchy data as id sets and maps. The fields are
 * package-visible and are filled from outside this class.
 */
public class ClosureIndex implements Serializable {

	Long classId;
	Set<Long> concepts;
	Map<Long, Set<Long>> equivalents;
	Set<Long> roots;
	Set<Long> leaves;
	Map<Long, Set<Long>> children;
	Map<Long, Set<Long>> parents;
	Map<Long, Set<Long>> narrowerMap;
	Map<Long, Set<Long>> broaderMap;
	Set<Long> topConcepts;
	Set<Long> schemes;
	Set<Long> semanticRelations;
	Set<Long> mappings;
	Set<Long> relations;
	Set<Long> closeMatches;
	Set<Long> exactMatches;
	Set<Long> narrowerTransitive;
	Set<Long> broaderTransitive;

	// OWL schema data, filled by AxiomIndexBuilder.
	Long resourceId;
	Set<Long> classes;
	Map<Long, Set<Long>> subClasses;
	Set<Long> allEntities;
	Set<Long> relevantEntities;
	Set<Long> objectProperties;
	Set<Long> datatypeProperties;
	Set<Long> symmetricProperties;
	Set<Long> asymmetricProperties;
	Set<Long> transitiveProperties;
	Set<Long> functionalProperties;
	Set<Long> inverseFunctionalProperties;
	Set<Long> reflexiveProperties;
	Set<Long> irreflexiveProperties;
	Map<Long, Set<Long>> inverseOf;
	Map<Long, Set<Long>> subProperties;
	Map<Long, Set<Long>> domains;
	Map<Long, Set<Long>> ranges;
	/**
	 * Every predicate id of the data, the dictionary's predicate section.
	 */
	Set<Long> predicates;
	/**
	 * The SKOS hierarchy turned into subclass edges; null unless that step ran.
	 */
	Map<Long, Set<Long>> transformedGraph;

	/**
	 * Stays null until set, and getCachedEquivalents hides that from callers.
	 */
	Map<Long, Set<Long>> cachedEquivalents = null;

	public Set<Long> getConcepts() {
		return this.concepts;
	}

	public Set<Long> getRoots() {
		return this.roots;
	}

	public Set<Long> getLeaves() {
		return this.leaves;
	}

	public Map<Long, Set<Long>> getChildren() {
		return this.children;
	}

	public Map<Long, Set<Long>> getParents() {
		return this.parents;
	}

	public Map<Long, Set<Long>> getNarrowerMap() {
		return this.narrowerMap;
	}

	public Map<Long, Set<Long>> getBroaderMap() {
		return this.broaderMap;
	}

	public Set<Long> getTopConcepts() {
		return this.topConcepts;
	}

	public Set<Long> getSchemes() {
		return this.schemes;
	}

	public Set<Long> getSemanticRelations() {
		return semanticRelations;
	}

	public Set<Long> getMappings() {
		return mappings;
	}

	public Set<Long> getRelations() {
		return relations;
	}

	public Set<Long> getCloseMatches() {
		return closeMatches;
	}

	public Set<Long> getExactMatches() {
		return exactMatches;
	}

	public Map<Long, Set<Long>> getEquivalents() {
		return equivalents;
	}

	public Set<Long> getBroaderTransitive() {
		return broaderTransitive;
	}

	public Set<Long> getNarrowerTransitive() {
		return narrowerTransitive;
	}

	/*
	 * Passes every stored direct equivalence relation to the consumer.
	 */
	public void forEachPair(BiConsumer<Long, Long> consumer) {
		// equivalents must be non-null here. One-sided entries are passed too, so this can report
		// pairs that areEquivalent rejects.
		for (var entry : this.equivalents.entrySet()) {
			long from = entry.getKey().longValue();
			for (long to : entry.getValue()) {
				consumer.accept(from, to);
			}
		}
	}

	/*
	 * Passes every stored subclass link (subclass, superclass) to the consumer.
	 */
	public void forEachSubclassPair(BiConsumer<Long, Long> consumer) {
		for (var entry : this.subClasses.entrySet()) {
			long from = entry.getKey().longValue();
			for (long to : entry.getValue()) {
				consumer.accept(from, to);
			}
		}
	}

	/**
	 * Equivalent classes are stored as subclass links in both directions.
	 */
	public boolean isEquivalence(long x, long y) {
		return this.subClasses.getOrDefault(x, Collections.emptySet()).contains(y)
				&& this.subClasses.getOrDefault(y, Collections.emptySet()).contains(x);
	}

	/**
	 * An id always matches itself; other ids need entries in both directions. Example: 3 lists 5
	 * but 5 lists nothing, so areEquivalent(3, 5) is false.
	 */
	public boolean areEquivalent(long x, long y) {
		return x == y || this.equivalents.getOrDefault(x, Collections.emptySet()).contains(y)
				&& this.equivalents.getOrDefault(y, Collections.emptySet()).contains(x);
	}

	/**
	 * Optional cache of equivalence relations.
	 * 
	 * @return the cached equivalents, or an empty map if none are set
	 */
	public Map<Long, Set<Long>> getCachedEquivalents() {
		// The empty map returned when nothing is cached is immutable, so callers must not write to
		// it.
		return Objects.requireNonNullElse(this.cachedEquivalents, Collections.emptyMap());
	}

	/**
	 * This is a boxed value, so it is null when never set.
	 */
	public Long getClassId() {
		return classId;
	}

	/**
	 * Property id mapped to the ids it is a sub-property of.
	 */
	public Map<Long, Set<Long>> getSubProperties() {
		return subProperties;
	}

	/**
	 * Property id mapped to the ids of its inverse properties.
	 */
	public Map<Long, Set<Long>> getInverseOf() {
		return inverseOf;
	}

	public Map<Long, Set<Long>> getDomains() {
		return domains;
	}

	public Map<Long, Set<Long>> getRanges() {
		return ranges;
	}

	public Set<Long> getSymmetricProperties() {
		return symmetricProperties;
	}

	public Set<Long> getAsymmetricProperties() {
		return asymmetricProperties;
	}

	public Set<Long> getFunctionalProperties() {
		return functionalProperties;
	}

	public Set<Long> getInverseFunctionalProperties() {
		return inverseFunctionalProperties;
	}

	public Set<Long> getTransitiveProperties() {
		return transitiveProperties;
	}

	public Set<Long> getReflexiveProperties() {
		return reflexiveProperties;
	}

	public Set<Long> getIrreflexiveProperties() {
		return irreflexiveProperties;
	}

	/**
	 * The id of rdfs:Resource, the superclass of every class.
	 */
	public long getRootId() {
		return resourceId;
	}

	/**
	 * Every property: the predicates of the data and those the schema names: declared object and
	 * datatype properties, both ends of subproperty and inverse links, properties with a domain or
	 * range, and properties with a declared characteristic.
	 */
	public Set<Long> getPropertyIds() {
		Set<Long> ids = new java.util.HashSet<>(predicates);
		ids.addAll(objectProperties);
		ids.addAll(datatypeProperties);
		subProperties.forEach((property, superProperties) -> {
			ids.add(property);
			ids.addAll(superProperties);
		});
		inverseOf.forEach((property, inverses) -> {
			ids.add(property);
			ids.addAll(inverses);
		});
		ids.addAll(domains.keySet());
		ids.addAll(ranges.keySet());
		for (Set<Long> characteristic : java.util.List.of(symmetricProperties, asymmetricProperties, transitiveProperties,
				functionalProperties, inverseFunctionalProperties, reflexiveProperties, irreflexiveProperties)) {
			ids.addAll(characteristic);
		}
		return ids;
	}
}
