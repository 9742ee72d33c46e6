package de.cybenix.semspect.store.indices.ctc;

import de.cybenix.rdf.InverseMode;
import de.cybenix.semspect.store.indices.property.CtcConnectionManager;

import java.util.Map;

/**
 * Receives the inverse modes of packed class pairs.
 */
public interface TypeMapReceiver {
    /**
     * Each key packs two class ids into one long; its value gives the directions in which that
     * pair connects.
     */
    void setTypes(Map<Long, InverseMode> typeMap, CtcConnectionManager manager);
}
