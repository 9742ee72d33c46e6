/*
 * Error for an invalid label id, printed through asString(); a null id throws NullPointerException
 * while the message is built.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.Identifier;

@SuppressWarnings("unused")
public class InvalidLabelIdError extends SemspectError {
    public InvalidLabelIdError(Identifier semspectLabelId) {
        super("Semspect label Id is invalid. Id: " + semspectLabelId.asString());
    }
}
