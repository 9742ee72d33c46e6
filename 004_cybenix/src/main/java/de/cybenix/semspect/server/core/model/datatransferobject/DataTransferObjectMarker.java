/*
 * An empty package-private interface; implementing it adds no methods or behavior.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

interface DataTransferObjectMarker {
}
