/*
 * Rejects a custom category that only restates a single predefined category. A definition passes
 * if it has relations, an object filter, a property filter, any excluded category, or anything
 * other than exactly one included category. Otherwise the rule throws PredefinedCategoryException
 * with that one category. Each early return logs why the definition is more than a predefined
 * category.
 */
package de.cybenix.semspect.server.core.validation.rules;

import de.cybenix.semspect.server.core.exception.MissingValueException;
import de.cybenix.semspect.server.core.exception.PredefinedCategoryException;
import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.CustomCategoryView;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.term.Selector;

import java.util.Optional;

import org.tinylog.Logger;

public class PredefinedCategoryRule implements ConstraintRule {

  @Override
  public void verify(CustomCategoryView value) {
    // A resolved definition that cannot be cast to Definition fails with MissingValueException.
    checkPredefinedCategory(value.resolveDefinition().cast(Definition.class, MissingValueException::new));
  }

  void checkPredefinedCategory(Definition definition) {
    if (definition.getRelations().findAny().isPresent()) {
      Logger.debug("Custom category has relations attached to it => Not just a predefined category");
      return;
    }
    if (!definition.getObjectFilter().isUnrestricted()) {
      Logger.debug("Custom category has objectId Filter => Not just a predefined category");
      return;
    }
    if (!definition.getPropertyFilter().isEmpty()) {
      Logger.debug("Custom category has propertyFilter attached => Not just a predefined category");
      return;
    }
    Optional<Category2> predefined = singleDefinition(definition.getSelector());
    if (!predefined.isPresent()) {
      Logger.debug("Custom category has a complex category definition => Not just a predefined category");
      return;
    }
    throw new PredefinedCategoryException(predefined.get());
  }

  /**
   * Example: a selector with categories {A} and no exclusions yields A. The sets {A, B} or {}, or
   * any exclusion, yield empty.
   */
  Optional<Category2> singleDefinition(Selector selector) {
    if (!selector.getExcluded().getItems().isEmpty()) {
      return Optional.empty();
    }
    if (selector.getCategories().getItems().size() == 1) {
      return Optional.of(selector.getCategories().getItems().iterator().next());
    }
    return Optional.empty();
  }
}
