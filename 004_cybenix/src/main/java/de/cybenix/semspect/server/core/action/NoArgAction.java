/*
 * Adds nothing to EmptyAction; the context clearing action implements it.
 */
package de.cybenix.semspect.server.core.action;

public interface NoArgAction extends EmptyAction
{
}
