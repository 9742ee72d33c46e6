/*
 * Kinds of work an operation can record on a database; storage keeps them by name.
 */
package de.cybenix.semspect.server.core.context.operation;

public enum OperationType {
  IMPORT_CONTENT,
  DELETE_DATABASE,
  CREATE_DATABASE
}
