package de.cybenix.semspect.server.core.action;

/**
 * @see QueryActionImpl
 */
public interface QueryAction extends QueryAction3 {
}
