package de.cybenix.semspect.server.core.context;

/**
 * The operation context that an action factory is built on: it is handed to the actions, which
 * reach the request's services through it.
 */
public interface UserContext extends OperationContext {
}
