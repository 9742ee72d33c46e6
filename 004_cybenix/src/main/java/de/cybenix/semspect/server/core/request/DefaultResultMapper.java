/*
 * The checks are independent if-blocks run in order, so an exception matching several types ends
 * with the body of the last matching block. Status code and status text always come from the
 * exception itself, whichever body is chosen.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.error.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.error.CyclicCustomCategoryException;
import de.cybenix.semspect.server.core.error.DataOutOfSyncException;
import de.cybenix.semspect.server.core.error.DuplicateCustomCategoryException;
import de.cybenix.semspect.server.core.error.ExplorationLabelConflictException;
import de.cybenix.semspect.server.core.error.FolderGoneException;
import de.cybenix.semspect.server.core.error.FolderNotEmptyException;
import de.cybenix.semspect.server.core.error.InvalidCustomCategoryDefinitionException;
import de.cybenix.semspect.server.core.error.LabelConflictException;
import de.cybenix.semspect.server.core.error.NodePairException;
import de.cybenix.semspect.server.core.error.PathLockedException;
import de.cybenix.semspect.server.core.error.PredefinedLabelNameException;
import de.cybenix.semspect.server.core.error.SavedExplorationGoneException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;

import java.util.stream.Collectors;

/**
 * Maps a {@link SemspectException} to a {@link QueryResult} carrying the exception's HTTP status code and name.
 * By default the body holds a {@code data} entry of {@code null} and an {@code errors} entry with the exception's
 * name and message. Several exception types replace this body with type-specific data, and the out-of-sync
 * exceptions answer with a {@link ReloadAnswerDTO}.
 */
public class DefaultResultMapper implements ResultMapper {

    /**
     * Translates an action error to a {@code QueryResult}.
     * @param exception an action error.
     * @return a {@code QueryResult} mapping it to an HTTP response body.
     */
    @Override
    public QueryResult map(SemspectException exception) {
        // The default body is built first and stays only if no type-specific block below replaces
        // it.
        QueryResult result = new QueryResult()
                .setStatusCode(exception.getHttpCode())
                .setStatusText(exception.getLowerName())
                .setBody(DataFieldDTO.wrapExceptionInData(exception));

        // This case and the next two use the one-argument wrapData, so their bodies carry a "data"
        // entry but no "errors" entry.
        if (exception instanceof ExplorationLabelConflictException) {
            result.setBody(DataFieldDTO.wrapData(((ExplorationLabelConflictException) exception)
                    .getExploration()));
        }

        if (exception instanceof SavedExplorationGoneException) {
            result.setBody(DataFieldDTO.wrapData(((SavedExplorationGoneException) exception).getId()));
        }

        if (exception instanceof FolderGoneException) {
            result.setBody(DataFieldDTO.wrapData(((FolderGoneException) exception).getId()));
        }

        // Folder and element lists are copied into ListDTOs and nested under "folders" and
        // "elements", while "errors" still carries the name and message.
        if (exception instanceof FolderNotEmptyException) {
            FolderNotEmptyException properException = (FolderNotEmptyException) exception;
            ListDTO contentFolders = properException.getFolders().stream()
                    .collect(Collectors.toCollection(ListDTO::new));
            ListDTO contentElements = properException.getElements().stream()
                    .collect(Collectors.toCollection(ListDTO::new));

            DataFieldDTO data = new DataFieldDTO().setField("folders", contentFolders).setField("elements", contentElements);
            // The lambda ignores its argument and returns the prepared map, which becomes the
            // "data" value.
            result.setBody(DataFieldDTO.wrapExceptionInData(exception, ex -> data));
        }

        if (exception instanceof LabelConflictException) {
            result.setBody(DataFieldDTO.wrapExceptionInData((LabelConflictException) exception, LabelConflictException::getDefinition));
        }

        if (exception instanceof InvalidCustomCategoryDefinitionException) {
            // Only the definition's identifier string is sent as data, not the definition itself.
            result.setBody(DataFieldDTO.wrapExceptionInData(
                    (InvalidCustomCategoryDefinitionException) exception, e -> e.getDefinition().getIdentifier().asString()));
        }

        if (exception instanceof DuplicateCustomCategoryException) {
            // An absent label yields a null "data" entry, the same as the default body.
            result.setBody(DataFieldDTO.wrapExceptionInData(
                    (DuplicateCustomCategoryException) exception, e -> e.getDefinition().getLabel().orElse(null)));
        }

        if (exception instanceof PredefinedLabelNameException) {
            result.setBody(DataFieldDTO.wrapExceptionInData((PredefinedLabelNameException) exception, PredefinedLabelNameException::getName));
        }

        if (exception instanceof CyclicCustomCategoryException) {
            // The definitions forming the cycle are sent as a list under "paths" inside "data".
            result.setBody(DataFieldDTO.wrapExceptionInData((CyclicCustomCategoryException) exception,
                    e -> new DataFieldDTO().setField("paths", e.getDefinitions().stream()
                            .collect(Collectors.toCollection(ListDTO::new)))));
        }

        // Custom categories go under "paths" and saved explorations under "trees"; the exception's
        // name and message remain under "errors".
        if (exception instanceof PathLockedException) {
            ListDTO pathUsersDTO = ((PathLockedException) exception).getCustomCategories().stream()
                    .collect(Collectors.toCollection(ListDTO::new));
            ListDTO treeUsersDTO = ((PathLockedException) exception).getSavedExplorations().stream().collect(Collectors.toCollection(ListDTO::new));

            DataFieldDTO data = new DataFieldDTO().setField("paths", pathUsersDTO).setField("trees", treeUsersDTO);
            result.setBody(DataFieldDTO.wrapExceptionInData(exception, ex -> data));
        }

        // The three out-of-sync cases drop the data/errors shape entirely. ReloadAnswerDTO.create
        // gets "backend", "ui" or null as its first argument and an optional state string as its
        // second.
        if (exception instanceof DataOutOfSyncException) {
            result.setBody(ReloadAnswerDTO.create("backend", null));
        }

        if (exception instanceof BackendNotOutOfSyncException) {
            // Passes the exception's state as a string, with no first value.
            result.setBody(ReloadAnswerDTO.create(null, ((BackendNotOutOfSyncException) exception).getState().asString()));
        }

        // Uses the second element of the pair as the state string.
        if (exception instanceof NodePairException) {
            result.setBody(ReloadAnswerDTO.create("ui", ((NodePairException) exception).getSecond().asString()));
        }

        // The result keeps the exception's status code and text, whichever body was set last.
        return result;
    }
}
