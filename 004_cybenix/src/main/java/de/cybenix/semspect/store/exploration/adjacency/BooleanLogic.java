package de.cybenix.semspect.store.exploration.adjacency;

public class BooleanLogic {

    /**
     * @return true if an odd number of the three flags is set
     */
    public static boolean xorNotEqual(boolean inverse,
                                     boolean inverseInferred,
                                     boolean recursive) {
        // On booleans != is XOR, so this is inverse ^ inverseInferred ^ recursive.
        return (inverse ^ inverseInferred) != recursive;
    }
}
