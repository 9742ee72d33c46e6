package de.cybenix.semspect.server.core.service.exploration.category;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.SimpleLookupException;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.expansion.Hierarchy;
import de.cybenix.semspect.server.core.expansion.SimpleHierarchy;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.registry.HashIdMap;
import de.cybenix.semspect.server.core.registry.IdMap;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.LabelStore;
import de.cybenix.semspect.server.core.registry.LabelStoreImpl;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.LabelerImpl;
import de.cybenix.semspect.server.core.registry.ObjectRegistry;
import de.cybenix.semspect.server.core.registry.ObjectRegistryImpl;
import de.cybenix.semspect.server.core.registry.ScopedConstraints;
import de.cybenix.semspect.server.core.registry.ScopedConstraintsImpl;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.support.ToggleSet;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.pair.Pair;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * In-memory category store. Concepts and the identifiers bound to them, labels, descriptions,
 * the subsumption hierarchy and the per-concept ids (counts) each live in their own component;
 * the five flags live in ToggleSets held here.
 */
public class DefaultCategoryLabeler implements CategoryLabeler {
    private final ObjectRegistry<Concept> concepts;
    private final Labeler<Concept> labels;
    private final ScopedConstraints<Concept> descriptions;
    private final LabelStore<Concept> restrictions;
    private final Hierarchy<Concept> hierarchy;
    private final IdMap<Concept> objectCounts;

    private final Map<Category2, CategoryDefinition> definitions = CollectionUtils.newMap();

    /**
     * Flags are kept apart from the concept registry, so removing a concept does not clear them.
     */
    private final ToggleSet<Concept> excluded = new ToggleSet<>();
    private final ToggleSet<Concept> composition = new ToggleSet<>();
    private final ToggleSet<Concept> abstractConcepts = new ToggleSet<>();
    private final ToggleSet<Concept> distributiveResidual = new ToggleSet<>();
    private final ToggleSet<Concept> distributive = new ToggleSet<>();

    /**
     * Built on the first getLabel call from the concepts registered at that moment. Concepts whose
     * labels overlap with another concept's labels get their bound identifiers joined with "="
     * instead; concepts missing from the map fall back to labels.describe.
     */
    private final ResettableSupplier<Map<Concept, String>> labelCache;

    DefaultCategoryLabeler(
            ObjectRegistry<Concept> concepts,
            Labeler<Concept> labels,
            ScopedConstraints<Concept> descriptions,
            LabelStore<Concept> restrictions,
            Hierarchy<Concept> hierarchy,
            IdMap<Concept> objectCounts) {
        this.concepts = concepts;
        this.labels = labels;
        this.descriptions = descriptions;
        this.restrictions = restrictions;
        this.hierarchy = hierarchy;
        this.objectCounts = objectCounts;
        this.labelCache = Memoize.lazy(() -> labels.pairLabels(
                getAll().stream(),
                this::getLabels,
                (concept, other) -> getConceptIds(concept).stream()
                        .map(this::describe)
                        .collect(Collectors.joining("=")),
                (concept, other) -> false));
    }

    /**
     * Starts empty, with a new hierarchy and a new id map.
     */
    public static DefaultCategoryLabeler create(LocalizedMessages messages, Keyword keyword, KeyMapper keyMapper) {
        return new DefaultCategoryLabeler(
                ObjectRegistryImpl.newInstance(),
                LabelerImpl.create(messages, keyword, keyMapper),
                ScopedConstraintsImpl.create(messages),
                LabelStoreImpl.create(),
                SimpleHierarchy.create(),
                HashIdMap.create());
    }

    /**
     * Rethrows registry misses as SimpleLookupException carrying the requested identifier.
     */
    @Override
    public Concept findDefinition(Identifier identifier) {
        try {
            return concepts.require(identifier);
        } catch (ElementLookupException ex) {
            throw new SimpleLookupException(identifier);
        }
    }

    @Override
    public Concept findDefinitionOrNull(Identifier identifier) {
        return concepts.findById(identifier).orElse(null);
    }

    @Override
    public boolean isExcluded(Concept concept) {
        return excluded.isMember(concept);
    }

    @Override
    public void setExcluded(Concept concept, boolean value) {
        excluded.setMember(concept, value);
    }

