/*
 * Declares a cursor that tests for another row and seeks to a given row.
 */
package de.cybenix.rdf.bitmap.quadruples;

public interface BitmapCursor {
    boolean hasNextRow();
    boolean seekRow(long row);
}
