/*
 * Three scopes, each wider than the one before it.
 */
package de.cybenix.semspect.store.indices.property;

public enum SubsumptionScope {

    OF_GIVEN,

    OF_GIVEN_AND_COMMON_PROPERTIES_OF_DIRECT_SUBCLASSES,

    OF_GIVEN_AND_ALL_DESCENDANTS
}
