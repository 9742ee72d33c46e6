/*
 * Names the three triple components with the fixed indexes 0, 1 and 2, the positions used by
 * IdTriple.get and TripleOrder; fromIndex rejects any other value.
 */
package de.cybenix.core.index.triples;

public enum TripleRole {
    SUBJECT(0),
    PREDICATE(1),
    OBJECT(2);

    private final int index;

    TripleRole(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public static TripleRole fromIndex(int index) {
        switch (index) {
            case 0: return SUBJECT;
            case 1: return PREDICATE;
            case 2: return OBJECT;
            default: throw new IllegalArgumentException();
        }
    }
}
