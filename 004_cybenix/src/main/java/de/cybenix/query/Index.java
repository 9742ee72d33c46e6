/*
 * Declares what the query cursors need from an index over ID triples: iterators over its IDs,
 * either all of them or limited by bounds or a set, cursors over its bit and block sequences, the
 * ID list, membership and position lookups, pattern matching, and its triple order and counts.
 * IdCursor, FilteredCursor and RecordIterator read idList, bitCursor, blockCursor, indexOf and
 * schema.
 */
package de.cybenix.query;

import de.cybenix.query.cursor.FilteredCursor;
import de.cybenix.query.cursor.IdCursor;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.bitvector.IndexedSequence;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface Index {

    Iterator<Long> ids();

    Iterator<Long> idsBetween(long lowerBound, long upperBound);

    Iterator<Long> idsAfter(long position);

    IdCursor cursor();

    FilteredCursor filteredCursor(Set<Long> validLeftIds);

    Iterator<Long> idsIn(Set<Long> validLeftIds);

    boolean contains(long subjectId);

    long indexOf(long alias);

    SizedTripleIterator<IdTriple> matches(IdTriple pattern);

    CompactIntSequence idList();

    IndexedSequence bitCursor();

    IndexedSequence blockCursor();

    TripleRole statistics();

    Object backing();

    TripleOrder schema();

    long totalCount();

    Collection<Integer> keys();


}
