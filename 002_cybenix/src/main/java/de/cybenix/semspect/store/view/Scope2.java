/*
 * Ranks three view scopes from the explicit individual selection (rank 0) up to the whole class
 * (rank 2), and orders them by that rank both through compareScopes and as a raw Comparator.
 */
package de.cybenix.semspect.store.view;

import java.util.Comparator;

public enum Scope2 implements Comparator {
    INDIVIDUALS(0),
    RDF_CLASS_REPRESENTATIVE(1),
    RDF_CLASS(2);

    private final int rank;

    Scope2(int rank) {
        this.rank = rank;
    }

    public int compareScopes(Scope2 s0, Scope2 s1) {
        return Integer.compare(s0.rank, s1.rank);
    }

    /**
     * Maps a rank back to its constant; any rank outside 0 to 2 throws.
     */
    public static Scope2 fromRank(int rank) {
        switch (rank) {
            case 0:
                return INDIVIDUALS;
            case 1:
                return RDF_CLASS_REPRESENTATIVE;
            case 2:
                return RDF_CLASS;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public int compare(Object o, Object o1) {
        return compareScopes((Scope2) o, (Scope2) o1);
    }
}
