/*
 * Text label with a shared NO_LABEL instance for the no-label case.
 */
package de.cybenix.semspect.server.core.model;

public interface Label {
	Label NO_LABEL = new NoLabel();


	String getText();
}
