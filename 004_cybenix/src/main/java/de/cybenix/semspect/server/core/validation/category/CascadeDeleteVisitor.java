package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.customcategory.CustomCategoryStore;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.Traversal;
import de.cybenix.semspect.server.core.model.graph.TraversalVisitor;
import de.cybenix.semspect.server.core.support.verification.Verifier;

import java.util.stream.Stream;

/**
 * Visitor that looks up every custom category referenced by a category.
 */
public class CascadeDeleteVisitor implements Verifier, TraversalVisitor<Void> {

    private final CustomCategoryStore categoryRepository;

    /**
     * Constructor for the {@link CascadeDeleteVisitor}.
     * @param categoryRepository repository for custom categories.
     */
    public CascadeDeleteVisitor(CustomCategoryStore categoryRepository) {
        this.categoryRepository = categoryRepository;
    }

    /**
     * Visits the node of the category and all nodes reachable by its relations.
     * @param category Category whose referenced custom categories are looked up.
     */
    public void check(CategoryDefinition category) {
        // Walks the category's own node and, through its relations, every node reachable from it.
        category.toCategory().accept(this);
    }

    @Override
    public Void visitTraversal(Traversal traversal) {
        // A category graph that reaches a traversal fails with UnsupportedOperationException, not
        // with a validation error.
        throw new UnsupportedOperationException();
    }

    @Override
    public Void visitFilteredNode(FilteredNode filteredNode) {
        // Included and excluded concepts are both looked up; the returned categories are
        // discarded. The store lookup is called only for its own effect.
        Stream.concat(
                filteredNode.getNodeType().conjunction().concepts().stream(),
                filteredNode.getNodeType().exclusion().concepts().stream()
        ).filter(Concept::isCategorized)
                .forEach(concept -> categoryRepository.get(concept.getIdentifier()));
        // Every relation is followed into its target recursively. No visited set is kept.
        filteredNode.getRelations().forEach(this::visitEdge);

        // Void visitors return null; only the side effects of the walk matter.
        return null;
    }

    @Override
    public Void visitNode(Node2 node) {
        return node.accept(this);
    }

    @Override
    public Void visitLink(Link link) {
        // A link ends the walk at this branch.
        return null;
    }

    @Override
    public Void visitEdge(Edge edge) {
        // Relations are followed by visiting their target.
        return edge.getTarget().accept(this);
    }

    /**
     * Template method for {@link Verifier#verify(Object)}.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        check((CategoryDefinition) object);
    }
}
