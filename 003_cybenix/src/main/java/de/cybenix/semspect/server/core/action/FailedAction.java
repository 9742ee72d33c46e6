/*
 * Wraps a failure so it can be passed around as an action. Executing it never yields a result; it
 * throws the stored cause inside a BadRequestCauseException.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.exception.BadRequestCauseException;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject.Empty;

public class FailedAction implements ActionMarker {

	private final Throwable cause;

	public FailedAction(Throwable cause) {
		this.cause = cause;
	}

	public static FailedAction of(Throwable cause) {
		return new FailedAction(cause);
	}

	/**
	 * The Empty return type only satisfies execute's signature, because this method always throws.
	 */
	public Empty throwCause() {
		throw new BadRequestCauseException(cause);
	}

	@Override
	public DataTransferObject execute() {
		return this.throwCause();
	}
}
