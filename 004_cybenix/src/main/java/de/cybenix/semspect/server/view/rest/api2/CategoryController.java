/*
 * Handles the category endpoints by turning each call into one request on the shared request
 * executor. Every method first reports its route name to the context event listener. It then
 * builds SessionParameters through ContextFactory from the language, the session id, a data
 * version, the category config from the request body and the database. These parameters and a
 * response handler, made from the converter and a type reference, go to newRequest. A single query
 * step such as getCategories or withCategory follows, and toResponseEntity produces the reply.
 */
package de.cybenix.semspect.server.view.rest.api2;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.context.SessionParameters;
import de.cybenix.semspect.server.core.json.BaseConverter;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.request.RequestExecutor2;
import de.cybenix.semspect.server.view.rest.api.CategoryApiDelegate;
import de.cybenix.semspect.server.view.rest.model.GetCategories200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategory200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryExpansionOptions200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryHistograms200Response;
import de.cybenix.semspect.server.view.rest.model.GetCategoryObjectCount200Response;
import de.cybenix.semspect.server.view.rest.model.GetInfoRequest;
import de.cybenix.semspect.server.view.rest.context.ContextFactory;
import de.cybenix.semspect.server.view.rest.security.ContextEventListener;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class CategoryController implements CategoryApiDelegate {

 /**
  * Shared executor; each endpoint starts exactly one request on it through newRequest.
  */
 @Autowired
 RequestExecutor2 requestService;

 /**
  * Handed to every ResponseHelpers response handler here, together with that endpoint's type
  * reference.
  */
 @Autowired
 BaseConverter dtoMapper;

 /**
  * Told the route name and the database before any other work is done in each endpoint.
  */
 @Autowired
 ContextEventListener permissionChecker;

 /**
  * Lists categories. A null lang becomes "". frontendDataVersion goes through
  * parseNonDefaultIdentifier: null or the string form of IGNORE yields IGNORE, while "" is handed
  * on to dataVersionIdOf. getInfoRequest must be non-null, because getCategoryConfig is called on
  * it directly.
  */
 @Override
 public ResponseEntity<GetCategories200Response> getCategories(String lang,
                                                               String frontendDataVersion,
                                                               String database,
                                                               String sessionId,
                                                               GetInfoRequest getInfoRequest) {

  // Runs before the parameters are built, so if it throws, no request reaches the executor.
  permissionChecker.notifyEvent(RouteName.GET_CATEGORIES, database);

  // Only this endpoint puts the two IGNORE_CATEGORY_CONFIG flags as true on top of the created
  // parameters; the other methods in this class do not put them.
  SessionParameters parameters = ContextFactory.create(
      ApiUtils.nullToEmpty(lang),
      Collections.emptyList(),
      sessionId,
      ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      database
      )
      .put(SessionParameters.IGNORE_CATEGORY_CONFIGS_PROPERTIES, true)
      .put(SessionParameters.IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES, true);

  return requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoriesReference))
      .getCategories()
      .toResponseEntity();
 }

 /**
  * Starts exploration from one category. toLongOrDefault turns a null maxObjects into 500, so null
  * gives 500 and 20 gives 20. The Integer widens to long without loss.
  */
 @Override
 public ResponseEntity<GetCategory200Response> getCategory(String categoryId,
                                                           Integer maxObjects,
                                                           String lang,
                                                           String frontendDataVersion,
                                                           String database,
                                                           String sessionId,
                                                           GetInfoRequest getInfoRequest) {

  permissionChecker.notifyEvent(RouteName.START_WITH_CATEGORY, database);

  // catId, the result of parseValue rather than the raw path value, is what withCategory receives.
  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");
  long max = ApiUtils.toLongOrDefault(maxObjects);

  SessionParameters parameters = ContextFactory.create(
      ApiUtils.nullToEmpty(lang),
      Collections.emptyList(),
      sessionId,
      ApiUtils.parseNonDefaultIdentifier(frontendDataVersion),
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      database
      )
      .put(SessionParameters.MAX_OBJECTS, max);

  // The same max is stored under MAX_OBJECTS in the parameters and also passed to withCategory, so
  // both carry one limit.
  return requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryReference))
      .withCategory(catId, max)
      .toResponseEntity();
 }

 /**
  * Takes no frontendDataVersion, so the data version is fixed to ModelFactory.IGNORE instead of
  * being parsed; the histogram and object-count endpoints below do the same.
  */
 @Override
 public ResponseEntity<GetCategoryExpansionOptions200Response>
 getCategoryExpansionOptions(String categoryId,
                             String lang,
                             String database,
                             String sessionId,
                             GetInfoRequest getInfoRequest) {


  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_EXPANSION_OPTIONS, database);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters parameters = ContextFactory.create(
      ApiUtils.nullToEmpty(lang),
      Collections.emptyList(),
      sessionId,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      database
      );

  return
      requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryExpansionOptionsReference))
      .withCategoryExpansion(catId)
      .toResponseEntity();
 }


 /**
  * Built like the expansion options; only the type reference and the withCategoryHistograms step
  * differ.
  */
 @Override
 public ResponseEntity<GetCategoryHistograms200Response>
 getCategoryHistograms(String categoryId,
                       String lang,
                       String database,
                       String sessionId,
                       GetInfoRequest getInfoRequest) {
  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_HISTOGRAM, database);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters parameters = ContextFactory.create(
      ApiUtils.nullToEmpty(lang),
      Collections.emptyList(),
      sessionId,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      database
      );

  return
      requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryHistogramsReference))
      .withCategoryHistograms(catId)
      .toResponseEntity();
 }

 /**
  * Same shape again; here the object count comes from withCategoryObjectCount.
  */
 @Override
 public ResponseEntity<GetCategoryObjectCount200Response>
 getCategoryObjectCount(String categoryId,
                        String lang,
                        String database,
                        String sessionId,
                        GetInfoRequest getInfoRequest) {
  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_OBJECT_COUNT, database);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters parameters = ContextFactory.create(
      ApiUtils.nullToEmpty(lang),
      Collections.emptyList(),
      sessionId,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      database
      );

  return
      requestService
      .newRequest(parameters, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryObjectCountReference))
      .withCategoryObjectCount(catId)
      .toResponseEntity();
 }
}
