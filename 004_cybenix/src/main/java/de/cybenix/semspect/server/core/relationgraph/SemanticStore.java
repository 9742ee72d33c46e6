/*
 * Implements RelationGraph mostly by delegating each call to one collaborator: a value map, a
 * scoped constraint store, an object registry, a labeler, a description store, three separate
 * hierarchies and a set of self-inverse relations. Relation calls go to relationHierarchy, inverse
 * calls to inverseHierarchy, and the plain hierarchy calls (parents, children, link, edges and the
 * filtered variants) to mergedHierarchy, so an edge added through one family is not seen by the
 * others. describe first checks a lazily built label map and then falls back to the labeler.
 * withContext and the four scoping methods return a new store that shares every collaborator
 * except the constraint and label stores, which are re-scoped.
 */
package de.cybenix.semspect.server.core.relationgraph;

import de.cybenix.semspect.server.core.error.ElementLookupException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.error.SimpleLookupException;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.registry.HashIdMap;
import de.cybenix.semspect.server.core.registry.IdMap;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.LabelerImpl;
import de.cybenix.semspect.server.core.registry.LabelStore;
import de.cybenix.semspect.server.core.registry.LabelStoreImpl;
import de.cybenix.semspect.server.core.registry.ModelRepository;
import de.cybenix.semspect.server.core.registry.ObjectRegistry;
import de.cybenix.semspect.server.core.registry.ObjectRegistryImpl;
import de.cybenix.semspect.server.core.registry.ScopedConstraints;
import de.cybenix.semspect.server.core.registry.ScopedConstraintsImpl;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.expansion.Hierarchy;
import de.cybenix.semspect.server.core.expansion.SimpleHierarchy;
import de.cybenix.utils.collect.CollectionUtils;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.pair.Pair2;
import de.cybenix.utils.pair.Triple;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Simple composite {@link RelationGraph} implementation with some default
 * collaborators.
 */
public class SemanticStore implements RelationGraph {

    /**
     * Numeric value per concept, read by idOf and written by assign; addTopRelation stores its
     * count here.
     */
    final private IdMap<TopConcept> valueStore;
    /**
     * Target of constraintLabels, addConstraint, removeConstraints and rules; withContext swaps in
     * a copy scoped to the new keyword.
     */
    final private ScopedConstraints<TopConcept> attributeStore;
    /**
     * Concepts and their identifiers; put, bindObject, register, require and the id lookups all
     * act on it, and getAll from here feeds the label map.
     */
    final private ObjectRegistry<TopConcept> objectStore;
    /**
     * Unlike the other stores this field is not final, though this file assigns it only in the
     * constructor; the label map's lambda reads it whenever that lambda runs.
     */
    private Labeler<TopConcept> labelStore;

    /**
     * Written by setLabel.
     */
    final private LabelStore<TopConcept> descriptionStore;

    /**
     * Holds the edges written by addSuperRelation and read by the SubRelations, SuperRelations and
     * getRelationPairs methods.
     */
    final private Hierarchy<TopConcept> relationHierarchy;
    /**
     * Same role as relationHierarchy, for edges written by addInverseSuperRelation.
     */
    final private Hierarchy<TopConcept> inverseHierarchy;

    /**
     * Backs the generic Hierarchy methods; addSuperRelation and addInverseSuperRelation do not
     * write here, and removeRelation does not clear it.
     */
    final private Hierarchy<TopConcept> mergedHierarchy;
    /**
     * Membership alone marks a relation as self-inverse; the same set is handed to every store
     * made by withContext.
     */
    final private Set<TopConcept> selfInverseRelations;
    /**
     * The lambda dereferences labelStore only when invoked, and that field is assigned in the
     * constructor body, which runs after this initializer, so evaluating it at construction would
     * see null. The map pairs every concept from getAll() with labels and describeConstraints
     * output, treating no pair as equal.
     */
    private final ResettableSupplier<Map<TopConcept, String>> labelCache
            = Memoize.lazy(() -> labelStore.pairLabels(
            getAll().stream(),
            this::labels,
            (concept, other) -> describeConstraints(concept),
            (concept, other) -> false
    ));

