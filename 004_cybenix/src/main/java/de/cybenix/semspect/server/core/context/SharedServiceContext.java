package de.cybenix.semspect.server.core.context;

/**
 * The context of a database that all users of that database share: one instance per database and
 * user scope, kept in the ContextRegistry.
 */
public interface SharedServiceContext extends OperationContext2 {
}
