/*
 * Maps the node routes onto the request executor, with one executor call per method. Every method
 * dereferences its request body, so the body must be non-null, and turns the body's tree state
 * into a TreeStateNodeDTO with modelMapper and normalize before passing it on. The three expansion
 * routes that take an Integer limit also store that limit as MAX_OBJECTS in the session
 * parameters. The details, CSV and query routes share their limit, offset, sort and order
 * arguments, but differ in the default limit and the response handler. Calls share no state beyond
 * the injected collaborators.
 */
package de.cybenix.semspect.server.view.rest.api2;

import static de.cybenix.semspect.server.core.model.ModelFactory.IGNORE;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.firstNonNull;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmpty;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmptyList;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.parseNonDefaultIdentifier;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.toLongOrDefault;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.abstractFilterListReference;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.normalize;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.parseValue;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.toCategoryConfig;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.validateCategoryIds;
import static de.cybenix.semspect.server.view.rest.context.ContextFactory.create;
import static java.util.Collections.emptyList;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.ExampleRestApi;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.model.Direction;
import de.cybenix.semspect.server.view.rest.model.ExpandNodeRequest;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetDescription200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetails200Response;
import de.cybenix.semspect.server.view.rest.model.GetNodeDetailsRequest;
import de.cybenix.semspect.server.view.rest.model.GetQuery200Response;
import de.cybenix.semspect.server.view.rest.model.GetQueryRequest;
import de.cybenix.semspect.server.view.rest.model.NodeRequestDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * REST delegate for node-level operations. Every method follows the same order: audit event,
 * session parameters from language, data version and category config, a request builder bound to the
 * response type, then one request call.
 */
@Component
public class NodeHandler implements ExampleRestApi {

	/**
	 * Creates a request builder from session parameters and a response handler. Each method makes
	 * exactly one newRequest call.
	 */
	@Autowired
	RequestExecutor2 requestExecutor;
	/**
	 * Converts body models into core DTOs and is also handed to every response handler built in
	 * this class.
	 */
	@Autowired
	BaseConverter modelMapper;
	/**
	 * notifyEvent is the first statement in every method, so the event is sent even when later
	 * parsing or conversion throws.
	 */
	@Autowired
	ContextEventListener auditLogger;

