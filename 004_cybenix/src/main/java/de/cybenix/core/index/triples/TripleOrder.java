/*
 * Describes one of the six orders of subject, predicate and object as an array of three roles,
 * where roles[i] is the role stored at position i. reorder moves an IdTriple's slot values between
 * two orders, parse and the constants create orders, and compareTriples orders triples by the
 * roles in sequence. The builders reorder triples from SPO into an index order before storing
 * them, and the iterators reorder them back.
 */
package de.cybenix.core.index.triples;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class TripleOrder implements Serializable, Comparator {
    public static final TripleOrder SPO = new TripleOrder(0,1,2);
    public static final TripleOrder SOP = new TripleOrder(0,2,1);
    public static final TripleOrder PSO = new TripleOrder(1,0,2);
    public static final TripleOrder POS = new TripleOrder(1,2,0);
    public static final TripleOrder OPS = new TripleOrder(2,1,0);
    public static final TripleOrder OSP = new TripleOrder(2,0,1);

    private TripleRole[] roles;

    private TripleOrder() {
    }

    private TripleOrder(int posA, int posB, int posC) {
        this.roles = new TripleRole[3];
        this.roles[0] = TripleRole.fromIndex(posA);
        this.roles[1] = TripleRole.fromIndex(posB);
        this.roles[2] = TripleRole.fromIndex(posC);
    }

    public TripleOrder(TripleRole posA, TripleRole posB, TripleRole posC) {
        this.roles = new TripleRole[3];
        this.roles[0] = posA;
        this.roles[1] = posB;
        this.roles[2] = posC;
    }

    /**
     * Spreads the slots into tmp by inOrder's roles, then reads them back in outOrder's role
     * sequence. For (10, 20, 30) from SPO to POS, tmp is [10, 20, 30] and the result is (20, 30,
     * 10); from POS back to SPO the result is (10, 20, 30).
     */
    public static void reorder(IdTriple triple, TripleOrder inOrder, TripleOrder outOrder) {
        long[] tmp = new long[3];
        tmp[inOrder.getFirstRole().getIndex()] = triple.getSubject();
        tmp[inOrder.getSecondRole().getIndex()] = triple.getPredicate();
        tmp[inOrder.getThirdRole().getIndex()] = triple.getObject();

        triple.setSubject(tmp[outOrder.getFirstRole().getIndex()]);
        triple.setPredicate(tmp[outOrder.getSecondRole().getIndex()]);
        triple.setObject(tmp[outOrder.getThirdRole().getIndex()]);
    }

    public static TripleOrder parse(String order) {
        if (order.length() != 3) {
            throw new IllegalArgumentException("Must contain exactly 3 characters.");
        }
        // Letters are lowercased first, so "spo" and "SPO" parse the same.
        final char[] letters = order.toLowerCase().toCharArray();
        final int[] positions = new int[3];
        for (int i = 0; i < letters.length; i++) {
            switch (letters[i]) {
                case 's':
                    positions[i] = 0;
                    break;
                case 'p':
                    positions[i] = 1;
                    break;
                case 'o':
                    positions[i] = 2;
                    break;
                default:
                    throw new IllegalArgumentException("Triple component order invalid: " + order);
            }
        }
        return new TripleOrder(positions[0], positions[1], positions[2]);
    }

    public TripleRole getFirstRole() {
        return roles[0];
    }

    public TripleRole getSecondRole() {
        return roles[1];
    }

    public TripleRole getThirdRole() {
        return roles[2];
    }

    public TripleRole[] getRoles() {
        return roles;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            switch (roles[i]) {
                case SUBJECT:
                    out.append('S');
                    break;
                case PREDICATE:
                    out.append('P');
                    break;
                case OBJECT:
                    out.append('O');
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
        return out.toString();
    }

    /**
     * Reads components through IdTriple.get with each role's index, so both triples must be in SPO
     * slot layout; it compares the first role, and the second and third only on ties.
     */
    public int compareTriples(IdTriple a, IdTriple b) {
        int comp = Long.compare(a.get(roles[0].getIndex()), b.get(roles[0].getIndex()));
        if (comp != 0) return comp;
        comp = Long.compare(a.get(roles[1].getIndex()), b.get(roles[1].getIndex()));
        if (comp != 0) return comp;
        return Long.compare(a.get(roles[2].getIndex()), b.get(roles[2].getIndex()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TripleOrder that = (TripleOrder) o;
        // Two orders are equal when their role arrays match position by position, so a parsed
        // "spo" equals SPO.
        return Arrays.equals(roles, that.roles);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(roles);
    }

    /**
     * Returns the position of role in this order and throws if the role does not appear.
     */
    public int indexOf(TripleRole role) {
        for (int i = 0; i < roles.length; i++) {
            if (roles[i].getIndex() == role.getIndex()) return i;
        }
        throw new IllegalStateException(String.format("Role '%s' is not present in order '%s'.", role.toString(), this));
    }

    /**
     * Exchanges the positions of a and b and fills the remaining position from the original. For
     * SPO with SUBJECT and OBJECT, indexA is 0 and indexB is 2, so indices become [2, -1, 0], then
     * [2, 1, 0], which is OPS.
     */
    public static TripleOrder swapRoles(TripleOrder original, TripleRole a, TripleRole b) {
        int indexA = original.indexOf(a);
        int indexB = original.indexOf(b);
        int[] indices = new int[] {-1,-1,-1};
        indices[indexA] = original.roles[indexB].getIndex();
        indices[indexB] = original.roles[indexA].getIndex();
        for (int i = 0; i < indices.length; i++) {
            if (indices[i] == -1) {
                indices[i] = original.roles[i].getIndex();
                break;
            }
        }
        return new TripleOrder(indices[0], indices[1], indices[2]);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTriples((IdTriple)o1, (IdTriple)o2);
    }
}
