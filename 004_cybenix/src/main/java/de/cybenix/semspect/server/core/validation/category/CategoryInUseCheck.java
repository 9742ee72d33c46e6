package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.CustomCategoryInNoCategoryException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.support.verification.Verifier;

/**
 * Checks that the node type of a custom category contains no top concept.
 */
public class CategoryInUseCheck implements Verifier {

    /**
     * Checks if the category is not in use.
     * @param category to be checked.
     */
    public void check(CategoryDefinition category) {
        // The category is converted to a FilteredNode with castTo.
        FilteredNode customCategory = category.toCategory().castTo(FilteredNode.class);
        if (hasAttachedRelations(customCategory)) {
            // The message carries the category identifier as a string.
            throw new CustomCategoryInNoCategoryException(customCategory.getIdentifier().asString());
        }
    }

    /**
     * True when any atom of the node type is a top concept.
     */
    private boolean hasAttachedRelations(FilteredNode filteredNode) {
        return filteredNode.getNodeType().atoms()
                .anyMatch(Concept::isTop);
    }

    /**
     * Verify the validator.
     * @param object Object to verify.
     */
    @Override
    public void verify(Object object) {
        CategoryInUseCheck.this.check((CategoryDefinition) object);
    }
}