	@Override
	public ResponseEntity<GetCategory200Response> expandNodeWithDirection(final Integer limit, final String nodeId,
			final String relationId, final Direction direction, final String categoryId, final String lang, String frontendDataVersion,
			final String database, final String sessionId, final ExpandNodeRequest expandNodeRequest) {
		// Audited as EXPAND_NODE and dispatched to the builder's expandNode. The REST method named
		// expandNode further down uses rebuildNode instead.
		auditLogger.notifyEvent(RouteName.EXPAND_NODE, database);
		// The limit is converted once, so MAX_OBJECTS and the limit argument of expandNode always
		// carry the same value.
		final long requestedLimit = toLongOrDefault(limit);

		// put returns the parameters, so the MAX_OBJECTS entry is already set when newRequest
		// receives them.
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(expandNodeRequest.getCategoryConfig()),
				database)
				.put(SessionParameters.MAX_OBJECTS, requestedLimit);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryReference));
		// relationId and categoryId pass through parseValue under the names "objectId" and
		// "categoryId", while nodeId is passed unchanged. direction must be non-null because getValue is
		// called on it.
		return requestBuilder
				.expandNode(
						nodeId,
						parseValue(relationId, "objectId"),
						direction.getValue(),
						parseValue(categoryId, "categoryId"),
						normalize(modelMapper.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)),
						requestedLimit
				).toResponseEntity();
	}

	@Override
	public ResponseEntity<GetDescription200Response> getDescription(final String nodeId, final String lang,
			String frontendDataVersion,
			final String database, final String sessionId, final GetQueryRequest getQueryRequest) {
		auditLogger.notifyEvent(RouteName.GET_DESCRIPTION, database);
		// Only the node id and the tree state reach the request. The category config is left empty
		// through toCategoryConfig(null).
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);

		// Bound to descriptionReference, which matches the GetDescription200Response return type.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.descriptionReference));
		return requestBuilder
				.getDescription(nodeId, normalize(modelMapper.convert(getQueryRequest.getState(), TreeStateNodeDTO.class)))
				.toResponseEntity();
	}

	/**
	 * Audited as UPDATE_NODE and sent to updateNode with only the node id, the converted state and
	 * the limit. Unlike expandNodeWithDirection, no relation, direction or category id is
	 * involved.
	 */
	@Override
	public ResponseEntity<GetCategory200Response> expandNodeWithFilter(final Integer limit, final String nodeId,
			final String lang, final String frontendDataVersion, final String database, final String sessionId,
			final ExpandNodeRequest expandNodeRequest) {
		auditLogger.notifyEvent(RouteName.UPDATE_NODE, database);
		// This uses the same single conversion as expandNodeWithDirection, so MAX_OBJECTS and the
		// updateNode limit are equal.
		final long requestedLimit = toLongOrDefault(limit);

		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(expandNodeRequest.getCategoryConfig()),
				database)
				.put(SessionParameters.MAX_OBJECTS, requestedLimit);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryReference));
		return requestBuilder.
				updateNode(
						nodeId,
						normalize(modelMapper.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)),
						requestedLimit
				)
				.toResponseEntity();
	}

	/**
	 * The body supplies three things: the category config for the session parameters, and the tree
	 * state and filter list for the call. Both the state and the filter list go through convert
	 * and then normalize.
	 */
	@Override
	public ResponseEntity<GetNodeDetails200Response> getNodeDetails(final String nodeId, final String lang,
			final Long limit, final Long offset, final String sortPath, final String order, final String frontendDataVersion,
			final String database, final String sessionId, final GetNodeDetailsRequest getNodeDetailsRequest) {
		auditLogger.notifyEvent(RouteName.GET_NODE_DETAILS, database);
		// No MAX_OBJECTS entry is put here, unlike the expansion routes. The limit travels only as
		// a call argument.
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters,
				ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.nodeDetailsReference));
		// Defaults when absent are limit 50, offset 0 and order "asc". The language goes into both
		// the session parameters and the call. A missing filter list becomes empty before
		// conversion.
		return requestBuilder
				.getNodeDetails(nodeId,
						nullToEmpty(lang),
						firstNonNull(limit, 50L),
						firstNonNull(offset, 0L),
						parseValue(sortPath, "sort"),
						firstNonNull(order, "asc"),
						normalize(modelMapper.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
						normalize(modelMapper.convert(nullToEmptyList(getNodeDetailsRequest.getFilter()), abstractFilterListReference)))
				.toResponseEntity();
	}

	/**
	 * Takes the same inputs as getNodeDetails, but the response goes through csvDownloadResponse
	 * and comes back as a Resource. The selected field ids are sent as well.
	 */
	@Override
	public ResponseEntity<Resource> getNodeDetailsResource(final String nodeId, final String lang,
			final Long limit,
			final Long offset, final String sortPath, final String order, final String frontendDataVersion,
			final String database, final String sessionId, final GetNodeDetailsRequest getNodeDetailsRequest) {
		auditLogger.notifyEvent(RouteName.GET_NODE_DETAILS_CSV, database);

		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters,
				ResponseHelpers.csvDownloadResponse(modelMapper, ResponseHelpers.categoryReference));
		// An absent limit becomes -1 here, not the 50 used by getNodeDetails. validateCategoryIds
		// receives the raw selectedFieldIds, which may be null, under the name "selectedFieldIds",
		// and only its result goes through nullToEmptyList.
		return requestBuilder.getNodeDetailsCsv(
				nodeId,
				nullToEmpty(lang),
				firstNonNull(limit, -1L),
				firstNonNull(offset, 0L),
				parseValue(sortPath, "sort"),
				firstNonNull(order, "asc"),
				nullToEmptyList(validateCategoryIds(getNodeDetailsRequest.getSelectedFieldIds(), "selectedFieldIds")),
				normalize(modelMapper.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
				normalize(modelMapper.convert(nullToEmptyList(getNodeDetailsRequest.getFilter()), abstractFilterListReference))
		).toResponseEntity();
	}

	@Override
	public ResponseEntity<GetQuery200Response> getNodeQuery(final String nodeId, final String lang, final Long limit,
			final Long offset, final String sortPath, final String order, final String frontendDataVersion,
			final String database, final String sessionId, final GetNodeDetailsRequest getNodeDetailsRequest) {
		auditLogger.notifyEvent(RouteName.GET_NODE_DETAILS_QUERY, database);
		// Uses the same parameter setup as the CSV route, and the answer is a query.
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(getNodeDetailsRequest.getCategoryConfig()),
				database);

		// The call arguments match getNodeDetailsCsv one for one, including the -1 default limit
		// and the validated selectedFieldIds. Only the executor method and the queryReference
		// handler differ.
		var requestBuilder = requestExecutor.newRequest(parameters,
				ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.queryReference));
		return requestBuilder
				.getNodeDetailsQuery(nodeId,
						nullToEmpty(lang),
						firstNonNull(limit, -1L),
						firstNonNull(offset, 0L),
						parseValue(sortPath, "sort"),
						firstNonNull(order, "asc"),
						nullToEmptyList(validateCategoryIds(getNodeDetailsRequest.getSelectedFieldIds(), "selectedFieldIds")),
						normalize(modelMapper.convert(getNodeDetailsRequest.getState(), TreeStateNodeDTO.class)),
						normalize(modelMapper.convert(nullToEmptyList(getNodeDetailsRequest.getFilter()), abstractFilterListReference))
				)
				.toResponseEntity();
	}

	@Override
	public ResponseEntity<GetCategory200Response> expandNode(final Integer limit, final String lang, final String frontendDataVersion,
			final String database, final String sessionId, final ExpandNodeRequest expandNodeRequest) {
		// Audited as REBUILD_NODE. rebuildNode receives only the state and the limit; the node id
		// comes from the state.
		auditLogger.notifyEvent(RouteName.REBUILD_NODE, database);
		// One conversion feeds both MAX_OBJECTS and the limit of rebuildNode, as in the other
		// expansion routes.
		final long requestedLimit = toLongOrDefault(limit);

		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(expandNodeRequest.getCategoryConfig()),
				database)
				.put(SessionParameters.MAX_OBJECTS, requestedLimit);

		// Bound to categoryReference like the other two expansion routes, so all three answer with
		// GetCategory200Response.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryReference));
		return requestBuilder
				.rebuildNode(
						normalize(modelMapper.convert(expandNodeRequest.getState(), TreeStateNodeDTO.class)),
						requestedLimit
				)
				.toResponseEntity();
	}

	@Override
	public ResponseEntity<GetQuery200Response> getQuery(final String nodeId, final String lang, final String frontendDataVersion,
			final String database, final String sessionId, final GetQueryRequest getQueryRequest) {
		auditLogger.notifyEvent(RouteName.GET_QUERY, database);
		// No category config is sent, and the node id is passed unchanged rather than through
		// parseValue.
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				parseNonDefaultIdentifier(frontendDataVersion),
				toCategoryConfig(null),
				database);

		// Bound to queryReference, the same handler getNodeQuery uses, so both answer with
		// GetQuery200Response.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.queryReference));
		return requestBuilder
				.getQuery(nodeId, normalize(modelMapper.convert(getQueryRequest.getState(), TreeStateNodeDTO.class)))
				.toResponseEntity();
	}

	/**
	 * This route and the two below take no frontendDataVersion parameter. The data version is fixed to
	 * IGNORE, while the category config still comes from the body.
	 */
	@Override
	public ResponseEntity<GetCategoryExpansionOptions200Response> getCategoryExpansionOptions(final String nodeId,
			final String lang, final String database, final String sessionId, final NodeRequestDTO nodeRequestDTO) {
		auditLogger.notifyEvent(RouteName.GET_EXPANSION_OPTIONS, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				IGNORE,
				toCategoryConfig(nodeRequestDTO.getCategoryConfig()),
				database);
		// Only the node id and the converted state reach getExpansionOptions. The body's category
		// config acts solely through the session parameters.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryExpansionOptionsReference));
		return requestBuilder
				.getExpansionOptions(
						nodeId,
						normalize(modelMapper.convert(nodeRequestDTO.getState(), TreeStateNodeDTO.class))
				).toResponseEntity();
	}

	/**
	 * Has the same shape as getCategoryExpansionOptions, with GET_HISTOGRAMS as the audit route
	 * and categoryHistogramsReference as the handler.
	 */
	@Override
	public ResponseEntity<GetCategoryHistograms200Response> getCategoryHistograms(final String nodeId, final String lang,
			final String database,
			final String sessionId, final NodeRequestDTO nodeRequestDTO) {
		auditLogger.notifyEvent(RouteName.GET_HISTOGRAMS, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang), emptyList(),
				sessionId,
				IGNORE,
				toCategoryConfig(nodeRequestDTO.getCategoryConfig()),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryHistogramsReference));
		return requestBuilder
				.getHistograms(
						nodeId,
						normalize(modelMapper.convert(nodeRequestDTO.getState(), TreeStateNodeDTO.class))
				).toResponseEntity();
	}

	/**
	 * Has the same shape again, audited as GET_OBJECT_COUNT and answered through
	 * categoryObjectCountReference. nodeRequestDTO must be non-null, because both its config and
	 * its state are read.
	 */
	@Override
	public ResponseEntity<GetCategoryObjectCount200Response> getCategoryObjectCount(final String nodeId, final String lang,
			final String database,
			final String sessionId, final NodeRequestDTO nodeRequestDTO) {
		auditLogger.notifyEvent(RouteName.GET_OBJECT_COUNT, database);
		final SessionParameters parameters = create(
				nullToEmpty(lang),
				emptyList(),
				sessionId,
				IGNORE,
				toCategoryConfig(nodeRequestDTO.getCategoryConfig()),
				database);

		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.categoryObjectCountReference));
		return requestBuilder
				.getObjectCount(nodeId, normalize(modelMapper.convert(nodeRequestDTO.getState(), TreeStateNodeDTO.class)))
				.toResponseEntity();
	}
}
