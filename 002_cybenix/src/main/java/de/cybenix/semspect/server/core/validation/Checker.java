/*
 * Verifier of relation types that fails with ValidationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.ValidationException;
import de.cybenix.semspect.server.core.model.relationtype.RelationType;
import de.cybenix.semspect.server.core.serialization.verification.Verifier;

public interface Checker extends Verifier<RelationType, ValidationException> {
	@Override
	default Checker andThen( Verifier<RelationType, ? extends ValidationException> next) {
		return relationType -> Verifier.super.andThen( next).verify( relationType);
	}
}
