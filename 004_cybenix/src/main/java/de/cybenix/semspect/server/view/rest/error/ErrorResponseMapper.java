/*
 * Turns selected domain exceptions into REST error bodies that carry the exception's getLowerName
 * value plus a database or operation id. Any other exception maps to an empty Optional, so no body
 * is produced.
 */
package de.cybenix.semspect.server.view.rest.error;

import de.cybenix.semspect.server.core.error.DatabaseConflictException;
import de.cybenix.semspect.server.core.error.DatabaseLockedException;
import de.cybenix.semspect.server.core.error.DatabaseNotFoundException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.view.rest.model.DeleteDatabase423Response;
import de.cybenix.semspect.server.view.rest.model.GetDatabase404Response;

import java.util.Optional;

public class ErrorResponseMapper {

    /**
     * Checks run in order with instanceof, so if one exception type extended another, the first
     * matching branch would win. Conflict and not-found both produce the same response type and
     * differ only in which getter supplies the database id. A locked database yields an operation
     * id instead.
     */
    public Optional<Object> toErrorResponse(SemspectException exception) {
        if (exception instanceof DatabaseConflictException) {
            return Optional.of(new GetDatabase404Response()
                    .error(exception.getLowerName())
                    .databaseId(((DatabaseConflictException) exception).getDatabaseId())
            );
        }
        else if (exception instanceof DatabaseNotFoundException) {
            return Optional.of(new GetDatabase404Response()
                    .error(exception.getLowerName())
                    .databaseId(((DatabaseNotFoundException) exception).getDatabase())
            );
        }
        else if (exception instanceof DatabaseLockedException) {
            return Optional.of(new DeleteDatabase423Response()
                    .error(exception.getLowerName())
                    .operationId(((DatabaseLockedException) exception).getOperationId())
            );
        }
        else {
            return Optional.empty();
        }
    }
}
