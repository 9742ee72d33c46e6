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

 @Override
 public ResponseEntity<ResolveIdentifier200Response> resolveIdentifier(String databaseId,
                                                                       String identifier,
                                                                       String sessionId,
                                                                       String language) {
  permissionChecker.notifyEvent(RouteName.GET_FULL_IDENTIFIER);

  // The context gets an empty database id; the database is supplied later through withDatabaseId
  // instead.
  SessionParameters ctx = ContextFactory.create(
      "",
      Collections.emptyList(),
      language,
      ApiUtils.parseNonDefaultIdentifier(identifier),
      ResponseHelpers.toCategoryConfig(null),
      sessionId
      );


  return
      requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.resolveIdentifierReference))
      .withDatabaseId(databaseId)
      .toResponseEntity();
 }

 @Override
 public ResponseEntity<Resource> renderIdentifier(String databaseId,
                                                  String identifier,
                                                  String sessionId,
                                                  String language) {
  
  permissionChecker.notifyEvent(RouteName.GET_RENDERED_IDENTIFIER);


  // Same context as resolveIdentifier; only the response builder differs.
  SessionParameters ctx = ContextFactory.create(
      "",
      Collections.emptyList(),
      language,
      ApiUtils.parseNonDefaultIdentifier(identifier),
      ResponseHelpers.toCategoryConfig(null),
      sessionId
      );


  return requestService
      .newRequest(ctx, ResponseHelpers.renderedResource(dtoMapper, ResponseHelpers.renderedIdentifierReference))
      .withRenderedIdentifier(databaseId)
      .toResponseEntity();

 }
}
