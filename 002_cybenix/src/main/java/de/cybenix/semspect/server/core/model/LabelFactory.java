/*
 * Maps empty text to the shared NO_LABEL, and any other text, null included, to a new LabelImpl.
 */
package de.cybenix.semspect.server.core.model;

public class LabelFactory {
	public static Label labelOf( String text) {
		if ( "".equals( text) ) {
			return Label.NO_LABEL;
		} else {
			return new LabelImpl( text);
		}
	}
}
