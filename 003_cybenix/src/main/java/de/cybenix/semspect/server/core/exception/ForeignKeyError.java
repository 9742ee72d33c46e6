/*
 * Error naming an unprocessable foreign key through asString(); a null key throws
 * NullPointerException instead.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.Identifier;

@SuppressWarnings("unused")
public class ForeignKeyError extends SemspectError {
    public ForeignKeyError(Identifier foreignKey) {
        super("Can't process foreign key: " + foreignKey.asString());
    }
}
