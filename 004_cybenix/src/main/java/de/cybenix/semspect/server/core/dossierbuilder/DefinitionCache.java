package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.error.MissingNodeException;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierValueMarker;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.model.label.Element2;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.LabelerImpl;
import de.cybenix.semspect.server.core.registry.Registry;
import de.cybenix.semspect.server.core.registry.RegistryImpl;
import de.cybenix.semspect.server.core.registry.ScopedConstraints;
import de.cybenix.semspect.server.core.registry.ScopedConstraintsImpl;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Category definitions plus, per category, an ordered property-value list, a first and a last
 * property definition, and per property value the definitions that belong to it.
 */
public class DefinitionCache extends AbstractDefinitionCache<Concept, ObjectDefinitionHolder> implements DefinitionStore {

    /**
     * The three per-category maps throw MissingNodeException for an unknown definition holder, so
     * the getters below go through that map and not through a plain map lookup.
     */
    private final Map<ObjectDefinitionHolder, List<DossierValueMarker>> propertiesByConcept = CollectionUtils.newThrowingMapEmpty(MissingNodeException::new);
    private final Map<ObjectDefinitionHolder, DossierPropertyDescriptor> firstByConcept = CollectionUtils.newThrowingMapEmpty(MissingNodeException::new);
    private final Map<ObjectDefinitionHolder, DossierPropertyDescriptor> lastByConcept = CollectionUtils.newThrowingMapEmpty(MissingNodeException::new);

    private final Registry<DossierValueMarker> propertyValues;
    private final Labeler<DossierValueMarker> propertyLabels;
    /**
     * This map uses the subclass cache exception (MissingEdgeException), unlike the per-category
     * maps above.
     */
    private final Map<DossierValueMarker, List<DossierPropertyDescriptor>> definitionsByProperty = newCache();

    /**
     * Package-private: building through the constructor registers no columns. Use create(...) for
     * a ready cache, or deriveStore, which copies existing state.
     */
    DefinitionCache(Registry<DossierPropertyDescriptor> definitions, Labeler<DossierPropertyDescriptor> labels, ScopedConstraints<DossierPropertyDescriptor> constraints, Registry<DossierValueMarker> propertyValues, Labeler<DossierValueMarker> propertyLabels) {
        super(definitions, labels, constraints);
        this.propertyValues = propertyValues;
        this.propertyLabels = propertyLabels;
    }

    /**
     * Registers the object column and then the predecessor count column on the new cache before
     * returning it.
     */
    public static DefinitionCache create(Registry<DossierPropertyDescriptor> definitions, Labeler<DossierPropertyDescriptor> labels, ScopedConstraints<DossierPropertyDescriptor> constraints, Registry<DossierValueMarker> propertyValues, Labeler<DossierValueMarker> propertyLabels) {
        DefinitionCache cache = new DefinitionCache(definitions, labels,
                constraints, propertyValues, propertyLabels);

        DossierColumns.addObjectColumn(cache);
        DossierColumns.addPredecessorCountColumn(cache);

        return cache;
    }

    /**
     * Builds two separate registries and two separate labelers from the same messages, keyword and
     * mapper. Definition labels and property-value labels are kept apart.
     */
    public static DefinitionCache create(LocalizedMessages messages, Keyword model, KeyMapper keyMapper) {
        return DefinitionCache.create(
                RegistryImpl.create(),
                LabelerImpl.create(messages, model, keyMapper),
                ScopedConstraintsImpl.create(messages),
                RegistryImpl.create(),
                LabelerImpl.create(messages, model, keyMapper)
        );
    }

    @Override
    public List<DossierValueMarker> listProperties(ObjectDefinitionHolder entity) {
        return propertiesByConcept.get(entity);
    }

    @Override
    public DossierPropertyDescriptor getFirstDefinition(ObjectDefinitionHolder entity) {
        return firstByConcept.get(entity);
    }

    @Override
    public DossierPropertyDescriptor getLastDefinition(ObjectDefinitionHolder entity) {
        return lastByConcept.get(entity);
    }

    @Override
    public void addDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        firstByConcept.put(entity, definition);
    }

    @Override
    public void insertDefinition(ObjectDefinitionHolder entity, DossierPropertyDescriptor definition) {
        lastByConcept.put(entity, definition);
    }

    @Override
    public void setProperties(ObjectDefinitionHolder entity, List<DossierValueMarker> properties) {
        propertiesByConcept.put(entity, properties);
    }

    @Override
    public Optional<String> findValueLabel(DossierValueMarker propertyValue) {
        // Optional.of throws NullPointerException if describe returns null. When describe returns
        // a value, the result is never empty.
        return Optional.of(propertyLabels.describe(propertyValue));
    }

    @Override
    public void addValueLabel(DossierValueMarker propertyValue, Element2 source, Keyword keyword, Set<String> value) {
        // The value is stored through the property-value labeler, under the source and keyword.
        propertyLabels.add(propertyValue, source, keyword, value);
    }

    @Override
    public List<DossierPropertyDescriptor> getDefinitions(DossierValueMarker propertyValue) {
        return definitionsByProperty.get(propertyValue);
    }

    @Override
    public void setDefinitions(DossierValueMarker propertyValue, List<DossierPropertyDescriptor> definitions) {
        definitionsByProperty.put(propertyValue, definitions);
    }

    /**
     * The copy shares the definition registry and the property values with this cache. Its
     * definition labels, constraints and property-value labels are rescoped to keyword.
     */
    @Override
    public DefinitionStore deriveStore(Keyword keyword) {
        DefinitionCache copy = new DefinitionCache(definitionStore, definitionLabels.withScope(keyword), definitionIndex.withConstraintScope(keyword), propertyValues, propertyLabels.withScope(keyword));
        // The copy is built with the constructor, so create's column registration is not repeated.
        // Base state comes over through copyEntriesTo.
        super.copyEntriesTo(copy);
        // putAll fills new maps, so later set calls on either cache do not show in the other. The
        // lists held as values are the same objects.
        copy.propertiesByConcept.putAll(propertiesByConcept);
        copy.firstByConcept.putAll(firstByConcept);
        copy.lastByConcept.putAll(lastByConcept);
        copy.definitionsByProperty.putAll(definitionsByProperty);
        return copy;
    }
}
