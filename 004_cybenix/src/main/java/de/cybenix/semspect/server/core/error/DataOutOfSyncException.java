/*
 * Concrete, argument-free form of the abstract DataOutOfSyncException2, so it can be instantiated.
 */
package de.cybenix.semspect.server.core.error;

public class DataOutOfSyncException extends DataOutOfSyncException2 {
}
