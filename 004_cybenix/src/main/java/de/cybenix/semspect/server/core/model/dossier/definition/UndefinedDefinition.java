/*
 * The undefined value definition held as UndefinableDefinition.UNDEFINED; printing it gives the
 * text of its identifier.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

/**
 * Package-private, so isUndefined's reference check against UNDEFINED is the way to detect it.
 */
class UndefinedDefinition
    implements UndefinableDefinition {

    private final Identifier name = ModelFactory.identifierOf( "UNDEFINED" );

    @Override
    public String toString() {
        return name.toString();
    }
}
