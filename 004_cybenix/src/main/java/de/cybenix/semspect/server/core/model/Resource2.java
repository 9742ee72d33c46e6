package de.cybenix.semspect.server.core.model;

/**
 * <p>Resources are identified objects, that do not inherit Element
 */
public interface Resource2
   extends Identifier
{
}
