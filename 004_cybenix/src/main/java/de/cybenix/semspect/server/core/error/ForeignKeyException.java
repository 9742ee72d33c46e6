/*
 * Reports a foreign key that cannot be processed, naming the identifier's string form in the
 * message.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Identifier;

public class ForeignKeyException extends ServerError {

	public ForeignKeyException(Identifier identifier) {
		super("Can't process foreign key: " + identifier.asString());
	}
}
