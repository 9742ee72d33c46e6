/*
 * Resolves and renders proxy identifiers through the request executor. Both endpoints report their
 * route without a database id. Each builds SessionParameters with an empty language, a category
 * config made from null since there is no request body, and the parsed frontend data version. They
 * differ only in the response handler and the final request step.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.ExplorationApiDelegate2;
import de.cybenix.semspect.server.view.rest.model.ResolveIdentifier200Response;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class IdentifierController implements ExplorationApiDelegate2 {

 @Autowired
 RequestExecutor2 requestService;

 @Autowired
 BaseConverter dtoMapper;

 @Autowired
 ContextEventListener permissionChecker;

 /**
  * frontendDataVersion follows parseNonDefaultIdentifier: null or the string form of IGNORE gives
  * IGNORE, and "" goes on to dataVersionIdOf.
  */
 @Override
 public ResponseEntity<ResolveIdentifier200Response> resolveIdentifier(String proxyId,
                                                                       String frontendDataVersion,
                                                                       String database,
                                                                       String sessionId) {
  permissionChecker.notifyEvent(RouteName.GET_FULL_IDENTIFIER);

  // The context gets an empty language; the proxy id is passed later through withFullIdentifier.
  SessionParameters parameters = ContextFactory.create(
      "",
      Collections.emptyList(),
      sessionId,
      ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
      ResponseHelpers.toCategoryConfig(null),
      database
      );


  // withFullIdentifier receives the proxy id unparsed, unlike the category ids, which go through
  // parseValue first.
  return
      requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.resolveIdentifierReference))
      .withFullIdentifier(proxyId)
      .toResponseEntity();
 }

 /**
  * Returns a Resource rather than a JSON model, so the handler comes from
  * ResponseHelpers.renderedResource instead of objectResponse, and the request step is
  * withRenderedIdentifier.
  */
 @Override
 public ResponseEntity<Resource> renderIdentifier(String proxyId,
                                                  String frontendDataVersion,
                                                  String database,
                                                  String sessionId) {
  
  // Reports the route before the parameters are built; unlike the category endpoints, no database
  // id is passed.
  permissionChecker.notifyEvent(RouteName.GET_RENDERED_IDENTIFIER);


  SessionParameters parameters = ContextFactory.create(
      "",
      Collections.emptyList(),
      sessionId,
      ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
      ResponseHelpers.toCategoryConfig(null),
      database
      );


  return requestService
      .newRequest(parameters, ResponseHelpers.renderedResource(dtoMapper, ResponseHelpers.renderedIdentifierReference))
      .withRenderedIdentifier(proxyId)
      .toResponseEntity();

 }
}
