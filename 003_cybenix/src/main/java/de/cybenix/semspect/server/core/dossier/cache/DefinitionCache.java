/*
 * Keeps category definitions for Category2 nodes on top of AbstractStore. It adds four maps: the
 * property key list, a primary and a secondary property definition for each category, and the
 * property definitions for each key. Property labels go through their own LabelFormatter, kept
 * apart from the definition labels. create wires the parts and adds the left object columns.
 * copyFor clones the cache into another text scope by re-scoping the formatters and the index and
 * copying every map.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.registry.DefaultLabelFormatter;
import de.cybenix.semspect.server.core.registry.DefaultValueIndex;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.MapObjectRepository;
import de.cybenix.semspect.server.core.registry.ObjectRepository;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.semspect.server.core.exception.NoSuchElementLookupException;
import de.cybenix.semspect.server.core.exception.NoSuchEntityException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionKey;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.label.Label;
import de.cybenix.utils.collections.CollectionUtils;
import lombok.val;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class DefinitionCache extends AbstractStore<Category2, CategoryDefinition> implements Store {

    /**
     * Each category map comes from CollectionUtils.throwingMap with a NoSuchEntityException
     * supplier. The getters below return its get result directly, with no null check or default of
     * their own, so the absent-key case is left to that map.
     */
    private final Map<CategoryDefinition, List<DefinitionKey>> propertiesByConcept = CollectionUtils.throwingMap(NoSuchEntityException::new);
    private final Map<CategoryDefinition, PropertyDefinition> primaryByConcept = CollectionUtils.throwingMap(NoSuchEntityException::new);
    private final Map<CategoryDefinition, PropertyDefinition> secondaryByConcept = CollectionUtils.throwingMap(NoSuchEntityException::new);

    /**
     * Repository of property key values. Copies made by copyFor share this same instance without
     * re-scoping it, unlike propertyLabels.
     */
    private final ObjectRepository<DefinitionKey> propertyValues;
    private final LabelFormatter<DefinitionKey> propertyLabels;
    /**
     * Keyed by DefinitionKey and built with a NoSuchElementLookupException supplier, unlike the
     * three category maps above.
     */
    private final Map<DefinitionKey, List<PropertyDefinition>> definitionsByProperty = CollectionUtils.throwingMap(NoSuchElementLookupException::new);

    /**
     * Package-private, so outside callers go through create, which also registers columns. copyFor
     * calls this constructor directly and then fills the new instance through super.copyInto and
     * putAll.
     */
    DefinitionCache(ObjectRepository<PropertyDefinition> definitions, LabelFormatter<PropertyDefinition> labels, ValueIndex<PropertyDefinition> valueIndex, ObjectRepository<DefinitionKey> propertyValues, LabelFormatter<DefinitionKey> propertyLabels) {
        super(definitions, labels, valueIndex);
        this.propertyValues = propertyValues;
        this.propertyLabels = propertyLabels;
    }
    /**
     * Registers only the two left-side columns, left object and left object label, whereas
     * GraphDefinitionCache.create also adds the right-side and relation columns.
     */
    public static DefinitionCache create(ObjectRepository<PropertyDefinition> definitions, LabelFormatter<PropertyDefinition> labels, ValueIndex<PropertyDefinition> valueIndex, ObjectRepository<DefinitionKey> propertyValues, LabelFormatter<DefinitionKey> propertyLabels) {
        DefinitionCache cache = new DefinitionCache(definitions, labels,
                valueIndex, propertyValues, propertyLabels);

        ConnectionDossierColumns.addLeftObjectColumn(cache);
        ConnectionDossierColumns.addLeftObjectLabelColumn(cache);

        return cache;
    }
    /**
     * Default wiring uses two independent MapObjectRepository instances, one for property
     * definitions and one for key values. It also uses two DefaultLabelFormatter instances built
     * from the same messages, text and mapper, so definition labels and property labels sit in
     * separate formatter objects.
     */
    public static DefinitionCache create(MessageSource messages, Text text, StringMapper mapper) {
        return DefinitionCache.create(
                MapObjectRepository.create(),
                DefaultLabelFormatter.create(messages, text, mapper),
                DefaultValueIndex.create(messages),
                MapObjectRepository.create(),
                DefaultLabelFormatter.create(messages, text, mapper)
        );
    }

    @Override
    public List<DefinitionKey> getPropertyList(CategoryDefinition category) {
        return propertiesByConcept.get(category);
    }
    @Override
    public PropertyDefinition getPrimary(CategoryDefinition category) {
        return primaryByConcept.get(category);
    }
    @Override
    public PropertyDefinition getSecondary(CategoryDefinition category) {
        return secondaryByConcept.get(category);
    }
    @Override
    public void setPrimary(CategoryDefinition category, PropertyDefinition definition) {
        primaryByConcept.put(category, definition);
    }
    @Override
    public void setSecondary(CategoryDefinition category, PropertyDefinition definition) {
        secondaryByConcept.put(category, definition);
    }
    @Override
    public void setPropertyList(CategoryDefinition category, List<DefinitionKey> properties) {
        propertiesByConcept.put(category, properties);
    }

    /**
     * Optional.of throws NullPointerException on null, so this never returns an empty Optional;
     * describe must yield a non-null string.
     */
    @Override
    public Optional<String> getPropertyLabel(DefinitionKey property) {
        return Optional.of(propertyLabels.describe(property));
    }
    @Override
    public <DT> void writeProperty(DefinitionKey property, Label<DT> label, Text text, DT value) {
        propertyLabels.saveWithScope(property, label, text, value);
    }
    @Override
    public List<PropertyDefinition> getDefinitionsFor(DefinitionKey property) {
        return definitionsByProperty.get(property);
    }
    @Override
    public void setDefinitionsFor(DefinitionKey property, List<PropertyDefinition> definitions) {
        definitionsByProperty.put(property, definitions);
    }

    @Override
    public Store copyFor(Text text) {
        // The copy shares definitionStore and propertyValues with this cache. The property
        // formatter, the value index and the property label formatter are re-scoped to text.
        val copy = new DefinitionCache(definitionStore, propertyStore.withScope(text), valueIndex.withScope(text), propertyValues, propertyLabels.withScope(text));
        // Base-class state is copied first. The four maps are then filled with putAll, which puts
        // the entries into the copy's own maps but shares the List values: changing a list in
        // place shows in both caches, while later put calls stay separate.
        super.copyInto(copy);
        copy.propertiesByConcept.putAll(propertiesByConcept);
        copy.primaryByConcept.putAll(primaryByConcept);
        copy.secondaryByConcept.putAll(secondaryByConcept);
        copy.definitionsByProperty.putAll(definitionsByProperty);
        return copy;
    }
    @Override
    public DefinitionStore copyForBase(Text text) {
        return copyFor(text);
    }
}