    @Override
    public boolean isComposition(Concept concept) {
        return composition.isMember(concept);
    }

    @Override
    public void setComposition(Concept concept, boolean value) {
        composition.setMember(concept, value);
    }

    @Override
    public boolean isAbstract(Concept concept) {
        return abstractConcepts.isMember(concept);
    }

    @Override
    public void setAbstract(Concept concept, boolean value) {
        abstractConcepts.setMember(concept, value);
    }

    @Override
    public boolean isDistributiveResidual(Concept concept) {
        return distributiveResidual.isMember(concept);
    }

    @Override
    public void setDistributiveResidual(Concept concept, boolean value) {
        distributiveResidual.setMember(concept, value);
    }

    @Override
    public boolean isDistributive(Concept concept) {
        return distributive.isMember(concept);
    }

    @Override
    public void setDistributive(Concept concept, boolean value) {
        distributive.setMember(concept, value);
    }

    @Override
    public CategoryDefinition getCategoryDefinition(Category2 category) {
        return definitions.get(category);
    }

    @Override
    public void setCategoryDefinition(Category2 category, CategoryDefinition definition) {
        definitions.put(category, definition);
    }

    /**
     * Builds a new registry and hierarchy with the same concepts, bindings and edges, and labels
     * and descriptions scoped to the keyword. The id map and the restrictions are shared, so ids
     * assigned on the copy also change this store. Flags and category definitions are copied.
     */
    @Override
    public CategoryLabeler derive(Keyword keyword) {
        final DefaultCategoryLabeler copy = new DefaultCategoryLabeler(
                ObjectRegistryImpl.newInstance(),
                labels.withScope(keyword),
                descriptions.withConstraintScope(keyword),
                restrictions,
                SimpleHierarchy.create(),
                objectCounts);

        getAll().forEach(concept -> {
            copy.register(concept);
            getConceptIds(concept).stream().forEach(identifier -> copy.put(identifier, concept));
        });
        // Edges come as (parent, child); the child is the subsumee.
        hierarchy.edges().forEach(edge -> copy.addSubsumption(edge.value(), edge.key()));

        copy.excluded.addAllFrom(excluded);
        copy.composition.addAllFrom(composition);
        copy.abstractConcepts.addAllFrom(abstractConcepts);
        copy.distributiveResidual.addAllFrom(distributiveResidual);
        copy.distributive.addAllFrom(distributive);
        copy.definitions.putAll(definitions);
        return copy;
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptLabels(Concept concept) {
        return labels.relations(concept);
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> getConceptDescription(Concept concept) {
        return descriptions.rules(concept);
    }

    @Override
    public void setDefinition(Identifier identifier, Concept concept) {
        concepts.put(identifier, concept);
    }

    /**
     * Registers the concept of the identifier and binds the identifier to it.
     */
    @Override
    public void registerConcept(Identifier id) {
        final Concept concept = ModelFactory.conceptOf(id);
        register(concept);
        put(id, concept);
    }

    /**
     * A bound identifier, else the concept's own (a custom category is bound only under its database id).
     */
    @Override
    public Concept getConcept(Identifier id) {
        return concepts.findById(id).orElseGet(() -> concepts.require(id));
    }

    @Override
    public Optional<Concept> findConcept(Identifier id) {
        return concepts.findById(id);
    }

    @Override
    public IdSet getConceptIds(Concept concept) {
        return concepts.namesOf(concept);
    }

    @Override
    public long getObjectCount(Concept concept) {
        return objectCounts.idOf(concept);
    }

    @Override
    public void setObjectCount(Concept concept, long objectCount) {
        objectCounts.assign(concept, objectCount);
    }

    @Override
    public Set<String> getDescriptions(Concept concept) {
        return descriptions.constraintLabels(concept);
    }

    @Override
    public void addDescription(Concept concept, Element2 element, Keyword keyword, Set<String> description) {
        descriptions.addConstraint(concept, element, keyword, description);
    }

    @Override
    public void register(Concept concept) {
        concepts.register(concept);
    }

    @Override
    public void put(Identifier id, Concept concept) {
        concepts.put(id, concept);
    }

    @Override
    public Set<Concept> getAll() {
        return concepts.getAll();
    }

    /**
     * The concept's name, formatted from its identifier.
     */
    @Override
    public String getConceptAsDl(Concept specific) {
        return labels.nameOf(specific);
    }

    @Override
    public Set<String> getLabels(Concept concept) {
        return labels.labels(concept);
    }

    /**
     * The concept's descriptions joined with ", ".
     */
    @Override
    public String getConceptDocumentation(Concept concept) {
        return descriptions.describeConstraints(concept);
    }

    @Override
    public String describe(Identifier conceptId) {
        return labels.nameOfId(conceptId);
    }

    @Override
    public void addLabel(Concept concept, Element2 element, Keyword keyword, Set<String> labels) {
        this.labels.add(concept, element, keyword, labels);
        labelCache.reset();
    }

    @Override
    public Set<Concept> getFilteredParents(Concept concept, Filter<Concept> filter) {
        return hierarchy.parentsFiltered(concept, filter);
    }

    @Override
    public Set<Concept> getParents(Concept topConcept) {
        return hierarchy.parents(topConcept);
    }

    @Override
    public Set<Concept> getChildren(Concept topConcept) {
        return hierarchy.children(topConcept);
    }

    /**
     * Children the filter hides are replaced by their own children; excluded ones are dropped.
     */
    @Override
    public Set<Concept> getFilteredChildren(Concept topConcept, Filter<Concept> filter) {
        return hierarchy.expandChildren(topConcept, filter);
    }

    @Override
    public Set<Concept> findCategories(Filter<Concept> filter) {
        return hierarchy.expandAll(getAll(), filter);
    }

    @Override
    public Set<Concept> rootCategories() {
        return hierarchy.roots(getAll());
    }

    @Override
    public Set<Concept> getDescendants(Concept topConcept) {
        return hierarchy.descendants(topConcept);
    }

    @Override
    public Set<Concept> getFilteredDescendants(Concept concept, Filter<Concept> keywordFilter) {
        return hierarchy.descendantsFiltered(concept, keywordFilter);
    }

    @Override
    public Set<Concept> getAncestors(Concept topConcept) {
        return hierarchy.ancestors(topConcept);
    }

    /**
     * The subsumee becomes a child of the more general concept.
     */
    @Override
    public void addSubsumption(Concept subsumee, Concept specific) {
        hierarchy.link(subsumee, specific);
    }

    /**
     * Registers the concept, so it is part of the store even without any edge.
     */
    @Override
    public void addNode(Concept specific) {
        register(specific);
    }

    /**
     * Each pair is (parent, child).
     */
    @Override
    public Stream<Pair<Concept, Concept>> edges() {
        return hierarchy.edges().map(edge -> new Pair<>(edge.key(), edge.value()));
    }

    /**
     * A cached label wins. A concept registered after the cache was built gets labels.describe.
     */
    @Override
    public String getLabel(Concept concept) {
        if (labelCache.get().containsKey(concept)) {
            return labelCache.get().get(concept);
        }
        return labels.describe(concept);
    }

    @Override
    public <DT> void setDistributedRestriction(Concept concept, @Nullable String distributedRestriction) {
        restrictions.setLabel(concept, distributedRestriction);
    }

    @Override
    public Stream<Category2> streamCategories() {
        return definitions.keySet().stream();
    }

    @Override
    public void removeLabels(Concept concept) {
        labels.removeLabels(concept);
        descriptions.removeConstraints(concept);
        labelCache.reset();
    }

    /**
     * The database id comes from the category's definition; a category without one is bound only
     * under its own identifier. Calling it again for the same category changes nothing.
     */
    @Override
    public Pair<Identifier, Category2> unregister(Category2 category) {
        final Identifier databaseId = Optional.ofNullable(definitions.remove(category))
                .flatMap(CategoryDefinition::getDatabaseId)
                .orElse(category.getIdentifier());
        concepts.removeById(databaseId);
        concepts.unregister(category);
        hierarchy.removeFromHierarchy(category);
        return Pair.of(databaseId, category);
    }

    @Override
    public void unloadCategory(Identifier id) {
        hierarchy.removeFromHierarchy(findDefinition(id));
    }

    @Override
    public void remove(Identifier id) {
        concepts.removeById(id);
    }
}
