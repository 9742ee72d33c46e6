/*
 * Presents two category services as one. Every read goes to the secondary service, and every
 * mutation runs on the primary first and then on the secondary. findDefinitionOrNull and
 * unregister also call both services but return only the secondary's answer. Reads never consult
 * the primary, so the two stay aligned only while changes pass through this wrapper;
 * forEachSecondary lets a caller reach the secondary alone.
 */
package de.cybenix.semspect.server.core.storage.layered;

import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A composite wrapper class that delegates all service calls to two internal services.
 * <p>
 * Queries are answered by the secondary service only, modifications are applied to both services. Deriving a further
 * store from this one is not supported.
 */
public class LayeredStore implements CategoryLabeler {

	private final CategoryLabeler primaryStore;
	private final CategoryLabeler secondaryStore;

	/**
	 * Outside this package, instances come from wrap, which derives the secondary from the
	 * primary.
	 */
	LayeredStore(CategoryLabeler primary, CategoryLabeler secondary) {
		this.primaryStore = primary;
		this.secondaryStore = secondary;
	}

	/**
	 * Creates a new store by wrapping the original one.
	 *
	 * @param primary        The primary service instance that will contain all user modifications.
	 * @param keywordToApply The keyword to apply when generating a secondary store.
	 */
	public static LayeredStore wrap(CategoryLabeler primary, Keyword keywordToApply) {
		// The secondary is the primary's own derived service for the keyword. Writes therefore
		// land in both the base service and the keyword-scoped one, while reads see the
		// keyword-scoped state.
		return new LayeredStore(primary, primary.derive(keywordToApply));
	}


	@Override
	public Concept findDefinition(Identifier identifier) {
		// Reads like this one ignore the primary entirely; its contents matter only to other
		// holders of that service.
		return secondaryStore.findDefinition(identifier);
	}

	@Override
	public Concept findDefinitionOrNull(Identifier identifier) {
		// Both services are queried, but the primary's result is discarded; only the secondary's
		// concept, or null, is returned.
		return applyBoth(i -> i.findDefinitionOrNull(identifier));
	}

	@Override
	public boolean isExcluded(Concept concept) {
		return secondaryStore.isExcluded(concept);
	}

	@Override
	public void setExcluded(Concept concept, boolean value) {
		// Setters write the primary first; if that call throws, the secondary is left unchanged.
		acceptBoth(i -> i.setExcluded(concept, value));
	}

	@Override
	public boolean isComposition(Concept concept) {
		return secondaryStore.isComposition(concept);
	}

	@Override
	public void setComposition(Concept concept, boolean value) {
		acceptBoth(i -> i.setComposition(concept, value));
	}

	@Override
	public boolean isAbstract(Concept concept) {
		return secondaryStore.isAbstract(concept);
	}

	@Override
	public void setAbstract(Concept concept, boolean value) {
		acceptBoth(i -> i.setAbstract(concept, value));
	}

	@Override
	public boolean isDistributiveResidual(Concept concept) {
		return secondaryStore.isDistributiveResidual(concept);
	}

	@Override
	public void setDistributiveResidual(Concept concept, boolean value) {
		acceptBoth(i -> i.setDistributiveResidual(concept, value));
	}

	@Override
	public boolean isDistributive(Concept concept) {
		return secondaryStore.isDistributive(concept);
	}

	@Override
	public void setDistributive(Concept concept, boolean value) {
		acceptBoth(i -> i.setDistributive(concept, value));
	}

	@Override
	public CategoryDefinition getCategoryDefinition(Category2 category) {
		return secondaryStore.getCategoryDefinition(category);
	}

	@Override
	public void setCategoryDefinition(Category2 category, CategoryDefinition definition) {
		acceptBoth(i -> i.setCategoryDefinition(category, definition));
	}

	@Override
	public CategoryLabeler derive(Keyword keyword) {
		// A layered store cannot be derived again, so calling wrap with a LayeredStore as primary
		// fails here.
		throw new NotImplementedException();
	}


	public List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptLabels(Concept concept) {
		return secondaryStore.getConceptLabels(concept);
	}

	public List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptDescription(Concept concept) {
		return secondaryStore.getConceptDescription(concept);
	}

	public void setDefinition(Identifier identifier, Concept concept) {
		acceptBoth(i -> i.setDefinition(identifier, concept));
	}

	@Override
	public void registerConcept(Identifier id) {
		acceptBoth(i -> i.registerConcept(id));
	}

	public Concept getConcept(Identifier id) {
		return secondaryStore.getConcept(id);
	}

	@Override
	public Optional<Concept> findConcept(Identifier id) {
		return secondaryStore.findConcept(id);
	}

	public IdSet getConceptIds(Concept concept) {
		return secondaryStore.getConceptIds(concept);
	}

	public long getObjectCount(Concept concept) {
		return secondaryStore.getObjectCount(concept);
	}

	@Override
	public void setObjectCount(Concept concept, long objectCount) {
		// The same count is written to both services, with no adjustment per layer.
		acceptBoth(i -> i.setObjectCount(concept, objectCount));
	}

