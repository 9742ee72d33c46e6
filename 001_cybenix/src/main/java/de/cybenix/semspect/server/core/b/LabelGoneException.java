/*
 * RESOURCE_GONE error for a label that is no longer available; the message uses label.getId(), so
 * a null label throws NullPointerException.
 */
package de.cybenix.semspect.server.core.b;

import de.cybenix.semspect.server.core.model.Label2;

public class LabelGoneException extends ResourceException {
	private final Label2 label;

	public LabelGoneException(Label2 label) {
		super(ErrorCode.RESOURCE_GONE, "SemSpect label " + label.getId() + " no longer available");
		this.label = label;
	}

	public Label2 getLabel() {
		return label;
	}
}
