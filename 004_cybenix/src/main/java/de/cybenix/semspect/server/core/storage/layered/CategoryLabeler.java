package de.cybenix.semspect.server.core.storage.layered;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.pair.Triple;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * The categories (concepts) of a store: their definitions, flags, ids, labels, descriptions and
 * subsumption hierarchy. {@link #derive(Keyword)} yields a further store with a keyword applied;
 * {@link LayeredStore} combines a store with one derived from it.
 */
public interface CategoryLabeler extends Module {

	Concept findDefinition(Identifier identifier);

	Concept findDefinitionOrNull(Identifier identifier);

	boolean isExcluded(Concept concept);

	void setExcluded(Concept concept, boolean value);

	boolean isComposition(Concept concept);

	void setComposition(Concept concept, boolean value);

	boolean isAbstract(Concept concept);

	void setAbstract(Concept concept, boolean value);

	boolean isDistributiveResidual(Concept concept);

	void setDistributiveResidual(Concept concept, boolean value);

	boolean isDistributive(Concept concept);

	void setDistributive(Concept concept, boolean value);

	CategoryDefinition getCategoryDefinition(Category2 category);

	void setCategoryDefinition(Category2 category, CategoryDefinition definition);

	CategoryLabeler derive(Keyword keyword);

	List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptLabels(Concept concept);

	List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptDescription(Concept concept);

	void setDefinition(Identifier identifier, Concept concept);

	void registerConcept(Identifier id);

	Concept getConcept(Identifier id);

	Optional<Concept> findConcept(Identifier id);

	IdSet getConceptIds(Concept concept);

	long getObjectCount(Concept concept);

	void setObjectCount(Concept concept, long objectCount);

	Set<String> getDescriptions(Concept concept);

	void addDescription(Concept concept, Element2 element, Keyword keyword, Set<String> description);

	void register(Concept concept);

	void put(Identifier id, Concept concept);

	Set<Concept> getAll();

	String getConceptAsDl(Concept specific);

	Set<String> getLabels(Concept concept);

	String getConceptDocumentation(Concept concept);

	String describe(Identifier conceptId);

	void addLabel(Concept concept, Element2 element, Keyword keyword, Set<String> labels);

	Set<Concept> getFilteredParents(Concept concept, Filter<Concept> filter);

	Set<Concept> getParents(Concept topConcept);

	Set<Concept> getChildren(Concept topConcept);

	Set<Concept> getFilteredChildren(Concept topConcept, Filter<Concept> filter);

	/**
	 * The categories without a parent as the filter expands them: excluded ones are dropped,
	 * hidden ones give way to their filtered children.
	 */
	Set<Concept> findCategories(Filter<Concept> filter);

	/**
	 * The categories without a parent.
	 */
	Set<Concept> rootCategories();

	Set<Concept> getDescendants(Concept topConcept);

	Set<Concept> getFilteredDescendants(Concept concept, Filter<Concept> keywordFilter);

	Set<Concept> getAncestors(Concept topConcept);

	void addSubsumption(Concept subsumee, Concept specific);

	void addNode(Concept specific);

	Stream<Pair<Concept, Concept>> edges();

	String getLabel(Concept concept);

	<DT> void setDistributedRestriction(Concept concept, @Nullable String distributedRestriction);

	/**
	 * The custom categories: those that have a category definition.
	 */
	Stream<Category2> streamCategories();

	/**
	 * Removes the labels and descriptions of the concept.
	 */
	void removeLabels(Concept concept);

	/**
	 * Removes the category, the database id bound to it, its definition and its place in the
	 * hierarchy. The pair holds that database id and the category.
	 */
	Pair<Identifier, Category2> unregister(Category2 category);

	/**
	 * Takes the category of the identifier out of the hierarchy; its children move to its parents.
	 */
	void unloadCategory(Identifier id);

	/**
	 * Unbinds the identifier from its concept.
	 */
	void remove(Identifier id);

	/**
	 * The direct parents of a concept that the filter lets through.
	 */
	default Set<Concept> labelsOf(Concept concept, Filter<Concept> filter) {
		return getFilteredParents(concept, filter);
	}

	/**
	 * All ancestors of a concept reachable through parents that the filter lets through.
	 */
	default Set<Concept> allLabelsOf(Concept concept, Filter<Concept> filter) {
		final Set<Concept> result = new LinkedHashSet<>();
		final Deque<Concept> open = new ArrayDeque<>(labelsOf(concept, filter));
		while (!open.isEmpty()) {
			final Concept next = open.pop();
			if (result.add(next)) {
				open.addAll(labelsOf(next, filter));
			}
		}
		return result;
	}

	/**
	 * The concept whose identifier is the given string.
	 */
	default Concept conceptFor(String id) {
		return getConcept(ModelFactory.identifierOf(id));
	}
}
