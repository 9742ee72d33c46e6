/*
 * Maps a model node to the category ids it directly carries, for CategoryResolverFactory's graph
 * walk. A concept yields the ids the labeler returns for it, a category node yields none, and a
 * plain node yields only its own identifier.
 */
package de.cybenix.semspect.server.core.category.resolution;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.ConceptVisitor;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Node2;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.List;
import java.util.stream.Collectors;

class CategoryNodeVisitor implements ConceptVisitor<List<Identifier>>
{

    final CategoryLabeler categoryGraph;
    final CategoryResolverFactory owner;

    CategoryNodeVisitor(CategoryResolverFactory resolverFactory, CategoryLabeler categoryGraph) {
        this.owner = resolverFactory;
        this.categoryGraph = categoryGraph;
    }

    @Override
    public List<Identifier> visitConcept(Concept concept) {
        return ownCategoryIds(concept);
    }

    private List<Identifier> ownCategoryIds(Concept concept) {
        // Collects into a new list in the stream order of the labeler's collection, so callers
        // always get a List whatever collection type the labeler returns.
        return categoryGraph.getConceptIds(concept).stream().collect(Collectors.toList());
    }

    @Override
    public List<Identifier> visitCategory(Category2 node) {
        return noIds(node);
    }

    private List<Identifier> noIds(Category2 node) {
        // A category node adds no ids, so no configured category can match it directly.
        return List.of();
    }

    @Override
    public List<Identifier> visitNode(Node2 node2) {
        return selfIdOf(node2);
    }

    private List<Identifier> selfIdOf(Node2 node) {
        // A plain node can only match a configured category whose id equals its own identifier.
        return List.of(node.getIdentifier());
    }
}
