package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.error.CyclicCustomCategoryException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Link;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.graph.NodeVisitor;
import de.cybenix.semspect.server.core.support.Voids;

import java.util.Stack;
import java.util.stream.Collectors;

/**
 * Class, that searches for cycles in the category.
 */
class CycleDetector implements NodeVisitor<Void> {

    private final Identifier rootCategory;
    /**
     * Definitions on the current reference chain from the root. They are put into the exception
     * when a cycle closes.
     */
    private final Stack<CategoryDefinition> path = new Stack<>();
    private final CategoryLabeler categoryRepository;

    /**
     * Constructor for the cycle detection check.
     * @param rootCategory Category which should be checked for its cycles.
     * @param categoryRepository Repository for predefined and custom categories.
     */
    public CycleDetector(Identifier rootCategory, CategoryLabeler categoryRepository) {
        this.rootCategory = rootCategory;
        this.categoryRepository = categoryRepository;
    }

    /**
     * Visits the category node.
     * @param filteredNode Node from where the cycle detection starts.
     * @return Empty when there wasn't a cycle.
     */
    @Override
    public Void visitNode(Node2 filteredNode) {
        return filteredNode.accept(this);
    }

    /**
     * Visits every custom category used by the node.
     * @param filteredNode Category which is a node type.
     * @return Returns empty.
     */
    @Override
    public Void visitFilteredNode(FilteredNode filteredNode) {
        // Only categorized concepts point to custom category definitions. Predefined concepts are
        // not followed.
        filteredNode.streamCategories()
                .filter(Concept::isCategorized)
                .map(Concept::getCategory)
                .forEach(this::visitRelation);
        return Voids.none();
    }

    /**
     * Ends the traversal at a link.
     * @param link Link of the category.
     * @return Returns empty.
     */
    @Override
    public Void visitLink(Link link) {
        return Voids.none();
    }

    /**
     * Visits the definition of a referenced custom category.
     * @param category Checks the category for a possible cycle.
     * @throws CyclicCustomCategoryException if a cycle is found.
     */
    public void visitRelation(Category2 category) {
        // The definition is pushed before the id test, so the reported path ends with the root
        // itself. For example, if root A uses B and B uses A, the path is B then A.
        path.push(categoryRepository.getCategoryDefinition(category));
        if (category.getIdentifier().equals(rootCategory)) {
            throw new CyclicCustomCategoryException(path.stream()
                    .map(CategoryDefinition::getDto)
                    .collect(Collectors.toList()));
        }
        // Depth-first recursion into the referenced definition.
        categoryRepository.getCategoryDefinition(category).toCategory().accept(this);
        // Popped only on normal return. After a throw the path keeps the chain that was reported,
        // so a detector serves one check only.
        path.pop();
    }
}
