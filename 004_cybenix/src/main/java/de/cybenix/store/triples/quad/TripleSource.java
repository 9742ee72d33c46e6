/*
 * Names a sized iterator over OrderedQuad results.
 */
package de.cybenix.store.triples.quad;

import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.index.iter.SizedTripleIterator;

public interface TripleSource extends SizedTripleIterator<OrderedQuad> { }
