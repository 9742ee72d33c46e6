/*
 * Tables from an enum ordinal to a fixed case number: 1 to 4 for the four filter comparisons and 1
 * to 3 for the three directions.
 */
package de.cybenix.semspect.server.backend.rdf.query;

import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterComparison;

class SwitchMaps {
    static final int[] directionOrdinals;
    static final int[] filterComparisonOrdinals;

    static {
        // Sized by values().length so any ordinal is a valid index; constants not listed keep 0.
        filterComparisonOrdinals = new int[FilterComparison.values().length];
        // Each entry sits in its own try catching NoSuchFieldError, so a constant absent at run
        // time leaves only its own slot at 0 and the other entries are still filled.
        try {
            SwitchMaps.filterComparisonOrdinals[FilterComparison.LT.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.filterComparisonOrdinals[FilterComparison.EQ.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.filterComparisonOrdinals[FilterComparison.GT.ordinal()] = 3;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.filterComparisonOrdinals[FilterComparison.LIKE.ordinal()] = 4;
        } catch (final NoSuchFieldError ignored) {
        }
        directionOrdinals = new int[Direction.values().length];
        try {
            SwitchMaps.directionOrdinals[Direction.INCOMING.ordinal()] = 1;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.directionOrdinals[Direction.OUTGOING.ordinal()] = 2;
        } catch (final NoSuchFieldError ignored) {
        }
        try {
            SwitchMaps.directionOrdinals[Direction.BIDIRECTIONAL.ordinal()] = 3;
        } catch (final NoSuchFieldError noSuchFieldError) {
        }
    }
}
