/*
 * Orders the three membership modes of a class extent by a numeric code, from 0 for an explicit
 * set to 2 for a whole class; merging keeps the mode with the lower code.
 */
package de.cybenix.semspect.store.sets;

import java.util.Comparator;

public enum SetMode implements Comparator {

    INDIVIDUALS(0),
    RDF_CLASS_REPRESENTATIVE(1),
    RDF_CLASS(2);

    private final int code;

    SetMode(final int code) {
        this.code = code;
    }

    public int compareModes(final SetMode mode1, final SetMode mode2) {
        return Integer.compare(mode1.code, mode2.code);
    }

    public static SetMode fromCode(int code) {
        return switch (code) {
            case 0 -> INDIVIDUALS;
            case 1 -> RDF_CLASS_REPRESENTATIVE;
            case 2 -> RDF_CLASS;
            default -> throw new IllegalStateException();
        };
    }

    @Override
    public int compare(final Object mode1, final Object mode2) {
        // Raw Comparator adapter; both arguments must be SetMode values or the cast fails.
        return compareModes((SetMode) mode1, (SetMode) mode2);
    }

}
