/*
 * Packs a predicate's dictionary id and its orientation into one int, with the top bit set for an
 * inverse predicate. EdgeList stores these values and reads them back through predicateId and
 * decodeOrientation.
 */
package de.cybenix.semspect.store.exploration.adjacency;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.BitMath;
import de.cybenix.rdf.PropertyDirection;

public class EdgeCodec {

    /**
     * Applied in predicateId to drop the orientation flag and keep only the id bits.
     */
    private static final int indexMask = BitMath.shiftedIntLowMask(0, 31);

    private static final int inverseMask = BitMath.shiftedIntLowMask(31, 1);

    public static int encodeEdge(CompactDictionary dictionary, ValueKey predicate) {
        // The dictionary id is narrowed to int and must stay below the top bit, since that bit is
        // reused as the inverse flag.
        int predicateIndex = (int) dictionary.getId(predicate.getIri(), TripleRole.PREDICATE);
        // the highest bit marks an inverse predicate
        if (predicate.getKind().equals(PropertyDirection.INVERSE)) {
            predicateIndex |= 0x80000000;
        }
        return predicateIndex;
    }

    public static PropertyDirection decodeOrientation(int value) {
        // The unsigned shift leaves only the top bit, so any negative value reads as inverse.
        if ((value >>> 31) != 0) {
            return PropertyDirection.INVERSE;
        } else {
            return PropertyDirection.NON_INVERSE;
        }
    }

    public static int predicateId(int predicate) {
        return indexMask & predicate;
    }

    public static String predicateName(CompactDictionary dictionary, int value) {
        return dictionary.getObjectString(predicateId(value)).toString();
    }

}
