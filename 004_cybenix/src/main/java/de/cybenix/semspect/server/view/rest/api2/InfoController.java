/*
 * Answers the info endpoint. After reporting GET_INFO with the database, it builds
 * SessionParameters from the language, the session, the request body's category config and the
 * database. It then runs a withInfo request whose handler uses the info type reference.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.InfoApiDelegate;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.model.Info;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

@Controller
public class InfoController implements InfoApiDelegate {


  @Autowired
  RequestExecutor2 requestService;

  @Autowired
  BaseConverter dtoMapper;

  @Autowired
  ContextEventListener permissionChecker;


  /**
   * The data version is fixed to ModelFactory.UNKNOWN, neither IGNORE nor a parsed value, because
   * this endpoint takes no frontendDataVersion. getInfoRequest must be non-null, because
   * getCategoryConfig is called on it.
   */
  @Override
  public ResponseEntity<Info> getInfo(String lang,
                                      String database,
                                      String sessionId,
                                      GetInfoRequest getInfoRequest) {


    permissionChecker.notifyEvent(RouteName.GET_INFO, database);




    // A null lang becomes "".
    SessionParameters parameters = ContextFactory.create(
        ApiUtils.nullToEmpty(lang),
        Collections.emptyList(),
        sessionId,
        ModelFactory.UNKNOWN,
        ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
        database
        );


    return requestService
        .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.infoReference))
        .withInfo()
        .toResponseEntity();
  }
}
