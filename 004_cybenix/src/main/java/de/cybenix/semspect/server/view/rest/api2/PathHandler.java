/*
 * Handles listing, saving, deleting and updating stored paths, each audited under a
 * custom-category route name. All four routes pass toCategoryConfig(null) as the category config
 * and carry the language, data version, session id and database in the session parameters. Save
 * and update convert their bodies through CategoryDtoMapper inside the lambda passed to the
 * builder's apply, so conversion happens only after newRequest. Update then chooses between
 * rename, update and a not-implemented error based on which body fields are present.
 */
package de.cybenix.semspect.server.view.rest.api2;

import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.isTrue;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmpty;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.parseNonDefaultIdentifier;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.parseValue;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.toCategoryConfig;
import static de.cybenix.semspect.server.view.rest.context.ContextFactory.create;
import static java.util.Collections.emptyList;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.error.NotImplementedException;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.PathsApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.model.CustomCategoryDefinitionDTO;
import de.cybenix.semspect.server.view.rest.model.DeletePath200Response;
import de.cybenix.semspect.server.view.rest.model.GetPaths200Response;
import de.cybenix.semspect.server.view.rest.model.SavePath201Response;
import de.cybenix.semspect.server.view.rest.model.UpdatePathRequest;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.tinylog.Logger;

@Controller
public class PathHandler implements PathsApiDelegate {

	@Autowired
	RequestExecutor2 requestExecutor;
	@Autowired
	BaseConverter modelMapper;
	/**
	 * Turns request bodies into core CustomCategoryDefinitionDTO objects and throws
	 * EmptyTreeStateException on null input.
	 */
	@Autowired
	CategoryDtoMapper categoryMapper;
	@Autowired
	ContextEventListener auditLogger;

	@Override
	public ResponseEntity<GetPaths200Response> getPaths(final String lang, final String frontendDataVersion, final String database,
			final String sessionId) {
		auditLogger.notifyEvent(RouteName.GET_CUSTOM_CATEGORIES, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.pathsReference));
		return requestBuilder.getPaths().toResponseEntity();
	}

	@Override
	public ResponseEntity<SavePath201Response> savePath(final String lang, final String frontendDataVersion, final String database,
			final String sessionId, final CustomCategoryDefinitionDTO customCategoryDefinitionDTO) {
		auditLogger.notifyEvent(RouteName.SAVE_CUSTOM_CATEGORY, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.savePathReference));
		// The mapper turns lang into the frontend language of the saved definition. A body without
		// state fails in the mapper with EmptyTreeStateException.
		return requestBuilder.apply(r -> r.savePath(
				categoryMapper.toCustomCategoryDefinition(customCategoryDefinitionDTO, lang)))
				.toResponseEntity();
	}

	@Override
	public ResponseEntity<DeletePath200Response> deletePath(final String id, final String lang, final Boolean force,
			final String frontendDataVersion, final String database, final String sessionId) {
		auditLogger.notifyEvent(RouteName.DELETE_CUSTOM_CATEGORY, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.deletePathReference));
		// Only the parsed id and the force flag reach deletePath. This route has no body.
		return requestBuilder.deletePath(parseValue(id, "pathId"), isTrue(force)).toResponseEntity();
	}

	@Override
	public ResponseEntity<SavePath201Response> updatePath(final String pathId, final String lang, final Boolean force,
			final String frontendDataVersion, final String database, final String sessionId,
			final UpdatePathRequest updatePathRequest) {
		auditLogger.notifyEvent(RouteName.UPDATE_CUSTOM_CATEGORY, database);

		// Parsed once before the builder is created, then reused by both branches that reach the
		// executor through setId.
		final String id = parseValue(pathId, "pathId");

		final SessionParameters parameters = create(
				lang, emptyList(), sessionId, parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.savePathReference));
		return requestBuilder.apply(r -> {
			// Branches on the body fields. No state and no pathId means rename; any pathId means
			// NotImplementedException whatever the state; a state without pathId means update. For
			// example, a body with neither field set goes to renamePath, while one carrying state
			// S and pathId P throws.
			if (Objects.isNull(updatePathRequest.getState()) && Objects.isNull(updatePathRequest.getPathId())) {
				Logger.debug("Renaming of {}", id);
				// The state is null on this branch, so the mapper's update variant is used, since
				// it has no state check. setId runs after conversion, so the id from the URL is
				// the one sent.
				return r.renamePath(categoryMapper.toCustomCategoryDefinitionFromUpdate(updatePathRequest, lang).setId(id));
			} else if (Objects.nonNull(updatePathRequest.getPathId())) {
				Logger.debug("Replace of {}", id);
				// Thrown inside the apply lambda, before any executor call is made for this
				// request.
				throw new NotImplementedException();
			} else {
				Logger.debug("Update of {}", id);
				// A missing force flag counts as false, as in deletePath.
				return r.updatePath(categoryMapper.toCustomCategoryDefinitionFromUpdate(updatePathRequest, lang).setId(id), isTrue(force));
			}
		}).toResponseEntity();
	}
}
