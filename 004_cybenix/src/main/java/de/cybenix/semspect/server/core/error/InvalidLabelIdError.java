/*
 * ServerError whose message ends with the identifier rendered through asString.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Identifier;

public class InvalidLabelIdError extends ServerError {
    public InvalidLabelIdError(Identifier id) {
        super("Semspect label Id is invalid. Id: " + id.asString());
    }
}
