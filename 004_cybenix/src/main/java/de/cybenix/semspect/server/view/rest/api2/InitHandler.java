/*
 * Handles the init route. It sends an INIT audit event for the requested database, builds session
 * parameters from the language, session id and database, and runs the executor's init request,
 * whose answer comes back as an InitAnswerDTO response. The class holds only its three injected
 * collaborators, so calls share no state of their own.
 */
package de.cybenix.semspect.server.view.rest.api2;

import static de.cybenix.semspect.server.core.model.ModelFactory.UNKNOWN;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmpty;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.toCategoryConfig;
import static de.cybenix.semspect.server.view.rest.context.ContextFactory.create;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.InitApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.model.InitAnswerDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class InitHandler implements InitApiDelegate {

	@Autowired
	RequestExecutor2 requestExecutor;
	@Autowired
	BaseConverter modelMapper;
	@Autowired
	ContextEventListener auditLogger;

	@Override
	public ResponseEntity<InitAnswerDTO> init(final String lang, String database, String sessionId) {
		auditLogger.notifyEvent(RouteName.INIT, database);

		// No category config and no extra list entries are sent. The frontend data version is fixed
		// to UNKNOWN instead of being parsed from a query parameter.
		var parameters = create(
				nullToEmpty(lang),
				List.of(),
				sessionId,
				UNKNOWN,
				toCategoryConfig(null),
				database
		);

		// The response handler is built from the shared converter and initAnswerReference, which
		// fixes the answer type before init() is called.
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.initAnswerReference));
		return requestBuilder.init().toResponseEntity();

	}
}