	public Set<String> getDescriptions(Concept concept) {
		return secondaryStore.getDescriptions(concept);
	}

	public void addDescription(Concept concept, Element2 element, Keyword keyword, Set<String> description) {
		acceptBoth(i -> i.addDescription(concept, element, keyword, description));
	}

	public void register(Concept concept) {
		acceptBoth(i -> i.register(concept));
	}

	public void put(Identifier id, Concept concept) {
		acceptBoth(i -> i.put(id, concept));
	}

	@Override
	public Set<Concept> getAll() {
		// Returns the secondary's concept set only; concepts present only in the primary are not
		// listed.
		return secondaryStore.getAll();
	}

	public String getConceptAsDl(Concept specific) {
		return secondaryStore.getConceptAsDl(specific);
	}

	public Set<String> getLabels(Concept concept) {
		return secondaryStore.getLabels(concept);
	}

	public String getConceptDocumentation(Concept concept) {
		return secondaryStore.getConceptDocumentation(concept);
	}

	@Override
	public String describe(Identifier conceptId) {
		return secondaryStore.describe(conceptId);
	}

	@Override
	public void addLabel(Concept concept, Element2 element, Keyword keyword, Set<String> labels) {
		acceptBoth(i -> i.addLabel(concept, element, keyword, labels));
	}

	public Set<Concept> getFilteredParents(Concept concept, Filter<Concept> filter) {
		return secondaryStore.getFilteredParents(concept, filter);
	}

	public Set<Concept> getParents(Concept topConcept) {
		return secondaryStore.getParents(topConcept);
	}

	public Set<Concept> getChildren(Concept topConcept) {
		return secondaryStore.getChildren(topConcept);
	}

	@Override
	public Set<Concept> getFilteredChildren(Concept topConcept, Filter<Concept> filter) {
		// The filter is passed through unchanged, so only the secondary's hierarchy decides which
		// children pass.
		return secondaryStore.getFilteredChildren(topConcept, filter);
	}

	@Override
	public Set<Concept> findCategories(Filter<Concept> filter) {
		return secondaryStore.findCategories(filter);
	}

	@Override
	public Set<Concept> rootCategories() {
		return secondaryStore.rootCategories();
	}

	public Set<Concept> getDescendants(Concept topConcept) {
		return secondaryStore.getDescendants(topConcept);
	}

	public Set<Concept> getFilteredDescendants(Concept concept, Filter<Concept> keywordFilter) {
		return secondaryStore.getFilteredDescendants(concept, keywordFilter);
	}

	public Set<Concept> getAncestors(Concept topConcept) {
		return secondaryStore.getAncestors(topConcept);
	}

	public void addSubsumption(Concept subsumee, Concept specific) {
		// The edge is added to both hierarchies, but edges and the parent, child and ancestor
		// queries read only the secondary's.
		acceptBoth(i -> i.addSubsumption(subsumee, specific));
	}

	public void addNode(Concept specific) {
		acceptBoth(i -> i.addNode(specific));
	}

	@Override
	public Stream<Pair<Concept, Concept>> edges() {
		return secondaryStore.edges();
	}


	/**
	 * Applies the consumer operation to the secondary service only.
	 *
	 * @param consumer The operation to use on the secondary service.
	 */
	public void forEachSecondary(Consumer<CategoryLabeler> consumer) {
		// Changes made through this consumer bypass the primary, so afterwards the two services
		// may disagree on that state.
		consumer.accept(secondaryStore);
	}


	// applies the function to both services, only the result of the secondary service is returned
	@Override
	public Stream<Category2> streamCategories() {
		// Only the secondary is streamed; the primary is not touched.
		return secondaryStore.streamCategories();
	}

	@Override
	public void removeLabels(Concept concept) {
		acceptBoth(i -> i.removeLabels(concept));
	}

	@Override
	public Pair<Identifier, Category2> unregister(Category2 category) {
		// The primary's unregister runs and its pair is dropped; the returned pair comes from the
		// secondary.
		return applyBoth(i -> i.unregister(category));
	}

	@Override
	public void unloadCategory(Identifier id) {
		acceptBoth(i -> i.unloadCategory(id));
	}

	@Override
	public void remove(Identifier id) {
		acceptBoth(i -> i.remove(id));
	}

	private <T> T applyBoth(Function<CategoryLabeler, T> func) {
		// The primary is always called first and its return value is ignored. A failure there
		// skips the secondary call and the exception reaches the caller.
		func.apply(primaryStore);
		return func.apply(secondaryStore);
	}

	private void acceptBoth(Consumer<CategoryLabeler> consumer) {
		// Same order as applyBoth without a result: primary first, then secondary, and an
		// exception from the primary skips the secondary.
		consumer.accept(primaryStore);
		consumer.accept(secondaryStore);
	}

	public String getLabel(Concept concept) {
		return secondaryStore.getLabel(concept);
	}


	@Override
	public <DT> void setDistributedRestriction(Concept concept, @Nullable String distributedRestriction) {
		// Like the other setters, this writes to both stores. A null restriction is passed on
		// as given.
		acceptBoth(i -> i.setDistributedRestriction(concept, distributedRestriction));
	}
}
