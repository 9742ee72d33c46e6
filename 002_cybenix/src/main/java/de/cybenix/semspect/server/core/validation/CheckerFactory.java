/*
 * Checker that runs the multi-column filter check over a relation type.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.model.relationtype.RelationType;

public class CheckerFactory implements Checker {
	public static CheckerFactory create() {
		return new CheckerFactory();
	}


	public void check( final RelationType relationType) {
		// Creates a fresh visitor on each call, so no state carries over between checks.
		relationType.accept( new MultiColumnFilterChecker() );
	}



	@Override
	public void verify( final RelationType relationType) {
		check( relationType);
	}
}
