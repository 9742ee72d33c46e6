/*
 * Node that carries a set of ids and, as a definition level, sends a visitor to its visit method
 * for this type.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevelVisitor;

public interface DossierElement extends DefinitionLevel, Node {
	IdCollection getSet();


	@Override
	default <T> T accept( final DefinitionLevelVisitor<T> evaluator) {
		return evaluator.visit( this);
	}
}
