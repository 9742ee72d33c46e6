package de.cybenix.bitmap.quad;

/**
 * Answers whether a global id is contained, alongside a readiness flag.
 */
public interface QuadLookup {

    boolean isReady();

    boolean containsId(long globalId);

}
