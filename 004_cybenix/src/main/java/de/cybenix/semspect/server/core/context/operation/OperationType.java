/*
 * Kinds of long-running operation that can be started on a database.
 */
package de.cybenix.semspect.server.core.context.operation;

public enum OperationType {
  IMPORT_CONTENT,
  DELETE_DATABASE,
  CREATE_DATABASE;
}
