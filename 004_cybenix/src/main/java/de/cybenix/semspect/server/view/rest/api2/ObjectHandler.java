/*
 * Maps three object routes onto the request executor: expanding an object, fetching its dossier
 * and listing its expansion options. Each method sends its audit event first, builds session
 * parameters with the category config from the body, binds a response handler and makes one
 * executor call. Object ids always pass through parseValue under the name "objectId". None of the
 * routes converts or sends a tree state, so the body contributes only its category config and, for
 * the dossier, the category ids.
 */
package de.cybenix.semspect.server.view.rest.api2;

import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmpty;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmptyList;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.parseNonDefaultIdentifier;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.toLongOrDefault;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.parseValue;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.toCategoryConfig;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.validateCategoryIdLists;
import static de.cybenix.semspect.server.view.rest.context.ContextFactory.create;
import static java.util.Collections.emptyList;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.ExplorationApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossier200Response;
import de.cybenix.semspect.server.view.rest.model.GetObjectDossierRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * REST delegate for object-level exploration. The session parameters are built as in the node
 * routes.
 */
@Controller
public class ObjectHandler implements ExplorationApiDelegate {

	/**
	 * Injected by Spring. The handler keeps no other state.
	 */
	@Autowired
	RequestExecutor2 requestExecutor;
	@Autowired
	BaseConverter modelMapper;
	@Autowired
	ContextEventListener auditLogger;

	@Override
	public ResponseEntity<GetCategory200Response> expandObject(final Integer limit, final String objectId, final String relationId,
			final Direction direction, final String categoryId, final String lang, final String frontendDataVersion,
			final String database, final String sessionId, final GetInfoRequest getInfoRequest) {
		auditLogger.notifyEvent(RouteName.EXPAND_OBJECT, database);
		// The limit is converted once, so MAX_OBJECTS and the expandObject limit get the same
		// value.
		final long requestedLimit = toLongOrDefault(limit);

		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getInfoRequest.getCategoryConfig()),
				database).
				put(SessionParameters.MAX_OBJECTS, requestedLimit);

		// categoryReference gives the same GetCategory200Response answer type as node expansion.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryReference));
		// objectId, relationId and categoryId each pass through parseValue. direction
		// must be non-null because getValue is called on it. Unlike node expansion, no tree state
		// is sent.
		return requestBuilder
				.expandObject(
						parseValue(objectId, "objectId"),
						parseValue(relationId, "objectId"),
						direction.getValue(),
						parseValue(categoryId, "categoryId"),
						requestedLimit
				).toResponseEntity();
	}

	/**
	 * The category config from the body only shapes the session parameters. The call itself gets
	 * the parsed object id and the category id lists.
	 */
	@Override
	public ResponseEntity<GetObjectDossier200Response> getObjectDossier(final String objectId, final String lang,
			final String frontendDataVersion, final String database, final String sessionId, final GetObjectDossierRequest getObjectDossierRequest) {
		auditLogger.notifyEvent(RouteName.GET_OBJECT_DOSSIER, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getObjectDossierRequest.getCategoryConfig()),
				database);
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.objectDossierReference));
		// Here a missing category id list becomes empty before validateCategoryIdLists runs. The
		// node CSV and query routes work the other way round: they validate first and replace null
		// afterwards.
		return requestBuilder.getObjectDossier(parseValue(objectId, "objectId"), validateCategoryIdLists(nullToEmptyList(getObjectDossierRequest.getCategoryIds()))).toResponseEntity();
	}

	/**
	 * Only the parsed object id reaches getObjectExpansionOptions. The body adds nothing beyond
	 * its category config.
	 */
	@Override
	public ResponseEntity<GetCategoryExpansionOptions200Response> getObjectExpansionOptions(final String objectId,
			final String lang, final String frontendDataVersion, final String database, final String sessionId,
			final GetInfoRequest getInfoRequest) {
		auditLogger.notifyEvent(RouteName.GET_OBJECT_EXPANSION_OPTIONS, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getInfoRequest.getCategoryConfig()),
				database);
		// Shares categoryExpansionOptionsReference with the node expansion options route, so both
		// answer with GetCategoryExpansionOptions200Response.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryExpansionOptionsReference));
		return requestBuilder.getObjectExpansionOptions(parseValue(objectId, "objectId")).toResponseEntity();
	}
}
