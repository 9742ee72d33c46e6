/*
 * Marker interface extending ActionBase with no members of its own.
 */
package de.cybenix.semspect.server.core.action;

public interface QueryAction2 extends ActionBase
{
}
