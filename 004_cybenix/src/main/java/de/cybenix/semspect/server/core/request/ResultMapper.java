/*
 * Turns a SemspectException into the QueryResult returned as an error response.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.error.SemspectException;

public interface ResultMapper {
  QueryResult map(SemspectException e);
}
