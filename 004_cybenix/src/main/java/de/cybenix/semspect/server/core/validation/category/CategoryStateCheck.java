package de.cybenix.semspect.server.core.validation.category;

import de.cybenix.semspect.server.core.error.LabelGoneException;
import de.cybenix.semspect.server.core.error.ObjectLookupException;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.selection.SelectionParser;

/**
 * Class for validating the category state.
 */
public class CategoryStateCheck implements CategoryValidator {

    /**
     * Used only to resolve the ids listed in a category's state; a failed lookup is what this
     * check reports.
     */
    private final SelectionParser categoryService;
    
    /** 
    * Constructor for the category state checks.
    * @param categoryService Category service which will be used for validation.
    * */
    public CategoryStateCheck(SelectionParser categoryService) {
        this.categoryService = categoryService;
    }

    /**
    * Checks a {@link CategoryDefinition}.
    * @param category The category that is being validated.
    * @throws LabelGoneException if there is a violation.
    */
    public void check(CategoryDefinition category) {
        try {
            // The parse result is discarded; a parse that completes means every id in the state
            // could be resolved.
            categoryService.parse(category.getDto().getState().getCategoryIds());
        } catch (ObjectLookupException exception) {
            Object element = exception.getElement();
            // An Identifier element is reported as it is; any other element is turned into an
            // identifier through its string form.
            if (element instanceof Identifier) {
                throw new LabelGoneException((Identifier) element);
            }
            throw new LabelGoneException(ModelFactory.identifierOf(element.toString()));
        }
    }

    /**
    * Template method for {@link Verifier#verify(Object)}.
    * @param object Object to verify.
    */
    @Override
    public void verify(CategoryDefinition object) {
        check(object);
    }
}
