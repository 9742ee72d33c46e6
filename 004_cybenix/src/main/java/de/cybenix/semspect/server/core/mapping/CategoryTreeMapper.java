/*
 * Maps one concept to an optional category tree by passing it to a fresh CategoryTreeVisitor. The
 * visitor reads this mapper's stores and cache and calls back into it for child trees and property
 * lists. Because children are mapped through this mapper again, the whole tree is built
 * recursively, and each finished subtree is kept in treeCache.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.PropertyDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.support.ExpansionComparators;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CategoryTreeMapper implements StreamMapper<Concept, Optional<CategoryTreeDTO>>
{
    final DefinitionStore definitionStore;
    final CategoryLabeler categoryLabeler;
    /**
     * Filled only by the visitor and never cleared here, so one mapper instance returns the same
     * tree object for a concept on every later call.
     */
    final Map<Concept, CategoryTreeDTO> treeCache = CollectionUtils.newMap();

    CategoryTreeMapper(DefinitionStore definitionStore, CategoryLabeler categoryLabeler)
    {
        this.definitionStore = definitionStore;
        this.categoryLabeler = categoryLabeler;
    }

    public Optional<CategoryTreeDTO> toTree(Concept root)
    {
        return root.accept(new CategoryTreeVisitor(this));
    }

    /**
     * Orders the descriptors by the definition store's dossier order, then builds one PropertyDTO
     * per descriptor holding its identifier, label, description and image URL.
     */
    final List<PropertyDTO> toPropertyDtos(Stream<DossierPropertyDescriptor> input)
    {
        return input
                .sorted(ExpansionComparators.dossierDefinitionOrder(definitionStore))
                .map(property -> new PropertyDTO()
                        .setId(property.getIdentifier())
                        .setLabel(definitionStore.labelOf(property))
                        .setDescription(definitionStore.descriptionOf(property))
                        .setImageUrl(property.getImageUrl()))
                .collect(Collectors.toList());
    }

    @Override
    public Optional<CategoryTreeDTO> apply(Concept root)
    {
        return toTree(root);
    }
}
