/*
 * Rejects a custom category that amounts to nothing more than one predefined concept. check casts
 * the definition to a FilteredNode and passes it to checkCustomCategory. That method returns
 * quietly as soon as it finds any extra content: attached targets, a fetch strategy or a property
 * filter. Otherwise it asks predefinedOf whether the node type is a single concept and, if so,
 * throws InvalidCustomCategoryDefinitionException naming that concept.
 */
package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.InvalidCustomCategoryDefinitionException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.selection.Selection;

import java.util.Optional;

import org.tinylog.Logger;

/**
 * Check for predefined categories.
 */
public class PredefinedCategoryCheck implements CategoryValidator {

    /**
     * Checks that the custom category is not just a predefined category.
     * @param category to be validated.
     * @throws InvalidCustomCategoryDefinitionException
     *     if the custom category consists of a single predefined category only.
     */
    public void check(CategoryDefinition category) {
        // A definition whose node is not a FilteredNode raises ServerError instead of a validation
        // error.
        FilteredNode customCategory = category.toCategory()
                .orThrow(FilteredNode.class, ServerError::new);
        checkCustomCategory(customCategory);
    }

    void checkCustomCategory(FilteredNode customCategory) {
        // Any one of these early returns makes the category acceptable; their order only decides
        // which debug message is logged.
        if (customCategory.getTargets().findAny().isPresent()) {
            Logger.debug("Custom category has relations attached to it => Not just a predefined category");
            return;
        }
        if (!customCategory.getFetchStrategy().isEmpty()) {
            Logger.debug("Custom category has objectId Filter => Not just a predefined category");
            return;
        }
        if (!customCategory.getPropertyFilter().isEmpty()) {
            Logger.debug("Custom category has propertyFilter attached => Not just a predefined category");
            return;
        }
        Optional<Concept> predefined = predefinedOf(customCategory.getNodeType());
        if (!predefined.isPresent()) {
            Logger.debug("Custom category has a complex category definition => Not just a predefined category");
            return;
        }
        throw new InvalidCustomCategoryDefinitionException(predefined.get());
    }

    Optional<Concept> predefinedOf(Selection selection) {
        // Exclusions are tested first, so conjunction {A} with exclusion {C} yields empty, while
        // {A} with no exclusion yields A. Two conjuncts, or none, also yield empty.
        if (!selection.exclusion().concepts().isEmpty()) {
            return Optional.empty();
        } else if (selection.conjunction().concepts().size() == 1) {
            return Optional.of(selection.conjunction().concepts().iterator().next());
        }
        return Optional.empty();
    }

    /**
     * Verify the validator.
     * @param object Object to verify.
     */
    @Override
    public void verify(CategoryDefinition object) {
        PredefinedCategoryCheck.this.check(object);
    }
}
