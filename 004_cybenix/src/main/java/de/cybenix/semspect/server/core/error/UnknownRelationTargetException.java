/*
 * Configuration exception naming the relation target type that was not recognized.
 */
package de.cybenix.semspect.server.core.error;

public class UnknownRelationTargetException extends InvalidConfigurationException {

	public UnknownRelationTargetException(String missing) {
		super("Unknown relation target type: " + missing);
	}
}
