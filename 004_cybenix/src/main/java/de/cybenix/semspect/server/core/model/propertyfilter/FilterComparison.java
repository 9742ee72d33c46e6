/*
 * Comparison operators that a filter condition can use, exposed as a data transfer type.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum FilterComparison implements DataTransferObject {
    LIKE, LT, GT, EQ, REGEX, NO_VALUE, ANY_VALUE
}
