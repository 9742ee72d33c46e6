/*
 * Turns a SemspectException into a QueryResult: status code and text come from the exception, and
 * the body defaults to its error key and message wrapped under errors with null data. A chain of
 * independent instanceof checks then replaces the body for specific exception types. None of them
 * returns early, so an exception that matches several checks ends up with the body from the last
 * matching one.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.exception.BackendNotOutOfSyncException;
import de.cybenix.semspect.server.core.exception.CustomCategoryConflictException;
import de.cybenix.semspect.server.core.exception.DuplicateCustomCategoryException;
import de.cybenix.semspect.server.core.exception.FolderNotEmptyException;
import de.cybenix.semspect.server.core.exception.FolderNotFoundException;
import de.cybenix.semspect.server.core.exception.LabelInUseException;
import de.cybenix.semspect.server.core.exception.ModelElementException;
import de.cybenix.semspect.server.core.exception.ModelPairException;
import de.cybenix.semspect.server.core.exception.PathException;
import de.cybenix.semspect.server.core.exception.PredefinedLabelConflictException;
import de.cybenix.semspect.server.core.exception.SavedExplorationNotFoundException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.exception.StaleRevisionException;
import de.cybenix.semspect.server.core.exception.TreeException;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ReloadAnswerDTO;

import java.util.stream.Collectors;

public class DefaultResponseMapper implements ResponseMapper {

	@Override
	public QueryResult map(final SemspectException e) {
		final QueryResult result = new QueryResult()
		  .setStatusCode(e.getStatusCode())
		  .setStatusText(e.getErrorKey())
		  .setBody(DataFieldDTO.wrapExceptionInData(e));

		// This body carries only data; unlike the default, no errors entry is added.
		if (e instanceof LabelInUseException) {
			result.setBody(DataFieldDTO.wrapData(((LabelInUseException) e).getExploration()));
		}

		if (e instanceof SavedExplorationNotFoundException) {
			result.setBody(DataFieldDTO.wrapData(((SavedExplorationNotFoundException) e).getExplorationId()));
		}

		if (e instanceof FolderNotFoundException) {
			result.setBody(DataFieldDTO.wrapData(((FolderNotFoundException) e).getFolderId()));
		}

		// Folders and explorations are copied into ListDTO lists and nested under data, next to
		// the usual errors entry.
		if (e instanceof FolderNotEmptyException) {
			final FolderNotEmptyException folderNotEmpty = (FolderNotEmptyException) e;
			final ListDTO folders = folderNotEmpty.getFolders().stream().collect(Collectors.toCollection(ListDTO::new));
			final ListDTO explorations = folderNotEmpty.getExplorations()
			  .stream()
			  .collect(Collectors.toCollection(ListDTO::new));
			// Explorations are sent under the key "elements", not "explorations".
			final DataFieldDTO body = new DataFieldDTO().setField("folders", folders).setField("elements", explorations);
			// The lambda ignores its argument and returns the body built above.
			result.setBody(DataFieldDTO.wrapExceptionInData(e, exc -> body));
		}

		if (e instanceof CustomCategoryConflictException) {
			result.setBody(DataFieldDTO.wrapExceptionInData((CustomCategoryConflictException) e, CustomCategoryConflictException::getDefinition));
		}

		if (e instanceof ModelElementException) {
			// Only the reference value of the model element is sent as data.
			result.setBody(DataFieldDTO.wrapExceptionInData((ModelElementException) e, exception -> exception.getModelElement().getReference().getValue()));
		}

		if (e instanceof DuplicateCustomCategoryException) {
			result.setBody(DataFieldDTO.wrapExceptionInData((DuplicateCustomCategoryException) e, ex -> ex.getDefinition().getName()));
		}

		if (e instanceof PredefinedLabelConflictException) {
			result.setBody(DataFieldDTO.wrapExceptionInData(((PredefinedLabelConflictException) e), PredefinedLabelConflictException::getLabel));
		}

		// Here the paths list is built inside the lambda from the cast exception.
		if (e instanceof PathException) {
			result.setBody(DataFieldDTO.wrapExceptionInData((PathException) e, exception -> new DataFieldDTO().setField(
			  "paths",
			  exception.getPaths().stream().collect(Collectors.toCollection(ListDTO::new))
			)));
		}

		// Same shape as the folder case: paths and trees become ListDTO lists nested under data
		// beside errors.
		if (e instanceof TreeException) {
			final TreeException treeException = (TreeException) e;
			final ListDTO paths = treeException.getPaths().stream().collect(Collectors.toCollection(ListDTO::new));
			final ListDTO trees = treeException.getTrees().stream().collect(Collectors.toCollection(ListDTO::new));
			final DataFieldDTO body = new DataFieldDTO().setField("paths", paths).setField("trees", trees);
			result.setBody(DataFieldDTO.wrapExceptionInData(e, exc -> body));
		}

		// Reload answers replace the whole body and drop the error entries; a stale revision names
		// the backend and no element.
		if (e instanceof StaleRevisionException) {
			result.setBody(ReloadAnswerDTO.create("backend", null));
		}

		// Here the first argument is null and the element id is passed instead.
		if (e instanceof BackendNotOutOfSyncException) {
			result.setBody(ReloadAnswerDTO.create(null, ((BackendNotOutOfSyncException) e).getElement().getId()));
		}

		// Asks the ui side to reload, naming the id of the second element of the pair.
		if (e instanceof ModelPairException) {
			result.setBody(ReloadAnswerDTO.create("ui", ((ModelPairException) e).getSecond().getId()));
		}

		return result;
	}
}