    /**
     * Package-private; callers use create or createDefault. References are kept as passed, so
     * collaborators stay shared with whoever supplied them.
     */
    SemanticStore(
            IdMap<TopConcept> valueStore,
            ScopedConstraints<TopConcept> attributeStore,
            ObjectRegistry<TopConcept> objectStore,
            Labeler<TopConcept> labelStore,
            LabelStore<TopConcept> descriptionStore,
            Hierarchy<TopConcept> relationHierarchy,
            Hierarchy<TopConcept> inverseHierarchy,
            Hierarchy<TopConcept> mergedHierarchy,
            Set<TopConcept> selfInverseRelations
    ) {
        this.valueStore = valueStore;
        this.attributeStore = attributeStore;
        this.objectStore = objectStore;
        this.labelStore = labelStore;
        this.descriptionStore = descriptionStore;
        this.relationHierarchy = relationHierarchy;
        this.inverseHierarchy = inverseHierarchy;
        this.mergedHierarchy = mergedHierarchy;
        this.selfInverseRelations = selfInverseRelations;
    }

    /**
     * Creates three separate SimpleHierarchy instances so that relation, inverse and merged edges
     * never mix. Starts with an empty self-inverse set.
     */
    public static SemanticStore createDefault(
            LocalizedMessages messages,
            Keyword constraintContext,
            KeyMapper keyMapper
    ) {
        // Arguments follow create's order: values, constraints, registry, labeler, descriptions,
        // then relation, inverse and merged hierarchies.
        return create(
                HashIdMap.create(),
                ScopedConstraintsImpl.create(messages),
                ObjectRegistryImpl.newInstance(),
                LabelerImpl.create(messages, constraintContext, keyMapper),
                LabelStoreImpl.create(),
                SimpleHierarchy.create(),
                SimpleHierarchy.create(),
                SimpleHierarchy.create(),
                CollectionUtils.newSet()
        );
    }

    public static SemanticStore create(
            IdMap<TopConcept> valueStore,
            ScopedConstraints<TopConcept> attributeStore,
            ObjectRegistry<TopConcept> objectStore,
            Labeler<TopConcept> labelStore,
            LabelStore<TopConcept> descriptionStore,
            Hierarchy<TopConcept> relationHierarchy,
            Hierarchy<TopConcept> inverseHierarchy,
            Hierarchy<TopConcept> mergedHierarchy,
            Set<TopConcept> selfInverseRelations
    ) {
        return new SemanticStore(
                valueStore,
                attributeStore,
                objectStore,
                labelStore,
                descriptionStore,
                relationHierarchy,
                inverseHierarchy,
                mergedHierarchy,
                selfInverseRelations
        );
    }

    @Override
    public long idOf(TopConcept concept) {
        return valueStore.idOf(concept);
    }

    @Override
    public void assign(TopConcept concept, long value) {
        valueStore.assign(concept, value);
    }

    @Override
    public Set<String> constraintLabels(TopConcept concept) {
        return attributeStore.constraintLabels(concept);
    }

    @Override
    public void addConstraint(TopConcept concept, Element2 attribute, Keyword constraint, Set<String> value) {
        attributeStore.addConstraint(concept, attribute, constraint, value);
    }

    @Override
    public void removeConstraints(TopConcept concept) {
        attributeStore.removeConstraints(concept);
    }

    @Override
    public TopConcept require(Identifier id) {
        // A registry lookup failure is rethrown as a SimpleLookupException built from the id
        // alone.
        try {
            return objectStore.require(id);
        } catch (ElementLookupException ex) {
            throw new SimpleLookupException(id);
        }
    }

    /**
     * Performs the same registry call as register; addTopRelation uses this one.
     */
    public void registerObject(TopConcept concept) {
        objectStore.register(concept);
    }

    @Override
    public void register(TopConcept concept) {
        objectStore.register(concept);
    }

    @Override
    public void put(Identifier id, TopConcept concept) {
        objectStore.put(id, concept);
    }

    @Override
    public TopConcept remove(Identifier id) {
        return objectStore.remove(id);
    }

    @Override
    public Set<TopConcept> getAll() {
        return objectStore.getAll();
    }

    @Override
    public String describe(TopConcept concept) {
        // A hit costs two supplier reads; a concept missing from the map, such as one not in
        // getAll() when the map was computed, falls through to labelStore.describe.
        if( labelCache.get().containsKey(concept) ) {
            return labelCache.get().get(concept);
        }
        return labelStore.describe(concept);

    }

