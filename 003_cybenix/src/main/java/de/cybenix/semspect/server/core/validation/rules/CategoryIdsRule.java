/*
 * Validates the category ids held in a view's state by passing them to the category service. If
 * the service cannot find one of them, the failure is turned into a CategoryConflictException that
 * carries that element's identifier.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.CategoryConflictException;
import de.cybenix.semspect.server.core.exception.ElementNotFoundException;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.term.CategoryService;

public class CategoryIdsRule implements ConstraintRule {

  private final CategoryService categoryService;

  public CategoryIdsRule(CategoryService categoryService) {
    this.categoryService = categoryService;
  }

  @Override
  public void verify(CustomCategoryView view) {
    try {
      // Only ElementNotFoundException is translated; any other exception from the service passes
      // through unchanged.
      categoryService.validate(view.getDto().getState().getCategoryIds());
    } catch (ElementNotFoundException ex) {
      // the unknown element is either an identifier already or converted from its string form
      var element = ex.getElement();
      if (element instanceof Identifier) {
        throw new CategoryConflictException((Identifier) element);
      }
      // An element that is not an Identifier is rebuilt from its string form, so the conflict
      // always reports an Identifier.
      throw new CategoryConflictException(ModelFactory.identifierOf(element.toString()));
    }
  }
}
