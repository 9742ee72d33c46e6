/*
 * Orders row indices of a TemporaryQuadruples table lexicographically across the four columns
 * named by the sort order, so sorting permutes the order array and leaves the column data where it
 * is.
 */
package de.cybenix.bitmap.quad;

import it.unimi.dsi.fastutil.ints.IntComparator;

class QuadComparator implements IntComparator {

    private final SortOrder sortOrder;
    final TemporaryQuadruples owner;

    public QuadComparator(TemporaryQuadruples table, SortOrder sortOrder){
        this.owner = table;
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(int rowA, int rowB) {
        int comparison = 0;

        OrderComponent[] components = sortOrder.getComponents();

        // It returns 0 only when all four column values are equal.
        for(int i = 0; i < 4; i++){
            comparison = Integer.compare(
                    owner.columns[components[i].getCode()][rowA],
                    owner.columns[components[i].getCode()][rowB]);
            if(comparison != 0) return comparison;
        }

        return comparison;
    }
}
