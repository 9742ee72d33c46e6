/*
 * Empty interface with no methods, serving only as a shared type.
 */
package de.cybenix.semspect.server.view.rest.model;

public interface GetNodeDetailsRequestFilter {
}
