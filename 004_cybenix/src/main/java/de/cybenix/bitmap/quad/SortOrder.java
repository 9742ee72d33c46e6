/*
 * Describes an ordering of the four quad components and uses it to rearrange and compare quads.
 * The order is held as an array of components whose codes double as a quad's get positions, which
 * lets reorder, compareQuads and swap work by code arithmetic. Orders come from six preset
 * constants, from the public constructor, from parse on a four-letter string of s, p, o and i, or
 * from a triple order with the statement appended last. They convert back to a triple order only
 * when the statement is not among the first three slots.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

public class SortOrder implements Serializable, Comparator {
    /**
     * Each preset keeps the statement component last, and its name spells the first three; POS,
     * for example, is codes (1,2,0,3).
     */
    public static final SortOrder SPO = new SortOrder(0, 1, 2, 3);
    public static final SortOrder SOP = new SortOrder(0, 2, 1, 3);
    public static final SortOrder PSO = new SortOrder(1, 0, 2, 3);
    public static final SortOrder POS = new SortOrder(1, 2, 0, 3);
    public static final SortOrder OPS = new SortOrder(2, 1, 0, 3);
    public static final SortOrder OSP = new SortOrder(2, 0, 1, 3);
    /**
     * Slot i holds the component compared i-th; reorder, swap, compareQuads and toString read it
     * by position.
     */
    private final OrderComponent[] components;

    private SortOrder() {
        this.components = new OrderComponent[4];
    }

    public SortOrder(OrderComponent c1, OrderComponent c2, OrderComponent c3, OrderComponent c4) {
        this.components = new OrderComponent[4];
        this.components[0] = c1;
        this.components[1] = c2;
        this.components[2] = c3;
        this.components[3] = c4;
        // Rejects repeats, such as two SUBJECT entries, with IllegalArgumentException.
        this.checkDistinct();
    }

    /**
     * Takes codes 0 to 3 by position; componentOf throws IllegalArgumentException for any other
     * code.
     */
    private SortOrder(int c, int p, int o, int s) {
        this.components = new OrderComponent[4];
        this.components[0] = componentOf(c);
        this.components[1] = componentOf(p);
        this.components[2] = componentOf(o);
        this.components[3] = componentOf(s);
    }

    private static OrderComponent componentOf(int c) {
        switch(c) {
            case 0:
                return OrderComponent.SUBJECT;
            case 1:
                return OrderComponent.PREDICATE;
            case 2:
                return OrderComponent.OBJECT;
            case 3:
                return OrderComponent.STATEMENT;
            default:
                throw new IllegalArgumentException();
        }
    }

    // rearranges the quad's values from oldOrder into newOrder
    public static void reorder(OrderedQuad quad, SortOrder oldOrder, SortOrder newOrder) {
        // Scatters the quad's slots into an array indexed by code under oldOrder, then gathers
        // them in newOrder's sequence. Example, SPO to POS on (10,20,30,40): values holds
        // 10,20,30,40 and the quad becomes (20,30,10,40).
        long[] values = new long[4];
        values[oldOrder.getFirstComponent().getCode()] = quad.getSubject();
        values[oldOrder.getSecondComponent().getCode()] = quad.getPredicate();
        values[oldOrder.getThirdComponent().getCode()] = quad.getObject();
        values[oldOrder.getFourthComponent().getCode()] = quad.getFourth();
        quad.setSubject(values[newOrder.getFirstComponent().getCode()]);
        quad.setPredicate(values[newOrder.getSecondComponent().getCode()]);
        quad.setObject(values[newOrder.getThirdComponent().getCode()]);
        quad.setFourth(values[newOrder.getFourthComponent().getCode()]);
    }

    public int indexOf(OrderComponent c) {
        // Matches by code; throws IllegalStateException when c does not appear in this order.
        for(int i = 0; i < this.components.length; ++i) {
            if (this.components[i].getCode() == c.getCode()) {
                return i;
            }
        }

        throw new IllegalStateException(String.format("Role '%s' is not present in order '%s'.", c.toString(), this));
    }

    public static SortOrder swap(SortOrder order, OrderComponent c1, OrderComponent c2) {
        int i1 = order.indexOf(c1);
        int i2 = order.indexOf(c2);
        // -1 marks slots still to fill; real codes are 0 to 3, so it never collides with one.
        int[] codes = new int[]{-1, -1, -1, -1};
        // Example: swapping SUBJECT and OBJECT in SPOI gives i1 0 and i2 2, so codes become
        // (2,1,0,3), which equals OPS.
        codes[i1] = order.components[i2].getCode();
        codes[i2] = order.components[i1].getCode();

        for(int i = 0; i < codes.length; ++i) {
            if (codes[i] == -1) {
                codes[i] = order.components[i].getCode();
            }
        }

        return new SortOrder(codes[0], codes[1], codes[2], codes[3]);
    }

    private void checkDistinct() {
        // distinct compares enum constants, so exactly four different components are required.
        long distinctCount = Arrays.stream(this.components).distinct().count();
        if (distinctCount != 4L) {
            throw new IllegalArgumentException("Duplicate quadruple components.");
        }
    }

    public OrderComponent getFirstComponent() {
        return this.components[0];
    }

    public OrderComponent getSecondComponent() {
        return this.components[1];
    }

    public OrderComponent getThirdComponent() {
        return this.components[2];
    }

    public OrderComponent getFourthComponent() {
        return this.components[3];
    }

    public OrderComponent[] getComponents() {
        return this.components;
    }

    public static SortOrder fromTripleFormat(TripleOrder tripleOrder) {
        StringBuilder b = new StringBuilder();

        // Each role maps to its letter; any role other than these three throws
        // IllegalStateException.
        for(TripleRole role : tripleOrder.getRoles()) {
            switch(role) {
                case SUBJECT:
                    b.append('S');
                    break;
                case PREDICATE:
                    b.append('P');
                    break;
                case OBJECT:
                    b.append('O');
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        // The statement goes last, so a POS triple order becomes POSI. parse accepts it only if
        // exactly three letters came before.
        b.append("I");
        return parse(b.toString());
    }

    public boolean isTripleOrder() {
        // Only the first three slots are checked, so true means the statement component sits
        // fourth.
        return this.components[0].getCode() != OrderComponent.STATEMENT.getCode() && this.components[1].getCode() != OrderComponent.STATEMENT.getCode() && this.components[2].getCode() != OrderComponent.STATEMENT.getCode();
    }

    public TripleOrder toTripleFormat() {
        if (!this.isTripleOrder()) {
            throw new IllegalArgumentException("First three components must be usual triple components.");
        } else {
            StringBuilder b = new StringBuilder();

            for(int i = 0; i < 3; ++i) {
                // Example: OSPI yields the triple order OSP; the fourth slot is never read.
                switch(this.components[i]) {
                    case SUBJECT:
                        b.append('S');
                        break;
                    case PREDICATE:
                        b.append('P');
                        break;
                    case OBJECT:
                        b.append('O');
                        break;
                    default:
                        throw new IllegalStateException();
                }
            }

            return TripleOrder.parse(b.toString());
        }
    }

    public static SortOrder parse(String orderString) {
        // Length is checked before the letters, so a three-letter string fails here even when its
        // letters are valid.
        if (orderString.length() != 4) {
            throw new IllegalArgumentException("Must contain exactly 4 characters.");
        } else {
            // Lowercasing makes parsing case-insensitive, and 'i' stands for the statement
            // component. Example: "posi" gives codes (1,2,0,3), equal to POS.
            char[] chars = orderString.toLowerCase().toCharArray();
            int[] components = new int[4];

            for(int i = 0; i < chars.length; ++i) {
                switch(chars[i]) {
                    case 'i':
                        components[i] = 3;
                        break;
                    case 'o':
                        components[i] = 2;
                        break;
                    case 'p':
                        components[i] = 1;
                        break;
                    case 's':
                        components[i] = 0;
                        break;
                    default:
                        throw new IllegalArgumentException("Triple component order invalid: " + orderString);
                }
            }

            return new SortOrder(components[0], components[1], components[2], components[3]);
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();

        for(OrderComponent role : this.components) {
            // The letters mirror parse, so parse(s).toString() returns s in upper case; "posi"
            // prints POSI.
            switch(role) {
                case SUBJECT:
                    b.append('S');
                    break;
                case PREDICATE:
                    b.append('P');
                    break;
                case OBJECT:
                    b.append('O');
                    break;
                case STATEMENT:
                    b.append('I');
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SortOrder order = (SortOrder)o;
            // Compares components element by element, so POS and parse("POSI") are equal.
            return Arrays.equals(this.components, order.components);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.components);
    }

    public int compareQuads(OrderedQuad o1, OrderedQuad o2) {
        // Lexicographic over the order's slots, each mapped to a quad position by its code.
        // Example under POS: (1,5,9,0) against (2,5,3,0) ties on predicate 5, then object 9 > 3
        // makes the result positive, even though subject 1 < 2.
        int result = Long.compare(o1.get(this.components[0].getCode()), o2.get(this.components[0].getCode()));
        if (result != 0) {
            return result;
        } else {
            result = Long.compare(o1.get(this.components[1].getCode()), o2.get(this.components[1].getCode()));
            if (result != 0) {
                return result;
            } else {
                result = Long.compare(o1.get(this.components[2].getCode()), o2.get(this.components[2].getCode()));
                return result != 0 ? result : Long.compare(o1.get(this.components[3].getCode()), o2.get(this.components[3].getCode()));
            }
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator; any argument that is not an OrderedQuad throws ClassCastException.
        return this.compareQuads((OrderedQuad)o1, (OrderedQuad)o2);
    }
}
