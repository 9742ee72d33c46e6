/*
 * Keeps dossier definitions for TopRelation nodes on top of AbstractStore, plus an ordered list of
 * property definitions for each dossier definition, which serves as its column list. create
 * registers the five standard connection columns that DossierBuilder later fetches by URL and
 * appends to every relation's list.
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
import de.cybenix.semspect.server.core.exception.NoSuchEntityException;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.List;
import java.util.Map;

public class GraphDefinitionCache extends AbstractStore<TopRelation, DossierDefinition> implements GraphDefinitionStore {
    /**
     * Built by throwingMap with a NoSuchEntityException supplier. getDefinitionsFor returns its
     * get result as is, and GraphDefinitionStore.streamDefinitions streams that list.
     */
    private final Map<DossierDefinition, List<PropertyDefinition>> definitionLists = CollectionUtils
            .<DossierDefinition, List<PropertyDefinition>>throwingMap(NoSuchEntityException::new);

    GraphDefinitionCache(ObjectRepository<PropertyDefinition> definitions, LabelFormatter<PropertyDefinition> labels, ValueIndex<PropertyDefinition> valueIndex) {
        super(definitions, labels, valueIndex);
    }
    public static GraphDefinitionCache create(MessageSource messages, Text text, StringMapper mapper) {
        var cache = new GraphDefinitionCache(
                MapObjectRepository.create(),
                DefaultLabelFormatter.create(messages, text, mapper),
                DefaultValueIndex.create(messages)
        );

        // Registration order is left object, left object label, right object, right object label,
        // relation. buildGraph fetches all five again through getByUrl.
        ConnectionDossierColumns.addLeftObjectColumn(cache);
        ConnectionDossierColumns.addLeftObjectLabelColumn(cache);
        ConnectionDossierColumns.addRightObjectColumn(cache);
        ConnectionDossierColumns.addRightObjectLabelColumn(cache);
        ConnectionDossierColumns.addRelationColumn(cache);
        return cache;
    }

    @Override
    public void setDefinitionsFor(DossierDefinition definition, List<PropertyDefinition> definitions) {
        // Stores the caller's list itself, not a copy, and replaces any earlier list for that
        // definition.
        definitionLists.put(definition, definitions);
    }
    @Override
    public List<PropertyDefinition> getDefinitionsFor(DossierDefinition definition) {
        return definitionLists.get(definition);
    }

    @Override
    public DefinitionStore<TopRelation, DossierDefinition> copyForBase(Text text) {
        // Builds a fresh cache on the same definitionStore, with the property formatter and value
        // index re-scoped to text. The new instance has its own empty definitionLists map, and
        // create's column registration is not run for it.
        return new GraphDefinitionCache(
                definitionStore, propertyStore.withScope(text), valueIndex.withScope(text)
        );
    }
}