    @Override
    public Set<String> labels(TopConcept o) {
        return labelStore.labels(o);
    }

    @Override
    public String nameOfId(Identifier id) {
        return labelStore.nameOfId(id);
    }

    @Override
    public void add(
            TopConcept entity,
            Element2 attribute,
            Keyword constraint,
            Set<String> attributeVals
    ) {
        labelStore.add(entity, attribute, constraint, attributeVals);
    }

    @Override
    public void removeLabels(TopConcept entity) {
        labelStore.removeLabels(entity);
    }

    /**
     * Transitive lookups use descendants and ancestors, direct ones use children and parents, all
     * on relationHierarchy only.
     */
    @Override
    public Set<TopConcept> getAllSubRelations(TopConcept concept) {
        return relationHierarchy.descendants(concept);
    }

    @Override
    public Set<TopConcept> getSubRelations(TopConcept concept) {
        return relationHierarchy.children(concept);
    }

    @Override
    public Set<TopConcept> getAllSuperRelations(TopConcept concept) {
        return relationHierarchy.ancestors(concept);
    }

    @Override
    public Set<TopConcept> getSuperRelations(TopConcept concept) {
        return relationHierarchy.parents(concept);
    }

    @Override
    public void addSuperRelation(TopConcept concept, TopConcept superConcept) {
        relationHierarchy.link(concept, superConcept);
    }

    /**
     * Only the relation and inverse hierarchies are touched here; mergedHierarchy entries are
     * removed through removeFromHierarchy.
     */
    @Override
    public void removeRelation(TopConcept concept) {
        // Only the hierarchy edges go; the concept keeps its registry entry, labels, constraints
        // and self-inverse mark.
        relationHierarchy.removeFromHierarchy(concept);
        inverseHierarchy.removeFromHierarchy(concept);
    }

    /**
     * Pairs come from the relation hierarchy; getInverseRelationPairs gives the inverse hierarchy's
     * pairs.
     */
    @Override
    public Stream<Pair2<TopConcept, TopConcept>> getRelationPairs() {
        return relationHierarchy.edges();
    }

    /**
     * Mirrors the relation lookups, but on inverseHierarchy.
     */
    @Override
    public Set<TopConcept> getAllInverseSubRelations(TopConcept concept) {
        return inverseHierarchy.descendants(concept);
    }

    @Override
    public Set<TopConcept> getInverseSubRelations(TopConcept concept) {
        return inverseHierarchy.children(concept);
    }

    @Override
    public Set<TopConcept> getInverseSuperRelations(TopConcept concept) {
        return inverseHierarchy.parents(concept);
    }

    @Override
    public void addInverseSuperRelation(TopConcept concept, TopConcept superConcept) {
        inverseHierarchy.link(concept, superConcept);
    }

    @Override
    public Stream<Pair2<TopConcept, TopConcept>> getInverseRelationPairs() {
        return inverseHierarchy.edges();
    }

    /**
     * The concept is created from the fixed TopConcept.TOP_RELATION and registered before labels,
     * description and value are set. Example: addTopRelation(7, null) makes idOf of that concept
     * return 7 and binds no resource name.
     */
    @Override
    public void addTopRelation(long count, Identifier resourceName) {
        final TopConcept topRelation = ModelFactory.topConceptOf(TopConcept.TOP_RELATION);
        registerObject(topRelation);
        add(topRelation, Elements.named("relation.toprelation.label"));
        addConstraint(topRelation, Elements.named("relation.toprelation.description"));
        assign(topRelation, count);
        // With a null resourceName no extra identifier is bound; otherwise bindObject adds it
        // through objectStore.put.
        if (null != resourceName) {
            bindObject(resourceName, topRelation);
        }
    }

    @Override
    public TopConcept getTopRelation() {
        // require already rethrows registry failures as SimpleLookupException, so this handler
        // turns a failure into ServerError only when the exception that arrives is an
        // ElementLookupException.
        try {
            return require(TopConcept.TOP_RELATION);
        } catch (ElementLookupException ex) {
            throw new ServerError(
                    "Top relation not found. " +
                            "Make sure you called addTopRelation() during initialization"
            );
        }
    }

    @Override
    public boolean isSelfInverse(TopConcept concept) {
        // In this file only markSelfInverse adds to the set, so any concept never passed to it
        // yields false.
        return selfInverseRelations.contains(concept);
    }

