/*
 * Handles the license lookup. It sends a GET_LICENSE audit event, builds session parameters and
 * asks the request executor for the license, which is returned as a LicenseDTO response.
 */
package de.cybenix.semspect.server.view.rest.api2;

import static de.cybenix.semspect.server.core.model.ModelFactory.IGNORE;
import static de.cybenix.semspect.server.view.rest.api2.ApiUtils.nullToEmpty;
import static de.cybenix.semspect.server.view.rest.api2.ResponseHelpers.toCategoryConfig;
import static de.cybenix.semspect.server.view.rest.context.ContextFactory.create;
import static java.util.Collections.emptyList;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.LicenseApiDelegate;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;
import de.cybenix.semspect.server.view.rest.model.LicenseDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class LicenseHandler implements LicenseApiDelegate {

	@Autowired
	RequestExecutor2 requestExecutor;
	@Autowired
	BaseConverter modelMapper;
	@Autowired
	ContextEventListener auditLogger;

	@Override
	public ResponseEntity<LicenseDTO> getLicense(String graph, String authorization) {
		// No database is passed to this audit event, unlike the events in the other handlers.
		auditLogger.notifyEvent(RouteName.GET_LICENSE);
		// The argument slots differ from the other routes: graph fills the first slot, the session
		// id slot gets null, the data version is IGNORE and authorization fills the last slot.
		var parameters = create(nullToEmpty(graph), emptyList(), null, IGNORE, toCategoryConfig(null), authorization);
		var requestBuilder = requestExecutor.newRequest(parameters, ResponseHelpers.objectResponse(modelMapper, ResponseHelpers.licenseReference));
		return requestBuilder.getLicense().toResponseEntity();
	}
}
