/*
 * Definition cache from top concepts to resource definition holders that also keeps, per holder,
 * the ordered list of columns shown for it. create wires up a fresh registry, labeler and
 * constraints and registers the five fixed relation columns. ConnectionDossierBuilder then fills
 * in definitions and column lists. copyWith, withScope and forModel return a language-rescoped
 * builder that shares the definition store and the column lists.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.error.MissingNodeException;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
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

public class NodeDossierBuilder extends AbstractDefinitionCache<TopConcept, ResourceDefinitionHolder> implements DossierViewService {
    /**
     * Column lists per holder; putColumns replaces any earlier list for the same holder.
     */
    private final Map<ResourceDefinitionHolder, List<DossierPropertyDescriptor>> columnsByDefinition = CollectionUtils.newThrowingMapEmpty(MissingNodeException::new);

    NodeDossierBuilder(Registry<DossierPropertyDescriptor> store, Labeler<DossierPropertyDescriptor> labeler, ScopedConstraints<DossierPropertyDescriptor> constraints) {
        super(store, labeler, constraints);
    }

    /**
     * Creates a dossier builder without copying data.
     * @param messages the context to find messages in
     * @param language the scope of the labels
     */
    public static NodeDossierBuilder create(LocalizedMessages messages, Keyword language, KeyMapper keyMapper) {
        // Labels are resolved from the messages for the given language, with keys mapped by
        // keyMapper.
        NodeDossierBuilder builder = new NodeDossierBuilder(
                RegistryImpl.create(),
                LabelerImpl.create(messages, language, keyMapper),
                ScopedConstraintsImpl.create(messages)
        );

        // These must be registered up front: ConnectionDossierBuilder fetches them through
        // getOrCreateColumn, and buildColumns reuses them through findColumn.
        DossierColumns.addLeftObjectColumn(builder);
        DossierColumns.addLeftObjectLabelColumn(builder);
        DossierColumns.addRightObjectColumn(builder);
        DossierColumns.addRightObjectLabelColumn(builder);
        DossierColumns.addRelationColumn(builder);

        return builder;
    }

    @Override
    public void putColumns(ResourceDefinitionHolder holder, List<DossierPropertyDescriptor> columns) {
        // Stores the caller's list itself, so later changes to that list show up here.
        columnsByDefinition.put(holder, columns);
    }

    @Override
    public List<DossierPropertyDescriptor> columnsOf(ResourceDefinitionHolder definition) {
        return columnsByDefinition.get(definition);
    }

    /**
     * The copy shares the same definition store, with labels and constraints rescoped to the
     * language. putAll copies only the map entries, so the column lists are shared with the original.
     * Changing such a list changes both builders.
     */
    public NodeDossierBuilder copyWith(Keyword language) {
        NodeDossierBuilder builder = new NodeDossierBuilder(
                definitionStore,
                definitionLabels.withScope(language),
                definitionIndex.withConstraintScope(language)
        );
        // Entries are copied after construction so the new builder starts with the same holders
        // and columns.
        builder.columnsByDefinition.putAll(columnsByDefinition);
        super.copyEntriesTo(builder);
        return builder;
    }

    @Override
    public DossierWriter<TopConcept, ResourceDefinitionHolder> withScope(Keyword language) {
        // Same copy as forModel, typed as a writer.
        return copyWith(language);
    }

    @Override
    public DossierViewService forModel(Keyword language) {
        return copyWith(language);
    }
}
