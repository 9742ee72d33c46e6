/*
 * Returns the shared Text.EMPTY for an empty string and a new StringText otherwise, including for
 * null.
 */
package de.cybenix.semspect.server.core.model;

public class TextFactory {

    public static Text of(String v) {
        if ("".equals(v)) {
            return Text.EMPTY;
        } else {
            return new StringText(v);
        }
    }
}
