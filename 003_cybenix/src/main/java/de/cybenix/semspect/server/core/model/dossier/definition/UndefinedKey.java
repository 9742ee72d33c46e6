/*
 * Class of the UNDEFINED singleton; its toString gives the text of the identifier built from
 * "UNDEFINED".
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;

class UndefinedKey implements UndefinableKey {

    private final Identifier name = ModelFactory.identifierOf("UNDEFINED");

    UndefinedKey() {
    }

    @Override
    public String toString() {
        return name.toString();
    }

}
