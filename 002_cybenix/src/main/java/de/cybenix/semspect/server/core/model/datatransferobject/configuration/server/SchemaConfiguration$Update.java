/*
 * Defines three modes for SchemaConfiguration's update field, which defaults to NO_PERSISTENCE.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

public enum SchemaConfiguration$Update implements DataTransferObject {
  ALWAYS,
  IF_MISSING,
  NO_PERSISTENCE
}
