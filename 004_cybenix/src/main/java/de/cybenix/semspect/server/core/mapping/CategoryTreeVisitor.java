/*
 * Builds a category tree for one concept and chooses the steps by the concept's runtime type:
 * plain concepts and categories are built the same way, and nodes are additionally dropped when
 * they count zero objects. Each build first checks exclusion and then reuses or fills the owning
 * mapper's cache. It recurses into the filtered children through the mapper and collects the
 * property definitions of the concept and its filtered descendants.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ConceptVisitor;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Node2;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryTreeDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;
import de.cybenix.semspect.server.core.expansion.FilterFactory;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class CategoryTreeVisitor implements ConceptVisitor<Optional<CategoryTreeDTO>>
{
    final CategoryTreeMapper owner;

    CategoryTreeVisitor(CategoryTreeMapper owner)
    {
        this.owner = owner;
    }

    @Override
    public Optional<CategoryTreeDTO> visitConcept(Concept category)
    {
        return buildTree(category);
    }

    @Override
    public Optional<CategoryTreeDTO> visitCategory(Category2 category)
    {
        return buildTree(category);
    }

    @Override
    public Optional<CategoryTreeDTO> visitNode(Node2 node)
    {
        // The tree is built and cached before the count check, so a node with zero objects still
        // leaves a cache entry even though empty is returned for it.
        Optional<CategoryTreeDTO> tree = buildTree(node);
        // categories without any objects are left out
        if(owner.categoryLabeler.getObjectCount((Concept) node) == 0) return Optional.empty();
        return tree;
    }

    private Optional<CategoryTreeDTO> buildTree(Concept root)
    {
        // Exclusion is tested before the cache lookup, so an excluded concept yields empty even
        // when a tree for it is cached.
        if(owner.categoryLabeler.isExcluded(root))
        {
            return Optional.empty();
        }
        // Built outside computeIfAbsent: the children are mapped through the same cache meanwhile.
        return Optional.of(Optional.ofNullable(owner.treeCache.get(root)).orElseGet(() -> {
            CategoryTreeDTO tree = new CategoryTreeDTO();
            tree.setId(root.getIdentifier().asString())
                    .setLabel(owner.categoryLabeler.getLabel(root))
                    .setDescription(owner.categoryLabeler.getLabel(root))
                    .setImageUrl(owner.categoryLabeler.getLabel(root))
                    .setObjectCount((int) owner.categoryLabeler.getObjectCount(root))
                    .setObjectCountAccuracy("=")
                    .setExplorable(!owner.categoryLabeler.isAbstract(root))
                    .setCustom(root.isCategorized());
            // Each child goes back through the mapper and therefore through a new visitor, so the
            // child's own type decides whether it is kept; children mapped to empty simply vanish
            // from the list.
            tree.setCategories(owner.categoryLabeler.getFilteredChildren(root, FilterFactory.forRootIgnoring(owner.categoryLabeler)).stream()
                    .map(owner)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .collect(Collectors.toList()));
            ObjectDefinitionHolder props = owner.definitionStore.getDefinition(root);
            // The first definition in the concept's holder supplies the default label property and
            // the last supplies the default description property; with a single definition both
            // are the same.
            tree.setDefaultLabelProperty(owner.definitionStore.getFirstDefinition(props).getIdentifier().asString());
            tree.setDefaultDescriptionProperty(owner.definitionStore.getLastDefinition(props).getIdentifier().asString());

            // distinct removes definitions shared by the root and several descendants, so each
            // property appears once before toPropertyDtos sorts the list.
            tree.setProperties(owner.toPropertyDtos(Stream
                    .concat(
                            Stream.of(root),
                            owner.categoryLabeler.getFilteredDescendants(root, FilterFactory.forRootIgnoring(owner.categoryLabeler)).stream())
                    .flatMap(concept -> owner.definitionStore.streamDefinitions(owner.definitionStore.getDefinition(concept))).distinct()));
            owner.treeCache.put(root, tree);
            return tree;
        }));
    }
}