    @Override
    public void markSelfInverse(TopConcept concept) {
        selfInverseRelations.add(concept);
    }

    /**
     * Only the attribute and label stores are re-scoped. Values, objects, descriptions,
     * hierarchies and the self-inverse set are shared, so writes through either store show up in
     * both.
     */
    public SemanticStore withContext(Keyword constraintContext) {
        // Each call builds a new store and, with it, a new label map computed from the re-scoped
        // labeler, so a scoped store never reuses its parent's map.
        return new SemanticStore(
                this.valueStore,
                this.attributeStore.withConstraintScope(constraintContext),
                this.objectStore,
                this.labelStore.withScope(constraintContext),
                this.descriptionStore,
                this.relationHierarchy,
                this.inverseHierarchy,
                this.mergedHierarchy,
                this.selfInverseRelations
        );
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> relations(TopConcept entity) {
        return labelStore.relations(entity);
    }

    @Override
    public List<Triple<Element2, Keyword, ? extends Set<String>>> rules(TopConcept entity) {
        return attributeStore.rules(entity);
    }

    public void bindObject(Identifier id, TopConcept concept) {
        // Same registry call as put.
        objectStore.put(id, concept);
    }

    @Override
    public void removeById(Identifier id) {
        objectStore.removeById(id);
    }

    @Override
    public TopConcept getById(Identifier id) {
        return objectStore.getById(id);
    }

    @Override
    public Optional<TopConcept> findById(Identifier id) {
        return objectStore.findById(id);
    }

    @Override
    public IdSet namesOf(TopConcept concept) {
        return objectStore.namesOf(concept);
    }

    /**
     * From here to edges, every hierarchy method reads or writes mergedHierarchy only.
     */
    @Override
    public Set<TopConcept> parents(TopConcept concept) {
        return mergedHierarchy.parents(concept);
    }

    @Override
    public void removeFromHierarchy(TopConcept concept) {
        mergedHierarchy.removeFromHierarchy(concept);
    }

    @Override
    public Set<TopConcept> descendants(TopConcept concept) {
        return mergedHierarchy.descendants(concept);
    }

    @Override
    public Set<TopConcept> children(TopConcept concept) {
        return mergedHierarchy.children(concept);
    }

    @Override
    public Set<TopConcept> ancestorsFiltered(TopConcept concept, Filter<TopConcept> filter) {
        return mergedHierarchy.ancestorsFiltered(concept, filter);
    }

    @Override
    public Set<TopConcept> ancestors(TopConcept concept) {
        return mergedHierarchy.ancestors(concept);
    }

    @Override
    public Set<TopConcept> descendantsFiltered(TopConcept concept, Filter<TopConcept> filter) {
        return mergedHierarchy.descendantsFiltered(concept, filter);
    }

    @Override
    public Set<TopConcept> parentsFiltered(TopConcept concept, Filter<TopConcept> filter) {
        return mergedHierarchy.parentsFiltered(concept, filter);
    }

    @Override
    public void link(TopConcept child, TopConcept parent) {
        mergedHierarchy.link(child, parent);
    }

    @Override
    public Stream<Pair2<TopConcept, TopConcept>> edges() {
        return mergedHierarchy.edges();
    }

    /**
     * Goes through describe, so it returns the label map or labeler text and not what setLabel
     * stored in descriptionStore.
     */
    @Override
    public String getLabel(TopConcept objVal) {
        return describe(objVal);
    }

    @Override
    public <DT> void setLabel(TopConcept objVal, @Nullable String description) {
        descriptionStore.setLabel(objVal, description);
    }

    /**
     * forLanguage, scoped, withScope and withConstraintScope all return withContext's result, so a
     * language key and a constraint scope re-scope the same two stores.
     */
    @Override
    public RelationGraph forLanguage(Keyword language) {
        return withContext(language);
    }

    @Override
    public ModelRepository scoped(Keyword scope) {
        return withContext(scope);
    }

    /**
     * The raw Labeler returned here is a whole SemanticStore, not the underlying labeler alone.
     */
    @Override
    public Labeler withScope(Keyword scope) {
        return withContext(scope);
    }

    @Override
    public ScopedConstraints withConstraintScope(Keyword scope) {
        return withContext(scope);
    }
}
