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

 @Autowired
 RequestExecutor2 requestService;

 @Autowired
 BaseConverter dtoMapper;

 @Autowired
 ContextEventListener permissionChecker;

 @Override
 public ResponseEntity<GetCategories200Response> getCategories(String databaseId,
                                                               String identifier,
                                                               String sessionId,
                                                               String language,
                                                               GetInfoRequest getInfoRequest) {

  // The event is sent before any argument is parsed, so it fires even if parsing later fails.
  permissionChecker.notifyEvent(RouteName.GET_CATEGORIES, sessionId);

  SessionParameters ctx = ContextFactory.create(
      ApiUtils.nullToEmpty(databaseId),
      Collections.emptyList(),
      language,
      ApiUtils.parseNonDefaultIdentifier(identifier),
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      sessionId
      )
      .put(SessionParameters.IGNORE_CATEGORY_CONFIGS_PROPERTIES, true)
      .put(SessionParameters.IGNORE_CATEGORY_CONFIG_MISSING_CATEGORIES, true);

  return requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoriesReference))
      .withOptions()
      .toResponseEntity();
 }

 @Override
 public ResponseEntity<GetCategory200Response> getCategory(String categoryId,
                                                           Integer maxObjects,
                                                           String databaseId,
                                                           String identifier,
                                                           String sessionId,
                                                           String language,
                                                           GetInfoRequest getInfoRequest) {

  permissionChecker.notifyEvent(RouteName.START_WITH_CATEGORY, sessionId);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");
  // A null maxObjects becomes 500; a value of 20 becomes 20L.
  long max = ApiUtils.toLongOrDefault(maxObjects);

  SessionParameters ctx = ContextFactory.create(
      ApiUtils.nullToEmpty(databaseId),
      Collections.emptyList(),
      language,
      ApiUtils.parseNonDefaultIdentifier(identifier),
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      sessionId
      )
      .put(SessionParameters.MAX_OBJECTS, max);

  return requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryReference))
      .withCategory(catId, max)
      .toResponseEntity();
 }

 @Override
 public ResponseEntity<GetCategoryExpansionOptions200Response>
 getCategoryExpansionOptions(String categoryId,
                             String databaseId,
                             String sessionId,
                             String language,
                             GetInfoRequest getInfoRequest) {


  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_EXPANSION_OPTIONS, sessionId);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters ctx = ContextFactory.create(
      ApiUtils.nullToEmpty(databaseId),
      Collections.emptyList(),
      language,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      sessionId
      );

  return
      requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryExpansionOptionsReference))
      .withCategoryExpansion(catId)
      .toResponseEntity();
 }


 @Override
 public ResponseEntity<GetCategoryHistograms200Response>
 getCategoryHistograms(String categoryId,
                       String databaseId,
                       String sessionId,
                       String language,
                       GetInfoRequest getInfoRequest) {
  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_HISTOGRAM, sessionId);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters ctx = ContextFactory.create(
      ApiUtils.nullToEmpty(databaseId),
      Collections.emptyList(),
      language,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      sessionId
      );

  return
      requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryHistogramsReference))
      .withCategoryHistograms(catId)
      .toResponseEntity();
 }

 @Override
 public ResponseEntity<GetCategoryObjectCount200Response>
 getCategoryObjectCount(String categoryId,
                        String databaseId,
                        String sessionId,
                        String language,
                        GetInfoRequest getInfoRequest) {
  permissionChecker.notifyEvent(RouteName.GET_CATEGORY_OBJECT_COUNT, sessionId);

  String catId = ResponseHelpers.parseValue(categoryId, "categoryId");

  SessionParameters ctx = ContextFactory.create(
      ApiUtils.nullToEmpty(databaseId),
      Collections.emptyList(),
      language,
      ModelFactory.IGNORE,
      ResponseHelpers.toCategoryConfig(getInfoRequest.getCategoryConfig()),
      sessionId
      );

  return
      requestService
      .newRequest(ctx, ResponseHelpers.objectResponse(dtoMapper, ResponseHelpers.categoryObjectCountReference))
      .withCategoryObjectCount(catId)
      .toResponseEntity();
 }
}
