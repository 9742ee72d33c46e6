/*
 * Orders two row indexes lexicographically by the four table columns, in the sequence the
 * QuadOrder lists them, using signed int comparison. The first differing column decides, and fully
 * equal rows compare as 0.
 */
package de.cybenix.rdf.bitmap.quadruples;

import it.unimi.dsi.fastutil.ints.IntComparator;

/**
 * Compares row indexes of a quadruple table by the columns of a quad order.
 */
class QuadrupleComparator implements IntComparator {

    private final QuadOrder order;
    final QuadrupleTable table;

    public QuadrupleComparator(QuadrupleTable table, QuadOrder order) {
        this.table = table;
        this.order = order;
    }

    @Override
    public int compare(int i, int j) {
        int c = 0;
        QuadComponent[] comps = order.getComponents();
        for (int comp = 0; comp < 4; comp++) {
            c = Integer.compare(table.columns[comps[comp].getColumn()][i], table.columns[comps[comp].getColumn()][j]);
            if (c != 0) {
                break;
            }
        }
        return c;
    }
}
