/*
 * Maps a domain exception to the query result returned as the response.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.SemspectException;

public interface ResponseMapper {

	QueryResult map(SemspectException e);
}
