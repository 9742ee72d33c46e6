/*
 * Marker subtype of QueryActionBase that adds no members of its own.
 */
package de.cybenix.semspect.server.core.action;

public interface QueryAction extends QueryActionBase{

}
