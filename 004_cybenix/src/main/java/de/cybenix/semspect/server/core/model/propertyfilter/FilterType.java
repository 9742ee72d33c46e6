/*
 * Value kinds a filter condition can interpret.
 */
package de.cybenix.semspect.server.core.model.propertyfilter;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum FilterType implements DataTransferObject {
    STRING, DATE, NUMBER
}
