/*
 * Tree-lookup validator whose combination with others stays a ComposableVerifier.
 */
package de.cybenix.semspect.server.core.verification;

import de.cybenix.semspect.server.core.exception.TreeStateInvalidException;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;

public interface ComposableVerifier extends Validator<TreeLookup, TreeStateInvalidException> {

  default ComposableVerifier compose(Validator<TreeLookup, ? extends TreeStateInvalidException> v) {
    // Builds the combined validator from Validator's own and on every verify call, then runs it on
    // the item.
    return item -> Validator.super.and(v).verify(item);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  default Validator and(Validator other) {
    return compose(other);
  }
}
